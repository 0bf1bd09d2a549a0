/*
 * Builds and posts a notification from a title, message, time stamp and the intent to start when
 * it is tapped. On Android O and later it first creates the "camera" channel, named after the app;
 * calling that again for an existing channel does not add a second one. Every post uses the same
 * ConstantStrings.NOTIFICATION_ID, so each new notification replaces the one before.
 */
package com.aldeza.camera.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.aldeza.camera.R;

/**
 * Posts the push notifications; a tap on one starts the intent it was given.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "camera";
    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and an equal
        // intent, so a tap starts the intent given now. FLAG_IMMUTABLE keeps other apps from
        // changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(ConstantStrings.NOTIFICATION_ID, builder.build());
    }
}
