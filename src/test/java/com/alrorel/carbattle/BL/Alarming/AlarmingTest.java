package com.alrorel.carbattle.BL.Alarming;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alrorel.carbattle.BL.CommonFunctions;
import com.alrorel.carbattle.Services.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmingTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));

    private static void assertTomorrowAtNine(long time) {
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        assertTrue(CommonFunctions.isSameDay(alarm, tomorrow));
        assertEquals(9, alarm.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void dailyAlarmComesBackAfterBootAndStartsBackgroundCheckForSavedUser() {
        AlarmingService.AddAlarm(application, "fb-7");
        // The reboot, on the day that the alarm for tomorrow was registered, drops it.
        assertTomorrowAtNine(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertNull(alarms.peekNextScheduledAlarm());

        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTomorrowAtNine(alarm.getTriggerAtMs());

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("fb-7", started.getStringExtra("userId"));
    }

    @Test
    public void secondAddAlarmForSameTomorrowKeepsTheRegisteredAlarm() {
        AlarmingService.AddAlarm(application, "fb-7");
        ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertTomorrowAtNine(AlarmingService.getDate(application).getTimeInMillis());

        AlarmingService.AddAlarm(application, "fb-8");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertSame(first, alarms.peekNextScheduledAlarm());
        assertEquals("fb-8", AlarmingService.getUserID(application));
    }
}
