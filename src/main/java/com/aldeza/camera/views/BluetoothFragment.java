/*
 * Manages a Bluetooth LE link to a device from one shared fragment: it scans for advertising
 * devices by name, connects over GATT, and then runs a fixed sequence of descriptor writes and
 * characteristic reads to learn the device's Wi-Fi state, IP address and SSID. Screens register
 * through setListener, setOtherListener, setWifiListener or setTimezoneListener, and the enum
 * field set by those calls decides which callback receives each GATT result. After service
 * discovery an optional MTU request runs, then indications are enabled one characteristic at a
 * time, each step started by the previous onDescriptorWrite, and finally the IP characteristic is
 * read. Writes are chained the same way, SSID then password or timezone then language, with the
 * second write posted to the main thread after a delay.
 */
package com.aldeza.camera.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.aldeza.camera.R;
import com.aldeza.camera.interfaces.IBluetoothResponse;
import com.aldeza.camera.interfaces.ICountryView;
import com.aldeza.camera.interfaces.IUpDownResponse;
import com.aldeza.camera.interfaces.IWifiResponse;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements Runnable so the fragment itself can be posted as the scan timeout, and DialogListener
 * so it receives button clicks from the alert it shows on SSID notifications.
 */
public class BluetoothFragment extends Fragment implements Runnable, MyCustomDialog.DialogListener {


    private static final String TAG = BluetoothFragment.class.getCanonicalName();

    /**
     * Shared instance returned by getInstance; the connection, cached values and listeners all
     * live on it, so every screen that calls getInstance works with the same link.
     */
    public static BluetoothFragment instance = null;
    /**
     * Step of the descriptor-write chain in onDescriptorWrite; reset to 0 only in
     * onServicesDiscovered.
     */
    int counter = 0;
    private IUpDownResponse ulResponse;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mGatt = null;
    private Handler handler = null;
    private List<BluetoothDevice> bluetoothDeviceList;
    private List<String> deviceList;
    private IBluetoothResponse listener;//to send response to bluetooth scrren
    private ICountryView iCountryView;//to send response to timezone screen
    private IWifiResponse iWifiResponse;
    /**
     * Screen that receives results; null until setListener, setOtherListener or setWifiListener
     * runs, so one of them must be called before a disconnect arrives, because the switch on it in
     * onConnectionStateChange throws on null.
     */
    private CurrentActivity CURRENT_INSTANCE;
    /**
     * When false, SSID reads are reported to iWifiResponse instead of listener; setWifiListener
     * clears it and connectToDevice sets it again.
     */
    private boolean checkScreenChange = true;
    /**
     * Set while the upside-down screen waits for a 01 status; while set, 01 enables that screen's
     * next button instead of calling listener.setUloUpSideDown(true).
     */
    private boolean AtUloScreen;
    /**
     * Last IP string read or notified from the device; ipExist records whether the first-connect
     * IP read found it non-empty.
     */
    private String ipValue = null;
    private boolean ipExist;
    /**
     * Status strings compared with the value of the wifiUuid characteristic; 00 and 01 lead to
     * different screen callbacks and any other value is ignored.
     */
    private String checkFalse = "00";
    private String checkTrue = "01";
    /**
     * Set by onConnectionStateChange; it starts empty, so getConnectionStatus is false before the
     * first connect.
     */
    private String connection = "";
    private Context context = null;
    /**
     * Set by startSearching; while true, a 00 status read produces no callback, and a 01 read
     * clears it.
     */
    private boolean checkRepeat;
    /**
     * Chooses how an IP read is handled: false runs the first-connect check (blank IP leads to a
     * status read, otherwise an SSID read), true reports the IP to the bluetooth screen.
     */
    private boolean checkIp;
    /**
     * Kept until the first write of a pair completes, then written by the delayed second step in
     * onCharacteristicWrite.
     */
    private String storePass = null;
    private String storeLanguage = null;
    /**
     * Network names gathered from wifiListUuid notifications until the end marker arrives.
     */
    private ArrayList<String> wifiList = new ArrayList<>();

    /**
     * Set in onMtuChanged when the 64-byte MTU request succeeds; cleared before each request in
     * onServicesDiscovered.
     */
    private boolean mtuRequestSucceeded = false;

    //enum to check which activity is implementing bluetooth fragment
    private enum CurrentActivity {BLUETOOTH_SCREEN, ULO_UPSIDE_DOWN, WIFI_SETTING_SCREEN}

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static BluetoothFragment getInstance() {

        if (instance == null) {
            instance = new BluetoothFragment();
        }

        return instance;

    }

    /**
     * Returns IP handling to the first-connect check, so the next IP read follows the blank or
     * non-blank path again.
     */
    public void setCheck() {

        checkIp = false;
    }

    /**
     * True only after the MTU request for the current connection reported success.
     */
    public boolean canWriteLongDataPacket() {
        return mtuRequestSucceeded;
    }

    /**
     * Turns on notification for one characteristic of the main service and writes its client
     * configuration descriptor; completion arrives in onDescriptorWrite, which starts the next
     * step of the chain. If the services, the service or the characteristic is missing it returns
     * without writing, so no onDescriptorWrite follows and the chain stops there.
     */
    public void setCharacteristicIndication(String charUUID, BluetoothGatt mBluetoothGatt, boolean enabled) {

        if (mBluetoothAdapter == null || mBluetoothGatt == null || mBluetoothGatt.getServices() == null || mBluetoothGatt.getServices().size()<=0) {
            return;
        }

        UUID serviceId = UUID.fromString(ConstantStrings.SERVICE_UUID);
        UUID charId = UUID.fromString(charUUID);

        BluetoothGattService service = mBluetoothGatt.getService(serviceId);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(charId);
        if (characteristic == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(ConstantStrings.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Both values go to the same descriptor and this call replaces the previous one, so the
        // descriptor is written with the indication value.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * With val true, marks IP reads as results for the bluetooth screen and reads the IP
     * characteristic at once; with false it only clears the flag.
     */
    public void startGettingIp(BluetoothGatt gatt, boolean val) {

        checkIp = val;
        if (checkIp) {
            getCharacteristic(gatt, ConstantStrings.SERVICE_UUID, ConstantStrings.ipUuid);
        }
    }

    //to get current connection status
    public boolean getConnectionStatus() {

        return connection.equals("connected");
    }


    /**
     * Writes data, encoded with the platform default charset, to the given characteristic of the
     * main service. Returns false when the adapter, connection, service or characteristic is
     * missing, otherwise whether the platform accepted the write; completion arrives in
     * onCharacteristicWrite. data must not be null.
     */
    public boolean writeCharacteristic(String data, String uuid) {

        boolean retValue = false;

        if (mBluetoothAdapter == null || mGatt == null) {
            Logs.showErrorLog(TAG, "Ble not found!");
            return retValue;
        }

        BluetoothGattService service = mGatt.getService(UUID.fromString(ConstantStrings.SERVICE_UUID));
        if (service == null) {
            Logs.showErrorLog(TAG, "service not found!");
            return retValue;
        }
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUID.fromString(uuid));
        if (characteristic == null) {
            Logs.showErrorLog(TAG, "char not found!");
            return retValue;
        }

        byte[] value = data.getBytes();

        characteristic.setValue(value);
        retValue = mGatt.writeCharacteristic(characteristic);

        return retValue;
    }

    /**
     * Handlers built on the main looper move the follow-up writes and the progress closing out of
     * these callbacks onto the main thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {

            Logs.showLog(BluetoothFragment.class.getCanonicalName(), "Status: " + status + "  " + newState);
            switch (newState) {

                case BluetoothProfile.STATE_CONNECTED:
                    connection = "connected";
                    Logs.showLog(BluetoothFragment.class.getCanonicalName(), "STATE_CONNECTED");
                    // Characteristics can only be found once discovery finishes; its result drives
                    // the rest of the setup in onServicesDiscovered.
                    gatt.discoverServices();
                    break;

                case BluetoothProfile.STATE_DISCONNECTED:

                    Logs.showLog(BluetoothFragment.class.getCanonicalName(), "STATE_DISCONNECTED");
                    connection = "disconnected";

                    // disconnectDevice only calls disconnect, so the client is closed here once
                    // the disconnect is reported.
                    if (gatt != null)
                        gatt.close();

                    // Only the bluetooth and upside-down screens are told; WIFI_SETTING_SCREEN has
                    // no case and gets no callback.
                    switch (CURRENT_INSTANCE) {

                        case BLUETOOTH_SCREEN:
                            listener.disconnectBLE();
                            break;

                        case ULO_UPSIDE_DOWN:
                            ulResponse.disconnected();
                            break;
                    }
                    break;

                default:
                    Logs.showLog(BluetoothFragment.class.getCanonicalName(), "STATE_OTHER");
                    break;
            }
        }


        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {

                Logs.showLog(TAG + " service discover", "EServiceCHECK GSM STATUS");
                listener.hideProgress();
                // Restarts the descriptor-write chain for this connection.
                counter = 0;
                List<BluetoothGattService> gattServicesList = mGatt.getServices();
                if (gattServicesList != null) {
                    Logs.showLog(TAG, "BLE service List " + gattServicesList.size());
                    for (BluetoothGattService mGattService : gattServicesList) {

                        // UUID.toString gives lowercase text, so the constants must be lowercase
                        // for these comparisons to match.
                        if (mGattService.getUuid().toString().equals(ConstantStrings.SERVICE_UUID)) {
                            Logs.showLog(TAG, "inside services.........");

                            List<BluetoothGattCharacteristic> gattCharacteristics = mGattService.getCharacteristics();

                            if (gattCharacteristics != null) {
                                for (BluetoothGattCharacteristic mBlueGattCharacteristic : gattCharacteristics) {

                                    String characteristicUuid = mBlueGattCharacteristic.getUuid().toString();

                                    if (characteristicUuid.equals(ConstantStrings.wifiListUuid)) {
                                        // Cached in shared static fields; onDescriptorWrite and
                                        // the timezone write path check them for null to decide
                                        // whether the wifi list and language steps run.
                                        ConstantStrings.wifiList_gattCharacterstics = mBlueGattCharacteristic;
                                        continue;
                                    }

                                    if (characteristicUuid.equals(ConstantStrings.languageUuid)) {
                                        ConstantStrings.language_gattCharacterstics = mBlueGattCharacteristic;
                                    }
                                }
                            }
                        }
                    }
                }


                // Every branch ends in enabling the IP indication, the first descriptor write of
                // the chain: directly on platforms below Lollipop where requestMtu is unavailable,
                // from onMtuChanged when the request starts, or directly when it fails to start.
                mtuRequestSucceeded = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    setCharacteristicIndication(ConstantStrings.ipUuid, gatt, true);
                } else {

                    if (gatt.requestMtu(64)) {
                        Logs.showLog(BluetoothFragment.class.getCanonicalName(), "new MTU size request succeeded");
                    } else {
                        Logs.showLog(BluetoothFragment.class.getCanonicalName(), "new MTU size request failed");
                        setCharacteristicIndication(ConstantStrings.ipUuid, gatt, true);
                    }
                }
            }
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic
                characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            Logs.showLog(TAG + " read characteristics", " onCharacteristicRead " + (characteristic.getValue() == null ? null : new String(characteristic.getValue())));
            if (status == BluetoothGatt.GATT_SUCCESS) {


                //Checking for connected wifi
                if (characteristic.getUuid().toString().equals(ConstantStrings.wifiUuid)) {

                    String check = new String(characteristic.getValue());
                    Logs.showLog(TAG, "onCharacteristicRead: check value" + check);

                    // Example: after the first-connect IP read comes back blank, the status read
                    // lands here; 00 with checkRepeat false calls setUloUpSideDown(false), or
                    // openIP when an IP was found earlier.
                    if (check.equalsIgnoreCase(checkFalse)) {
                        if (!checkRepeat) {
                            if (!ipExist) {
                                listener.setUloUpSideDown(false);
                            } else {
                                listener.openIP(ipValue);
                            }

                        }

                    } else if (check.equals(checkTrue)) {

                        Logs.showErrorLog(TAG + "Connected", "open wifi");
                        // A connected status ends any repeated search started by startSearching.
                        checkRepeat = false;


                        if (!AtUloScreen) {

                            //send listener to camera screen
                            listener.setUloUpSideDown(true);
                        } else {
                            // The flag is consumed, so only the first 01 enables the next button
                            // and later ones go to listener.
                            AtUloScreen = false;
                            ulResponse.enableNextButton(true);
                        }
                    }
                }

                //checking for ip
                else if (characteristic.getUuid().toString().equals(ConstantStrings.ipUuid)) {

                    // Decoded with the default charset; an empty value means the device reported
                    // no IP.
                    ipValue = new String(characteristic.getValue());

                    Logs.showLog(TAG, "onCharacteristicRead:  ip value " + ipValue + "check " + checkIp);

                    // First-connect path. Without an IP: ipExist false and a status read follows.
                    // With an IP: ipExist true and an SSID read follows, whose result goes to
                    // checkSSidValue.
                    if (!checkIp) {

                        if (ipValue.equals("")) {
                            ipExist = false;
                            checkRepeat = false;
                            Logs.showLog(TAG, "IP is blank");
                            getCharacteristic(gatt, ConstantStrings.SERVICE_UUID, ConstantStrings.wifiUuid);
                        } else if (ipValue != null && !ipValue.equals("")) {
                            ipExist = true;
                            Logs.showLog(BluetoothFragment.class.getCanonicalName(), "IP is not  blank");
                            //reading ssid
                            getCharacteristic(gatt, ConstantStrings.SERVICE_UUID, ConstantStrings.ssidUuid);
                        }
                    } else {

                        Logs.showLog(TAG, "onCharacteristicRead: " + CURRENT_INSTANCE);
                        // With checkIp set, only the bluetooth screen is told about the IP; other
                        // screens get nothing here.
                        if (CURRENT_INSTANCE == CurrentActivity.BLUETOOTH_SCREEN) {
                            listener.openIP(ipValue);
                        }
                    }

                }

                //checking for ssid
                else if (characteristic.getUuid().toString().equals(ConstantStrings.ssidUuid)) {
                    String ssid = new String(characteristic.getValue());
                    Logs.showLog(BluetoothFragment.class.getCanonicalName(), "ssid=" + ssid + " IP=" + ipValue);

                    // Either callback also receives the IP stored earlier in the same sequence.
                    if (!checkScreenChange) {
                        iWifiResponse.checkSSidValue(ssid, ipValue);
                    } else {
                        listener.checkSSidValue(ssid, ipValue);
                    }
                }

            }
        }


        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // Second step of writeData: once the SSID write completes, the password is written 500
            // ms later on the main thread.
            if (characteristic.getUuid().toString().equals(ConstantStrings.ssidUuid)) {
                Logs.showLog(BluetoothFragment.class.getCanonicalName(), "WRITE Password");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(storePass, ConstantStrings.pwUuid);
                    }
                }, 500);

            } else if (characteristic.getUuid().toString().equals(ConstantStrings.pwUuid)) {
                Logs.showLog(BluetoothFragment.class.getCanonicalName(), "Start Getting IP");
                // With checkIp set, the IP read that follows is passed to listener.openIP on the
                // bluetooth screen.
                startGettingIp(gatt, true);
            } else if (characteristic.getUuid().toString().equals(ConstantStrings.timezoneUuid)) {

                // The language step runs only when the language characteristic was found during
                // discovery; otherwise the timezone write alone closes the country screen's
                // progress.
                if (ConstantStrings.language_gattCharacterstics != null) {

                    Logs.showLog(BluetoothFragment.class.getCanonicalName(), "write timezone done, now WRITE language " + storeLanguage);

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            writeCharacteristic(storeLanguage, ConstantStrings.languageUuid);
                        }
                    }, 500);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            //close progress dialog
                            iCountryView.hideProgress();
                        }
                    });
                }
            } else if (characteristic.getUuid().toString().equals(ConstantStrings.languageUuid)) {
                Logs.showLog(BluetoothFragment.class.getCanonicalName(), "write language done");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //close progress dialog
                        iCountryView.hideProgress();
                    }
                });
            }
        }


        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notified values are decoded with the default charset; empty values are ignored.
            String value = new String(characteristic.getValue());

            if (value.length() > 0) {
                //check if callback is for at ele change
                if (characteristic.getUuid().toString().equals(ConstantStrings.wifiUuid)) {

                    // Notification form of the same state check. With no known IP, "00" on the
                    // upside-down screen sets AtUloScreen and disables the next button, so a later
                    // "01" enables it again.
                    if (value.equalsIgnoreCase(checkFalse)) {

                        if (!ipExist) {
                            if (CURRENT_INSTANCE == CurrentActivity.ULO_UPSIDE_DOWN) {
                                AtUloScreen = true;
                                ulResponse.enableNextButton(false);
                            }
                        } else {
                            // Unlike the read path, 00 with a known IP opens it whatever
                            // checkRepeat holds.
                            listener.openIP(ipValue);
                        }
                    } else if (value.equals(checkTrue)) {

                        if (!AtUloScreen) {
                            listener.setUloUpSideDown(true);
                        } else {
                            AtUloScreen = false;
                            ulResponse.enableNextButton(true);
                        }

                    }
                } else if (characteristic.getUuid().toString().equals(ConstantStrings.ipUuid)) {
                    // On the wifi setting screen an SSID read follows, and because setWifiListener
                    // cleared checkScreenChange its result goes to iWifiResponse.
                    ipValue = value;
                    if (CURRENT_INSTANCE == CurrentActivity.WIFI_SETTING_SCREEN) {
                        getCharacteristic(gatt, ConstantStrings.SERVICE_UUID, ConstantStrings.ssidUuid);
                    } else {
                        listener.openIP(ipValue);
                    }

                } else if (characteristic.getUuid().toString().equals(ConstantStrings.ssidUuid)) {
                    // The alert uses this fragment as its listener and id 0, so
                    // singleButtonClicked opens the Wi-Fi settings for it.
                    MyCustomDialog myCustomDialog = new MyCustomDialog();
                    myCustomDialog.registerContext(getContext());
                    myCustomDialog.showAlertDialog(0, "ok", "cancel", DialogType.ALERT, getResources().getString(R.string.ssid_check), BluetoothFragment.this);
                } else if (characteristic.getUuid().toString().equals(ConstantStrings.wifiListUuid)) {
                    Log.d(TAG, "onCharacteristicChanged: Wifi Value :" + value);
                    // A fixed end marker closes the list; entries before it are kept once each,
                    // and the whole accumulated list is handed to iWifiResponse.
                    if (value.equals("**end**")) {
                        Log.d(TAG, "onCharacteristicChanged: " + wifiList.size());
                        iWifiResponse.searchComplete(wifiList);
                    } else if (!wifiList.contains(value)) {
                        wifiList.add(value);
                    }
                }
            }
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            // Trace with the wifi list characteristic present: IP done at 0, enable status, 1;
            // status done, enable SSID, 2; SSID done, enable wifi list, 3; list done, read IP.
            // Without it step 1 jumps to 3, so the SSID completion starts the IP read. The counter
            // is not advanced past 3, so any later descriptor write reads the IP again.
            if ((counter == 0)) {
                setCharacteristicIndication(ConstantStrings.wifiUuid, mGatt, true);
                counter++;
            } else if (counter == 1) {
                setCharacteristicIndication(ConstantStrings.ssidUuid, mGatt, true);
                if (ConstantStrings.wifiList_gattCharacterstics != null) {
                    counter++;
                }
                else {
                    counter = counter + 2;
                }
            } else if (counter == 2) {
                if (ConstantStrings.wifiList_gattCharacterstics != null) {
                    setCharacteristicIndication(ConstantStrings.wifiListUuid, mGatt, true);
                }
                counter++;
            } else {
                getCharacteristic(gatt, ConstantStrings.SERVICE_UUID, ConstantStrings.ipUuid);
            }
            Logs.showLog(TAG + " descriptor", " write" + descriptor.getCharacteristic().getUuid());

        }


        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            // The IP indication is enabled whether or not the MTU change succeeded; only
            // canWriteLongDataPacket depends on the outcome.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logs.showLog(BluetoothFragment.class.getCanonicalName(), "MTU size change succeeded; size=" + mtu);
                mtuRequestSucceeded = true;
            } else {
                Logs.showLog(BluetoothFragment.class.getCanonicalName(), "MTU size change failed");
            }

            setCharacteristicIndication(ConstantStrings.ipUuid, gatt, true);

        }


    };

    /**
     * Finds the characteristic on the stored connection, so mGatt must be set, then starts the
     * read on the gatt passed in; results arrive in onCharacteristicRead. Returns without reading
     * when the service or characteristic is absent.
     */
    private void getCharacteristic(BluetoothGatt gatt, String serviceUuid, String charUuid) {

        BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            Logs.showLog(TAG, "service not found!");
            return;
        }
        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(UUID.fromString(charUuid));
        if (characteristic == null) {
            Logs.showErrorLog(TAG, "char not found!");
            return;
        }

        gatt.readCharacteristic(characteristic);
    }


    /**
     * Binds the bluetooth screen and adapter and starts fresh device lists; must run before
     * scanLeDevice, which uses the handler, adapter and lists created here.
     */
    public void setListener(IBluetoothResponse initialListener, BluetoothAdapter mAdapter) {


        setCurrentInstance();
        listener = initialListener;
        mBluetoothAdapter = mAdapter;
        handler = new Handler();
        bluetoothDeviceList = new ArrayList<>();
        deviceList = new ArrayList<>();

    }

    public void setCurrentInstance() {
        CURRENT_INSTANCE = CurrentActivity.BLUETOOTH_SCREEN;
    }

    /**
     * Switches results to the upside-down screen. AtUloScreen starts true, so a 01 status enables
     * its next button and a 00 notification without an IP disables it.
     */
    public void setOtherListener(IUpDownResponse initialListener) {
        CURRENT_INSTANCE = CurrentActivity.ULO_UPSIDE_DOWN;
        AtUloScreen = true;
        ulResponse = initialListener;
    }

    /**
     * Leaves the current screen unchanged; only timezone and language write completions use this
     * listener.
     */
    public void setTimezoneListener(ICountryView iCountryView) {
        this.iCountryView = iCountryView;

    }

    public void setWifiListener(IWifiResponse wifiResponse) {
        CURRENT_INSTANCE = CurrentActivity.WIFI_SETTING_SCREEN;
        checkScreenChange = false;
        this.iWifiResponse = wifiResponse;
    }

    //to reset the listener back to the bluetooth screen
    public void resetUpSideDown() {
        // With AtUloScreen cleared, the next 01 status goes to listener.setUloUpSideDown(true).
        CURRENT_INSTANCE = CurrentActivity.BLUETOOTH_SCREEN;
        AtUloScreen = false;
    }


    private final BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

                    // Unnamed devices are skipped; names are matched case-insensitively against a
                    // fixed substring, and a name already seen is not added again even from
                    // another address, so the two lists stay parallel: the device at index i has
                    // the name at index i.
                    if (device.getName() != null) {

                        if (device.getName().toLowerCase().contains("ulo")) {

                            if (!deviceList.contains(device.getName())) {
                                bluetoothDeviceList.add(device);
                                deviceList.add(device.getName());
                                listener.devicesFound(bluetoothDeviceList, deviceList);
                            } else {
                                Logs.showLog(TAG, "Device advt with differnt mac :");
                            }
                        }

                    }
                }
            };


    /**
     * Starting a scan also posts this fragment's run as a timeout after SCAN_PERIOD; stopping
     * early leaves that posted timeout in place, so run still fires later and calls hideProgress.
     */
    public void scanLeDevice(boolean enable) {


        if (enable) {
            handler.postDelayed(this, ConstantStrings.SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }


    }


    /**
     * Scan timeout posted by scanLeDevice: stops the scan and closes the bluetooth screen's
     * progress.
     */
    @Override
    public void run() {
        //stop scanning after 5 seconds
        Logs.showLog(BluetoothFragment.class.getCanonicalName(), "Stop scanning...");
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        listener.hideProgress();
    }


    /**
     * Starts a direct connection (autoConnect false) and resets the screen flags so SSID reads go
     * to listener and 01 statuses are not treated as upside-down screen events; the outcome
     * arrives in onConnectionStateChange.
     */
    public void connectToDevice(Context activity, BluetoothDevice bluetoothDevice) {

        checkScreenChange = true;
        AtUloScreen = false;
        context = activity;
        Logs.showLog(BluetoothFragment.class.getCanonicalName(), "Connecting to device");
        mGatt = bluetoothDevice.connectGatt(context, false, gattCallback);
    }

    /**
     * Requests a disconnect and drops the stored connection; the close happens when
     * STATE_DISCONNECTED reaches the callback. Does nothing when no connection is held.
     */
    public void disconnectDevice() {

        if (mGatt != null) {
            mGatt.disconnect();
            mGatt = null;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }


    /**
     * Stores checkRepeat and, when true, reads the status once; with the flag set a 00 reply
     * produces no callback, and only a 01 reply reports and clears it.
     */
    public void startSearching(boolean check) {

        checkRepeat = check;
        Logs.showErrorLog(TAG + "Connected", "seraching for true called " + checkRepeat);
        if (checkRepeat) {
            getCharacteristic(mGatt, ConstantStrings.SERVICE_UUID, ConstantStrings.wifiUuid);
        }
    }


    /**
     * First step of the SSID and password pair: the password is stored and written only after the
     * SSID write completes. Nothing is written while not connected.
     */
    public void writeData(String ssid, String password) {

        if (getConnectionStatus()) {
            Logs.showLog(BluetoothFragment.class.getCanonicalName(), "password is writing");
            storePass = password;
            writeCharacteristic(ssid, ConstantStrings.ssidUuid);
        } else {
            Logs.showLog(TAG, "can not write. no connection exist...");
        }
    }

    /**
     * First step of the timezone and language pair: the language is stored and written only after
     * the timezone write completes. Nothing is written while not connected.
     */
    public void writeTimeZoneAndLanguage(String timezone, String language) {


        if (getConnectionStatus()) {
            Logs.showLog(BluetoothFragment.class.getCanonicalName(), "timezone is writing");
            storeLanguage = language;
            writeCharacteristic(timezone, ConstantStrings.timezoneUuid);
        } else {
            Logs.showLog(TAG, "can not write. no connection exist...");
        }
    }

    @Override
    public void positiveButtonClicked(int id, DialogInterface dialog) {

    }

    @Override
    public void negativeButtonClicked(int id, DialogInterface dialog) {

    }

    /**
     * id 2 opens BluetoothScreen; any other id, including the 0 used for the SSID alert, opens the
     * system Wi-Fi settings with request code 1.
     */
    @Override
    public void singleButtonClicked(int id, DialogInterface dialog) {
        if (id != 2) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(getContext(), BluetoothScreen.class);
            startActivity(intent);
        }

    }

    /**
     * The read callback has no branch for this characteristic, so entries are collected from its
     * notifications in onCharacteristicChanged.
     */
    public void gettingWifiList() {
        getCharacteristic(mGatt, ConstantStrings.SERVICE_UUID, ConstantStrings.wifiListUuid);
    }


}
