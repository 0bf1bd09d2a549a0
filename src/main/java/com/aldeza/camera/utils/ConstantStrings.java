/*
 * Holds app-wide constants and mutable static state: GATT service, characteristic and descriptor
 * UUIDs, notification ids and keys, plus static fields that components write and read to share
 * listeners, cached characteristics and flags. Because the mutable fields are plain statics, they
 * live for the whole process and every caller sees the same values.
 */
package com.aldeza.camera.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldeza.camera.iHelper.BluetoothConnectionStateInterface;
import com.aldeza.camera.interfaces.NetworkStateInterface;

import java.util.ArrayList;

public class ConstantStrings {

    public static final String SERVICE_UUID = "a3ceb858-9de1-11e7-abc4-cec278b6b50a";
    public static final String wifiListUuid = "69a13270-0cb1-11e8-ba89-0ed5f89f718b";
    public static final String wifiUuid = "ae6cbefe-9de1-11e7-abc4-cec278b6b50a";
    public static final String ssidUuid = "7e321084-9e01-11e7-abc4-cec278b6b50a";
    public static final String pwUuid = "85dd749a-9e01-11e7-abc4-cec278b6b50a";
    public static final String languageUuid = "c2dda86c-6b92-487d-9823-d77a61d81c40";
    public static final String ipUuid = "90b2d87e-9e01-11e7-abc4-cec278b6b50a";
    public static final String USER_TOKEN_UUID = "838c518a-3eff-11e8-b467-0ed5f89f718b";


    public static final String GET_INTERNET_STATUS_UUID = "838c482a-3eff-11e8-b467-0ed5f89f718b";
    public static final String FOTA_STATUS_RESPONSE_UUID = "22005854-7856-11e8-adc0-fa7ae01bbebc";
    public static final String CHECK_CONFIGURATION_STATUS_UUID = "d006b82c-493e-11e8-842f-0ed5f89f718b";
        public static final String APP_VERSION_RESPONSE_UUID = "01f2416e-75d9-11e8-adc0-fa7ae01bbebc";
    public static final String CHECK_DEVICE_TOKEN_RESPONSE_UUID = "ed3aab2e-9614-11e8-9eb6-529269fb1459";
    public static final String DEVICE_TOKEN_STATUS_UUID = "838c4f14-3eff-11e8-b467-0ed5f89f718b";
    public static final String NODE_RESPONSE_UUID = "7fda2cf4-4140-11e8-842f-0ed5f89f718b";
    public static final String timezoneUuid = "50262240-d9af-11e7-9296-cec278b6b50a";
    /**
     * This is the standard Client Characteristic Configuration descriptor UUID, which is written
     * to turn on notifications or indications for a characteristic.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Cached characteristics start null and stay null until assigned elsewhere, so readers must
     * check them before use.
     */
    public static BluetoothGattCharacteristic wifiList_gattCharacterstics = null;
    public static BluetoothGattCharacteristic language_gattCharacterstics = null;

    /**
     * NetworkChangeReceiver reads this slot on every connectivity broadcast. It holds one listener
     * at a time, and setting it to null silences the callbacks.
     */
    public static NetworkStateInterface mNetworkStateInterface = null;
    public static BluetoothConnectionStateInterface mBluetoothConnectionStateInterface = null;

    //notifications
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";

    // id to handle the notification in the notification tray
    public static final int NOTIFICATION_ID = 100;
    /**
     * Kept distinct from NOTIFICATION_ID because a notification posted with an id already in use
     * replaces the earlier one.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";

    public static final long SCAN_PERIOD = 5000;

    public static boolean onButtonClick = false;

    public static boolean buffingValue = false;

    /**
     * Returns true only when an active network exists and its state is CONNECTED. With no active
     * network, or one still connecting, the answer is false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    public static boolean needToEnter = false;

    public static String URL = "";
    public static String EMAIL = "";

    /**
     * A single shared, mutable list created once, so additions from any caller accumulate for the
     * life of the process.
     */
    public static ArrayList<String> colorCode = new ArrayList<>();

}
