/*
 * Shows a camera device's settings and firmware-update state, and sends the user's changes back to
 * the server. Each resume requests the device's settings and board version as XML. That reply
 * fills the name, resolution, bitrate and notification controls and stores them as base values.
 * When the device is live and the status is "1", a second request fetches cloud firmware versions
 * as JSON, and the upgrade controls are revealed if any cloud part is newer than the board's.
 * Clicks go through onClick by view id. Save sends only fields that differ from the base values,
 * and toggles changed before a reply are reverted when the server reports failure.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.iHelper.WebAPIResponseListener;
import com.aldeza.camera.interfaces.AlertDialogClickListener;
import com.aldeza.camera.parser.XmlVolleyXMLParser;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.streaming.MainActivity;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.webServicesHandler.FirmwareUpgradeAPIHandler;
import com.aldeza.camera.webServicesHandler.GetFirmwareAPIHandler;
import com.aldeza.camera.webServicesHandler.GetFirmwareVersionAPIHandler;
import com.aldeza.camera.webServicesHandler.SetSDCardAPIHandler;
import com.aldeza.camera.webServicesHandler.SetSettingDataAPIHandler;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Keeps all screen state in fields shared between the click handler and the response parsers, so
 * the parsers must run after initViews has bound the views.
 */
public class Fota extends Activity {

    /**
     * Set to this in initViews and used as the context for every request handler, dialog and
     * Intent. onCreate calls initViews before onResume first reads it.
     */
    private Activity mActivity;

    private EditText uloName;
    private TextView header_text, video_resolution, video_bitrate, upgrade, save, text_firmware;
    private ImageView notification_radio, cloudsync_radio, autobackup_radio, video_dropdown, bitrate_dropdown;
    /**
     * Stays empty when the launching Intent has no deviceId extra. It is passed to every request
     * and handed back to MainActivity on back navigation.
     */
    private String deviceId = "";

    private String TAG = Fota.class.getSimpleName();
    /**
     * notification_selected mirrors the notification radio drawable. The remaining flags do the
     * same for cloud sync and auto-backup.
     */
    private boolean notification_selected = false, cloudsync_selected = false;
    /**
     * notification_null is true after the server sent an empty notification value. Save then sends
     * no notification change until the user taps the radio, which clears it.
     */
    private boolean autobackup_selected = false, notification_null = false;
    /**
     * Filled once by addData and handed to the popup list adapter, so their add order is the row
     * order shown.
     */
    private ArrayList<String> videoResolution = new ArrayList<>();
    private ArrayList<String> videoBitrate = new ArrayList<>();
    /**
     * Say which field the shared popup list is editing. The list click handler writes to whichever
     * is true, then clears both.
     */
    private boolean videoDropdown = false, bitrateDropdown = false;
    /**
     * Last values known to be on the server. Save compares the on-screen values against these and
     * sends only differences; a confirmed save copies the on-screen values back into them.
     */
    private String baseResolution = "", baseBitrate = "", baseNotification = "";
    private String deviceName = "";
    private RelativeLayout rl_popup;
    private ListView data_list;

    /**
     * Cloud version strings read from the JSON reply in parseResponse, before they are parsed into
     * the *_cloud_version doubles.
     */
    private String version_bsp;
    private String version_stm;
    private String version_apk;
    private double bsp_cloud_version;
    private double apk_cloud_version;
    private double stm_cloud_version;
    /**
     * Board version parts cut from the XML version string in parseFirmwareVersionResponse.
     * parseResponse compares each against its cloud counterpart.
     */
    private double board_bsp;
    private double board_apk;
    private double board_stm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fota);

        Intent intent = getIntent();
        // Only reads the extra when present; otherwise deviceId keeps its empty default.
        if (intent != null && intent.hasExtra("deviceId")) {
            deviceId = intent.getExtras().getString("deviceId");
        }

        // Views are bound here, once per creation, before onResume starts the first request that
        // writes into them.
        initViews();
    }

    private void initViews() {
        mActivity = this;

        // The option lists must be filled before either dropdown can build its adapter from them.
        addData();

        rl_popup = (RelativeLayout) findViewById(R.id.rl_popup);
        header_text = (TextView) findViewById(R.id.header_text);
        data_list = (ListView) findViewById(R.id.data_list);

        video_dropdown = (ImageView) findViewById(R.id.video_dropdown);
        bitrate_dropdown = (ImageView) findViewById(R.id.bitrate_dropdown);

        upgrade = (TextView) findViewById(R.id.upgrade);
        text_firmware = (TextView) findViewById(R.id.text_firmware);

        video_resolution = (TextView) findViewById(R.id.video_resolution);
        video_bitrate = (TextView) findViewById(R.id.video_bitrate);

        notification_radio = (ImageView) findViewById(R.id.notification_radio);
        cloudsync_radio = (ImageView) findViewById(R.id.cloudsync_radio);
        autobackup_radio = (ImageView) findViewById(R.id.autobackup_radio);

        uloName = (EditText) findViewById(R.id.uloName);

        save = (TextView) findViewById(R.id.save);


        // One list serves both dropdowns. The tapped row's text goes to the resolution or bitrate
        // field according to the flag set when the popup was opened.
        data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (videoDropdown) {
                    video_resolution.setText(parent.getItemAtPosition(position).toString());
                }
                if (bitrateDropdown) {
                    video_bitrate.setText(parent.getItemAtPosition(position).toString());
                }
                // Both flags are cleared and the popup is hidden, so the next dropdown tap starts
                // with only its own flag set.
                videoDropdown=false;
                bitrateDropdown=false;
                rl_popup.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The bitrate list gets four entries and the resolution list two, taken from string resources.
     * The defaults used in parseFirmwareVersionResponse (fourp and twokbps) are among them.
     */
    private void addData() {
        videoBitrate.add(getString(R.string.onekbps));
        videoBitrate.add(getString(R.string.twokbps));
        videoBitrate.add(getString(R.string.threekbps));
        videoBitrate.add(getString(R.string.onembps));
        videoResolution.add(getString(R.string.fourp));
        videoResolution.add(getString(R.string.sevenp));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh, and any dialog it may raise, runs only when no DialogUtils dialog is
        // already showing.
        if (!DialogUtils.isShowing()) {
            // A stored color of 0 counts as no stored color and falls back to the text_color
            // resource. The same rule is used wherever the notification radio is tinted.
            if (UloPreferences.getInstance(this).getInt(Key.COLOR) != 0) {
                setColor(UloPreferences.getInstance(this).getInt(Key.COLOR));
            } else {
                setColor(getResources().getColor(R.color.text_color));
            }
            // The handler object is not kept; its result arrives only through the listener, which
            // passes the XML reply to parseFirmwareVersionResponse.
            new GetFirmwareVersionAPIHandler(mActivity, deviceId, FirmwareVersionAPIResponseListener(), true);
        }
    }

    /**
     * Each of the three backgrounds is cast to GradientDrawable, so those views must use shape
     * backgrounds or this throws ClassCastException. The stroke width is 2 pixels.
     */
    private void setColor(int color) {
        GradientDrawable notification_radioBackground = (GradientDrawable) notification_radio.getBackground();
        notification_radioBackground.setStroke(2, color);

        GradientDrawable autobackup_radioBackground = (GradientDrawable) autobackup_radio.getBackground();
        autobackup_radioBackground.setStroke(2, color);

        GradientDrawable upgradeBackground = (GradientDrawable) upgrade.getBackground();
        upgradeBackground.setStroke(2, color);

        save.setTextColor(color);
        uloName.setTextColor(color);
        video_resolution.setTextColor(color);
        video_bitrate.setTextColor(color);
    }


    /**
     * Acts only on a success carrying at least one parameter. Failure and offline replies are
     * ignored, so the screen keeps whatever it last showed.
     */
    private WebAPIResponseListener FirmwareVersionAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... params) {
                if (params != null && params.length > 0) {
                    parseFirmwareVersionResponse(params);
                }
            }

            @Override
            public void onFailureResponse(Object... params) {

            }

            @Override
            public void onOfflineResponse(Object... params) {

            }
        };
        return mListener;
    }

    /**
     * Reads the settings and version XML into the controls and base values, then decides between
     * the cloud version request and an error dialog.
     */
    private void parseFirmwareVersionResponse(Object[] params) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + params);

            // The first parameter's toString() is taken as the whole XML document.
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(params[0].toString()));
            InputSource is = new InputSource(mBufferedReader);

            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            // XmlVolleyXMLParser collects values while reader.parse runs; its public fields are
            // read once parse returns.
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            String status = mXmlVolleyXMLParser.status;
            String version = mXmlVolleyXMLParser.version;
            // Base values take the server's raw strings first. The resolution and bitrate branches
            // below may replace them with the shown defaults.
            baseResolution = mXmlVolleyXMLParser.resolution;
            baseBitrate = mXmlVolleyXMLParser.bitrate;
            baseNotification = mXmlVolleyXMLParser.notification;
            deviceName = mXmlVolleyXMLParser.deviceName;
            String deviceLiveStatus = mXmlVolleyXMLParser.deviceLiveStatus;

            uloName.setText(deviceName);
            if (uloName != null)
                uloName.setSelection(uloName.getText().toString().length());

            // A resolution of "0" or "" shows the fourp string and makes it the base as well, so
            // saving without touching the field sends no resolution. Any other value is shown as
            // received and the base stays the raw server string.
            if (mXmlVolleyXMLParser.resolution.equals("0") || mXmlVolleyXMLParser.resolution.equals("")) {
                video_resolution.setText(getString(R.string.fourp));
                baseResolution = video_resolution.getText().toString();
            } else {
                video_resolution.setText(mXmlVolleyXMLParser.resolution);
            }

            // Same rule as resolution: "0" or "" shows twokbps and makes it the base, so an
            // untouched field is not sent on save.
            if (mXmlVolleyXMLParser.bitrate.equals("0") || mXmlVolleyXMLParser.bitrate.equals("")) {
                video_bitrate.setText(getString(R.string.twokbps));
                baseBitrate = video_bitrate.getText().toString();
            } else {
                video_bitrate.setText(mXmlVolleyXMLParser.bitrate);
            }

            // Only "1", "0" and "" change the radio. Any other value leaves notification_selected
            // and the drawable as they were.
            if (mXmlVolleyXMLParser.notification.equals("1")) {
                notification_selected = true;
                notification_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                // The selected drawable is tinted with the stored color, or text_color when none
                // is stored, matching the stroke color set in setColor.
                if (UloPreferences.getInstance(Fota.this).getInt(Key.COLOR) != 0) {
                    notification_radio.getBackground().setTint(UloPreferences.getInstance(Fota.this).getInt(Key.COLOR));
                } else {
                    notification_radio.getBackground().setTint(getResources().getColor(R.color.text_color));
                }
            } else if (mXmlVolleyXMLParser.notification.equals("0")) {
                notification_selected = false;
                notification_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
            } else if (mXmlVolleyXMLParser.notification.equals("")) {
                // An empty value marks the notification as unknown, which keeps save from sending
                // a notification change until the radio is tapped.
                notification_null = true;
                notification_selected = false;
                notification_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
            }

            // The cloud version comparison is reached only when the device is live ("1") and the
            // status is "1". Every other outcome ends in a dialog.
            if (deviceLiveStatus.equals("1")) {
                if (status.equalsIgnoreCase("1")) {
                    // board version string holds bsp, apk and stm parts at fixed positions
                    board_bsp = Double.parseDouble(version.substring(0, 2));
                    // Together with the bsp line above: for a version "12.34.5" the three parts
                    // are 12 from chars 0–1, 34 from chars 3–4 and 5 from char 6 to the end. Chars
                    // 2 and 5 are skipped as separators. A shorter or non-numeric string throws
                    // into the outer catch, so the cloud request is never made.
                    board_apk = Double.parseDouble(version.substring(3, 5));
                    board_stm = Double.parseDouble(version.substring(6));
                    Log.d(Fota.class.getSimpleName(), "Board version of == version_stm :" + board_stm + " version_bsp :" + board_bsp + " version_apk :" + board_apk);
                    /**********   firmware api call   *********/
                    new GetFirmwareAPIHandler(mActivity, FirmwareAPIResponseListener());
                } else if (msg.equals("Session Expired")) {
                    // Compared with the exact message text "Session Expired". OK opens
                    // LoginActivity with FLAG_ACTIVITY_CLEAR_TASK, and the dialog is dismissed
                    // after the start.
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                        @Override
                        public void onClickOfPositive() {
                            Intent inten = new Intent(mActivity, LoginActivity.class);
                            inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(inten);
                            DialogUtils.dismissDialog();
                        }

                        @Override
                        public void onClickOfNegative() {
                            DialogUtils.dismissDialog();
                        }
                    });
                } else {
                    // Any other non-success message is only shown; OK dismisses it and the screen
                    // stays.
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
                }
            } else {
                // The device is not live: the server message is shown, and OK dismisses the dialog
                // and opens DeviceListActivity with FLAG_ACTIVITY_CLEAR_TASK.
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        DialogUtils.dismissDialog();
                        Intent inten = new Intent(mActivity, DeviceListActivity.class);
                        inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(inten);
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            }
        } catch (Exception e) {
            // Every failure in this method is only printed, including parse errors, missing fields
            // and bad version numbers. Controls filled before the failure keep their new values.
            e.printStackTrace();

        }
    }


    /**
     * Passes a successful reply to parseResponse; failure and offline replies leave the upgrade
     * controls hidden.
     */
    private WebAPIResponseListener FirmwareAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... params) {
                if (params != null && params.length > 0) {
                    parseResponse(params);
                }
            }

            @Override
            public void onFailureResponse(Object... params) {
            }

            @Override
            public void onOfflineResponse(Object... params) {
            }
        };
        return mListener;
    }

    /**
     * Reads the cloud firmware versions from the JSON reply and reveals the upgrade controls when
     * any part is newer than the board's.
     */
    private void parseResponse(Object[] objects) {
        try {
            JSONObject result = new JSONObject(objects[0].toString());
            // Without a "data" object the method does nothing, and the upgrade controls keep their
            // current visibility.
            if (result.has("data")) {
                try {
                    JSONObject jsonObject = result.getJSONObject("data");
                    if (jsonObject.has("version_stm")) {
                        version_stm = jsonObject.getString("version_stm");
                    }
                    if (jsonObject.has("version_apq")) {
                        // The cloud "version_apq" key feeds version_bsp, which is then compared
                        // against board_bsp.
                        version_bsp = jsonObject.getString("version_apq");
                    }
                    if (jsonObject.has("version_apk")) {
                        version_apk = jsonObject.getString("version_apk");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(Fota.class.getSimpleName(), "Cloud version of == version_stm :" + version_stm.substring(0, 1) + " version_bsp :" + version_bsp.substring(0, 1) + " version_apk :" + version_apk.substring(0, 1));
                Log.d(Fota.class.getSimpleName(), "Cloud version of == version_stm :" + version_stm + " version_bsp :" + version_bsp + " version_apk :" + version_apk);

                // Each cloud string is parsed as a double, so comparisons are numeric: "10" counts
                // as newer than a board value of 9.
                stm_cloud_version = Double.parseDouble(version_stm);
                bsp_cloud_version = Double.parseDouble(version_bsp);
                apk_cloud_version = Double.parseDouble(version_apk);

                // Any single part being newer is enough. For example, a board of 12, 34, 5 and
                // cloud values 12, 34, 6 shows the controls because 6 > 5. Nothing in this class
                // hides them again once shown.
                if (stm_cloud_version > board_stm || bsp_cloud_version > board_bsp || apk_cloud_version > board_apk) {
                    upgrade.setVisibility(View.VISIBLE);
                    text_firmware.setVisibility(View.VISIBLE);
                } else {
                    Logs.showLog(TAG, "NO NEED TO UPGRADE .");
                }
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
    }
    /**
     * Back always returns to MainActivity with the same deviceId and finishes this screen, the
     * same as the back view case in onClick.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
        finish();
    }
    /**
     * Single click entry point for the screen, dispatching on the clicked view's id.
     */
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.upgrade:
                // Requests the upgrade; the reply goes to parseFirmwareUpgradeResponse.
                new FirmwareUpgradeAPIHandler(this, deviceId, FirmwareUpgradeAPIResponseListener(), true);
                break;

            // Tapping the root closes the popup without a selection and clears both dropdown
            // flags.
            case R.id.root:
                videoDropdown=false;
                bitrateDropdown=false;
                rl_popup.setVisibility(View.GONE);
                break;

            case R.id.back:
                 Intent intent = new Intent(mActivity, MainActivity.class);
                 intent.putExtra("deviceId", deviceId);
                 startActivity(intent);
                 finish();
                break;

            // Sets its flag, points the shared popup at the resolution list and brings the popup
            // above the other views so its rows receive taps.
            case R.id.video_dropdown:
                videoDropdown = true;
                header_text.setText(getString(R.string.video_resolution));
                setAdapter(videoResolution);
                rl_popup.setVisibility(View.VISIBLE);
                rl_popup.bringToFront();
                break;

            case R.id.bitrate_dropdown:
                bitrateDropdown = true;
                header_text.setText(getString(R.string.video_bitrate));
                setAdapter(videoBitrate);
                rl_popup.setVisibility(View.VISIBLE);
                rl_popup.bringToFront();
                break;

            // Every string left empty means "unchanged" to SetSettingDataAPIHandler. Only the
            // fields compared below can become non-empty.
            case R.id.save:
                String resolution = "", bitrate = "", notification, devicename = "";

                // Each field is sent only when it differs from its base. For example, a base
                // bitrate equal to the shown text leaves bitrate as "".
                if (!deviceName.equals(uloName.getText().toString())) {
                    devicename = uloName.getText().toString();
                }
                if (!baseResolution.equals(video_resolution.getText().toString())) {
                    resolution = video_resolution.getText().toString();
                }
                if (!baseBitrate.equals(video_bitrate.getText().toString())) {
                    bitrate = video_bitrate.getText().toString();
                }

                // Notification is sent only as a change: nothing when the radio matches the base
                // or is still unknown, otherwise "1" or "0". For example, base "" with the radio
                // then tapped to selected fails all three tests and sends "1".
                if ((notification_selected == true && baseNotification.equals("1")) || (notification_selected == false && baseNotification.equals("0")) || notification_null) {
                    notification = "";
                } else if (notification_selected) {
                    notification = "1";
                } else {
                    notification = "0";
                }

                //call api to set data
                if (!resolution.equals("") || !bitrate.equals("") || !notification.equals("") || !devicename.equals("")) {
                    new SetSettingDataAPIHandler(mActivity, deviceId, resolution, bitrate, notification, devicename, SettingAPIResponseListener(), true);
                }
                break;

            // Tapping the radio ends the unknown state, so the next save compares it against
            // baseNotification. The selected drawable gets the same tint rule as in
            // parseFirmwareVersionResponse.
            case R.id.notification_radio:
                notification_null = false;
                if (!notification_selected) {
                    notification_selected = true;
                    notification_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                    if (UloPreferences.getInstance(Fota.this).getInt(Key.COLOR) != 0) {
                        notification_radio.getBackground().setTint(UloPreferences.getInstance(Fota.this).getInt(Key.COLOR));
                    } else {
                        notification_radio.getBackground().setTint(getResources().getColor(R.color.text_color));
                    }
                } else {
                    notification_selected = false;
                    notification_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                }
                break;

            // Only flips the flag and drawable; this case sends no request.
            case R.id.cloudsync_radio:
                if (!cloudsync_selected) {
                    cloudsync_selected = true;
                    cloudsync_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                } else {
                    cloudsync_selected = false;
                    cloudsync_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                }
                break;

            case R.id.autobackup_radio:
                // The radio is turned on before the user confirms. OK sends "1" to
                // SetSDCardAPIHandler and Cancel restores the off state. A failed reply is
                // reverted later in parseSdCardResponse.
                if (!autobackup_selected) {
                    autobackup_selected = true;
                    autobackup_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));

                    DialogUtils.showDialog(mActivity, getString(R.string.auto_backup), getString(R.string.ok), getString(R.string.cancel), new AlertDialogClickListener() {
                        @Override
                        public void onClickOfPositive() {
                            DialogUtils.dismissDialog();
                            //api call to set data for autobackup
                            new SetSDCardAPIHandler(mActivity, deviceId, "1", SdCardAPIResponseListener(), true);
                        }

                        @Override
                        public void onClickOfNegative() {
                            DialogUtils.dismissDialog();
                            autobackup_selected = false;
                            autobackup_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                        }
                    });
                } else {
                    // Mirror of the enable path: the radio is turned off at once, OK sends "0" and
                    // Cancel turns it back on.
                    autobackup_selected = false;
                    autobackup_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                    DialogUtils.showDialog(mActivity, getString(R.string.auto_backup), getString(R.string.ok), getString(R.string.cancel), new AlertDialogClickListener() {
                        @Override
                        public void onClickOfPositive() {
                            DialogUtils.dismissDialog();
                            //api call to set data for autobackup
                            new SetSDCardAPIHandler(mActivity, deviceId, "0", SdCardAPIResponseListener(), true);
                        }

                        @Override
                        public void onClickOfNegative() {
                            DialogUtils.dismissDialog();
                            autobackup_selected = true;
                            autobackup_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                        }
                    });
                }
                break;

        }
    }


    /**
     * Builds a fresh ArrayAdapter over the given list for each dropdown. runOnUiThread applies it
     * at once when already on the UI thread, otherwise posts it there.
     */
    private void setAdapter(ArrayList<String> dataList) {
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, dataList);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                data_list.setAdapter(dataAdapter);
            }
        });

    }

    /**
     * Passes a successful reply to parseSettingDataResponse. Failure and offline replies change
     * nothing, so the base values still hold the previous server state.
     */
    private WebAPIResponseListener SettingAPIResponseListener() {
        WebAPIResponseListener webAPIResponseListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... params) {
                if (params != null && params.length > 0) {
                    parseSettingDataResponse(params);
                }
            }

            @Override
            public void onFailureResponse(Object... params) {
            }

            @Override
            public void onOfflineResponse(Object... params) {
            }
        };
        return webAPIResponseListener;
    }

    /**
     * Handles the save reply: on success it commits the on-screen values as the new base; on
     * failure it flips the notification state and shows the message.
     */
    private void parseSettingDataResponse(Object[] params) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + params);
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(params[0].toString()));
            InputSource is = new InputSource(mBufferedReader);


            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            // The base values are updated only inside the positive button handler. Until OK is
            // tapped, a second save compares against the old values and resends the same changes.
            if (mXmlVolleyXMLParser.status.equalsIgnoreCase("1")) {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        DialogUtils.dismissDialog();
                        if (notification_selected) {
                            baseNotification = "1";
                        } else {
                            baseNotification = "0";
                        }
                        baseResolution = video_resolution.getText().toString();
                        baseBitrate = video_bitrate.getText().toString();
                        deviceName = uloName.getText().toString();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                // On any failure the notification flag and baseNotification are both inverted
                // together, keeping them equal, so the next save sends no notification change.
                if (notification_selected) {
                    notification_selected = false;
                    baseNotification = "0";
                    notification_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                } else {
                    notification_selected = true;
                    baseNotification = "1";
                    notification_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                }

                // Same "Session Expired" handling as the version reply: OK opens LoginActivity
                // with FLAG_ACTIVITY_CLEAR_TASK.
                if (msg.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity, msg, mActivity.getString(R.string.ok), "", new AlertDialogClickListener() {
                        @Override
                        public void onClickOfPositive() {
                            Intent inten = new Intent(mActivity, LoginActivity.class);
                            inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(inten);
                            DialogUtils.dismissDialog();
                        }

                        @Override
                        public void onClickOfNegative() {
                            DialogUtils.dismissDialog();
                        }
                    });
                } else {
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a successful reply to parseSdCardResponse; failure and offline replies keep the
     * auto-backup radio as the user left it.
     */
    private WebAPIResponseListener SdCardAPIResponseListener() {
        WebAPIResponseListener webAPIResponseListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... params) {
                if (params != null && params.length > 0) {
                    parseSdCardResponse(params);
                }
            }

            @Override
            public void onFailureResponse(Object... params) {
            }

            @Override
            public void onOfflineResponse(Object... params) {
            }
        };
        return webAPIResponseListener;
    }

    /**
     * Handles the auto-backup reply. Success only shows the message; failure undoes the toggle
     * that onClick made before the request was sent.
     */
    private void parseSdCardResponse(Object[] params) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + params);
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(params[0].toString()));
            InputSource is = new InputSource(mBufferedReader);


            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            if (mXmlVolleyXMLParser.status.equalsIgnoreCase("1")) {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                // Inverts the current state, which on failure returns the radio to where it was
                // before the confirmed tap.
                if (autobackup_selected) {
                    autobackup_selected = false;
                    autobackup_radio.setBackground(getResources().getDrawable(R.drawable.blank_radio_btn));
                } else {
                    autobackup_selected = true;
                    autobackup_radio.setBackground(getResources().getDrawable(R.drawable.selected_radio_btn));
                }

                // Same "Session Expired" handling as the other replies, after the toggle has been
                // reverted.
                if (msg.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity, msg, mActivity.getString(R.string.ok), "", new AlertDialogClickListener() {
                        @Override
                        public void onClickOfPositive() {
                            Intent inten = new Intent(mActivity, LoginActivity.class);
                            inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(inten);
                            DialogUtils.dismissDialog();
                        }

                        @Override
                        public void onClickOfNegative() {
                            DialogUtils.dismissDialog();
                        }
                    });
                } else {
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a successful reply to parseFirmwareUpgradeResponse; failure and offline replies are
     * ignored and the screen stays.
     */
    private WebAPIResponseListener FirmwareUpgradeAPIResponseListener() {
        WebAPIResponseListener mListener = new WebAPIResponseListener() {
            @Override
            public void onSuccessResponse(Object... params) {
                if (params != null && params.length > 0) {
                    parseFirmwareUpgradeResponse(params);
                }
            }

            @Override
            public void onFailureResponse(Object... params) {

            }

            @Override
            public void onOfflineResponse(Object... params) {

            }
        };
        return mListener;
    }

    /**
     * Handles the upgrade reply. Success leads to the device list once the user confirms; failure
     * only shows the server message.
     */
    private void parseFirmwareUpgradeResponse(Object[] params) {
        try {
            Logs.showLog(TAG, "*****inside parseXMLToString***" + params);
            BufferedReader mBufferedReader = new BufferedReader(new StringReader(params[0].toString()));
            InputSource is = new InputSource(mBufferedReader);


            XmlVolleyXMLParser mXmlVolleyXMLParser = new XmlVolleyXMLParser();
            SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
            SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
            XMLReader reader = mSaxParser.getXMLReader();
            reader.setContentHandler(mXmlVolleyXMLParser);
            reader.parse(is);

            String msg = mXmlVolleyXMLParser.message;
            // On status "1", OK opens DeviceListActivity without extra flags and finishes this
            // screen, so back navigation does not return here.
            if (mXmlVolleyXMLParser.status.equalsIgnoreCase("1")) {
                DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", new AlertDialogClickListener() {
                    @Override
                    public void onClickOfPositive() {
                        startActivity(new Intent(mActivity, DeviceListActivity.class));
                        finish();
                        DialogUtils.dismissDialog();
                    }

                    @Override
                    public void onClickOfNegative() {
                        DialogUtils.dismissDialog();
                    }
                });
            } else {
                // Same "Session Expired" handling as the other replies: OK opens LoginActivity
                // with FLAG_ACTIVITY_CLEAR_TASK.
                if (msg.equals("Session Expired")) {
                    DialogUtils.showDialog(mActivity, msg, mActivity.getString(R.string.ok), "", new AlertDialogClickListener() {
                        @Override
                        public void onClickOfPositive() {
                            Intent inten = new Intent(mActivity, LoginActivity.class);
                            inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(inten);
                            DialogUtils.dismissDialog();
                        }

                        @Override
                        public void onClickOfNegative() {
                            DialogUtils.dismissDialog();
                        }
                    });
                } else {
                    DialogUtils.showDialog(mActivity, msg, getString(R.string.ok), "", dialogButtonClickListener());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared listener for plain message dialogs: the positive button dismisses the dialog and the
     * negative button does nothing, since those dialogs are shown with an empty negative label.
     */
    private AlertDialogClickListener dialogButtonClickListener() {
        return new AlertDialogClickListener() {
            public void onClickOfPositive() {
                DialogUtils.dismissDialog();
            }
            public void onClickOfNegative() {

            }
        };
    }

}
