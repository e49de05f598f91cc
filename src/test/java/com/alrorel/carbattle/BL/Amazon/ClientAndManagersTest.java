package com.alrorel.carbattle.BL.Amazon;

import com.alrorel.carbattle.BL.Amazon.Manager.BaseManager;
import com.alrorel.carbattle.BL.Amazon.Manager.ManagerCollection;
import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientAndManagersTest {

    private final List<String> events = new ArrayList<>();

    private static AmazonServiceException serviceError(String code) {
        AmazonServiceException error = new AmazonServiceException(code);
        error.setErrorCode(code);
        return error;
    }

    /** Loads only key 0L; every other call fails with a service error. */
    private class FailingClient implements IClientManager {
        public void save(Object o) {
            throw serviceError("ResourceNotFoundException");
        }

        public boolean wipeCredentialsOnAuthError(AmazonServiceException ex) {
            events.add("wipe " + ex.getErrorCode());
            return false;
        }

        public <T> List<T> scan(Class<T> clazz, DynamoDBScanExpression expression) {
            throw serviceError("ResourceNotFoundException");
        }

        public <T> T load(Class<T> clazz, Object primaryKey) {
            if (!Long.valueOf(0).equals(primaryKey)) {
                throw serviceError("ResourceNotFoundException");
            }
            try {
                return clazz.newInstance();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        }
    }

    @Test
    public void onlyAuthenticationErrorsWipeCredentials() {
        AmazonClientManager client = new AmazonClientManager(RuntimeEnvironment.getApplication());
        for (String code : new String[]{"UnrecognizedClientException", "InvalidSignatureException",
                "MissingAuthenticationToken", "IncompleteSignature", "ExpiredTokenException", "AccessDeniedException"}) {
            assertTrue(code, client.wipeCredentialsOnAuthError(serviceError(code)));
        }
        assertFalse(client.wipeCredentialsOnAuthError(serviceError("ResourceNotFoundException")));
    }

    @Test
    public void managersAnswerServiceErrorsAndHandThemToTheClient() {
        ManagerCollection managers = new ManagerCollection(new FailingClient());
        assertNull(managers.CarManager.getCarById(1L));
        assertEquals(1, managers.CarManager.getCarsById(Arrays.asList(0L, 1L, 0L)).size());
        assertNull(managers.UserManager.getUserById("fb-1"));
        // A user that could not be loaded is not reported as new, which its first save would overwrite.
        managers.UserManager.loadUser("fb-1", (user, isNew) -> events.add("loaded " + user.getId() + " new " + isNew));
        assertNull(managers.UserManager.getUserListByAlias("Speedy"));
        assertTrue(managers.UserManager.checkIfUserExist("Speedy"));
        assertNull(managers.PropertyManager.getPropertyById("cartablecount"));
        assertNull(managers.PropertyManager.increaseTableCount());
        managers.CarManager.save(new Car(), new BaseManager.OnObjectSavedListener() {
            public void onObjectSaved() {
                events.add("saved");
            }

            public void onErrorOccured() {
                events.add("error");
            }
        });
        String wipe = "wipe ResourceNotFoundException";
        assertEquals(Arrays.asList(wipe, wipe, wipe, wipe, wipe, wipe, wipe, wipe, "error", wipe), events);
    }
}
