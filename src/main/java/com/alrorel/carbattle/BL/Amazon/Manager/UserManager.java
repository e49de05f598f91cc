/*
 * Looks up User records through the shared IClientManager, by primary key or by scanning for an
 * alias. Failed calls end with a credential-clearing call and are reported as null results, or in
 * loadUser by no callback at all. checkIfUserExist builds on getUserListByAlias and treats a
 * failed scan as a taken alias.
 */
package com.alrorel.carbattle.BL.Amazon.Manager;

import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.alrorel.carbattle.BL.Amazon.IClientManager;
import com.alrorel.carbattle.BL.Amazon.Types.User;
import com.alrorel.carbattle.CarLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager extends BaseManager {
    private static final String TAG = UserManager.class.getSimpleName();

    public UserManager(IClientManager client)
    {
        super(client);
    }

    public ArrayList<User> getUserListByAlias(String alias) {
        ArrayList<User> list;
        Map<String, AttributeValue> eav = new HashMap<>();
        // The placeholder :val1 in the filter below is bound to the alias as a string value, so
        // the alias never becomes part of the expression text.
        eav.put(":val1", new AttributeValue().withS(alias));

        // A scan reads the whole table and applies the filter afterwards, so its cost grows with
        // the number of users rather than with the number of matches.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression()
                .withFilterExpression("alias = :val1")
                .withExpressionAttributeValues(eav);

        try {
            List<User> result = clientManager.scan(User.class, scanExpression);
            list = new ArrayList<>();
            for (User up : result) {
                list.add(up);
            }
        } catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
            // Null rather than an empty list marks a failed scan; checkIfUserExist relies on that
            // difference.
            list = null;
        }
        return list;
    }

    public User getUserById(String id) {
        CarLogger.d(TAG, "getUserById called");
        User user;
        try {
            // Null is returned both when load finds nothing and when it fails.
            user = clientManager.load(User.class, id);
            CarLogger.d(TAG, "User loaded");
        } catch (AmazonServiceException ex) {
            CarLogger.d(TAG, "User can't be loaded");
            clientManager.wipeCredentialsOnAuthError(ex);
            user = null;
        }
        return user;
    }

    /**
     * If no user is found, a fresh User holding only the id is reported with isNew true. On a
     * service error nothing is reported, since saving such a stand-in would overwrite the stored
     * user.
     */
    public void loadUser (String id, UserLoadedEvent event)
    {
        CarLogger.d(TAG, "loadUser called");
        User u;
        try {
            u = clientManager.load(User.class, id);
        } catch (AmazonServiceException ex) {
            CarLogger.d(TAG, "User can't be loaded");
            clientManager.wipeCredentialsOnAuthError(ex);
            return;
        }
        if (u == null) {
            CarLogger.d(TAG, "The user with id " + id + " is new");
            User user = new User();
            user.setId(id);
            event.userLoaded(user, true);
        }
        else
        {
            CarLogger.d(TAG, "User with id " + id + " was loaded");
            event.userLoaded(u, false);
        }
    }

    /**
     * True when at least one user has this alias, or when the scan fails, so that an unchecked
     * alias is never taken.
     */
    public boolean checkIfUserExist(String alias)
    {
        Log.d(TAG, "checkIfUserExist called");

        ArrayList<User> users = getUserListByAlias(alias);
        return users == null || users.size() != 0;
    }

    public interface UserLoadedEvent
    {
        /**
         * isNew is true only when the id had no stored record, in which case the User carries
         * nothing but the id.
         */
        public void userLoaded(User user, Boolean isNew);
    }

}
