/*
 * Base of the table managers; it holds the shared IClientManager and offers save with an optional
 * completion listener.
 */
package com.alrorel.carbattle.BL.Amazon.Manager;

import com.amazonaws.AmazonServiceException;
import com.alrorel.carbattle.BL.Amazon.IClientManager;
import com.alrorel.carbattle.CarLogger;

public class BaseManager{

    private static final String TAG = BaseManager.class.getSimpleName();
    protected IClientManager clientManager;

    public BaseManager(IClientManager client)
    {
        clientManager = client;
    }

    public void save(Object o)
    {
        save(o,null);
    }

    public void save(Object o, final OnObjectSavedListener onObjectSavedListener)
    {
        // The listener hears of success only after the save call returns. On an
        // AmazonServiceException it gets onErrorOccured before the client may clear credentials,
        // and other exceptions propagate with no callback.
        try {
            CarLogger.d(TAG, "Save object");
            clientManager.save(o);
            if (onObjectSavedListener != null) {
                onObjectSavedListener.onObjectSaved();
            }
            CarLogger.d(TAG, "Object saved");
        } catch (AmazonServiceException ex) {
            CarLogger.e(TAG, "Error saving object");
            if (onObjectSavedListener != null)
                onObjectSavedListener.onErrorOccured();
            clientManager.wipeCredentialsOnAuthError(ex);
        }
    }

    public interface OnObjectSavedListener{
        public void onObjectSaved();
        public void onErrorOccured();
    }
}
