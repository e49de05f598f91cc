package com.alrorel.carbattle.BL.Amazon.Manager;

import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.alrorel.carbattle.BL.Amazon.IClientManager;
import com.alrorel.carbattle.BL.Amazon.Types.Property;
import com.alrorel.carbattle.CarLogger;

public class PropertyManager extends BaseManager {
    private static final String TAG = PropertyManager.class.getSimpleName();

    public PropertyManager(IClientManager client)
    {
        super(client);
    }

    /**
     * Returns null on a service error, after handing the exception to wipeCredentialsOnAuthError.
     */
    public Property getPropertyById(String id) {
        Property property;
        try {
            CarLogger.d(TAG, "Get Property " + id);
            property = clientManager.load(Property.class, id);
        }catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
            property = null;
        }
        return property;
    }

    /**
     * Reads, increments and saves the "cartablecount" property; a stored 41 returns 42. Returns
     * null when the count can't be read or the new count can't be saved, so that no index is
     * handed out twice.
     */
    public Long increaseTableCount()
    {
        Property count = getPropertyById("cartablecount");
        if (count == null) {
            return null;
        }
        Long newCount = count.getLongValue() + 1;
        count.setLongValue(newCount);
        try {
            clientManager.save(count);
        } catch (AmazonServiceException ex) {
            clientManager.wipeCredentialsOnAuthError(ex);
            return null;
        }
        Log.d(TAG, "New count of car table " + count);
        return newCount;
    }

    public interface PropertyLoadedEvent
    {
        public void propertyLoaded(Property property);
    }
}
