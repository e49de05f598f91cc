/*
 * A user's comment on a car, stored as a nested document that holds the author's id, the author's
 * alias, the text and a seen flag.
 */
package com.alrorel.carbattle.BL.Amazon.Types;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;

@DynamoDBDocument
public class Comment implements Serializable {
    private static final String TAG = Comment.class.getSimpleName();
    private String mComment;
    private String mUserId;
    private String mUserAlias;
    /**
     * Starts false and is set by neither constructor; only setSeen changes it.
     */
    private Boolean mSeen = false;

    /**
     * The mapper needs this no-argument constructor to build comments when it reads a car.
     */
    public Comment() {
    }

    public Comment(String userid, String userAlias, String comment)
    {
        mComment = comment;
        mUserId = userid;
        mUserAlias = userAlias;
    }

    /**
     * Stored as "userid" and "userAlias", names that differ in case from the accessors.
     */
    @DynamoDBAttribute(attributeName = "userid")
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @DynamoDBAttribute(attributeName = "userAlias")
    public String getUserAlias() {
        return mUserAlias;
    }

    public void setUserAlias(String userAlias) {
        mUserAlias = userAlias;
    }

    public void setSeen(Boolean seen) {
        mSeen = seen;
    }

    @DynamoDBAttribute(attributeName = "seen")
    public Boolean getSeen() {
        return mSeen;
    }

    @DynamoDBAttribute(attributeName = "comment")
    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }
}
