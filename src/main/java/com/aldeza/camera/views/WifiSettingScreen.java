/*
 * Lets the user pick or type a Wi-Fi network name and a password, sends them through a
 * WifiPresenter, and then opens WbViewActivity at the IP address that comes back. init wires the
 * views and creates the presenter. It then either starts a network scan or falls back to a typed
 * name, depending on whether ConstantStrings.wifiList_gattCharacterstics is set. The presenter
 * answers through setWifiList with scan results and through checkSSid with the reported SSID and
 * IP, and both post their view work with runOnUiThread. The check flag links the submit timeout to
 * checkSSid, while storeSSID and storeIp carry that reply into onActivityResult after a visit to
 * the system Wi-Fi settings.
 */
package com.aldeza.camera.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldeza.camera.R;
import com.aldeza.camera.interfaces.IWifiView;
import com.aldeza.camera.presenters.WifiPresenter;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;

import java.util.ArrayList;

/**
 * Acts both as the presenter's view and as the listener for every MyCustomDialog it opens. The int
 * passed to showAlertDialog comes back as the type in singleButtonClicked, which picks what
 * happens next.
 */
public class WifiSettingScreen extends BaseActivity implements IWifiView, MyCustomDialog.DialogListener {
    /**
     * Free-text name field. It is shown only when no scan list can be offered, and submit reads it
     * whenever it is visible.
     */
    private EditText ssid_editText;
    private WifiPresenter presenter = null;
    private ListView wifilist;
    /**
     * ssid is the name field filled from the scanned list; password is sent as typed, except that
     * an empty one is replaced before sending.
     */
    private EditText ssid, password;
    private AppCompatButton submit;
    /**
     * Overlay holding the scanned network list. The right-hand drawable of ssid opens it, and a
     * tap on the root or on a list item closes it.
     */
    private RelativeLayout rl_ssid;
    private CoordinatorLayout root;
    /**
     * storeSSID and storeIp keep the last reply from checkSSid so onActivityResult can compare
     * against it after the user returns from the system settings.
     */
    private String storeSSID = null;
    private String storeIp = null;
    private Handler handler = null;
    /**
     * Request code used when opening the system Wi-Fi settings in singleButtonClicked.
     */
    private static final int WIFI_CONSTANT = 1;
    /**
     * Set to false on each submit and to true by checkSSid. The 60 s timeout shows its dialog only
     * while it is still false.
     */
    private boolean check = false;
    private ImageView showPwd;
    boolean passwordShown=false;

    @Override
    int getLayoutView() {
        return R.layout.wifi_setting;
    }

    @Override
    void init() {
        ssid_editText = (EditText) findViewById(R.id.input_ssid);
        ssid = (EditText) findViewById(R.id.wifi_spinner);
        wifilist = (ListView) findViewById(R.id.ssid_list);
        root = (CoordinatorLayout) findViewById(R.id.root);
        rl_ssid = (RelativeLayout) findViewById(R.id.rl_ssid);
        password = (EditText) findViewById(R.id.input_password);
        showPwd=(ImageView)findViewById(R.id.show_pwd) ;
        showPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordShown tracks whether the password is currently shown in plain text. Each
                // tap switches the input type and swaps the icon to the opposite state.
                if(passwordShown){
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPwd.setImageResource(R.mipmap.ic_show);

                }else {
                    showPwd.setImageResource(R.mipmap.ic_hide);
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            passwordShown=!passwordShown;
            }
        });
        ssid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a touch on or near the right-hand drawable opens the SSID list
                    if (event.getRawX() >= (ssid.getRight() - ssid.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())-50) {
                        Logs.showLog(WifiSettingScreen.class.getSimpleName(), "drawable clicked ");
                        hideSoft();
                        rl_ssid.setVisibility(View.VISIBLE);
                        rl_ssid.bringToFront();
                        return true;
                    }
                }
                return false;
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space hides the keyboard and dismisses the network list overlay if
                // it is open.
                Logs.keyboardDown(WifiSettingScreen.this);
                if (rl_ssid.getVisibility() == View.VISIBLE) {
                    rl_ssid.setVisibility(View.GONE);
                }
            }
        });

        wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Copies the tapped network name into the ssid field, which submit reads when the
                // free-text field is hidden.
                ssid.setText(parent.getItemAtPosition(pos).toString());
                rl_ssid.setVisibility(View.GONE);
            }
        });
        submit = (AppCompatButton) findViewById(R.id.btn_submit);
        handler = new Handler();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoft();
                // When the presenter reports no connection, nothing is sent, and the type 2 dialog
                // leads to disconnect and a return to BluetoothScreen.
                if (presenter.checkConnection()) {
                    String wifiName = null;
                    // Only one of the two name fields is visible, as chosen at the end of init or
                    // in setWifiList, so visibility decides which one to read.
                    if (ssid_editText.getVisibility() == View.VISIBLE) {
                        wifiName = ssid_editText.getText().toString();
                    } else {
                        wifiName = ssid.getText().toString();
                    }
                    if (wifiName != null && wifiName.equals("")) {
                        Toast.makeText(WifiSettingScreen.this, R.string.missing_ssid, Toast.LENGTH_LONG).show();
                    } else {

                        boolean ssidMismatch = false;

                        String systemSSid = getSysSSid();
                        if (systemSSid != null) {
                            Logs.showLog(WifiSettingScreen.class.getCanonicalName(), "systemSSID=" + systemSSid);
                            // Quotes are stripped and the names are compared ignoring case. A
                            // mismatch opens a type 4 dialog, which only logs, so the user stays
                            // here and no data is written.
                            systemSSid = systemSSid.replace("\"", "");
                            if (!wifiName.equalsIgnoreCase(systemSSid)) {
                                ssidMismatch = true;
                                MyCustomDialog myCustomDialog = new MyCustomDialog();
                                myCustomDialog.registerContext(WifiSettingScreen.this);
                                myCustomDialog.showAlertDialog(4, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getString(R.string.ssid_mismatch), WifiSettingScreen.this);
                            }
                        } else {
                            Logs.showLog(WifiSettingScreen.class.getCanonicalName(), "no systemSSID");
                        }

                        if (!ssidMismatch) {
                            String wifiPassword = password.getText().toString();
                            // A name or password longer than 18 characters is refused when the
                            // presenter says long packets cannot be written. Example: a
                            // 20-character password with canWriteLongDataPacket false shows the
                            // too-long dialog, and nothing is sent.
                            if (((wifiPassword != null && wifiPassword.length() > 18) ||
                                    (wifiName != null && wifiName.length() > 18)) &&
                                    !presenter.canWriteLongDataPacket()) {
                                MyCustomDialog myCustomDialog = new MyCustomDialog();
                                myCustomDialog.registerContext(WifiSettingScreen.this);
                                myCustomDialog.showAlertDialog(4, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getString(R.string.ssid_password_too_long), WifiSettingScreen.this);
                            } else {
                                final String finalWifiName = wifiName;
                                // If no reply arrives within 60000 ms (60 s), the user is told no
                                // IP was found. The dialog uses type 2, which disconnects and
                                // returns to BluetoothScreen. The check is skipped once checkSSid
                                // has set check to true, or when the activity is finishing. Each
                                // submit waits for a reply of its own.
                                check = false;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalWifiName != null && !finalWifiName.isEmpty()) {
                                            if (!check && !isFinishing()) {
                                                hideProgress();
                                                presenter.finish60Seconds();
                                                MyCustomDialog myCustomDialog = new MyCustomDialog();
                                                myCustomDialog.registerContext(WifiSettingScreen.this);
                                                myCustomDialog.showAlertDialog(2, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getString(R.string.no_ip_found), WifiSettingScreen.this);
                                            }
                                        }
                                    }
                                }, 60000);
                                // An empty password is sent as the four-letter text "null", so the
                                // written value is never empty.
                                if (wifiPassword != null && wifiPassword.equals("")) {
                                    wifiPassword = "null";
                                }
                                showProgress(getString(R.string.please_wait_sending_data) + "...");
                                presenter.writeData(wifiName, wifiPassword);
                            }
                        }
                    }
                } else {
                    MyCustomDialog myCustomDialog = new MyCustomDialog();
                    myCustomDialog.registerContext(WifiSettingScreen.this);
                    myCustomDialog.showAlertDialog(2, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ulo_disconnected), WifiSettingScreen.this);
                }
            }
        });
        // The listeners set above use presenter but run only on user input, which comes after init
        // has assigned it here.
        presenter = new WifiPresenter(this, this);
        // With the scan source present, only the list-backed ssid field is shown and a scan
        // starts. Otherwise only the free-text field is shown.
        if (ConstantStrings.wifiList_gattCharacterstics != null) {
            if (ssid_editText.getVisibility() == View.VISIBLE) {
                ssid_editText.setVisibility(View.GONE);
            }
            presenter.scanWifiList();

        } else {
            if (ssid.getVisibility() == View.VISIBLE) {
                ssid.setVisibility(View.GONE);
            }
        }
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. Either way it shows the cursor and clears
                // the hint.
                password.setCursorVisible(true);
                password.setHint("");
            }
        });

    }



    @Override
    public void checkSSid(final String ssid, final String ip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                check = true;
                hideProgress();
                storeSSID = ssid;
                storeIp = ip;

                boolean ssidCheck = false;
                String systemSSid = getSysSSid();
                if (systemSSid != null) {
                    systemSSid = systemSSid.replace("\"", "");
                    // If the phone is already on the reported network, the web view opens at once
                    // with a 5000 load delay. Otherwise the type 0 dialog falls to the else branch
                    // of singleButtonClicked, which opens the system Wi-Fi settings.
                    if (ssid.equalsIgnoreCase(systemSSid)) {
                        Intent intent = new Intent(WifiSettingScreen.this, WbViewActivity.class);
                        intent.putExtra("IP", ip);
                        intent.putExtra("LOAD_DELAY",5000);
                        startActivity(intent);
                        ssidCheck = true;
                    }
                }

                if (!ssidCheck) {
                    MyCustomDialog myCustomDialog = new MyCustomDialog();
                    myCustomDialog.registerContext(WifiSettingScreen.this);
                    myCustomDialog.showAlertDialog(0, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ssid_check), WifiSettingScreen.this);
                }

            }
        });

    }

    @Override
    public void setWifiList(ArrayList<String> filterwifiList) {
        if (filterwifiList.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ssid.getVisibility() == View.VISIBLE) {
                        ssid.setVisibility(View.GONE);
                    }
                    if (ssid_editText.getVisibility() == View.GONE) {
                        ssid_editText.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            setAdapter(filterwifiList);
        }

    }

    private void setAdapter(ArrayList<String> filterwifiList) {
        // The adapter is built on the calling thread, and only the setAdapter call is posted to
        // the UI thread.
        final ArrayAdapter<String> wifiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filterwifiList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wifilist.setAdapter(wifiAdapter);
            }
        });

    }

    @Override
    public void onNextClick(View v) {

    }

    public void onPreClick(View v) {
        finish();
    }


    @Override
    public void singleButtonClicked(int type, DialogInterface dialog) {
        super.singleButtonClicked(type, dialog);
        if (type == 2) {
            presenter.disconnect();
            Intent intent = new Intent(this, BluetoothScreen.class);
            startActivity(intent);
        } else if (type == 4) {
            Logs.showLog(WifiSettingScreen.class.getCanonicalName(), "SSID mismatch");
        } else {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, WIFI_CONSTANT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String checkSSID = getSysSSid();
        if (checkSSID != null) {
            checkSSID = checkSSID.replace("\"", "");
            if (checkSSID != null && storeSSID != null&& storeSSID.equalsIgnoreCase(checkSSID)) {
                Intent intent = new Intent(WifiSettingScreen.this, WbViewActivity.class);
                intent.putExtra("IP", storeIp);
                startActivity(intent);
            } else {
                MyCustomDialog myCustomDialog = new MyCustomDialog();
                myCustomDialog.registerContext(WifiSettingScreen.this);
                myCustomDialog.showAlertDialog(1, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ssid_check), WifiSettingScreen.this);
            }
        } else {
            MyCustomDialog myCustomDialog = new MyCustomDialog();
            myCustomDialog.registerContext(WifiSettingScreen.this);
            myCustomDialog.showAlertDialog(1, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getResources().getString(R.string.ssid_check), WifiSettingScreen.this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideSoft();
        return true;
    }


    /**
     * Returns the connected network name only when the supplicant state is COMPLETED, and null
     * otherwise. WifiInfo.getSSID wraps UTF-8 names in double quotes, which is why every caller
     * strips them before comparing.
     */
    private String getSysSSid() {
        String systemSSID = null;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            systemSSID = info.getSSID();
        }
        return systemSSID;
    }


}
