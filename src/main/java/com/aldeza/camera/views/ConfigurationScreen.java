/*
 * Shows a list of devices found during detection, so the user can open one in a web view or, once
 * detection ends, go on to Bluetooth setup. init wires the views and stores any encrypted
 * network-change extra into RemoteUloPreferences, then checks runtime permissions. A
 * ConfigPresenter is created to detect devices at start-up, on a permission grant, on return from
 * app settings or on refresh. The IConfigView callbacks showUloDevices and hideProgress add
 * entries and end detection. The list field is shared by the adapter, the item click handler and
 * the duplicate check.
 */
package com.aldeza.camera.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldeza.camera.R;
import com.aldeza.camera.adapters.ConfigurationAdapter;
import com.aldeza.camera.fonts.TextViewFontLight;
import com.aldeza.camera.interfaces.IConfigView;
import com.aldeza.camera.prefrences.Key;
import com.aldeza.camera.prefrences.RemoteUloPreferences;
import com.aldeza.camera.prefrences.UloPreferences;
import com.aldeza.camera.presenters.ConfigPresenter;
import com.aldeza.camera.utils.CipherUtils;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;
import com.aldeza.camera.utils.RuntimePermissionsManager;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationScreen extends BaseActivity implements View.OnClickListener, IConfigView, MyCustomDialog.DialogListener {

    /**
     * Request code for the app-details settings screen; onActivityResult re-runs the permission
     * check only for this code.
     */
    private static final int REQUEST_PERMISSION_SETTING = 10;
    private ListView configList;
    private ConfigPresenter presenter;
    private TextViewFontLight setUpText;
    private ImageView arrow;
    /**
     * Gate read by onNextClick; it is set false in init and on each refresh, and only hideProgress
     * sets it true.
     */
    private boolean enableSetupUlo;
    /**
     * Backing data for the adapter, holding raw device strings. Entries are expected to contain
     * "Ulo:" then a name and a comma, with the IP as the second comma-separated field.
     */
    List<String> list = new ArrayList<>();
    private ConfigurationAdapter adapter;
    private TextViewFontLight uloNotFound;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Raw "NET_CHANGED" intent extra, read by checkUloNetworkSettingsChange.
     */
    private String NET_CHANGED_URL;
    /**
     * Key handed to CipherUtils.decrypt for the NET_CHANGED extra.
     */
    private static final byte[] FCM_SECRET_KEY = new byte[] {
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };
    @Override
    int getLayoutView() {
        return R.layout.activity_configuration;
    }

    @Override
    public void onNextClick(View view) {
        // Ignored until enableSetUpButton has run, which happens only when detection ends.
        if (enableSetupUlo){
            Intent intent = new Intent(this, BluetoothScreen.class);
            startActivity(intent);
        }
    }

    @Override
    void init() {
        uloNotFound = (TextViewFontLight) findViewById(R.id.no_ulo_found);
        uloNotFound.setVisibility(View.GONE);
        setUpText = (TextViewFontLight) findViewById(R.id.setup_button_change);
        setUpText.setText(getResources().getString(R.string.next_change));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        configList = (ListView) findViewById(R.id.config_list);
        arrow = (ImageView) findViewById(R.id.setup_arrow);
        // The next button starts disabled and stays so until hideProgress runs.
        disableSetUpButton();
        configList.setEmptyView(uloNotFound);
        adapter = new ConfigurationAdapter(this,list);
        configList.setAdapter(adapter);

        // Reads the launching intent's extra once each time init runs.
        checkUloNetworkSettingsChange();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the list, the button and the empty text, then creates a new
                // presenter. The spinner is stopped at once because showProgress shows the
                // progress instead.
                list.clear();
                disableSetUpButton();
                uloNotFound.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                showProgress(getString(R.string.detecting_ulo)+"...");
                // A new presenter replaces the old one and nothing else is called on it here, so
                // the detection progress relies on its creation alone.
                presenter = new ConfigPresenter(ConfigurationScreen.this);
                refreshLayout.setRefreshing(false);
            }
        });
        requestPermission();

        configList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                String val[] = list.get(position).split(",");
                finish();
                Intent intent = new Intent(ConfigurationScreen.this, WbViewActivity.class);
                intent.putExtra("IP", val[1]);
                startActivity(intent);
            }
        });
    }

    /**
     * There are three paths. Without the runtime permission model, detection starts at once. If
     * permissions are still needed, they are requested with code 2000 and
     * onRequestPermissionsResult continues. Otherwise detection starts and the device name and
     * Android ID are stored in UloPreferences.
     */
    private void requestPermission() {
        if(RuntimePermissionsManager.isBuildSysNeedRequiredPermissions()){
            if(RuntimePermissionsManager.hasNeedRequiredPermissions(this)){
                RuntimePermissionsManager.requestRequiredPermissions(this, 2000);
            }else{
                showProgress(getString(R.string.detecting_ulo)+"...");
                presenter = new ConfigPresenter(ConfigurationScreen.this);
                UloPreferences uloPreferences = UloPreferences.getInstance(this);
                uloPreferences.put(Key.DEVICE_NAME, getDeviceName());
                uloPreferences.put(Key.DEVICE_ID, getAndroidId());
            }
        }else{
            showProgress(getString(R.string.detecting_ulo)+"...");
            presenter = new ConfigPresenter(ConfigurationScreen.this);
            UloPreferences uloPreferences = UloPreferences.getInstance(this);
            uloPreferences.put(Key.DEVICE_NAME, getDeviceName());
            uloPreferences.put(Key.DEVICE_ID, getAndroidId());
        }
    }

    private void checkUloNetworkSettingsChange()
    {
        RemoteUloPreferences remoteUloPreferences = RemoteUloPreferences.getInstance(ConfigurationScreen.this);
        // Check new network ULO info

        NET_CHANGED_URL = getIntent().getStringExtra("NET_CHANGED");
        if ((NET_CHANGED_URL != null) && !NET_CHANGED_URL.isEmpty()) {
            Logs.showLog("ConfigurationScreen", "NET_CHANGED_URL=" + NET_CHANGED_URL);
            CipherUtils cipherUtils = new CipherUtils();
            try {
                // The plaintext is expected as "mac;ip". With fewer than two parts the whole text
                // stays in decryptedExternalIP and the mac stays empty, so nothing is stored.
                String netSettings = cipherUtils.decrypt(NET_CHANGED_URL, FCM_SECRET_KEY);
                String decryptedExternalIP = netSettings;
                String decryptedTrimmedMac = "";
                String[] netSettingsParts = netSettings.split(";");
                if(netSettingsParts.length >= 2) {
                    decryptedTrimmedMac = netSettingsParts[0];
                    decryptedExternalIP = netSettingsParts[1];
                }

                Logs.showLog("ConfigurationScreen", "decryptedExternalIP=" + decryptedExternalIP + "; decryptedTrimmedMac=" + decryptedTrimmedMac);

                // Both values must be non-empty; an empty IP half, as in "a1b2c3;", leaves the
                // preferences unchanged.
                if (!decryptedTrimmedMac.isEmpty() && !decryptedExternalIP.isEmpty()) {
                    remoteUloPreferences.setIP(decryptedTrimmedMac, decryptedExternalIP);
                }
            } catch (Exception e) {
                Logs.showLog("ConfigurationScreen", "Decrypt exception: " + e.toString());
            }
        }
    }

    @Override
    public void singleButtonClicked(int buttonId, DialogInterface dialog) {
        super.singleButtonClicked(buttonId, dialog);
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        myAppSettings.setData(uri);
        startActivityForResult(myAppSettings, REQUEST_PERMISSION_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_PERMISSION_SETTING){
            // Permissions are checked again on return, so detection starts if the user granted
            // them in settings; otherwise the request repeats.
            requestPermission();
        }
    }

    private void disableSetUpButton(){
        enableSetupUlo = false;
        setUpText.setTextColor(getResources().getColor(R.color.next_disable));
        arrow.setImageResource(R.mipmap.left_arrow_disable);
    }

    private void enableSetUpButton(){
        enableSetupUlo = true;
        setUpText.setTextColor(getResources().getColor(R.color.colorAccent));
        arrow.setImageResource(R.mipmap.left_arrow);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If everything is granted, the same start-up as requestPermission runs. Otherwise the
        // first denied permission decides. With no rationale left, a dialog leads to app settings;
        // otherwise the screen closes. The loop stops at that first denial.
        if(RuntimePermissionsManager.isRequestPermissionsCode(requestCode)) {
            if (!RuntimePermissionsManager.hasDeniedPermissions(permissions, grantResults)) {
                showProgress(getString(R.string.detecting_ulo)+"...");
                presenter = new ConfigPresenter(ConfigurationScreen.this);
                UloPreferences uloPreferences = UloPreferences.getInstance(this);
                uloPreferences.put(Key.DEVICE_NAME, getDeviceName());
                uloPreferences.put(Key.DEVICE_ID, getAndroidId());
            } else {
                int len = permissions.length;
                for (int l = 0; l < len; l++) {
                    String permission = permissions[l];
                    if (grantResults[l] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (!showRationale) {
                            MyCustomDialog myCustomDialog = new MyCustomDialog();
                            myCustomDialog.registerContext(this);
                            myCustomDialog.showAlertDialog(1, getString(R.string.ok), getString(R.string.cancel), DialogType.ALERT, getString(R.string.msg_force_enable_all_service), this);
                            break;
                        } else {
                            finish();
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads the Settings.Secure "android_id" value, which is stored under Key.DEVICE_ID.
     */
    private String getAndroidId(){
        String deviceid = Settings.Secure.getString(getContentResolver(),
                "android_id");
        return deviceid;
    }

    private String getUloName(String devices){
        String name = "";
        int start = devices.indexOf(':');
        if(start>-1){
            int end = devices.indexOf(',');
            if(end>-1 && end>(start+1)){
                name = devices.substring(start+1,end);
            }
        }
        return name;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The brand is not repeated when the model already starts with it; manufacturer "acme"
        // with model "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) +" "+ model;
        }
    }


    /**
     * Only the first character is upper-cased; null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public void showUloDevices(String devices) {
        // Strings without "Ulo:" and exact duplicates are ignored. So is any string whose name
        // matches an existing entry's name, which keeps the first entry seen for each name.
        if(devices.contains("Ulo:")) {
            if(!list.contains(devices)){
                String newUloName = getUloName(devices);
                for (String item : list) {
                    if (getUloName(item).contentEquals(newUloName)) {
                        return;
                    }
                }
                list.add(devices);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void hideProgress(int delay) {
        // Nothing happens once the activity is finishing, for example after an item click has
        // finished it.
        if(!isFinishing()) {
            hideProgress();
            enableSetUpButton();
            // The not-found text is shown only when detection added no device.
            if (list.size() == 0) {
                uloNotFound.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every view using this listener acts as a back press.
        onBackPressed();
    }
}
