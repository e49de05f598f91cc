package com.alrorel.carbattle.BL.Amazon;

import android.content.Context;
import android.content.res.Resources;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.R;

import java.util.Arrays;
import java.util.List;

/**
 * Hands save, load and scan on to a DynamoDBMapper. The client is built on first use with the
 * endpoint and keys from the settings (string resources), and built anew after an
 * authentication error.
 */
public class AmazonClientManager implements IClientManager {

    private static final String TAG = AmazonClientManager.class.getSimpleName();

    /**
     * Error codes that mean the credentials were refused.
     */
    private static final List<String> AUTH_ERRORS = Arrays.asList(
            "UnrecognizedClientException", "InvalidSignatureException", "MissingAuthenticationToken",
            "IncompleteSignature", "ExpiredTokenException", "AccessDeniedException");

    private Context mContext;
    private DynamoDBMapper mMapper;

    public AmazonClientManager(Context context) {
        mContext = context;
    }

    private synchronized DynamoDBMapper getMapper() {
        if (mMapper == null) {
            CarLogger.d(TAG, "Create client");
            Resources res = mContext.getResources();
            // Fixed keys stand in for the sign-in service that hands out AWS credentials.
            AmazonDynamoDBClient client = new AmazonDynamoDBClient(new BasicAWSCredentials(
                    res.getString(R.string.aws_access_key), res.getString(R.string.aws_secret_key)));
            client.setEndpoint(res.getString(R.string.dynamodb_endpoint));
            mMapper = new DynamoDBMapper(client);
        }
        return mMapper;
    }

    @Override
    public void save(Object o) {
        getMapper().save(o);
    }

    @Override
    public synchronized boolean wipeCredentialsOnAuthError(AmazonServiceException ex) {
        if (AUTH_ERRORS.contains(ex.getErrorCode())) {
            CarLogger.e(TAG, "Authentication error " + ex.getErrorCode() + ", client dropped");
            mMapper = null;
            return true;
        }
        return false;
    }

    @Override
    public <T> List<T> scan(Class<T> clazz, DynamoDBScanExpression expression) {
        return getMapper().scan(clazz, expression);
    }

    @Override
    public <T> T load(Class<T> clazz, Object primaryKey) {
        return getMapper().load(clazz, primaryKey);
    }
}
