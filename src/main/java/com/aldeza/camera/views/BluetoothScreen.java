/*
 * Lists nearby BLE devices and drives setup of the selected one. init builds the list and adapter,
 * creates a BluetoothPresenter and starts a scan. startScanning first asks for location on API M
 * and later, and startSearching asks for Bluetooth to be turned on; only then does the presenter
 * scan. The presenter calls back through IBluetoothView to fill the list, open Wi-Fi setup or
 * UloSetupScreen, or hand over an SSID and IP that are checked against the phone's current Wi-Fi
 * before WbViewActivity opens. onActivityResult resumes each flow by request code, and a receiver
 * registered between onResume and onPause closes the screen when Bluetooth is switched off.
 */
package com.aldeza.camera.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.aldeza.camera.R;
import com.aldeza.camera.adapters.DeviceAdapter;
import com.aldeza.camera.fonts.TextViewFontLight;
import com.aldeza.camera.interfaces.IBluetoothView;
import com.aldeza.camera.presenters.BluetoothPresenter;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.GPSConnection;
import com.aldeza.camera.utils.MyCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScreen extends BaseActivity implements IBluetoothView, GPSConnection.GPSConnect, MyCustomDialog.DialogListener {

    private BluetoothAdapter mBluetoothAdapter;
    private ListView deviceListView;
    DeviceAdapter adapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothPresenter blePresenter;
    private MyCustomDialog myCustomDialog;
    private TextViewFontLight uloNotFound;
    private SwipeRefreshLayout bleRefresh;
    /**
     * Request codes for startActivityForResult; they share onActivityResult with code 200 from
     * showPopup, so each value must stay distinct. OK_LOCATION and CANCEL_LOCATION are handled
     * there but not started from this class.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int WIFI_CONSTANT = 2;
    private final static String TAG = "BluetoothScreen";
    private static final int CONNECT_ENABLE_BT = 20;
    private static final int DISCONNECTED = 30;
    /**
     * Dialog id used by showLocationPopup and matched in singleButtonClicked; dialog ids are
     * separate from request codes.
     */
    private static final int LOCATION_ENABLE = 10;
    private Handler handler = null;
    /**
     * Set by checkSSid and read again when returning from Wi-Fi settings under WIFI_CONSTANT.
     */
    private String storeSSID = null;
    private String storeIp = null;
    /**
     * True between onResume and onPause; disconnectBLE only restarts a search while this holds.
     */
    private boolean isScreenVisible;
    private static final int OK_LOCATION = 1000;
    private static final int CANCEL_LOCATION = 100;
    /**
     * list and tempList are replaced by the objects the presenter passes to showDeviceList, so
     * later clears act on those same objects.
     */
    private List<BluetoothDevice> list = null;
    private List<String> tempList = null;

    @Override
    int getLayoutView() {
        return R.layout.activity_bluetooth_screen;
    }

    @Override
    public void onNextClick(View view) {

    }

    @Override
    void init() {
        // Initiate Views
        uloNotFound = (TextViewFontLight) findViewById(R.id.no_ulo_found);
        uloNotFound.setVisibility(View.GONE);

        handler = new Handler();
        bleRefresh = (SwipeRefreshLayout) findViewById(R.id.ble_refresh);
        bleRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing both lists and notifying the adapter empties the view before the new
                // scan; the refresh spinner is stopped at once rather than when results arrive.
                list.clear();
                tempList.clear();
                adapter.notifyDataSetChanged();
                startScanning();
                bleRefresh.setRefreshing(false);

            }
        });

        // initialize bluetooth component
        if (isBleSupportedOnDevice()) {
            initializeBtComponent();
        } else {
            finish();
        }

        deviceListView = (ListView) findViewById(R.id.device_list);
        list = new ArrayList<BluetoothDevice>();
        tempList = new ArrayList<>();



        adapter = new DeviceAdapter(BluetoothScreen.this, list);
        deviceListView.setAdapter(adapter);

        // The presenter gets the adapter obtained in initializeBtComponent and reports back
        // through this IBluetoothView.
        blePresenter = new BluetoothPresenter(BluetoothScreen.this, mBluetoothAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads the list field at click time, so after showDeviceList swaps it the
                // position indexes the latest device list.
                connectToDevice(list.get(position));
            }
        });

        startScanning();

    }

    /**
     * This method checks whether ble is supported by device or not
     *
     * @return return if it is supported
     */
    private boolean isBleSupportedOnDevice() {
        // Only the PackageManager feature flag is checked; a false result also shows a toast.
        boolean supported = false;
        // Check BLE support on the device
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(BluetoothScreen.this, getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
        } else {
            supported = true;
        }

        return supported;
    }

    /**
     * initializes bluetooth component
     */
    private void initializeBtComponent() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreenVisible = true;
        // Registered here and unregistered in onPause, so Bluetooth state changes reach the screen
        // only while it is in the foreground.
        BluetoothFragment.getInstance().setCurrentInstance();
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

    }

    /**
     * On API M and later a BLE scan needs location turned on, so when the GPS provider is off
     * GPSConnection is asked to enable it instead of scanning; older versions go straight to
     * startSearching.
     */
    private void startScanning() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps_enabled) {
                    GPSConnection gpsConnection = new GPSConnection(this);
                    gpsConnection.gpsEnable(BluetoothScreen.this);
                } else {
                    startSearching();
                }
            } else {
                startSearching();
            }
        } catch (Exception ex) {
        }
    }

    private void startSearching() {
        // With Bluetooth off the user is asked to enable it, and the scan continues in
        // onActivityResult under REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intentBtEnabled, REQUEST_ENABLE_BT);
        } else {
            showProgress(getResources().getString(R.string.scanning_device));
            blePresenter.scanBleDevices();
        }
    }

    @Override
    public void singleButtonClicked(int id, DialogInterface dialog) {
        super.singleButtonClicked(id, dialog);
        // Dialog id 0 comes from the mismatch alert in checkSSid and opens Wi-Fi settings;
        // LOCATION_ENABLE retries the search. Other ids are ignored.
        switch (id) {
            case 0:
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), WIFI_CONSTANT);
                break;

            case LOCATION_ENABLE:
                startSearching();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ENABLE_BT:

                // A refused Bluetooth request closes the screen, since no scan can run.
                if (resultCode == RESULT_OK) {
                    showProgress();
                    blePresenter.scanBleDevices();
                } else {
                    finish();
                }

                break;
            case WIFI_CONSTANT: {
                // Back from Wi-Fi settings, the current SSID is compared again with the one
                // checkSSid stored; Android reports it in quotes, so "MyNet" becomes MyNet before
                // the case-insensitive compare.
                String checkSSID = getSysSSid();
                if(checkSSID!=null)
                {
                    checkSSID = checkSSID.replace("\"","");
                    if (storeSSID.equalsIgnoreCase(checkSSID)) {
                        Intent intent = new Intent(this, WbViewActivity.class);
                        intent.putExtra("IP", storeIp);
                        startActivity(intent);
                    } else {
                        // On a mismatch, or with no completed Wi-Fi connection, the alert is shown
                        // with id 1, which singleButtonClicked does not act on.
                        MyCustomDialog myCustomDialog = new MyCustomDialog();
                        myCustomDialog.registerContext(BluetoothScreen.this);
                        myCustomDialog.showAlertDialog(1, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ssid_check), BluetoothScreen.this);

                    }
                }else{
                    MyCustomDialog myCustomDialog = new MyCustomDialog();
                    myCustomDialog.registerContext(BluetoothScreen.this);
                    myCustomDialog.showAlertDialog(1, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ssid_check), BluetoothScreen.this);

                }
                break;
            }

            case CONNECT_ENABLE_BT : {
                // Resumes connectToDevice after Bluetooth was enabled, using the device it saved
                // in mBluetoothDevice.
                if (resultCode == RESULT_OK) {
                    showProgress(getString(R.string.connecting) + "...");
                    blePresenter.connect(BluetoothScreen.this, mBluetoothDevice);
                } else {
                    finish();
                }
                break;
            }

            case OK_LOCATION: {
                // If location was enabled the search starts directly; otherwise startScanning
                // checks the GPS provider again.
                if(resultCode == RESULT_OK){
                    startSearching();
                }else{
                    startScanning();

                }

                break;
            }
            case CANCEL_LOCATION: {
                showLocationPopup(getString(R.string.enable_location_service));

                break;
            }
            // Result from UloSetupScreen, started in showPopup: whatever the result code, the
            // lists are cleared and a new scan begins.
            case 200:
                list.clear();
                tempList.clear();
                adapter.notifyDataSetChanged();
                startScanning();
                break;
        }


    }

    /**
     * Shows a two-button alert with id LOCATION_ENABLE, whose single-button callback retries
     * startSearching.
     */
    private void showLocationPopup(String message)
    {
        MyCustomDialog myCustomDialog = new MyCustomDialog();
        myCustomDialog.registerContext(BluetoothScreen.this);
        myCustomDialog.showAlertDialog(LOCATION_ENABLE, getString(R.string.enable), getString(R.string.cancel), DialogType.ALERT, message, BluetoothScreen.this);

    }



    @Override
    protected void onPause() {
        super.onPause();
        isScreenVisible = false;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which happens here if onBackPressed already removed it, so the exception is caught.
        try {
            unregisterReceiver(mReceiver);
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter's connection is dropped on back before the receiver is removed.
        blePresenter.disconnect();
        try {
            unregisterReceiver(mReceiver);
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public void showProgress() {
        showProgress(getResources().getString(R.string.scanning_device));
    }

    @Override
    public void hideProgress(int x) {
        // x is not used; after the dialog is hidden, the no-device label is shown when the list is
        // null or empty.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgress();
                if (list == null || list.size() == 0) {
                    uloNotFound.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    public void showDeviceList(List<BluetoothDevice> device, List<String> tempDeviceList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The presenter's lists replace the fields and a fresh DeviceAdapter is set, so
                // the adapter built in init no longer backs the view.
                list = device;
                tempList = tempDeviceList;
                uloNotFound.setVisibility(View.GONE);
                adapter = new DeviceAdapter(BluetoothScreen.this, device);
                deviceListView.setAdapter(adapter);
            }
        });


    }

    @Override
    public void setWifiList(ArrayList<String> wifiList) {

    }

    @Override
    public void connectToDevice(final BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
        // The device is saved first so that, if Bluetooth must be enabled, the CONNECT_ENABLE_BT
        // result can still connect to it.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intentBtEnabled, CONNECT_ENABLE_BT);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(getString(R.string.connecting) + "...");
                    blePresenter.connect(BluetoothScreen.this, bluetoothDevice);
                }
            });
        }


    }

    @Override
    public void openWifiSettingScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                hideProgress(0);
                // Pending handler posts are dropped before leaving for WifiSettingScreen.
                handler.removeCallbacksAndMessages(null);
                Intent intent = new Intent(BluetoothScreen.this, WifiSettingScreen.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void showPopup(final boolean value) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgress(0);

                // value travels as the enable extra; the result returns under request code 200 and
                // triggers a rescan.
                Intent intent = new Intent(BluetoothScreen.this, UloSetupScreen.class);
                intent.putExtra("enable", value);
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override
    public void openWebIp(final String ipCheck) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(BluetoothScreen.this, WbViewActivity.class);
                intent.putExtra("IP", ipCheck);
                startActivity(intent);

            }
        });
    }

    @Override
    public void disconnectBLE() {
        hideProgress();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only while the screen is visible does it show a toast, clear both lists and
                // search again; when hidden, a disconnect only hides progress.
                if (isScreenVisible) {
                    Toast.makeText(BluetoothScreen.this, getResources().getString(R.string.ble_disconnect), Toast.LENGTH_LONG).show();
                    list.clear();
                    tempList.clear();
                    adapter.notifyDataSetChanged();
                    startSearching();
                }

            }
        });


    }


    @Override
    public void checkSSid(final String ssid, final String ip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // ssid and ip are kept so the WIFI_CONSTANT result can compare again after the
                // user changes networks.
                boolean checkForCondition = false;
                storeSSID = ssid;
                storeIp = ip;
                String systemSSid = getSysSSid();
                if(systemSSid!=null)
                {
                    systemSSid= systemSSid.replace("\"","");
                    if (ssid.equalsIgnoreCase(systemSSid)) {
                        Intent intent = new Intent(BluetoothScreen.this, WbViewActivity.class);
                        intent.putExtra("IP", ip);
                        startActivity(intent);
                        checkForCondition = true;
                    }
                }


                // No completed Wi-Fi connection or a different SSID shows an alert with id 0,
                // whose button opens Wi-Fi settings.
                if (!checkForCondition) {

                    MyCustomDialog myCustomDialog = new MyCustomDialog();
                    myCustomDialog.registerContext(BluetoothScreen.this);
                    myCustomDialog.showAlertDialog(0, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ssid_check), BluetoothScreen.this);

                }

            }
        });
    }

    private String getSysSSid() {
        String deviceSSid = null;
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID is read only when the supplicant state is COMPLETED; otherwise null is
        // returned, and callers treat null as a mismatch.
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            deviceSSid = wifiInfo.getSSID();
        }

        return deviceSSid;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extra is missing and matches no case; only STATE_OFF
                // closes the screen.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        finish();

                        break;

                }
            }
        }
    };

    @Override
    public void onGPSConnect() {
        // Only hides progress; no scan is started from this callback.
        hideProgress();

    }

    public void onClick(View view) {
        switch (view.getId())
        {
            // A click on the logo view acts as the back button, so it also disconnects through
            // onBackPressed.
            case R.id.logo:
                onBackPressed();
                break;
        }

    }
}
