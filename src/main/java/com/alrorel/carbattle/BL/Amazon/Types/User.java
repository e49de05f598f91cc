package com.alrorel.carbattle.BL.Amazon.Types;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored in the "users" table under the Facebook user id. cars holds the indices of the user's
 * cars, the hash keys of the "cars" table.
 */
@DynamoDBTable(tableName = "users")
public class User implements Serializable {

    private static final String TAG = User.class.getSimpleName();
    private String id;
    private String alias;
    private List<Long> cars = new ArrayList<Long>();
    private Long votes = (long) 0;

    @DynamoDBHashKey(attributeName = "id")
    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    @DynamoDBAttribute(attributeName = "alias")
    public String getAlias() { return alias; }

    public void setAlias(String alias) { this.alias = alias; }

    @DynamoDBAttribute(attributeName = "cars")
    public List<Long> getCars() { return cars; }

    public void setCars(List<Long> cars) { this.cars = cars; }

    @DynamoDBAttribute(attributeName = "votes")
    public Long getVotes() { return votes; }

    public void setVotes(Long votes) { this.votes = votes; }

    public void addCar(Car car) {
        cars.add(car.getIndex());
    }

    /**
     * Counts one battle vote of this user and returns the new count.
     */
    public Long increaseVotes() {
        votes = votes + 1;
        return votes;
    }

    public interface CarsLoadedEvent {
        void carsLoaded(List<Car> cars);
    }
}
