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

        //Add Alarm
        AlarmingService.AddAlarm(context, userId);
    }
}
