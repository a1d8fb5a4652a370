/*
 * Builds and posts one reminder notification on a high-importance channel, with the note name from
 * the broadcast as its text, dismissed when tapped.
 */
package com.zenmero;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the reminder notification, naming the note, when its alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 on; creating the same channel id again does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "alarm_channel", context.getText(R.string.alarm), NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alarm_channel")
                .setSmallIcon(R.drawable.alarm)
                .setContentTitle(context.getText(R.string.alarm))
                .setContentText(intent.getStringExtra("NAME"))
                .setAutoCancel(true);
        // A fixed id of 2 means a newer reminder replaces one still showing instead of stacking
        // beside it.
        notificationManager.notify(2, builder.build());
    }
}
