/*
 * Schedules a one-shot alarm for 9 o'clock the next day and, when it fires, starts
 * BackgroundService with the user id that AddAlarm put into the alarm intent. AddAlarm saves the
 * user id and the scheduled time in the "com.alrorel.carbattle" shared preferences. getDate reads
 * that time back, so repeated calls on one day register only one alarm. getUserID lets other code
 * recover the id, and cancelAlarm drops an earlier alarm before a new one is set.
 */
package com.alrorel.carbattle.BL.Alarming;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrorel.carbattle.BL.CommonFunctions;
import com.alrorel.carbattle.CarLogger;
import com.alrorel.carbattle.Services.BackgroundService;

import java.util.Calendar;

public class AlarmingService extends BroadcastReceiver {

    private static final String TAG = AlarmingService.class.getSimpleName();
    /**
     * Key of the user id extra in both the alarm intent and the BackgroundService intent; the
     * preference key below has the same text but is a separate constant.
     */
    private static final String TAG_UserId = "userId";
    static final String UserIdPreference = "userId";
    static final String DatePreference = "dateId";

    public AlarmingService() {
        Log.d(TAG, "Constructor called");
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "onHandleIntent called");
        String userid = intent.getExtras().getString(TAG_UserId);
        callBackGroundService(userid, context);
        Log.d(TAG, "onHandleIntent finished");
    }

    static public void AddAlarm(Context c, String userID)
    {
        Log.d(TAG, "Add alarm");

        //UserId sichern
        saveUserId(c, userID);

        //Alarm builden
        final Intent intent = new Intent(c, AlarmingService.class);
        intent.putExtra(TAG_UserId, userID);
        // Request code 0 and the same target class as cancelAlarm make this the receiver's single
        // alarm; FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so the
        // newest user id is delivered.
        PendingIntent pintent = PendingIntent.getBroadcast(c, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);

        //Zeitpunkt bestimmen
        Calendar cal = Calendar.getInstance();
        // Only the day and the hour are changed below, so minutes and seconds come from now: a
        // call at 14:35 on a Monday gives Tuesday 09:35.
        cal.setTimeInMillis(System.currentTimeMillis());
        //morgen
        cal.add(Calendar.DAY_OF_YEAR, 1);
        // start at 9 o'clock
        cal.set(Calendar.HOUR_OF_DAY, 9);

        // getDate yields the epoch when no date was saved, so the first call schedules an alarm;
        // later calls on the same day find tomorrow already stored and skip.
        if(!CommonFunctions.isSameDay(cal, getDate(c)))
        {
            //Alarm Canceln
            cancelAlarm(c);

            CarLogger.d(TAG, "Alarm für morgen registrieren");
            // RTC, unlike RTC_WAKEUP, does not wake the device; the broadcast arrives when the
            // device next wakes.
            alarm.set(AlarmManager.RTC, cal.getTimeInMillis(), pintent);
            saveDate(c, cal);
        }
        else
        {
            //Alarm für morgen ist schon registriert
            CarLogger.d(TAG, "Alarm für morgen schon registriert");
        }
    }

    private void callBackGroundService(String userId, Context c)
    {
        Intent i= new Intent(c, BackgroundService.class);
        i.putExtra(TAG_UserId, userId);
        c.startService(i);
    }


    private static void saveUserId(Context c, String userId)
    {
        SharedPreferences prefs = c.getSharedPreferences("com.alrorel.carbattle", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = prefs.edit();
        pref.putString(UserIdPreference,userId);
        pref.commit();
    }

    public static String getUserID(Context c)
    {
        SharedPreferences prefs = c.getSharedPreferences("com.alrorel.carbattle", Context.MODE_PRIVATE);
        // Returns an empty string when no id was ever saved.
        return prefs.getString(UserIdPreference, "");
    }


    private static void saveDate(Context c, Calendar cal)
    {
        SharedPreferences prefs = c.getSharedPreferences("com.alrorel.carbattle", Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = prefs.edit();
        pref.putLong(DatePreference, cal.getTimeInMillis());
        pref.commit();
    }

    public static Calendar getDate(Context c)
    {
        SharedPreferences prefs = c.getSharedPreferences("com.alrorel.carbattle", Context.MODE_PRIVATE);
        Long mill = prefs.getLong(DatePreference, 0L);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mill);
        return cal;
    }

    /**
     * Builds the same intent as AddAlarm. PendingIntent matching ignores extras, so this targets
     * that alarm. No flags, so the extras that AddAlarm put in stay.
     */
    public static void cancelAlarm(Context c) {
        Intent intent = new Intent(c, AlarmingService.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(c, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }
}
