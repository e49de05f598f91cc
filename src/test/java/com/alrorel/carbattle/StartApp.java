/*
 * Prints MainActivity's visible view tree twice, first at the login screen and then at the user
 * page. Between the two dumps it logs in through AppTestBase, waits for the user-name form, types
 * a name and saves it, polling with waitFor after each step that completes in the background.
 */
package com.alrorel.carbattle;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrorel.carbattle.UI.AppTestBase;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The start command (README): starts the stand-in server and MainActivity under Robolectric,
 * prints the login screen, hands it a Facebook login result, enters a user name and prints the
 * user page.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        final MainActivity activity = startApp();
        print("Login screen", activity);

        logIn(activity, "facebook-user");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The name form must be visible before text is typed into it, so the test polls
                // its container's visibility.
                return activity.findViewById(R.id.enterUserNameContainer).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) activity.findViewById(R.id.userNameTextBox)).setText("Driver");
        activity.findViewById(R.id.saveUserNameButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Saving the name counts as done once the main content area shows
                // UserPageFragment.
                return shown(activity) instanceof UserPageFragment;
            }
        });
        print("User page", activity);
    }

    /**
     * Heads each dump with the class name of the fragment in the main content area, then walks the
     * whole window from its decor view.
     */
    private static void print(String title, MainActivity activity) {
        System.out.println("=== " + title + ": " + shown(activity).getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have getId() equal to View.NO_ID (-1), so resource names are looked
        // up only for positive ids and other views print an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces to the indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
