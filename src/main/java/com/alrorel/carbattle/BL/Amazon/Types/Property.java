package com.alrorel.carbattle.BL.Amazon.Types;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A named number in the "properties" table, such as "cartablecount".
 */
@DynamoDBTable(tableName = "properties")
public class Property {
    private String id;
    private Long longValue;

    @DynamoDBHashKey(attributeName = "id")
    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    @DynamoDBAttribute(attributeName = "longValue")
    public Long getLongValue() { return longValue; }

    public void setLongValue(Long longValue) { this.longValue = longValue; }
}
