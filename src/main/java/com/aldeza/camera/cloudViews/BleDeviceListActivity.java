/*
 * Scans for nearby Bluetooth LE devices for five seconds and lists those whose name passes a
 * filter. Tapping a row starts BluetoothLeService with that device's address and arms a 60-second
 * timeout. From then on, a listener stored in the shared static
 * ConstantStrings.mBluetoothConnectionStateInterface drives a chain of GATT steps: FOTA status,
 * device token, token check or internet status, configuration status or user token, then the node
 * response. Each step's result either issues the next read, write or notification, or ends the
 * attempt with a dialog. The listener is installed in onResume and cleared in onPause, so
 * callbacks reach this screen only while it is in the foreground.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.adapters.BleDeviceListAdapter;
import com.aldeza.camera.ble.BluetoothLeService;
import com.aldeza.camera.iHelper.BluetoothConnectionStateInterface;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.GPSConnection;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;
import com.aldeza.camera.utils.RuntimePermissionsManager;
import com.aldeza.camera.views.ConfigurationScreen;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceListActivity extends Activity implements GPSConnection.GPSConnect, MyCustomDialog.DialogListener {

    /**
     * Log tag passed to every Logs.showLog call in this class.
     */
    private String TAG = BleDeviceListActivity.class.getSimpleName();
    /**
     * Holds this activity so the anonymous listeners and runnables below can pass it as the
     * context.
     */
    private Activity mActivity;
    private ListView mBLEDeviceList;
    private BleDeviceListAdapter mBleDeviceListAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code for the system prompt that enables Bluetooth; onActivityResult matches on it.
     */
    private final int REQUEST_ENABLE_BT = 1;
    /**
     * Devices in the order they were found; onItemClick uses the clicked row position as an index
     * here, so this list must stay in the same order as the list handed to the adapter.
     */
    private List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();
    /**
     * Device names kept in parallel with bluetoothDeviceList and used only to drop repeat
     * advertisements; a second device with an already-listed name is never added.
     */
    private List<String> deviceList = new ArrayList<>();
    private TextView noDeviceFound;
    /**
     * True from a row tap until some callback ends the attempt; the 60-second timeout runnable
     * acts only while this is still true, so setting it false is what disarms the timeout.
     */
    private boolean connected = false;
    /**
     * Handler and runnable of the current connection timeout; setting them to null elsewhere does
     * not remove an already posted runnable, which then finds connected false and does nothing.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Set by onDeviceTokenResponse ("01" makes it true, "00" false) and read by
     * onNotifyInternetStatusResponse to choose between ending with a dialog and continuing the
     * handshake.
     */
    private boolean alreadyRegistered = false;
    /**
     * True while a connection attempt is under way; onResume skips rescanning while it is set, and
     * onDeviceDisconnected rescans only while it is set.
     */
    private boolean noNeedToRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the bleDeviceList and noDeviceFound views looked up in
        // initViews, plus the back and refresh views handled in onClick.
        setContentView(R.layout.ble_device_list_activity);
        mActivity = this;
        initViews();
    }

    private void initViews() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter is kept for the whole lifetime of the screen and is used by startSearching
        // and scanLeDevice.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mBLEDeviceList = findViewById(R.id.bleDeviceList);

        // The adapter starts empty and is filled through devicesFound as scan results arrive.
        mBleDeviceListAdapter = new BleDeviceListAdapter(mActivity);
        mBLEDeviceList.setAdapter(mBleDeviceListAdapter);

        noDeviceFound = findViewById(R.id.noDeviceFound);
        mBLEDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both flags are set before the service starts, so a pause and resume during the
                // attempt does not clear the list and rescan underneath it.
                noNeedToRefresh = true;
                connected = true;
                Logs.showProgress(mActivity);
                Intent gattServiceIntent = new Intent(mActivity, BluetoothLeService.class);
                // Passes the tapped device's address under the extra key "deviceAddress"; the
                // position indexes bluetoothDeviceList directly.
                gattServiceIntent.putExtra("deviceAddress", bluetoothDeviceList.get(position).getAddress());
                mActivity.startService(gattServiceIntent);

                // Every tap creates a new handler and timeout; an earlier timeout still pending
                // fires later, but does nothing once runnable no longer holds it.
                handler = new Handler(Looper.getMainLooper());
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog if the activity is already finishing, for example after
                        // moving on to another screen.
                        if (!isFinishing()) {
                            // connected is still true only if no handshake callback ended the
                            // attempt within the 60 seconds.
                            if (connected && runnable == this) {
                                connected = false;
                                // Clearing noNeedToRefresh lets the next onResume rescan again.
                                noNeedToRefresh = false;
                                Logs.hideProgress(mActivity);
                                DialogUtils.showDialog(mActivity,
                                        getResources().getString(R.string.ble_disconnect),
                                        getResources().getString(R.string.ok),
                                        "",
                                        new AlertDialogClickListener() {
                                            @Override
                                            public void onClickOfPositive() {
                                                DialogUtils.dismissDialog();
                                                // Dropping the connection, emptying both lists and
                                                // scanning again returns the screen to its initial
                                                // state with a spinner, which scanLeDevice hides
                                                // after five seconds.
                                                BluetoothLeService.getInstance().disconnect();
                                                bluetoothDeviceList.clear();
                                                deviceList.clear();
                                                mBleDeviceListAdapter.notifyDataSetChanged();
                                                Logs.showProgress(mActivity);
                                                scanLeDevice(true);
                                            }

                                            @Override
                                            public void onClickOfNegative() {
                                                DialogUtils.dismissDialog();
                                            }
                                        });
                            }
                        }
                    }
                };
                // Delay is 60000 ms, i.e. 60 seconds measured from the tap.
                handler.postDelayed(runnable, 60000); // 60 second timeout for connection

            }
        });
    }

    /**
     * Dispatches clicks by view id: back leaves the screen, refresh starts a new scan.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.refresh:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the empty-list message again; the scan callback hides it once the
                        // first matching device arrives.
                        noDeviceFound.setVisibility(View.VISIBLE);
                    }
                });

                // Both lists are cleared together so they stay parallel and previously seen names
                // can be listed again.
                bluetoothDeviceList.clear();
                deviceList.clear();
                mBleDeviceListAdapter.notifyDataSetChanged();
                Logs.showProgress(mActivity);
                scanLeDevice(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onPause normally unregisters the receiver first, and unregistering an already
        // unregistered receiver throws IllegalArgumentException, which is caught here.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so Bluetooth state changes are seen only
        // while the screen is visible.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The handshake listener is rebuilt on every resume because onPause clears it.
        connectionState();
        // Does not restart permissions and scanning while a dialog is up or a connection attempt
        // is in progress, since that would clear the list mid-attempt.
        if (!DialogUtils.isShowing() && !noNeedToRefresh) {
            requestPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clearing the shared static listener stops service callbacks from reaching this screen
        // while it is paused.
        ConstantStrings.mBluetoothConnectionStateInterface = null;
    }

    /**
     * Only the Bluetooth-off transition is handled: the user is told, and OK closes the screen,
     * since scanning cannot continue without Bluetooth.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        DialogUtils.showDialog(mActivity, getString(R.string.bluetooth_turn_off),
                                getString(R.string.ok), "", new AlertDialogClickListener() {
                                    @Override
                                    public void onClickOfPositive() {
                                        DialogUtils.dismissDialog();

                                        finish();
                                    }

                                    @Override
                                    public void onClickOfNegative() {
                                        DialogUtils.dismissDialog();
                                    }
                                });
                        break;
                }
            }
        }
    };

    /**
     * Installs the listener that receives every result of the GATT handshake; most callbacks that
     * have nothing to do here are left empty.
     */
    private void connectionState() {

        ConstantStrings.mBluetoothConnectionStateInterface = new BluetoothConnectionStateInterface() {
            @Override
            public void onDeviceConnected(Object... mData) {
                // Logs only the first argument, so callers must pass at least one value.
                Logs.showLog(TAG, "mData" + mData[0]);
            }

            @Override
            public void onDeviceDisconnected(Object... mData) {
                // Reacts only during a connection attempt: it disarms the timeout through
                // connected, tells the user, and rescans from an empty list. noNeedToRefresh stays
                // true.
                if (noNeedToRefresh) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            connected = false;
                            handler = null;
                            runnable = null;
                            Logs.showToast(mActivity, getResources().getString(R.string.ble_disconnect));
                            bluetoothDeviceList.clear();
                            deviceList.clear();
                            mBleDeviceListAdapter.notifyDataSetChanged();

                            scanLeDevice(true);
                        }
                    });

                }
            }

            @Override
            public void onDeviceServiceRead(Object... mData) {

            }

            @Override
            public void onDeviceServiceWrite(Object... mData) {

            }

            @Override
            public void onDeviceServiceDiscovery(Object... mData) {

            }

            // The first argument must be a non-null string compared with "00" and "01". "00"
            // continues by enabling the internet-status notification; "01" continues by writing
            // the stored USER_TOKEN to the check-device-token characteristic. Both wait one second
            // on the calling thread before the next GATT request.
            @Override
            public void onDeviceTokenResponse(Object... mData) {
                Logs.showLog(TAG, "Device Token :" + mData[0]);
                if (mData[0].equals("00")) {
                    Logs.showLog(TAG, "onDeviceTokenResponse: enableNotification called :");
                    // Remembering "00" here makes the later internet-status callback continue the
                    // handshake instead of showing a dialog.
                    alreadyRegistered = false;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BluetoothLeService.getInstance().enableNotification(BluetoothLeService.internetStatus_gattCharacterstics); //register internetStatus_gattCharacterstics
                } else if (mData[0].equals("01")) {

                    // Remembering "01" here makes the later internet-status callback end with a
                    // dialog.
                    alreadyRegistered = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The reply arrives in onCheckDeviceTokenStatusResponse.
                    BluetoothLeService.getInstance().writeCharacteristic(BluetoothLeService.checkDeviceToken_gattCharacterstics, UloPreferences.getInstance(mActivity).getString(Key.USER_TOKEN));

                } else Logs.showLog(TAG, "response not valid.");
            }

            @Override
            public void onWifiListResponse(ArrayList<String> wifiList) {

            }

            @Override
            public void onTimeZoneWriteResponse(Object... mData) {

            }

            @Override
            public void onSSIDWriteResponse() {

            }

            @Override
            public void onPwdWriteResponse() {

            }

            @Override
            public void onLanguageWriteResponse(Object... mData) {

            }

            @Override
            public void onIpStatusResponse(Object... mData) {

            }

            // The outcome depends on alreadyRegistered. When it is set, both "00" and "01" clear
            // it, disarm the timeout and show a dialog leading to WifiSsidActivity with
            // needToConfigure false. When it is not set, "00" reads the configuration status and
            // "01" writes the user token. Any other value is only logged.
            @Override
            public void onNotifyInternetStatusResponse(String data) {
                Logs.showLog(TAG, "InternetStatus :" + data);
                switch (data) {
                    case "00": {//fail response

                        if (alreadyRegistered) {
                            alreadyRegistered = false;
                            handler = null;
                            runnable = null;
                            connected = false;
                            // The dialog is posted to the UI thread because this callback may
                            // arrive on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    DialogUtils.showDialog(mActivity,
                                            getString(R.string.not_active_internet),
                                            getString(R.string.ok),
                                            getString(R.string.cancel),
                                            new AlertDialogClickListener() {
                                                @Override
                                                public void onClickOfPositive() {
                                                    DialogUtils.dismissDialog();
                                                    Intent intent = new Intent(mActivity, WifiSsidActivity.class);
                                                    intent.putExtra("needToConfigure", false);
                                                    startActivity(intent);
                                                    // Unlike the "01" branch below, this branch also
                                                    // finishes this screen after opening the Wi-Fi
                                                    // screen.
                                                    finish();
                                                }

                                                @Override
                                                public void onClickOfNegative() {
                                                    DialogUtils.dismissDialog();
                                                    // Cancel resets the refresh guard and drops the
                                                    // connection so the user can pick again.
                                                    noNeedToRefresh = false;
                                                    Logs.hideProgress(mActivity);
                                                    BluetoothLeService.getInstance().disconnect();
                                                }
                                            }
                                    );
                                }
                            });
                        } else
                            BluetoothLeService.getInstance().readCharacteristic(BluetoothLeService.configurationStatus_gattCharacterstics); // read  configurationStatus_gattCharacterstics
                    }
                    break;
                    case "01": {//success response

                        if (alreadyRegistered) {
                            alreadyRegistered = false;
                            handler = null;
                            runnable = null;
                            connected = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides the progress spinner before the dialog; the "00"
                                    // branch above hides it only on Cancel.
                                    Logs.hideProgress(mActivity);
                                    DialogUtils.showDialog(mActivity,
                                            getString(R.string.cloud_register_fail),
                                            getString(R.string.ok),
                                            getString(R.string.cancel),
                                            new AlertDialogClickListener() {
                                                @Override
                                                public void onClickOfPositive() {
                                                    DialogUtils.dismissDialog();
                                                    Intent intent = new Intent(mActivity, WifiSsidActivity.class);
                                                    intent.putExtra("needToConfigure", false);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onClickOfNegative() {
                                                    DialogUtils.dismissDialog();
                                                    noNeedToRefresh = false;
                                                    BluetoothLeService.getInstance().disconnect();
                                                }
                                            }
                                    );
                                }
                            });
                        } else {
                            try {
                                // The one-second pause runs before the next GATT write, on the
                                // callback's thread.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Writes the stored USER_TOKEN; the reply arrives in
                            // onUserTokenResponse.
                            BluetoothLeService.getInstance().writeCharacteristic(BluetoothLeService.userToken_gattCharacteristics, UloPreferences.getInstance(mActivity).getString(Key.USER_TOKEN));
                        }
                    }
                    break;
                    default:
                        Logs.showLog(TAG, "response not valid." + data);
                        break;

                }
            }

            // Ignores its arguments, waits one second, then enables the node-response notification
            // whose value arrives in onNodeResponse.
            @Override
            public void onUserTokenResponse(Object... mData) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BluetoothLeService.getInstance().enableNotification(BluetoothLeService.nodeResponse_gattCharacteristics);
            }

            // "00" opens TimezoneActivity and clears noNeedToRefresh so returning here rescans.
            // "01" disarms the timeout and offers WifiSsidActivity with needToConfigure true.
            // Other values are only logged. The first argument must be non-null.
            @Override
            public void onConfigurationStatusResponse(Object... mData) {
                Logs.showLog(TAG, "ConfigurationStatus :" + mData[0]);
                if (mData[0].equals("00")) {//configuration not complete
                    noNeedToRefresh = false;
                    handler = null;
                    runnable = null;
                    connected = false;
                    Logs.hideProgress(mActivity);
                    // This branch calls startActivity directly, without posting to the UI thread.
                    startActivity(new Intent(mActivity, TimezoneActivity.class));
                } else if (mData[0].equals("01")) {//not active internet

                    handler = null;
                    runnable = null;
                    connected = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(mActivity,
                                    getString(R.string.not_active_internet),
                                    getString(R.string.ok),
                                    getString(R.string.cancel),
                                    new AlertDialogClickListener() {
                                        @Override
                                        public void onClickOfPositive() {
                                            DialogUtils.dismissDialog();
                                            Intent intent = new Intent(mActivity, WifiSsidActivity.class);
                                            intent.putExtra("needToConfigure", true);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onClickOfNegative() {
                                            DialogUtils.dismissDialog();
                                            noNeedToRefresh = false;
                                            Logs.hideProgress(mActivity);
                                            BluetoothLeService.getInstance().disconnect();
                                        }
                                    }
                            );

                        }
                    });

                } else
                    Logs.showLog(TAG, "response not valid.");
            }

            // Final step of the handshake. "01" shows a success dialog that opens
            // DeviceListActivity; "00" shows a failure dialog that relaunches this activity with
            // empty state. Any other value leaves the attempt running until the timeout.
            @Override
            public void onNodeResponse(Object... mData) {
                Logs.showLog(TAG, "onNodeResponse :" + mData[0]);
                if (mData[0].equals("01")) {
                    handler = null;
                    runnable = null;
                    connected = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(mActivity,
                                    getString(R.string.ulo_successfully_register),
                                    getString(R.string.ok),
                                    "",
                                    new AlertDialogClickListener() {
                                        @Override
                                        public void onClickOfPositive() {
                                            DialogUtils.dismissDialog();
                                            noNeedToRefresh = false;
                                            Logs.hideProgress(mActivity);
                                            BluetoothLeService.getInstance().disconnect();
                                            // Disconnects before leaving, so the next screen
                                            // starts without an open GATT link from this one.
                                            startActivity(new Intent(mActivity, DeviceListActivity.class));
                                            finish();
                                        }

                                        @Override
                                        public void onClickOfNegative() {
                                            DialogUtils.dismissDialog();
                                        }
                                    }
                            );
                        }
                    });
                } else if (mData[0].equals("00")) {
                    handler = null;
                    runnable = null;
                    connected = false;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(mActivity,
                                    getString(R.string.ulo_failed_to_register),
                                    getString(R.string.ok),
                                    "",
                                    new AlertDialogClickListener() {
                                        @Override
                                        public void onClickOfPositive() {
                                            DialogUtils.dismissDialog();
                                            noNeedToRefresh = false;
                                            Logs.hideProgress(mActivity);
                                            BluetoothLeService.getInstance().disconnect();
                                            // Starting a new instance and finishing this one
                                            // resets all fields and lists instead of clearing them
                                            // by hand.
                                            startActivity(new Intent(mActivity, BleDeviceListActivity.class));
                                            finish();
                                        }

                                        @Override
                                        public void onClickOfNegative() {
                                            DialogUtils.dismissDialog();
                                        }
                                    }
                            );
                        }
                    });
                }
            }

            // A true response does nothing here. False disarms the timeout and shows a dialog: OK
            // drops the connection and stays, Cancel opens ConfigurationScreen without
            // disconnecting.
            @Override
            public void onAppVersionResponse(boolean response) {
                if (!response) {

                    handler = null;
                    runnable = null;
                    connected = false;
                    // The dialog is shown directly, without runOnUiThread.
                    DialogUtils.showDialog(mActivity,
                            getString(R.string.cloud_feature_not_supported),
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            new AlertDialogClickListener() {
                                @Override
                                public void onClickOfPositive() {
                                    DialogUtils.dismissDialog();
                                    noNeedToRefresh = false;
                                    Logs.hideProgress(mActivity);
                                    BluetoothLeService.getInstance().disconnect();
                                }

                                @Override
                                public void onClickOfNegative() {
                                    DialogUtils.dismissDialog();
                                    startActivity(new Intent(mActivity, ConfigurationScreen.class));
                                }
                            }
                    );
                }
            }

            // First result handled after connecting. "00" continues by reading the device token,
            // whose reply arrives in onDeviceTokenResponse. "01" and "02" disarm the timeout and
            // stop the attempt with a dialog whose OK button drops the connection. Other values
            // are only logged.
            @Override
            public void onFotaStatusResponse(String data) {
                switch (data) {
                    case "00": //normal mode
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BluetoothLeService.getInstance().readCharacteristic(BluetoothLeService.deviceToken_gattCharacterstics);    //read  deviceToken_gattCharacterstics
                        break;
                    case "01": //upgrading
                        handler = null;
                        runnable = null;
                        connected = false;
                        DialogUtils.showDialog(mActivity,
                                getString(R.string.device_upgrade_is_going),
                                getString(R.string.ok),
                                "",
                                new AlertDialogClickListener() {
                                    @Override
                                    public void onClickOfPositive() {
                                        noNeedToRefresh = false;
                                        Logs.hideProgress(mActivity);
                                        BluetoothLeService.getInstance().disconnect();
                                        DialogUtils.dismissDialog();
                                    }

                                    @Override
                                    public void onClickOfNegative() {
                                        DialogUtils.dismissDialog();
                                    }
                                }
                        );
                        break;
                    case "02": //boot mode
                        handler = null;
                        runnable = null;
                        connected = false;
                        DialogUtils.showDialog(mActivity,
                                getString(R.string.please_switch_standard_mode),
                                getString(R.string.ok),
                                "",
                                new AlertDialogClickListener() {
                                    @Override
                                    public void onClickOfPositive() {
                                        noNeedToRefresh = false;
                                        Logs.hideProgress(mActivity);
                                        BluetoothLeService.getInstance().disconnect();
                                        DialogUtils.dismissDialog();
                                    }

                                    @Override
                                    public void onClickOfNegative() {
                                        DialogUtils.dismissDialog();
                                    }
                                }
                        );
                        break;
                    default:
                        Logs.showLog(TAG, "response not valid.");
                        break;
                }
            }

            // "00" disarms the timeout and shows a dialog: OK drops the connection, Cancel opens
            // ConfigurationScreen. "01" waits one second and enables the internet-status
            // notification. Any other value is ignored.
            @Override
            public void onCheckDeviceTokenStatusResponse(String data) {
                switch (data) {
                    case "00": //not authorized
                        handler = null;
                        runnable = null;
                        connected = false;
                        DialogUtils.showDialog(mActivity,
                                getString(R.string.not_authorized),
                                getString(R.string.ok),
                                "",
                                new AlertDialogClickListener() {
                                    @Override
                                    public void onClickOfPositive() {
                                        noNeedToRefresh = false;
                                        Logs.hideProgress(mActivity);
                                        BluetoothLeService.getInstance().disconnect();
                                        DialogUtils.dismissDialog();
                                    }

                                    @Override
                                    public void onClickOfNegative() {
                                        DialogUtils.dismissDialog();
                                        startActivity(new Intent(mActivity, ConfigurationScreen.class));
                                    }
                                }
                        );
                        break;
                    case "01": //register
                        Logs.showLog(TAG, "onCheckDeviceTokenStatusResponse: enableNotification called :");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // alreadyRegistered is still true from the "01" device-token branch, so the
                        // internet-status reply will end with a dialog.
                        BluetoothLeService.getInstance().enableNotification(BluetoothLeService.internetStatus_gattCharacterstics); //register internetStatus_gattCharacterstics
                        break;
                }
            }

        };

    }

    /**
     * Empty implementation required by GPSConnection.GPSConnect.
     */
    @Override
    public void onGPSConnect() {

    }

    /**
     * Scans at once on builds that need no runtime permissions or when all are already granted.
     * Otherwise it requests them with code 2000, and onRequestPermissionsResult resumes the flow.
     */
    private void requestPermission() {
        if (RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()) {
            if (RuntimePermissionsManager.hasNeedRequiredPermissions(this)) {
                RuntimePermissionsManager.requestRequiredPermissions(this, 2000);
            } else {
                startSearching();
            }
        } else
            startSearching();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the request code recognised by RuntimePermissionsManager are handled.
        if (RuntimePermissionsManager.isRequestPermissionsCode(requestCode)) {
            if (RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
                int len = permissions.length;
                // Stops at the first denied permission: if the system would not show a rationale,
                // a dialog asks the user to enable everything; otherwise the screen closes. Later
                // denied permissions are not examined.
                for (int i = 0; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            MyCustomDialog myCustomDialog = new MyCustomDialog();
                            myCustomDialog.registerContext(this);
                            // Dialog id 1 is answered by positiveButtonClicked,
                            // negativeButtonClicked and singleButtonClicked, which are empty here.
                            myCustomDialog.showAlertDialog(1, getString(R.string.ok), getString(R.string.cancel),
                                    DialogType.ALERT, getString(R.string.msg_force_enable_all_service), this);
                        } else {
                            finish();
                        }
                        break;
                    }
                }
            } else {
                // Every permission was granted, so the flow continues to the Bluetooth check.
                startSearching();
            }
        }
    }

    /**
     * If Bluetooth is off, asks the system to enable it and continues in onActivityResult;
     * otherwise shows the spinner and scans.
     */
    private void startSearching() {
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intentBtEnabled, REQUEST_ENABLE_BT);
        } else {
            Logs.showProgress(mActivity);
            scanLeDevice(true);
        }
    }

    /**
     * With true, starts a scan and posts a stop five seconds (5000 ms) later that also hides the
     * spinner; with false, stops at once. The local handler shadows the field, so the connection
     * timeout is not touched.
     */
    public void scanLeDevice(final boolean enable) {

        if (enable) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logs.hideProgress(mActivity);
                        }
                    });
                    // The same callback instance is passed to both start and stop, which is how
                    // the stop targets this scan.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, ConstantStrings.SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else mBluetoothAdapter.stopLeScan(mLeScanCallback);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Any result other than RESULT_OK closes the screen, since scanning needs
                // Bluetooth on.
                if (resultCode == RESULT_OK) {
                    Logs.showProgress(mActivity);
                    scanLeDevice(true);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Empty callbacks of MyCustomDialog.DialogListener; the permission dialog's buttons lead
     * nowhere beyond closing the dialog.
     */
    @Override
    public void positiveButtonClicked(int id, DialogInterface dialog) {

    }

    @Override
    public void negativeButtonClicked(int id, DialogInterface dialog) {

    }

    @Override
    public void singleButtonClicked(int id, DialogInterface dialog) {

    }

    // Device scan callback.
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Devices without a name are skipped, as are those whose lowercased name lacks the
            // substring tested here.
            if (device.getName() != null && device.getName().toLowerCase().contains("ulo")) {
                // Duplicates are detected by name, not address, so a second address advertising
                // the same name is only logged.
                if (!deviceList.contains(device.getName())) {
                    // Posting to the UI thread keeps the visibility change off the scan callback's
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noDeviceFound.setVisibility(View.GONE);
                        }
                    });
                    bluetoothDeviceList.add(device);
                    deviceList.add(device.getName());
                    // The full list is passed each time, so the adapter always mirrors
                    // bluetoothDeviceList in the same order.
                    devicesFound(bluetoothDeviceList, deviceList);
                } else {
                    Logs.showLog(TAG, "Device advt with differnt mac :");
                }
            }
        }
    };

    /**
     * Hands the current device list to the adapter and redraws it; an empty list only logs, so the
     * rows already shown stay.
     */
    private void devicesFound(List<BluetoothDevice> bluetoothDeviceList, List<String> deviceList) {
        if (bluetoothDeviceList.size() > 0) {
            mBleDeviceListAdapter.RefreshList(bluetoothDeviceList);
            mBleDeviceListAdapter.notifyDataSetChanged();

        } else
            Logs.showLog(TAG, "List is empty :");
    }
}
