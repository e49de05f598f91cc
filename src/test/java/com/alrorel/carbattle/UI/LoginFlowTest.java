package com.alrorel.carbattle.UI;

import android.view.View;

import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
        assertEquals("Speedy", MainActivity.user.getAlias());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
