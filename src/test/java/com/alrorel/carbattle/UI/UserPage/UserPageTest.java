/*
 * Robolectric tests of the user page in a logged-in MainActivity. They cover the car grid with its
 * trailing add tile, yesterday's trophy dialog, and the vote limit on adding a second car. They
 * also cover opening and cancelling a car's settings and leaving the page while its cars load.
 * carGrid waits for the grid before a test touches it.
 */
package com.alrorel.carbattle.UI.UserPage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.AppTestBase;
import com.alrorel.carbattle.UI.LoginFragment;
import com.alrorel.carbattle.UI.CarSettings.CarSettingsFragment;
import com.alrorel.carbattle.UI.Controls.AddCarView;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserPageTest extends AppTestBase {

    /**
     * Polls until the adapter exists and holds exactly the given number of tiles. The count covers
     * the cars plus one add tile, so one car gives 2.
     */
    private GridView carGrid(final MainActivity activity, final int tiles) {
        final GridView grid = (GridView) activity.findViewById(R.id.carGrid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == tiles;
            }
        });
        return grid;
    }

    private String text(int resource) {
        // Resolves string resources through the application, without needing an activity.
        return RuntimeEnvironment.getApplication().getString(resource);
    }

    @Test
    public void userPageShowsCarsAndOffersYesterdaysTrophyOnce() {
        Car car = seedCar(0, "fb-1", "Audi", "A4", "p0");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Adds six votes dated yesterday (vote 0 to 5). The award message below is formatted with
        // that count, 6.
        for (int vote = 0; vote <= 5; vote++) {
            car.getVoteHistory().newVote(yesterday);
        }
        client.save(car);
        seedUser("fb-1", "Speedy", 0, 0L);
        MainActivity activity = startLoggedIn("fb-1");

        GridView grid = carGrid(activity, 2);
        assertEquals("A4", ((Car) grid.getAdapter().getItem(0)).getModel());
        assertTrue(grid.getAdapter().getView(1, null, grid) instanceof AddCarView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog award = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.awardWonTitle), shadowOf(award).getTitle().toString());
        assertEquals(String.format(text(R.string.shareBroncePokal), 6L), shadowOf(award).getMessage().toString());
        // Showing the award marks yesterday's votes as seen on the stored car, which keeps the
        // trophy from being offered again.
        assertTrue(client.load(Car.class, 0L).getYesterDayVotes().getSeen());

        award.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingUserPageWhileItsCarsLoadKeepsTheAppRunning() {
        seedCar(0, "fb-1", "Audi", "A4", "p0");
        seedUser("fb-1", "Speedy", 0, 0L);
        final MainActivity activity = startLoggedIn("fb-1");
        carGrid(activity, 2);
        shadowOf(activity).clickMenuItem(R.id.menu_statistic);
        waitFor(() -> activity.findViewById(R.id.fragment_statistic_list) != null
                && ((ListView) activity.findViewById(R.id.fragment_statistic_list)).getAdapter() != null);

        // Back shows the user page, which loads its cars again; Back once more while they load.
        leaveWhileLoading(activity, activity::onBackPressed);
        // Two Backs from the statistics, the second one during the reload, end on the login
        // screen.
        assertTrue(shown(activity) instanceof LoginFragment);
    }

    @Test
    public void addTileOpensNewCarSettingsOnlyWithFiftyVotesForASecondCar() {
        seedCar(0, "fb-1", "Audi", "A4", "p0");
        // With one car and 49 votes, the add tile shows the nichtFreigeschaltet dialog and the
        // user page stays.
        seedUser("fb-1", "Speedy", 49, 0L);
        MainActivity activity = startLoggedIn("fb-1");
        GridView grid = carGrid(activity, 2);

        grid.getAdapter().getView(1, null, grid).performClick();
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals(text(R.string.nichtFreigeschaltet), title.getText().toString());
        assertTrue(shown(activity) instanceof UserPageFragment);

        // At 50 votes the same tile opens car settings instead.
        MainActivity.user.setVotes(50L);
        grid.getAdapter().getView(1, null, grid).performClick();
        idle();
        assertTrue(shown(activity) instanceof CarSettingsFragment);
        // The new Car travels in the fragment arguments under the key Car. It carries index -1
        // until saving gives it a table index, as CarSettingsTest shows with key 1.
        Car edited = (Car) shown(activity).getArguments().getSerializable("Car");
        assertEquals("fb-1", edited.getUserId());
        assertEquals(-1L, (long) edited.getIndex());
    }

    @Test
    public void carTileOpensItsSettingsAndCancelReturns() {
        seedCar(0, "fb-1", "Audi", "A4", "p0");
        seedUser("fb-1", "Speedy", 0, 0L);
        MainActivity activity = startLoggedIn("fb-1");
        GridView grid = carGrid(activity, 2);

        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        assertTrue(shown(activity) instanceof CarSettingsFragment);
        // The settings open filled in from the tapped car.
        assertEquals("A4", ((EditText) activity.findViewById(R.id.car_model_edittext)).getText().toString());

        // The back arrow cancels, bringing back the user page and the toolbar.
        activity.findViewById(R.id.back_arrow).performClick();
        idle();
        assertTrue(shown(activity) instanceof UserPageFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
