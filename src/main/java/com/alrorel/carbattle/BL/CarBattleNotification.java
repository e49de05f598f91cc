/*
 * Posts a system notification that, when tapped, opens the given activity class with the given
 * action string and then dismisses itself.
 */
package com.alrorel.carbattle.BL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CarBattleNotification {

    public static void Notify(Context c,Class<?> classObject, String title, String text, int icon,
                              String action, int id) {
        // Der Intent wird später verwendet
        Intent intent = new Intent(c, classObject);
        intent.setAction(action);
        // The request code is the current time in milliseconds cast to int, so consecutive calls
        // usually get different request codes and therefore separate pending intents instead of
        // reusing one.
        PendingIntent pIntent = PendingIntent.getActivity(c, (int) System.currentTimeMillis(), intent, 0);

        // Notification bauen
        Notification n = new Notification.Builder(c)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setContentIntent(pIntent)
                .setAutoCancel(true).build();


        // Notification senden
        NotificationManager notificationManager =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);


        // Posting again with the same id replaces the earlier notification under that id instead
        // of adding another one.
        notificationManager.notify(id, n);
    }
}
