/*
 * Robolectric tests of the start and login flow in MainActivity. They cover the login screen,
 * logging in as a known user, and the language spinner with its saved choice. They also cover
 * registering a user id that has no stored user yet.
 */
package com.alrorel.carbattle.UI;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginFlowTest extends AppTestBase {

    @Test
    public void startShowsLoginScreenWithToolbarHidden() {
        MainActivity activity = startApp();
        assertTrue(shown(activity) instanceof LoginFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(activity.findViewById(R.id.login_button));
        assertNotNull(activity.findViewById(R.id.languageSpinner));
    }

    @Test
    public void loginWithAliasOpensUserPage() {
        seedUser("fb-1", "Speedy", 0);
        final MainActivity activity = startLoggedIn("fb-1");
        // MainActivity.user carries the alias of the seeded user.
        assertEquals("Speedy", MainActivity.user.getAlias());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void languageChoiceIsAppliedSavedAndRestoredOnNextStart() {
        MainActivity activity = startApp();
        Spinner spinner = (Spinner) activity.findViewById(R.id.languageSpinner);
        // Position 1 is the default choice.
        assertEquals(1, spinner.getSelectedItemPosition());

        spinner.setSelection(0);
        idle();
        // Choosing position 0 switches the resources at once, so the string comes back in German.
        assertEquals("Bitte einen Benutzernamen eingeben", activity.getString(R.string.EnterUserName));

        // A second start picks up the saved choice: the spinner sits at 0 and the strings stay
        // German.
        MainActivity next = startApp();
        assertEquals(0, ((Spinner) next.findViewById(R.id.languageSpinner)).getSelectedItemPosition());
        assertEquals("Kommentare", next.getString(R.string.comments));
    }

    @Test
    public void newUserRegistersAlarmAndChoosesAFreeUserName() {
        seedUser("fb-other", "Taken", 0);
        final MainActivity activity = startApp();
        logIn(activity, "fb-new");
        final View nameEntry = activity.findViewById(R.id.enterUserNameContainer);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return nameEntry.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // An id with no stored user leads to the name entry and exactly one scheduled alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        final EditText name = (EditText) activity.findViewById(R.id.userNameTextBox);
        View save = activity.findViewById(R.id.saveUserNameButton);
        save.performClick();
        // An empty name is rejected inside the click itself, with no waiting.
        assertEquals(activity.getString(R.string.EnterUserName), name.getError().toString());

        name.setText("Taken");
        // The error is cleared so the waitFor below reacts only to the error set for the taken
        // name. The old error would end the wait at once.
        name.setError(null);
        save.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.getError() != null;
            }
        });
        assertEquals(activity.getString(R.string.userNameExist), name.getError().toString());
        // No user is written while the alias is taken.
        assertNull(server.item("users", "fb-new"));

        name.setText("Newbie");
        save.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity) instanceof UserPageFragment;
            }
        });
        // The alias is stored as a DynamoDB string attribute, hence the S wrapper.
        assertEquals("Newbie", server.item("users", "fb-new").getAsJsonObject("alias").get("S").getAsString());
    }
}
