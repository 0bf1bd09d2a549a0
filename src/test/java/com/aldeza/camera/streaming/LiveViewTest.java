/*
 * Exercises the live camera screen, MainActivity, for a signed-in account with one camera. It
 * covers playing the RTSP stream, short and long presses on the record button for snapshots and
 * recordings, and alert mode. It also covers rotation to full screen, a full camera refusing both
 * capture types, a lost network and an ended session. watch opens the screen for the camera and
 * waits until the snapshot control is visible, which the tests take as the stream running. Checks
 * read the cloud's camera record, toasts, dialogs and the VlcVideoView log.
 */
package com.aldeza.camera.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.R;
import com.aldeza.camera.cloudViews.LoginActivity;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LiveViewTest extends AppTest {

    @Before
    public void signIn() {
        signInWithACamera();
    }

    /**
     * local_snap becoming visible is taken as the sign the stream started, so tests that need a
     * running player open the screen through here.
     */
    private MainActivity watch() {
        MainActivity live = open(MainActivity.class, new Intent().putExtra("deviceId", camera.id));
        waitFor("the stream", () -> live.findViewById(R.id.local_snap).getVisibility() == View.VISIBLE);
        return live;
    }

    @Test
    public void liveViewPlaysTakesSnapshotsRecordsAndSwitchesAlertMode() {
        MainActivity live = watch();
        assertEquals(View.GONE, live.findViewById(R.id.progress_bar).getVisibility());
        // The stream address carries the user token and the camera token as path parts. The log
        // line proves the player was asked for that address.
        String played = "startPlay rtsp://127.0.0.1:8554/" + account.userToken + "/" + camera.token;
        assertTrue(ShadowLog.getLogsForTag("VlcVideoView").stream().anyMatch(log -> log.msg.equals(played)));

        View button = live.findViewById(R.id.record_snap_button);
        // A 50 ms touch is a tap that takes a snapshot. The 1000 ms touches below are long presses
        // that start recording.
        touch(button, 50);
        waitFor("the snapshot", () -> live.getString(R.string.snapshot_captured_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // Counting toasts lets the second snapshot be seen even though it shows the same text.
        int toasts = ShadowToast.shownToastCount();
        // The next touch waits until the button is enabled again after the snapshot.
        waitFor("the button", button::isEnabled);
        touch(button, 50);
        waitFor("a second snapshot", () -> ShadowToast.shownToastCount() > toasts);
        waitFor("the button", button::isEnabled);

        touch(live.findViewById(R.id.record_snap_button), 1000);
        waitFor("the recording", () -> live.findViewById(R.id.recording_text).getVisibility() == View.VISIBLE);
        assertTrue(camera.recording);
        ProgressBar bar = live.findViewById(R.id.progress_bar);
        // During recording the progress bar shows a definite progress, not an indeterminate one.
        assertTrue(bar.getVisibility() == View.VISIBLE && !bar.isIndeterminate());
        // Idling 21 s of main-looper time lets the recording run to its end, after which the
        // button is visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor("the end of the recording", () -> !camera.recording);
        assertEquals(View.VISIBLE, live.findViewById(R.id.record_snap_button).getVisibility());

        tap(live, R.id.ic_alert_mode);
        waitFor("alert mode", () -> "alert".equals(camera.mode));
        waitFor("alert mode on screen", () -> live.getString(R.string.alert_mode_on).equals(((TextView) live.findViewById(R.id.text_alert_mode)).getText().toString()));
    }

    /** The phone turned on its side and back: the screen turns and the activity, which handles it, is told. */
    @Test
    public void turningThePhoneShowsThePlayerFullScreenAndBack() {
        MainActivity live = watch();
        ViewGroup.LayoutParams player = live.findViewById(R.id.player).getLayoutParams();
        RuntimeEnvironment.setQualifiers("+land");
        live.onConfigurationChanged(live.getResources().getConfiguration());
        DisplayMetrics screen = live.getResources().getDisplayMetrics();
        waitFor("the full screen player", () -> player.width == screen.widthPixels && player.height == screen.heightPixels);
        assertTrue(screen.widthPixels > screen.heightPixels);

        RuntimeEnvironment.setQualifiers("+port");
        live.onConfigurationChanged(live.getResources().getConfiguration());
        assertEquals(live.getResources().getDisplayMetrics().widthPixels, player.width);
        // Back in portrait the player spans the width and is 240 dp tall, converted as dp ×
        // densityDpi / 160. At 320 dpi that is 240 × 320 / 160 = 480 px.
        assertEquals(240 * live.getResources().getDisplayMetrics().densityDpi / 160, player.height);
    }

    @Test
    public void aRefusedSnapshotOrRecordingIsReported() {
        // With no free storage, both capture types are refused. The snapshot is refused by a toast
        // and the recording by a dialog, and the recording never starts.
        camera.storageFree = 0;
        MainActivity live = watch();
        View button = live.findViewById(R.id.record_snap_button);
        touch(button, 50);
        waitFor("the refusal", () -> live.getString(R.string.snapshot_captured_fail).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the button", button::isEnabled);
        touch(button, 1000);
        assertEquals("The camera's storage is full", dialogMessage());
        assertFalse(camera.recording);
    }

    /** A phone with Wi-Fi alone, which has no mobile network to ask about, loses its Wi-Fi. */
    @Test
    public void aLostNetworkIsReported() {
        MainActivity live = watch();
        ConnectivityManager networks = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set disconnected and the mobile entry removed. The connectivity broadcast is
        // then sent by hand so the screen's receiver reacts.
        shadowOf(networks).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(networks).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(live.getString(R.string.internet_slow_msg), dialogMessage());
    }

    @Test
    public void anEndedSessionSendsToLogin() {
        // The rejected session token makes the screen show Session Expired on open. Log-in then
        // starts with a cleared task, as in the device-list test.
        UloPreferences.getInstance(application()).put(Key.SESSION_TOKEN, "ended");
        MainActivity live = open(MainActivity.class, new Intent().putExtra("deviceId", camera.id));
        assertEquals("Session Expired", dialogMessage());
        tapDialogOk();
        Intent login = started(live);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
