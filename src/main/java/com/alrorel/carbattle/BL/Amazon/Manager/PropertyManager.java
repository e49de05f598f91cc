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
     * Reads, increments and saves the "cartablecount" property; a stored 41 returns 42. The new
     * value is returned even if save fails, since save swallows the error.
     */
    public Long increaseTableCount()
    {
        Property count = getPropertyById("cartablecount");
        Long newCount = count.getLongValue() + (long)1;
        count.setLongValue(newCount);
        save(count);
        Log.d(TAG, "New count of car table " + count);
        return newCount;
    }

    public interface PropertyLoadedEvent
    {
        public void propertyLoaded(Property property);
    }
}
