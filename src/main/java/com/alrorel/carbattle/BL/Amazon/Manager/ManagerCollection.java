/*
 * Builds one manager each for cars, properties and users, all sharing the IClientManager given to
 * the constructor, and exposes them as public fields named after their types.
 */
package com.alrorel.carbattle.BL.Amazon.Manager;

import com.alrorel.carbattle.BL.Amazon.IClientManager;

public class ManagerCollection {
    private static final String TAG = ManagerCollection.class.getSimpleName();
    protected IClientManager clientManager;
    public CarManager CarManager;
    public PropertyManager PropertyManager;
    public UserManager UserManager;

    public ManagerCollection(IClientManager client) {
        clientManager = client;
        CarManager = new CarManager(clientManager);
        PropertyManager = new PropertyManager(clientManager);
        UserManager = new UserManager(clientManager);
    }

}
