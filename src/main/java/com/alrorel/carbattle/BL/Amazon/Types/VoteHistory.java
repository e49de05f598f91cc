package com.alrorel.carbattle.BL.Amazon.Types;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBDocument;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The battles a car won on one day. seen stays false until the award dialog was shown.
 */
@DynamoDBDocument
public class VoteHistory implements Serializable {
    private Calendar date;
    private Long votes = (long) 0;
    private Boolean seen = false;

    public VoteHistory() {
    }

    public VoteHistory(Calendar day) {
        date = day;
    }

    @DynamoDBAttribute(attributeName = "date")
    public Calendar getDate() { return date; }

    public void setDate(Calendar date) { this.date = date; }

    @DynamoDBAttribute(attributeName = "votes")
    public Long getVotes() { return votes; }

    public void setVotes(Long votes) { this.votes = votes; }

    @DynamoDBAttribute(attributeName = "seen")
    public Boolean getSeen() { return seen; }

    public void setSeen(Boolean seen) { this.seen = seen; }

    public void increaseVotes() {
        votes = votes + 1;
    }
}
