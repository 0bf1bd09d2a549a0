/*
 * Starts the stand-ins in stubs/ for the start, and points the app's settings at them; the phone
 * is on the Wi-Fi network Home and has Bluetooth LE.
 */
package com.aldeza.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Paths;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;

class Stands {

    /** The camera not yet set up, which the user turns over when the app asks. */
    static CameraStandIn newCamera;

    static void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        cloud.seed(Paths.get("stubs/cloud-seed.txt"));
        System.out.println("[start] cloud stand-in at " + cloud.baseUrl() + " (account demo@example.com, password demo12!)");
        newCamera = new CameraStandIn("Ulo Living room", "A4:5E:60:10:30:01", cloud).serve().advertise();
        CameraStandIn kitchen = new CameraStandIn("Ulo Kitchen", "A4:5E:60:10:30:02", cloud).serve().joined("Home");
        kitchen.remoteAccess = true;
        kitchen.advertise();
        System.out.println("[start] camera stand-ins: \"Ulo Living room\", new, and \"Ulo Kitchen\" at " + kitchen.webAddress
                + " on the Wi-Fi Home (password homepass1), both over Bluetooth too; the phone is on Home");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }
}
