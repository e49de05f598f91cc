package com.alrorel.carbattle.BL.Alarming;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls AddAlarm after boot with the saved user id, because AlarmManager alarms do not survive a
 * reboot.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //get userId
        String userId = AlarmingService.getUserID(context);

        // The saved date belongs to the alarm that the reboot dropped, so it must not stop AddAlarm.
        context.getSharedPreferences("com.alrorel.carbattle", Context.MODE_PRIVATE).edit()
                .remove(AlarmingService.DatePreference).commit();

        //Add Alarm
        AlarmingService.AddAlarm(context, userId);
    }
}
