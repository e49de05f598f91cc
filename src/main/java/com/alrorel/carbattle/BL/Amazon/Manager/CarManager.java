/*
 * Reads Car records through the shared IClientManager, either by hash key, by a list of keys, or
 * by scanning the whole table.
 */
package com.alrorel.carbattle.BL.Amazon.Manager;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.alrorel.carbattle.BL.Amazon.IClientManager;
import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.CarLogger;

import java.util.ArrayList;
import java.util.List;

public class CarManager extends BaseManager {

    private static final String TAG = CarManager.class.getSimpleName();

    public CarManager(IClientManager client)
    {
        super(client);
    }

    public Car getCarById(Long id) {
        Car car;
        try {
            CarLogger.d(TAG, "Load car with id " + id);
            // Null both when no car has this key and when the service call fails.
            car = clientManager.load(Car.class, id);
        } catch (AmazonServiceException ex) {
            CarLogger.e(TAG, "Error while getting the car");
            clientManager.wipeCredentialsOnAuthError(ex);
            car = null;
        }
        return car;
    }

    public ArrayList<Car> getCarsById(List<Long> ids)
    {
        CarLogger.d(TAG, "getCarsById called");
        ArrayList<Car> cars = new ArrayList<Car>();
        try {
            // Loads one key at a time, and a missing car adds a null entry; on a service error the
            // cars loaded so far are returned, so the result may be shorter than ids.
            for(Long id : ids)
            {
                Car c = clientManager.load(Car.class,  id);
                cars.add(c);
            }
            CarLogger.d(TAG, cars.size() + " found");
        }
        catch (AmazonServiceException ex)
        {
            CarLogger.e(TAG, "Exception while loading cars");
            clientManager.wipeCredentialsOnAuthError(ex);
        }
        return cars;
    }

    public List<Car> getCars()
    {
        // An empty expression scans every item; service errors are not caught here and reach the
        // caller.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        return clientManager.scan(Car.class, scanExpression);
    }
}
