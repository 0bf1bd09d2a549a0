/*
 * Checks the Firebase messaging service. A received push becomes a notification that opens the
 * camera's web app at the IP in the message. A new token is stored and later handed to the camera
 * in the web app's cookie. The service is built with Robolectric and its callbacks are called
 * directly, as the platform would call them.
 */
package com.aldeza.camera.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.views.WbViewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushTest extends AppTest {

    /** The message service hands the app a message as the platform does. */
    private static MyFirebaseMessagingService service() {
        // create() runs onCreate, so the service is set up before a message or token is delivered.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void aPushShowsANotificationThatOpensTheCamerasWebApp() {
        Bundle message = new Bundle();
        // The gcm.n. keys are how a RemoteMessage bundle carries its notification part, and the
        // body becomes the notification text.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Someone is at the door");
        // IP is a data field and must reach the notification's intent unchanged.
        message.putString("IP", "127.0.0.10");
        service().onMessageReceived(new RemoteMessage(message));

        NotificationManager manager = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ulo", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone is at the door", shown.extras.getString(Notification.EXTRA_TEXT));
        // The sub-text is today's date in yyyy.MM.dd form.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WbViewActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("127.0.0.10", opens.getStringExtra("IP"));
    }

    @Test
    public void aNewTokenIsStoredAndGoesToTheCameraInTheWebAppsCookie() {
        service().onNewToken("token-2");
        assertEquals("token-2", UloPreferences.getInstance(application()).getString(Key.FIRE_BASE_TOKEN));
        open(WbViewActivity.class, new Intent().putExtra("IP", "127.0.0.10"));
        // The cookie for the camera's origin starts with deviceInfo:, then the token, then a
        // comma, so more fields may follow.
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.10").startsWith("deviceInfo:token-2,"));
    }
}
