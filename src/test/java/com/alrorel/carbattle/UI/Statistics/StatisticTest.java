/*
 * Robolectric tests of the statistics list opened from the menu. One checks the ranking of cars by
 * battle diff, with the viewer's own car added and coloured. The other checks the return to the
 * user page after leaving while the list loads.
 */
package com.alrorel.carbattle.UI.Statistics;

import android.support.v4.content.ContextCompat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.MainActivity;
import com.alrorel.carbattle.R;
import com.alrorel.carbattle.UI.AppTestBase;
import com.alrorel.carbattle.UI.UserPage.UserPageFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticTest extends AppTestBase {

    @Test
    public void statisticListsTopTenByBattleDiffPlusOwnCarMarked() {
        seedUser("me", "Me", 0, 12L);
        seedUser("anna", "Anna", 0);
        // Cars 0 to 11 belong to anna, with battlediff 100 + 10 × index, running from 100 to 210.
        // Car 12 belongs to me with -5, the lowest of all 13.
        for (int index = 0; index <= 12; index++) {
            Car car = seedCar(index, index == 12 ? "me" : "anna", "Audi", "A" + index, "pic" + index);
            // Seeded in rising order, so the table order is not the ranking.
            car.setBattlediff(index == 12 ? -5L : 100L + index * 10);
            client.save(car);
        }
        final MainActivity activity = startLoggedIn("me");
        shadowOf(activity).clickMenuItem(R.id.menu_statistic);
        waitFor(() -> activity.findViewById(R.id.fragment_statistic_list) != null
                && ((ListView) activity.findViewById(R.id.fragment_statistic_list)).getAdapter() != null);
        ListView list = (ListView) activity.findViewById(R.id.fragment_statistic_list);

        // The list holds the ten best plus the own car. Row 0 is car 11 at 210 in place 1, and row
        // 9 is car 2 at 120 in place 10. The own car comes last with its real place, 13, shown in
        // myCarColor.
        assertEquals(11, list.getAdapter().getCount());
        assertRow(list, 0, "1", "210", "Anna", R.color.commonTextColor);
        assertRow(list, 9, "10", "120", "Anna", R.color.commonTextColor);
        assertRow(list, 10, "13", "-5", "Me", R.color.myCarColor);
    }

    @Test
    public void leavingStatisticsWhileTheyLoadKeepsTheAppRunning() {
        seedUser("me", "Me", 0, 0L);
        seedCar(0, "me", "Audi", "A4", "pic");
        final MainActivity activity = startLoggedIn("me");
        waitFor(() -> ((GridView) activity.findViewById(R.id.carGrid)).getAdapter() != null);

        leaveWhileLoading(activity, () -> shadowOf(activity).clickMenuItem(R.id.menu_statistic));
        // The user page is current again once the statistics are left mid-load.
        assertTrue(shown(activity) instanceof UserPageFragment);
    }

    private static void assertRow(ListView list, int row, String position, String battleDiff, String alias, int color) {
        android.view.View view = list.getAdapter().getView(row, null, list);
        assertEquals(position, text(view, R.id.car_item_position));
        assertEquals(battleDiff, text(view, R.id.car_item_wonBattles));
        TextView user = (TextView) view.findViewById(R.id.car_item_user);
        assertEquals(alias, user.getText().toString());
        // Compares against the colour resource resolved for the list's context, not against a raw
        // resource id.
        assertEquals(ContextCompat.getColor(list.getContext(), color), user.getCurrentTextColor());
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
