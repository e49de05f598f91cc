/*
 * Shared helpers for the UI and settings: writing a value with an optional localized unit into a
 * TextView, switching a Resources object's locale, and comparing two calendars by date.
 * saveLanguage and getLanguage use the same preferences file and "Language" key, so a code stored
 * by one is what the other returns. changeLocale only changes the live configuration and stores
 * nothing, so the saved code has to be applied again through it wherever that is needed.
 */
package com.alrorel.carbattle.BL;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.alrorel.carbattle.CarLogger;

import java.util.Calendar;
import java.util.Locale;

public class CommonFunctions {

    private final static String TAG = CommonFunctions.class.getSimpleName();
    public static void setTextBox(Context c,TextView tv, Object value, @StringRes int id) {

            String unit="";
            // An id of 0 means no unit. Otherwise the string resource is appended after one space,
            // so a value of 12 with a resource reading "km" gives "12 km".
            if(id != 0){
                unit = " " + c.getResources().getString(id);
            }
            // String concatenation turns a null value into the text "null" instead of throwing.
            String text = value + unit;
            Log.d("", "Set textview with value " + text);
            tv.setText(text);

    }

    public static void changeLocale(Resources res, Locale language)
    {
        //Localizing the app
        Configuration c = new Configuration(res.getConfiguration());
        c.locale = language;
        res.updateConfiguration(c, res.getDisplayMetrics());

    }

    public static void saveLanguage(Context c, String lang)
    {
        //Save selected language
        SharedPreferences.Editor pref = c.getSharedPreferences(
                "com.alrorel.carbattle",0).edit();

        pref.putString("Language", lang);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        pref.commit();
    }

    public static String getLanguage(Context c)
    {
        //Read selected language
        SharedPreferences pref = c.getSharedPreferences(
                "com.alrorel.carbattle",0);

        // Falls back to "en" when no language has been saved yet.
        return pref.getString("Language", "en");
    }

    public static Boolean isSameDay(Calendar c1,Calendar c2){
        CarLogger.d(TAG, "Compare " + DateFormat.format("yyyy-MM-dd hh:mm:ss", c1)+
                " with " + DateFormat.format("yyyy-MM-dd hh:mm:ss", c2));

        Boolean b = false;

        // Each Calendar is read in its own time zone, and the time of day plays no part, so 00:01
        // and 23:59 of the same date compare as the same day.
        if(c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) &&
            c1.get(Calendar.MONTH)==c2.get(Calendar.MONTH) &&
            c1.get(Calendar.DAY_OF_YEAR)==c2.get(Calendar.DAY_OF_YEAR))
        {
            b =true;
            Log.d(TAG,  "Date  " + DateFormat.format("yyyy-MM-dd hh:mm:ss", c1) + " is same as " +
                    DateFormat.format("yyyy-MM-dd hh:mm:ss", c2));
        }

        return b;
    }
}
