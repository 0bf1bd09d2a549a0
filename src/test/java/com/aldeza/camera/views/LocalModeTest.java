/*
 * Tests local mode, where the phone reaches cameras on its own network. The search lists cameras
 * on the Wi-Fi and stores those with remote access. A pushed address change updates a stored
 * remote camera, and a new camera is set up over Bluetooth LE. The camera's web app loads in
 * WbViewActivity and its links are followed. phoneAtHome puts the phone on the Wi-Fi Home with
 * Bluetooth LE, location and permissions before each test. Cameras come from camera(), each with
 * its own MAC, and remote records are read back through RemoteUloPreferences.
 */
package com.aldeza.camera.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import com.aldeza.camera.AppTest;
import com.aldeza.camera.R;
import com.aldeza.camera.prefrences.RemoteUloPreferences;
import com.aldeza.camera.utils.CipherUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.camera.CameraStandIn;

public class LocalModeTest extends AppTest {

    /**
     * Counts cameras made across all tests so each gets a distinct MAC. Being static, it is not
     * reset between tests.
     */
    private static int sCameras;

    /** The phone: on the Wi-Fi Home, with Bluetooth LE on, location on and the app's permissions allowed. */
    @Before
    public void phoneAtHome() {
        shadowOf(application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) application().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) application().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is quoted, the form WifiInfo uses for a named network.
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) application().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private static CameraStandIn camera(String name) throws Exception {
        // The pre-incremented counter fills the last MAC byte as two hex digits. The first camera
        // gets A4:5E:60:00:20:01 and the tenth gets A4:5E:60:00:20:0A.
        return new CameraStandIn(name, String.format("A4:5E:60:00:20:%02X", ++sCameras), cloud).serve();
    }

    /**
     * Builds an encrypted NET_CHANGED payload. The text is zero-padded to whole 16-byte blocks and
     * encrypted with AES-CBC and no padding. The 16-byte IV is appended after the ciphertext, and
     * the whole is Base64-encoded without line breaks.
     */
    private static String encrypted(String text) throws Exception {
        // Rounds up to whole blocks: a 25-character text gives (25+15)/16 = 2 blocks, 32 bytes,
        // with the last 7 left zero. Length is counted in characters, so this holds for ASCII text
        // where each character is one byte.
        byte[] plain = new byte[16 * ((text.length() + 15) / 16)];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, plain, 0, bytes.length);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain);
        // The IV goes after the ciphertext, so a 32-byte ciphertext gives a 48-byte message.
        byte[] message = new byte[sealed.length + 16];
        System.arraycopy(sealed, 0, message, 0, sealed.length);
        System.arraycopy(iv, 0, message, sealed.length, 16);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    private static ShadowWebView page(WbViewActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview));
    }

    private static void follow(WbViewActivity web, String link) {
        WebView view = web.findViewById(R.id.webview);
        // Calls the page's WebViewClient directly, as a tap on the link in the page would, and
        // leaves the client to decide what screen to start.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
    }

    @Test
    public void theSearchListsTheCamerasOnTheNetworkAndStoresRemoteOnes() throws Exception {
        CameraStandIn kitchen = camera("Ulo Kitchen").joined("Home");
        kitchen.remoteAccess = true;
        ConfigurationScreen search = open(ConfigurationScreen.class);
        ListView found = search.findViewById(R.id.config_list);
        // A one-element array lets the lambda record the matching row.
        int[] row = {-1};
        waitFor("the camera in the search", () -> {
            for (int i = 0; i < found.getAdapter().getCount(); i++) {
                // The search lists each camera as Ulo:name,address.
                if (found.getAdapter().getItem(i).equals("Ulo:Ulo Kitchen," + kitchen.webAddress)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0 && RemoteUloPreferences.getInstance().getString(kitchen.key()) != null;
        });
        assertEquals("Ulo:Ulo Kitchen,127.0.0.1:" + kitchen.tlsPort, RemoteUloPreferences.getInstance().getString(kitchen.key()));
        found.performItemClick(null, row[0], row[0]);
        Intent web = started(search);
        assertEquals(WbViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(kitchen.webAddress, web.getStringExtra("IP"));
    }

    @Test
    public void aPushedNewAddressUpdatesTheStoredRemoteCamera() throws Exception {
        RemoteUloPreferences remote = RemoteUloPreferences.getInstance(application());
        // The record text is RemoteUlo: followed by name, MAC, IP, port and one more field. The
        // pushed payload, MAC;new IP, replaces only the IP and keeps the port.
        remote.storeRemoteUlo("RemoteUlo:Ulo Cottage,A45E60002099,203.0.113.7,8443,1");
        // NET_CHANGED carries the encrypted payload, and opening the search with it applies the
        // change.
        open(ConfigurationScreen.class, new Intent().putExtra("NET_CHANGED", encrypted("A45E60002099;198.51.100.4")));
        assertEquals("Ulo:Ulo Cottage,198.51.100.4:8443", remote.getString("A45E60002099"));
    }

    @Test
    public void remoteCameraRecordsFollowTheirRules() {
        RemoteUloPreferences remote = RemoteUloPreferences.getInstance(application());
        // Surrounding quotes are dropped, and a port of 0 removes the record. A line without the
        // comma fields is accepted without failing. setIP on an unknown MAC creates no record.
        remote.storeRemoteUlo("\"RemoteUlo:Ulo Shed,A45E60002098,203.0.113.8,8443,1\"");
        assertEquals("Ulo:Ulo Shed,203.0.113.8:8443", remote.getString("A45E60002098"));
        remote.storeRemoteUlo("RemoteUlo:Ulo Shed,A45E60002098,203.0.113.8,0,1");
        assertNull(remote.getString("A45E60002098"));
        remote.storeRemoteUlo("RemoteUlo:no address here");
        remote.setIP("A45E60002097", "198.51.100.9");
        assertNull(remote.getString("A45E60002097"));
    }

    @Test(expected = RuntimeException.class)
    public void aPushTooShortForItsIvIsRefused() {
        // Sixteen bytes leave no room for ciphertext beside an IV, so decrypt must end in a
        // RuntimeException.
        new CipherUtils().decrypt(Base64.encodeToString(new byte[16], Base64.NO_WRAP), new byte[16]);
    }

    @Test
    public void aNewCameraIsSetUpOverBluetoothAndItsWebAppOpens() throws Exception {
        CameraStandIn camera = camera("Ulo Porch").advertise();
        BluetoothScreen scan = open(BluetoothScreen.class);
        ListView found = scan.findViewById(R.id.device_list);
        // The adapter may still be null when polling starts, so it is checked first.
        waitFor("the camera in the scan", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0
                && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent next = started(scan);
        assertEquals(UloSetupScreen.class.getName(), next.getComponent().getClassName());

        UloSetupScreen turn = open(UloSetupScreen.class, next);
        // Next stays disabled until the camera reports it was turned, which camera.turn() makes
        // happen.
        waitFor("Next off", () -> !turn.findViewById(R.id.next_button).isEnabled());
        camera.turn();
        waitFor("Next on", () -> turn.findViewById(R.id.next_button).isEnabled());
        tap(turn, R.id.next_button);
        // The time zone is chosen on the views package's MainActivity and confirmed with its next
        // button.
        MainActivity zone = open(MainActivity.class, started(turn));
        chooseZone(zone, "Asia/Kolkata", R.id.next);
        next = started(zone);
        assertEquals(WifiSettingScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("Asia/Kolkata", camera.timeZone);
        // Besides the zone, set-up sends the phone's default language to the camera.
        assertEquals(java.util.Locale.getDefault().getLanguage(), camera.language);

        WifiSettingScreen wifi = open(WifiSettingScreen.class, next);
        chooseWifi(wifi, 0, "homepass1");
        next = started(wifi);
        // After Wi-Fi set-up, the web app opens at the camera's address.
        assertEquals(WbViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(camera.webAddress, next.getStringExtra("IP"));
    }

    @Test
    public void aCameraOnThePhonesWifiOpensItsWebAppAtOnce() throws Exception {
        // The camera has already joined Home, the phone's network, so the tap skips set-up and
        // opens the web app.
        CameraStandIn camera = camera("Ulo Attic").joined("Home").advertise();
        BluetoothScreen scan = open(BluetoothScreen.class);
        ListView found = scan.findViewById(R.id.device_list);
        waitFor("the camera in the scan", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent web = started(scan);
        assertEquals(WbViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(camera.webAddress, web.getStringExtra("IP"));
    }

    @Test
    public void theWebAppLoadsAndItsLinksAreFollowed() throws Exception {
        CameraStandIn camera = camera("Ulo Hall");
        camera.remoteAccess = true;
        WbViewActivity web = open(WbViewActivity.class, new Intent().putExtra("IP", camera.webAddress));
        // A plain address is loaded over http.
        assertEquals("http://" + camera.webAddress, page(web).getLastLoadedUrl());

        // discoveryPage goes back to the search, and a link to another host opens a new web view
        // at that host. A zip under media is handed to DownloadManager. refreshAccessEverywhere
        // asks the page for the remote parameters by JavaScript.
        follow(web, "http://" + camera.webAddress + "/discoveryPage");
        assertEquals(ConfigurationScreen.class.getName(), started(web).getComponent().getClassName());
        follow(web, "http://127.0.0.99/newURL");
        assertEquals("127.0.0.99", started(web).getStringExtra("IP"));
        follow(web, "http://" + camera.webAddress + "/media/all.zip");
        DownloadManager downloads = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        follow(web, "http://" + camera.webAddress + "/refreshAccessEverywhere");
        assertEquals("get_access_everywhere_parameters()", page(web).getLastEvaluatedJavascript());
        // The callback value arrives as a JSON string literal in quotes, as evaluateJavascript
        // returns it, and the stored record shows the quotes are removed.
        page(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + camera.remoteLine() + "\"");
        assertEquals("Ulo:Ulo Hall,127.0.0.1:" + camera.tlsPort, RemoteUloPreferences.getInstance().getString(camera.key()));
    }

    @Test
    public void aRemoteCameraIsWokenOverHttpsFirst() throws Exception {
        CameraStandIn camera = camera("Ulo Barn");
        // An address with a port is opened over https. The load is waited for because it has not
        // happened by the time open returns.
        WbViewActivity web = open(WbViewActivity.class, new Intent().putExtra("IP", "127.0.0.1:" + camera.tlsPort));
        waitFor("the remote web app", () -> ("https://127.0.0.1:" + camera.tlsPort).equals(page(web).getLastLoadedUrl()));
    }

    @Test
    public void aRemoteCameraThatDoesNotAnswerIsReported() {
        WbViewActivity web = open(WbViewActivity.class, new Intent().putExtra("IP", "127.0.0.1:9"));
        waitFor("the error page", () -> page(web).getLastLoadData() != null);
        assertTrue(page(web).getLastLoadData().data.contains(web.getString(R.string.ulo_not_reachable)));
    }
}
