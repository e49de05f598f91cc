package com.alrorel.carbattle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alrorel.carbattle.BL.Facebook.FaceBookFunctions;
import com.alrorel.carbattle.UI.AppTestBase;
import com.alrorel.carbattle.UI.Statistics.StatisticFragment;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity's options menu and its Facebook hooks. The first test seeds three users and
 * two cars owned by the other two, logs in as fb-1, and expects each menu item to bring its screen
 * into the main content area. The second expects activity results to reach a callback registered
 * with the Facebook callback manager, expects sharing the app to start Facebook's activity, and
 * expects a message from FaceBookFunctions' listener to appear as a toast.
 */
public class NavigationTest extends AppTestBase {

    @Test
    public void menuOpensEachScreen() {
        // Car indexes 0 and 1 also raise cartablecount to 2 through seedCar, and each car gets one
        // uploaded picture.
        seedUser("fb-1", "Me", 0);
        seedUser("fb-2", "Anna", 0);
        seedUser("fb-3", "Ben", 0);
        seedCar(0, "fb-2", "Audi", "A4", "p0");
        seedCar(1, "fb-3", "BMW", "M3", "p1");
        final MainActivity activity = startLoggedIn("fb-1");

        // The battle screen counts as loaded once its rightImage container holds at least one
        // child view.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_battle));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View right = activity.findViewById(R.id.rightImage);
                return right != null && ((ViewGroup) right).getChildCount() > 0;
            }
        });
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_statistic));
        // shows turns a screen class into a polling condition for waitFor.
        waitFor(shows(activity, StatisticFragment.class));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_user_page));
        waitFor(shows(activity, UserPageFragment.class));
    }

    @Test
    public void shareAppOpensFacebookDialogAndMessagesAndResultsReachTheUser() {
        MainActivity activity = startApp();
        // A one-element array lets the anonymous callback write the result code back to the test.
        final int[] results = {0};
        ((CallbackManagerImpl) FaceBookFunctions.getCallbackManager()).registerCallback(4242,
                new CallbackManagerImpl.Callback() {
                    public boolean onActivityResult(int resultCode, Intent data) {
                        results[0] = resultCode;
                        return true;
                    }
                });
        // Request code 4242 matches the callback registered above, so the assertion proves
        // MainActivity hands this result on to the callback manager.
        activity.onActivityResult(4242, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, results[0]);

        // Sharing must start FacebookActivity for a result, which is read as the next activity
        // started for a result.
        shadowOf(activity).clickMenuItem(R.id.menu_share_app);
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The listener is read from a private static field by reflection, so renaming
        // onMessageListener breaks this test.
        FaceBookFunctions.OnMessageListener listener =
                ReflectionHelpers.getStaticField(FaceBookFunctions.class, "onMessageListener");
        listener.onNewMessage("Sharing failed");
        // Idling lets work posted to the main looper run before the latest toast is read.
        idle();
        assertEquals("Sharing failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a waitFor condition that becomes true once the main content area holds a fragment of
     * the given class.
     */
    private static Callable<Boolean> shows(final MainActivity activity, final Class<?> screen) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(shown(activity));
            }
        };
    }
}
