/*
 * Receives push messages and token refreshes. A message with a notification payload becomes a
 * system notification whose tap opens WbViewActivity carrying the message's IP data value. Each
 * new registration token is saved to UloPreferences.
 */
package com.aldeza.camera.services;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.NotificationUtils;
import com.aldeza.camera.views.WbViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages, which have no notification part, are ignored here. The IP entry may
        // be absent, in which case null is passed on.
        if (remoteMessage.getNotification() != null) {
            String ipAddress = remoteMessage.getData().get("IP");
            handleNotification(remoteMessage.getNotification().getBody(), ipAddress);
        }
    }


    private void handleNotification(String message, String ipAddress) {

        Intent i = new Intent(getApplicationContext(), WbViewActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a WbViewActivity already in the task and closes
        // activities above it, rather than stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("IP", ipAddress);
        // The notification's date text is a four-digit year, month and day separated by dots.
        String date = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        String title = "Ulo";
        new NotificationUtils(getApplicationContext()).showNotificationMessage(title, message, date, i);

    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logs.showLog(TAG, "onNewToken: " + s);

        //storing token to sharedPreferences
        UloPreferences mUloPreferences = UloPreferences.getInstance(MyFirebaseMessagingService.this);
        // Each refresh overwrites the previously stored token under the same key.
        mUloPreferences.put(Key.FIRE_BASE_TOKEN,s);
    }

}
