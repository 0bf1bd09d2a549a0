/*
 * Checks the signed-in camera screens. These are the device list and how a tap on each camera
 * state is answered, leaving the list to add a camera or log out, and an ended session. They also
 * include the per-camera settings, about and eye-customisation screens. signInWithACamera in
 * @Before gives the account a camera named Hall, held in the camera field, and addCamera registers
 * more through the cloud. Screens fill in from the cloud after opening, so tests wait for loaded
 * values before acting. They then check both the dialog text and the fields changed on the cloud's
 * camera record.
 */
package com.aldeza.camera.cloudViews;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.R;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.seekbar.ColorSeekBar;
import com.aldeza.camera.streaming.MainActivity;

import org.junit.Before;
import org.junit.Test;

import standin.cloud.CloudStandIn;

public class CamerasTest extends AppTest {

    @Before
    public void signIn() {
        signInWithACamera();
    }

    /**
     * The MAC ends in the name length followed by the upgrade code, giving distinct addresses in
     * the list test: Garden 600, Garage 601, Porch 502, Attic 503. live and upgrade are set after
     * registration to choose the state the list shows.
     */
    private CloudStandIn.Camera addCamera(String name, int live, String upgrade) {
        CloudStandIn.Camera added = cloud.register(account.userToken, name, "A4:5E:60:00:00:" + name.length() + upgrade);
        added.live = live;
        added.upgrade = upgrade;
        return added;
    }

    /**
     * The settings, about and eye screens pick their camera from the deviceId extra.
     */
    private static Intent forCamera(CloudStandIn.Camera camera) {
        return new Intent().putExtra("deviceId", camera.id);
    }

    private static String text(android.app.Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    /**
     * Passes the row's own child view, so a listener that reads the tapped view finds one.
     */
    private static void tapRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void theListOpensALiveCameraAndExplainsTheOthers() {
        addCamera("Garden", 0, "00");
        addCamera("Garage", 1, "01");
        addCamera("Porch", 1, "02");
        addCamera("Attic", 1, "03");
        DeviceListActivity list = open(DeviceListActivity.class);
        ListView cameras = list.findViewById(R.id.deviceList);
        // Five rows are Hall plus the four added. A child count above zero means rows are laid
        // out, so getChildAt returns them.
        waitFor("the cameras", () -> cameras.getAdapter().getCount() == 5 && cameras.getChildCount() > 0);
        assertEquals("Hall", ((TextView) cameras.getChildAt(0).findViewById(R.id.deviceName)).getText().toString());

        // Hall is live and not upgrading, so the tap opens MainActivity for that camera.
        tapRow(cameras, 0);
        Intent live = started(list);
        assertEquals(MainActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(camera.id, live.getStringExtra("deviceId"));

        // Rows 1 to 4 follow the order added. Garden, with live 0, is offline; Garage, Porch and
        // Attic, with upgrade codes 01, 02 and 03, are each refused with their own message.
        tapRow(cameras, 1);
        assertEquals(list.getString(R.string.device_is_offline), dialogMessage());
        tapDialogOk();
        tapRow(cameras, 2);
        assertEquals(list.getString(R.string.firmware_is_downloading) + " (25% download completed)", dialogMessage());
        tapDialogOk();
        tapRow(cameras, 3);
        assertEquals(list.getString(R.string.firmware_is_downloaded), dialogMessage());
        tapDialogOk();
        tapRow(cameras, 4);
        assertEquals(list.getString(R.string.firmware_is_installing), dialogMessage());
    }

    @Test
    public void addingACameraAndLoggingOutLeaveTheList() {
        DeviceListActivity list = open(DeviceListActivity.class);
        tap(list, R.id.addDevice);
        assertEquals(BleDeviceListActivity.class.getName(), started(list).getComponent().getClassName());
        // Back on the list asks before logging out, and confirming starts log-in.
        tap(list, R.id.back);
        assertEquals(list.getString(R.string.do_you_want_to_logout), dialogMessage());
        tapDialogOk();
        assertEquals(LoginActivity.class.getName(), started(list).getComponent().getClassName());
    }

    @Test
    public void anEndedSessionSendsToLogin() {
        // A session token the cloud does not accept makes the list open to Session Expired.
        UloPreferences.getInstance(application()).put(Key.SESSION_TOKEN, "ended");
        DeviceListActivity list = open(DeviceListActivity.class);
        assertEquals("Session Expired", dialogMessage());
        tapDialogOk();
        Intent login = started(list);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags together start log-in in a new task with the old one cleared, so back cannot
        // return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    @Test
    public void settingsSaveOnlyWhatChanged() {
        Fota settings = open(Fota.class, forCamera(camera));
        tap(settings, R.id.save);
        waitFor("the settings", () -> text(settings, R.id.uloName).equals("Hall"));
        assertEquals(settings.getString(R.string.fourp), text(settings, R.id.video_resolution));
        type(settings, R.id.uloName, "Front door");
        tap(settings, R.id.notification_radio);
        tap(settings, R.id.save);
        assertEquals("The settings are saved", dialogMessage());
        assertEquals("Front door", camera.name);
        // Tapping the notification radio turns notifications off, sent as 0.
        assertEquals("0", camera.notification);
        // Resolution was shown but never changed, so the record's field is still empty. Only the
        // name and notification were sent.
        assertEquals("", camera.resolution);
    }

    @Test
    public void autoBackupIsSwitchedOnAfterConfirmation() {
        Fota settings = open(Fota.class, forCamera(camera));
        waitFor("the settings", () -> text(settings, R.id.uloName).equals("Hall"));
        tap(settings, R.id.autobackup_radio);
        // Switching auto backup asks first, and only after OK does the camera record get 1.
        assertEquals(settings.getString(R.string.auto_backup), dialogMessage());
        tapDialogOk();
        waitFor("auto backup", () -> "1".equals(camera.autoBackup));
    }

    @Test
    public void aNewerFirmwareIsOfferedAndUpgradeStarts() {
        Fota settings = open(Fota.class, forCamera(camera));
        // The upgrade button is waited for because it appears only after the firmware check has
        // run.
        waitFor("the firmware check", () -> settings.findViewById(R.id.upgrade).getVisibility() == View.VISIBLE);
        tap(settings, R.id.upgrade);
        assertEquals("The upgrade has started", dialogMessage());
        // 01 is the same code that the list test answers with the downloading message.
        assertEquals("01", camera.upgrade);
    }

    @Test
    public void aboutShowsTheCamera() {
        AboutActivity about = open(AboutActivity.class, forCamera(camera));
        waitFor("the camera's details", () -> text(about, R.id.ulo_version).equals(camera.version));
        assertEquals(camera.ip, text(about, R.id.ip_version));
        // Storage is shown as the number with the used text appended directly.
        assertEquals("65" + about.getString(R.string.used), text(about, R.id.internal_storage));
    }

    @Test
    public void eyesLoadAndSave() {
        // irisHue is set before opening, so the colour bar reaching 30 proves the screen reads it.
        camera.irisHue = "30";
        CustomizationActivity eyes = open(CustomizationActivity.class, forCamera(camera));
        ColorSeekBar colour = eyes.findViewById(R.id.iris_color_seek);
        SeekBar pupil = eyes.findViewById(R.id.pupil_seek);
        waitFor("the eyes", () -> colour.getColorBarPosition() == 30);
        // 20 is the pupil progress loaded from the camera record.
        assertEquals(20, pupil.getProgress());

        pupil.setProgress(25);
        colour.setColorBarPosition(60);
        tap(eyes, R.id.iris_3);
        tap(eyes, R.id.save);
        assertEquals("The eyes are saved", dialogMessage());
        // Progress 25 is stored as 55, so the stored size is the bar progress plus 30.
        assertEquals("55", camera.pupilSize);
        assertEquals("60", camera.irisHue);
        assertEquals("circles", camera.reflection);
        // The save button's text colour follows the chosen iris colour, and the same value is
        // stored under Key.COLOR.
        int chosen = ((TextView) eyes.findViewById(R.id.save)).getCurrentTextColor();
        assertEquals(chosen, UloPreferences.getInstance(eyes).getInt(Key.COLOR));
        // Colour bar position 60 gives 0xFFFFEB3B.
        assertEquals(0xFFFFEB3B, chosen);
    }
}
