/*
 * Abstracts the DynamoDB mapper calls the managers use: save, load by primary key, scan with an
 * expression, and clearing credentials after an authentication error.
 */
package com.alrorel.carbattle.BL.Amazon;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;

import java.util.List;

public interface IClientManager {

    public void save(Object o);

    public boolean wipeCredentialsOnAuthError(AmazonServiceException ex);

    public <T> List<T> scan(Class<T> clazz, DynamoDBScanExpression expression);

    public <T> T load(Class<T> clazz, Object primaryKey);
}
