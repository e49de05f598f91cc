package com.alrorel.carbattle.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alrorel.carbattle.BL.Amazon.Types.Car;
import com.alrorel.carbattle.BL.Amazon.Types.Comment;
import com.alrorel.carbattle.UI.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs BackgroundService once for user fb-1 against three seeded cars. It expects exactly two
 * notifications: one for the car with six votes yesterday and one for the car with another user's
 * unseen comment, and none for the third car. The test waits until the service has stored the
 * comment as seen, then collects the text of every posted notification.
 */
public class BackgroundServiceTest extends AppTestBase {

    @Test
    public void backgroundCheckNotifiesTrophyAndNewCommentAndMarksCommentSeen() {
        Car trophyCar = seedCar(0, "fb-1", "Audi", "A4");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Setting noon keeps all six votes inside yesterday, whatever the time of day the test
        // runs.
        yesterday.set(Calendar.HOUR_OF_DAY, 12);
        // Six separate votes, so the expected text must say 6 votes.
        for (int vote = 0; vote < 6; vote++) {
            trophyCar.getVoteHistory().newVote(yesterday);
        }
        client.save(trophyCar);
        Car commentedCar = seedCar(1, "fb-1", "BMW", "M3");
        commentedCar.getComments().add(new Comment("fb-2", "Rival", "Nice car"));
        client.save(commentedCar);
        seedCar(2, "fb-1", "Fiat", "Panda");
        // The user's car list 0, 1 and 2 matches the indexes given to seedCar, and index 1 is the
        // key that Car 1L is loaded by below.
        seedUser("fb-1", "Speedy", 0, 0L, 1L, 2L);

        Context application = RuntimeEnvironment.getApplication();
        // create() followed by startCommand(0, 1) calls onStartCommand with flags 0 and start id
        // 1, on an intent that carries the userId extra.
        Robolectric.buildService(BackgroundService.class,
                new Intent(application, BackgroundService.class).putExtra("userId", "fb-1")).create().startCommand(0, 1);

        final ShadowNotificationManager notifications =
                shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        // The comment being stored as seen is taken as the sign that the check has run, and only
        // then are notifications read.
        waitFor(() -> client.load(Car.class, 1L).getComments().get(0).getSeen());
        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications.getAllNotifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Sorting makes the comparison independent of the order in which the notifications were
        // posted.
        texts.sort(null);
        assertEquals("[Your Audi A4 got 6 votes yesterday, Your BMW M3 has a new comment]", texts.toString());
    }
}
