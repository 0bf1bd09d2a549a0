package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldeza.camera.R;
import com.aldeza.camera.ble.BluetoothLeService;
import com.aldeza.camera.iHelper.BluetoothConnectionStateInterface;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.presenters.WifiPresenter;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;

import java.util.ArrayList;

/**
 * Screen for handing a Wi-Fi network to a Bluetooth LE device, done in a fixed chain. Submit
 * writes the SSID, and onSSIDWriteResponse writes the password. onPwdWriteResponse watches the IP
 * characteristic, and onIpStatusResponse reports the result. If needToConfigure is set,
 * onNotifyInternetStatusResponse writes the user token, onUserTokenResponse subscribes to the node
 * response, and onNodeResponse reports whether registration worked. Each step starts only from the
 * callback of the step before, so the order cannot be changed by calling methods directly.
 */
public class WifiSsidActivity extends Activity {

    private final static int WIFI_CONSTANT = 1;
    /**
     * Tag used on every log line this screen writes, including the step markers in the IP and
     * internet-status callbacks.
     */
    private String TAG = WifiSsidActivity.class.getSimpleName();
    private Activity mActivity;
    private WifiPresenter presenter = null;
    private boolean check = false;
    private EditText password, wifi_spinner, ssid_editText;
    /**
     * True while the password is shown as plain text; the eye icon flips it and the input type
     * together.
     */
    boolean passwordShown = false;
    private ImageView showPwd;
    private RelativeLayout root, rl_ssid;
    private ListView wifilist;
    private TextView submit;
    /**
     * SSID taken at submit time; it is kept so that the success and failure dialogs can repeat it
     * after the BLE round trip.
     */
    private String wifiName = "";
    /**
     * Only one of the two wrappers stays visible. The drop-down is used when the device offers a
     * Wi-Fi list and the scan returns entries; the typed input is used otherwise. Submit picks its
     * SSID source from which one is visible.
     */
    private TextInputLayout inputIdWrapper, dropDownIdWrapper;
    private EditText ssid;
    /**
     * Read from the "needToConfigure" extra, defaulting to true. After a successful Wi-Fi join,
     * true goes on to the internet check and registration, while false only disconnects and
     * returns to DeviceListActivity.
     */
    private boolean needToConfigure = true;
    private Handler handler = null;
    /**
     * Becomes true only when a non-empty SSID is submitted. A non-empty IP response that arrives
     * before that is logged and ignored, while an empty one still shows the failure dialog.
     */
    private boolean needToShowPopup = false;
    /**
     * Set when the Bluetooth adapter turns off, so that the later disconnect callback does not
     * also toast and navigate; the Bluetooth-off dialog already handles leaving the screen.
     */
    private boolean noNeedToEnter = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there reads
        // from it.
        setContentView(R.layout.wifi_ssid_activity);
        initViews();
        // Listeners are attached after initViews because they use the view fields it fills in.
        assignClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so Bluetooth on/off
        // changes are only handled while this screen is in the foreground.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Puts a fresh callback object into the shared static slot on every resume; onPause
        // empties the slot again.
        connectionState();
        setColor(getResources().getColor(R.color.text_color));
    }

    private void setColor(int color) {
        ssid.setTextColor(color);
        ssid_editText.setTextColor(color);
        password.setTextColor(color);
        submit.setTextColor(color);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the exception is caught and only printed.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Empties the shared slot, so this screen's callbacks cannot be reached through it while
        // the screen is paused.
        ConstantStrings.mBluetoothConnectionStateInterface = null;
    }

    private void initViews() {
        mActivity = this;
        // Resets the shared needToEnter flag. In this class it is raised only by the delayed IP
        // read and cleared again by every IP status response.
        ConstantStrings.needToEnter = false;
        ssid_editText = findViewById(R.id.input_ssid);
        ssid = findViewById(R.id.wifi_spinner);
        wifilist = findViewById(R.id.ssid_list);
        root = findViewById(R.id.root);
        rl_ssid = findViewById(R.id.rl_ssid);
        password = findViewById(R.id.input_password);
        showPwd = findViewById(R.id.show_pwd);
        submit = findViewById(R.id.btn_submit);
        inputIdWrapper = findViewById(R.id.inputIdWrapper);
        dropDownIdWrapper = findViewById(R.id.dropDownIdWrapper);
        if (getIntent() != null) {
            needToConfigure = getIntent().getBooleanExtra("needToConfigure", true);
        }
        // When the Wi-Fi list characteristic is known, the typed SSID field is hidden and a scan
        // is requested. Otherwise the drop-down is hidden and the user must type the SSID.
        if (BluetoothLeService.wifiList_gattCharacterstics != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (inputIdWrapper.getVisibility() == View.VISIBLE) {
                        inputIdWrapper.setVisibility(View.GONE);
                    }
                }
            });
            // Scan results come back later through onWifiListResponse, which also decides whether
            // the drop-down is used after all.
            scanWifiList();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dropDownIdWrapper.getVisibility() == View.VISIBLE) {
                        dropDownIdWrapper.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void assignClicks() {
        showPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordShown) {
                    // Switches between the masked and the visible password variations. The icon
                    // shows the action a tap will take, not the current state.
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwd.setImageResource(R.mipmap.ic_show);
                } else {
                    showPwd.setImageResource(R.mipmap.ic_hide);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                passwordShown = !passwordShown;
            }
        });
        ssid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, since the array
                // order is left, top, right, bottom. The layout must give this field a right
                // drawable, because its bounds are read without a check.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the arrow when the raw X lies within the
                    // drawable width plus 50 px of the field's right edge. For example, with right
                    // = 1000 and a 48 px drawable, any X ≥ 902 opens the list.
                    if (event.getRawX() >= (ssid.getRight() - ssid.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width() - 50)) {
                        Logs.keyboardDown(mActivity);
                        // bringToFront makes the list overlay draw above its sibling views.
                        rl_ssid.setVisibility(View.VISIBLE);
                        rl_ssid.bringToFront();
                        // Returning true consumes the release, so the field does not also handle
                        // it; any other touch returns false and passes through.
                        return true;
                    }
                }
                return false;
            }
        });
        // A tap on the background hides the keyboard and closes the SSID list if it is open.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.keyboardDown(mActivity);
                if (rl_ssid.getVisibility() == View.VISIBLE) {
                    rl_ssid.setVisibility(View.GONE);
                }
            }
        });
        wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen network name goes into the drop-down field, which is what submit
                // reads while the typed-SSID wrapper is hidden.
                ssid.setText(parent.getItemAtPosition(position).toString());
                rl_ssid.setVisibility(View.GONE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.keyboardDown(mActivity);
                if (inputIdWrapper.getVisibility() == View.VISIBLE) {
                    wifiName = ssid_editText.getText().toString();
                } else {
                    wifiName = ssid.getText().toString();
                }
                // Only a fully empty SSID is rejected; text made only of spaces is sent as it is.
                if (wifiName != null && wifiName.equals("")) {
                    Toast.makeText(WifiSsidActivity.this, R.string.missing_ssid, Toast.LENGTH_LONG).show();
                } else {
                    // Arms the success popup in onIpStatusResponse for this submission.
                    needToShowPopup = true;
                    Logs.showProgress(mActivity);
                    // Only the SSID is written here. The password follows in onSSIDWriteResponse
                    // once the device acknowledges this write, and the progress indicator stays up
                    // until a later response hides it.
                    BluetoothLeService.getInstance().writeCharacteristic(BluetoothLeService.ssid_gattCharacterstics, wifiName);
                }
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so the hint is cleared the first time the
                // field is touched and stays cleared.
                password.setCursorVisible(true);
                password.setHint("");
            }
        });
    }

    private void scanWifiList() {
        // The progress shown here is hidden in onWifiListResponse when the scan result arrives.
        Logs.showProgress(mActivity);
        BluetoothLeService.getInstance().enableNotification(BluetoothLeService.wifiList_gattCharacterstics);
    }

    private void connectionState() {
        // One anonymous object receives every BLE event for this screen. Callbacks with empty
        // bodies are events this screen ignores.
        ConstantStrings.mBluetoothConnectionStateInterface = new BluetoothConnectionStateInterface() {
            @Override
            public void onDeviceConnected(Object... mData) {

            }

            @Override
            public void onDeviceDisconnected(Object... mData) {
                Logs.showLog(TAG, "Device disconnected :" + noNeedToEnter);
                try {
                    // The half-second pause comes before noNeedToEnter is read, so a Bluetooth-off
                    // broadcast handled during it can still suppress the toast and the navigation.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!noNeedToEnter) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logs.showToast(mActivity, getResources().getString(R.string.ble_disconnect));
                            Intent intent = new Intent(mActivity, BleDeviceListActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                            // BleDeviceListActivity in the task, this one included, instead of
                            // stacking a new copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onDeviceServiceDiscovery(Object... mData) {

            }

            @Override
            public void onDeviceTokenResponse(Object... mData) {

            }

            @Override
            public void onIpStatusResponse(Object... mData) {
                ConstantStrings.needToEnter = false;
                // An empty first value means the device got no IP address on the chosen network.
                // mData must carry at least one element, because it is read without a length
                // check.
                if (mData[0].equals("")) {
                    Logs.showLog(TAG, "onIpStatusResponse 00");
                    Logs.hideProgress(mActivity);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(mActivity, getString(R.string.unable_to_connect) +
                                    wifiName + getString(R.string.please_try_again), getString(R.string.ok), "", new AlertDialogClickListener() {
                                @Override
                                public void onClickOfPositive() {
                                    DialogUtils.dismissDialog();
                                    BluetoothLeService.getInstance().disconnect();
                                    Intent intent = new Intent(mActivity, BleDeviceListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                                @Override
                                public void onClickOfNegative() {
                                    DialogUtils.dismissDialog();
                                }
                            });
                        }
                    });
                } else {
                    // Any non-empty value counts as a successful join, but it is only shown after
                    // a submit from this screen.
                    if (needToShowPopup) {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        handler = null;
                        Logs.showLog(TAG, "onIpStatusResponsel 01");
                        Logs.hideProgress(mActivity);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialog(mActivity,
                                        getString(R.string.now_you_are_connected) + " " + wifiName, getString(R.string.ok), "", new AlertDialogClickListener() {
                                    @Override
                                    public void onClickOfPositive() {
                                        DialogUtils.dismissDialog();
                                        // Without configuration the Wi-Fi change is complete, so
                                        // the link is dropped and the device list is shown. With
                                        // configuration, the flow subscribes to internet status
                                        // and continues in onNotifyInternetStatusResponse.
                                        if (!needToConfigure) {
                                            // The slot is emptied before disconnecting, so the
                                            // disconnect is not reported to this object and does
                                            // not also send the user to BleDeviceListActivity.
                                            ConstantStrings.mBluetoothConnectionStateInterface = null;
                                            BluetoothLeService.getInstance().disconnect();
                                            Intent intent = new Intent(mActivity, DeviceListActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } else {
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logs.showProgress(mActivity);
                                                }
                                            });
                                            Logs.showLog(TAG, "onIpStatusResponse: enableNotification called :");
                                            BluetoothLeService.getInstance().enableNotification(BluetoothLeService.internetStatus_gattCharacterstics);
                                        }
                                    }

                                    @Override
                                    public void onClickOfNegative() {
                                        DialogUtils.dismissDialog();
                                    }
                                });
                            }
                        });
                    } else {
                        Logs.showErrorLog(TAG, "No need to show popup.");
                    }
                }
            }

            @Override
            public void onUserTokenResponse(Object... mData) {
                // Once the user token has been accepted, the last step listens for the device's
                // registration answer on the node response characteristic.
                BluetoothLeService.getInstance().enableNotification(BluetoothLeService.nodeResponse_gattCharacteristics);
            }

            @Override
            public void onConfigurationStatusResponse(Object... mData) {

            }

            @Override
            public void onNodeResponse(Object... mData) {
                // "01" means registration succeeded and "00" means it failed. Any other value
                // shows no dialog and leaves the progress indicator running.
                if (mData[0].equals("01")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(mActivity,
                                    getString(R.string.ulo_successfully_register), getString(R.string.ok), "", new AlertDialogClickListener() {
                                        @Override
                                        public void onClickOfPositive() {
                                            // The slot is emptied before disconnecting so the
                                            // disconnect callback stays silent while this screen
                                            // moves to DeviceListActivity.
                                            ConstantStrings.mBluetoothConnectionStateInterface = null;
                                            Logs.hideProgress(mActivity);
                                            BluetoothLeService.getInstance().disconnect();
                                            DialogUtils.dismissDialog();
                                            Intent intent = new Intent(mActivity, DeviceListActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onClickOfNegative() {
                                            DialogUtils.dismissDialog();
                                        }
                                    });
                        }
                    });
                } else if (mData[0].equals("00")) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(mActivity,
                                    getString(R.string.ulo_failed_to_register), getString(R.string.ok), "", new AlertDialogClickListener() {
                                        @Override
                                        public void onClickOfPositive() {
                                            DialogUtils.dismissDialog();
                                            Logs.hideProgress(mActivity);
                                            BluetoothLeService.getInstance().disconnect();
                                            Intent intent = new Intent(mActivity, BleDeviceListActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onClickOfNegative() {
                                            DialogUtils.dismissDialog();
                                        }
                                    });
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
            public void onLanguageWriteResponse(Object... mData) {

            }

            @Override
            public void onTimeZoneWriteResponse(Object... mData) {

            }

            @Override
            public void onWifiListResponse(final ArrayList<String> wifiList) {
                Logs.hideProgress(mActivity);
                // An empty scan falls back to the typed SSID field, swapping which wrapper is
                // visible.
                if (wifiList.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dropDownIdWrapper.getVisibility() == View.VISIBLE) {
                                dropDownIdWrapper.setVisibility(View.GONE);
                            }
                            inputIdWrapper.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    setAdapter(wifiList);
                }
            }

            @Override
            public void onSSIDWriteResponse() {
                // The password is read when the SSID write is acknowledged, not at submit, so
                // edits made in between are the ones that get sent.
                String getPassword = password.getText().toString();
                if (getPassword != null && getPassword.equals("")) {
                    // An empty password is sent as the literal text "null", which lets the device
                    // tell it apart from a missing write.
                    getPassword = "null";
                }
                try {
                    // Waits one second after the SSID acknowledgement before writing the password.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BluetoothLeService.getInstance().writeCharacteristic(BluetoothLeService.pwd_gattCharacterstics, getPassword);
            }

            @Override
            public void onPwdWriteResponse() {
                // Besides the notification, a direct read of the same IP characteristic is
                // scheduled 60000 ms (one minute) later on the main thread, with needToEnter
                // raised just before it.
                BluetoothLeService.getInstance().enableNotification(BluetoothLeService.ip_gattCharacterstics);
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConstantStrings.needToEnter = true;
                        BluetoothLeService.getInstance().readCharacteristic(BluetoothLeService.ip_gattCharacterstics);
                    }
                }, 60000);
            }


            @Override
            public void onNotifyInternetStatusResponse(String data) {
                // Status values are two-character strings: "00" means the device has no internet,
                // and "01" means it is online.
                switch (data) {
                    case "00":
                        Logs.showLog(TAG, "InternetStatus 00");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialog(mActivity, getString(R.string.no_active_internet), getString(R.string.ok), "", new AlertDialogClickListener() {
                                    @Override
                                    public void onClickOfPositive() {
                                        DialogUtils.dismissDialog();
                                        Logs.hideProgress(mActivity);
                                        BluetoothLeService.getInstance().disconnect();
                                        Intent intent = new Intent(mActivity, BleDeviceListActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onClickOfNegative() {
                                        DialogUtils.dismissDialog();
                                    }
                                });
                            }
                        });
                        break;
                    case "01":
                        Logs.showLog(TAG, "InternetStatus 01");
                        // Waits one second before the token write; that write's acknowledgement
                        // arrives in onUserTokenResponse.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Sends the user token saved in preferences under Key.USER_TOKEN, so the
                        // device can register against that account.
                        BluetoothLeService.getInstance().writeCharacteristic(BluetoothLeService.userToken_gattCharacteristics,
                                UloPreferences.getInstance(mActivity).getString(Key.USER_TOKEN));
                        break;
                    default:
                        // Unknown values are only logged, and the progress indicator stays up.
                        Logs.showLog(TAG, "response not valid." + data);
                        break;
                }
            }

            @Override
            public void onAppVersionResponse(boolean response) {

            }

            @Override
            public void onFotaStatusResponse(String data) {

            }

            @Override
            public void onCheckDeviceTokenStatusResponse(String data) {

            }
        };
    }

    private void setAdapter(final ArrayList<String> wifiList) {
        // The adapter shows the given list with the platform's single-line row layout and sets it
        // through runOnUiThread, because scan results may arrive off the main thread.
        final ArrayAdapter<String> wifiAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                wifiList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifilist.setAdapter(null);
                wifilist.setAdapter(wifiAdapter);
            }
        });
    }

    /**
     * broadCast receiver.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra gives -1, which matches no case and is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    // Only STATE_OFF is handled; turning on, or any other transition, is ignored.
                    case BluetoothAdapter.STATE_OFF:
                        Logs.showErrorLog(TAG, "BluetoothAdapter.STATE_OFF");
                        // The flag is set first, so a disconnect callback that follows skips its
                        // own toast and navigation.
                        noNeedToEnter = true;
                        Logs.hideProgress(mActivity);
                        // Any dialog already open, such as a result dialog, is closed so that the
                        // Bluetooth-off message replaces it.
                        DialogUtils.dismissDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialog(mActivity, getString(R.string.bt_off_mssg), getString(R.string.ok), "",
                                        new AlertDialogClickListener() {
                                            @Override
                                            public void onClickOfPositive() {
                                                DialogUtils.dismissDialog();
                                                // The positive button drops the BLE link and returns
                                                // to BleDeviceListActivity, clearing the activities
                                                // above it.
                                                BluetoothLeService.getInstance().disconnect();
                                                Intent intent = new Intent(mActivity, BleDeviceListActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onClickOfNegative() {
                                                DialogUtils.dismissDialog();
                                            }
                                        });
                            }
                        });
                        break;
                }
            }
        }
    };

    /**
     * Chooses the action by view id: back closes the screen through onBackPressed, info shows the
     * Wi-Fi help text, and any other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ic_info:
                DialogUtils.infoDialog(mActivity, getString(R.string.wifi_info_data));
                break;
        }
    }
}
