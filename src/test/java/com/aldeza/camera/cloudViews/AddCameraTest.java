/*
 * Covers adding a cloud camera over Bluetooth LE. The scan lists the nearby camera, and a tap
 * checks its state. A new camera is then taken through time zone and Wi-Fi set-up until the cloud
 * registers it to the account. The @Before method enables Bluetooth, grants permissions, signs a
 * new account in and makes cameraBeside advertise. Tests change fields on cameraBeside (owner,
 * fotaStatus, timeZone, ssid) before the tap to reach each branch, then check the dialogs and
 * started activities.
 */
package com.aldeza.camera.cloudViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.R;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.utils.DialogUtils;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import standin.camera.CameraStandIn;
import standin.platform.PhoneClock;

public class AddCameraTest extends AppTest {

    /**
     * The app reads this object's fields over the scan and writes its set-up results into them.
     * Tests set fields to steer a branch and read them to verify.
     */
    private CameraStandIn cameraBeside;

    @Before
    public void signInBesideANewCamera() {
        // An enabled adapter and granted location and storage permissions put the phone in the
        // state the scan screen is tested in.
        shadowOf(((BluetoothManager) application().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String email = newAccount("secret1!");
        // account is fetched before signIn, so tests can compare its userToken and camera list
        // with what the camera and cloud hold.
        account = cloud.account(email, "secret1!");
        signIn(email, "secret1!");
        cameraBeside = new CameraStandIn("Ulo Hall", "A4:5E:60:00:10:01", cloud).advertise();
    }

    /** Opens the add-camera screen and taps the camera once the scan lists it. */
    private BleDeviceListActivity tapTheCamera() {
        BleDeviceListActivity scan = open(BleDeviceListActivity.class);
        ListView found = scan.findViewById(R.id.bleDeviceList);
        // Waits for exactly one row, so position 0 is this camera. A null view is then passed to
        // performItemClick.
        waitFor("the camera in the scan", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        return scan;
    }

    @Test
    public void aNewCameraIsConfiguredAndRegistered() {
        Intent next = started(tapTheCamera());
        assertEquals(TimezoneActivity.class.getName(), next.getComponent().getClassName());

        TimezoneActivity zone = open(TimezoneActivity.class, next);
        chooseZone(zone, "Europe/London", R.id.ok);
        next = started(zone);
        assertEquals(WifiSsidActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Europe/London", cameraBeside.timeZone);

        WifiSsidActivity wifi = open(WifiSsidActivity.class, next);
        chooseWifi(wifi, 0, "homepass1");
        assertEquals(wifi.getString(R.string.now_you_are_connected) + " Home", dialogMessage());
        tapDialogOk();
        assertEquals(wifi.getString(R.string.ulo_successfully_register), dialogMessage());
        tapDialogOk();
        assertEquals(DeviceListActivity.class.getName(), started(wifi).getComponent().getClassName());
        // The camera now holds this account's token, and the cloud lists it under the scanned
        // name.
        assertEquals(account.userToken, cameraBeside.owner);
        assertEquals("Ulo Hall", account.cameras.get(0).name);

        // Idling the main looper past a minute and running PhoneClock for 2000 fires any timer
        // left from set-up. None of them may show a dialog after the flow has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        PhoneClock.run(2000);
        assertFalse("a timeout of the ended set-up spoke up", DialogUtils.isShowing());
    }

    @Test
    public void anUpgradingCameraOrOneInBootModeIsTurnedAway() {
        // A fotaStatus of 01 gets the upgrade-in-progress message, and 02 gets the
        // switch-to-standard-mode message. The second tap waits for the camera to be listed again.
        cameraBeside.fotaStatus = "01";
        BleDeviceListActivity scan = tapTheCamera();
        assertEquals(scan.getString(R.string.device_upgrade_is_going), dialogMessage());
        tapDialogOk();
        cameraBeside.fotaStatus = "02";
        ListView found = scan.findViewById(R.id.bleDeviceList);
        waitFor("the camera in the scan", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals(scan.getString(R.string.please_switch_standard_mode), dialogMessage());
    }

    @Test
    public void aCameraOfAnotherAccountIsNotAuthorised() {
        // Any owner token other than this account's makes the camera someone else's.
        cameraBeside.owner = "another user's token";
        tapTheCamera();
        assertEquals(application().getString(R.string.not_authorized), dialogMessage());
    }

    @Test
    public void aRegisteredCameraWithoutInternetIsOfferedWifi() {
        // The camera is owned by this account but not online, so it goes straight to Wi-Fi and
        // needToConfigure must be false. The default of true in getBooleanExtra makes a missing
        // extra fail the check.
        cameraBeside.owner = account.userToken;
        BleDeviceListActivity scan = tapTheCamera();
        assertEquals(scan.getString(R.string.not_active_internet), dialogMessage());
        tapDialogOk();
        Intent next = started(scan);
        assertEquals(WifiSsidActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("needToConfigure", true));
    }

    @Test
    public void aRegistrationTheCloudRefusesIsReported() {
        // With time zone, Wi-Fi and address already set, the tap goes straight to registration.
        // The unknown user token makes the cloud refuse it, so owner stays null.
        cameraBeside.timeZone = "Europe/London";
        cameraBeside.ssid = "Home";
        cameraBeside.ip = cameraBeside.webAddress;
        UloPreferences.getInstance(application()).put(Key.USER_TOKEN, "unknown token");
        tapTheCamera();
        assertEquals(application().getString(R.string.ulo_failed_to_register), dialogMessage());
        assertNull(cameraBeside.owner);
    }

    @Test
    public void aWrongWifiPasswordIsReportedAfterAMinute() {
        // Only the time zone is set, so the camera reports no internet. The test then picks Wi-Fi
        // entry 1 with a wrong password.
        cameraBeside.timeZone = "Europe/London";
        BleDeviceListActivity scan = tapTheCamera();
        tapDialogOkOn(scan.getString(R.string.not_active_internet));
        WifiSsidActivity wifi = open(WifiSsidActivity.class, started(scan));
        chooseWifi(wifi, 1, "wrong");
        // Time is advanced only once the camera holds the password, so the 61 seconds cover the
        // wait for a connection that never comes.
        waitFor("the password written", () -> "wrong".equals(cameraBeside.password));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The expected message is the unable-to-connect text, the network name Office and the
        // try-again text, joined with no spaces added.
        assertEquals(wifi.getString(R.string.unable_to_connect) + "Office" + wifi.getString(R.string.please_try_again), dialogMessage());
        assertFalse(cameraBeside.online());
    }

    /**
     * Asserts the dialog shows message before tapping OK, so a different dialog is not dismissed
     * unnoticed.
     */
    private static void tapDialogOkOn(String message) {
        assertEquals(message, dialogMessage());
        tapDialogOk();
    }
}
