/*
 * Lets the user pick a country and one of its time zones, then sends the chosen zone to the
 * connected device over Bluetooth LE. If GPS is off, the user is asked to open location settings.
 * Once GPS is on, a progress indicator shows for 8000 ms, then the device location is resolved to
 * a country name and the country list is built from the countries.json asset, with the detected
 * country first. Touching the right-hand icon of either text field opens its list overlay, and
 * choosing a country refills the time-zone list. Next writes the zone, and the BLE callback
 * installed in onResume moves on once the write is answered.
 */
package com.aldeza.camera.cloudViews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.ble.BluetoothLeService;
import com.aldeza.camera.iHelper.BluetoothConnectionStateInterface;
import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.DialogUtils;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;
import com.aldeza.camera.views.MainActivity;
import com.aldeza.camera.views.WifiSettingScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimezoneActivity extends Activity implements MyCustomDialog.DialogListener {
    Location location;
    /**
     * Boxed so they stay null when no fix is found; getMyCurrentLocation then passes null into the
     * Geocoder call, which throws and is caught there.
     */
    Double MyLat, MyLong;
    String CityName = "", StateName = "", CountryName = "";
    /**
     * Country name to its time-zone strings; being a TreeMap, its key set is sorted, so the first
     * key is the alphabetically first country.
     */
    private Map<String, List<String>> map;
    private Activity mActivity;
    // Flag for GPS status
    private boolean gps_enabled = false;
    // Flag for network status
    private boolean network_enabled = false;

    /**
     * rl_country is the overlay holding the country list; rl_timezone holds timezone_list.
     */
    private RelativeLayout activity_main, rl_country, rl_timezone;
    private ListView timezone_list, countryList;
    private EditText countrySpinner, countryTimezoneSpinner;
    private TextView ok;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timezone_activity);
        initViews();
        assignClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed here and cleared in onPause, so the shared BLE callback reaches this screen
        // only while it is in the foreground.
        connectionState();
        setColor(getResources().getColor(R.color.text_color));
    }

    private void setColor(int color){
        countrySpinner.setTextColor(color);
        countryTimezoneSpinner.setTextColor(color);
        ok.setTextColor(color);
    }
    @Override
    protected void onPause() {
        super.onPause();
        ConstantStrings.mBluetoothConnectionStateInterface = null;
    }

    private void initViews() {
        mActivity = this;
        map = new TreeMap<String, List<String>>();
        activity_main = findViewById(R.id.activity_main);
        rl_country = findViewById(R.id.rl_ssid);
        rl_timezone = findViewById(R.id.rl_timezone);
        timezone_list = findViewById(R.id.timezone_list);
        countryList = findViewById(R.id.ssid_list);
        countrySpinner = findViewById(R.id.country_spinner);
        countryTimezoneSpinner = findViewById(R.id.country_spinner_timezone);
        ok = findViewById(R.id.ok);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Request code 1 ties the dialog to positiveButtonClicked, which opens location settings,
        // and negativeButtonClicked, which closes the screen.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            MyCustomDialog customDialog = new MyCustomDialog();
            customDialog.registerContext(this);
            customDialog.showAlertDialog(1, getString(R.string.enable), getString(R.string.cancel), DialogType.CONFIRMATION, getResources().getString(R.string.enable_gps), this);
        } else {
            Logs.showProgress(mActivity);
            // The Handler is created on the UI thread, so the runnable already runs there and
            // runOnUiThread executes its body at once.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Order matters: getMyCurrentLocation sets CountryName, which
                            // getCountryAndTimezones reads to decide which country is listed
                            // first.
                            getMyCurrentLocation();
                            getCountryAndTimezones(mActivity);
                            Logs.hideProgress(mActivity);
                        }
                    });

                }
            }, 8000);
        }

    }

    private void assignClicks() {

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isDrawableClicked = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right drawable. The touch counts when
                    // its x is at least right edge minus drawable width minus 50, e.g. right 1000
                    // and width 60 gives x >= 890.
                    if (event.getRawX() >= (countrySpinner.getRight() - countrySpinner.getCompoundDrawables()[2].getBounds().width()) - 50) {
                        Logs.showLog(WifiSettingScreen.class.getSimpleName(), "drawable clicked ");
                        Logs.keyboardDown(mActivity);
                        rl_country.setVisibility(View.VISIBLE);
                        rl_country.bringToFront();
                        isDrawableClicked = true;
                    }
                }

                // Returning true consumes the touch so the overlay opens; otherwise the field
                // handles the touch as usual.
                return isDrawableClicked;
            }
        });

        countryTimezoneSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isDrawableClicked = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same right-drawable hit test as the country field, here opening the
                    // time-zone overlay.
                    if (event.getRawX() >= (countryTimezoneSpinner.getRight() - countryTimezoneSpinner.getCompoundDrawables()[2].getBounds().width()) - 50) {
                        Logs.showLog(WifiSettingScreen.class.getSimpleName(), "drawable clicked ");
                        Logs.keyboardDown(mActivity);
                        rl_timezone.setVisibility(View.VISIBLE);
                        rl_timezone.bringToFront();
                        isDrawableClicked = true;
                    }
                }

                return isDrawableClicked;
            }
        });
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                countrySpinner.setText(parent.getItemAtPosition(position).toString());
                rl_country.setVisibility(View.GONE);
                // Rebuilds the zone list for the chosen country and preselects its first zone;
                // getTimeZone is called twice and reads the same map entry each time.
                setTimezoneAdapter(getTimeZone(parent.getItemAtPosition(position).toString()));
                countryTimezoneSpinner.setText(getTimeZone(parent.getItemAtPosition(position).toString()).get(0).toString());
            }
        });
        timezone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                countryTimezoneSpinner.setText(parent.getItemAtPosition(position).toString());
                rl_timezone.setVisibility(View.GONE);
            }
        });
        activity_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A background tap closes only one overlay per tap, with the country list checked
                // first.
                if (rl_country.getVisibility() == View.VISIBLE) {
                    rl_country.setVisibility(View.GONE);
                } else if (rl_timezone.getVisibility() == View.VISIBLE) {
                    rl_timezone.setVisibility(View.GONE);
                }

            }
        });
    }

    private void connectionState() {
        // Only disconnect, language-write and time-zone-write callbacks act; every other callback
        // is left empty.
        ConstantStrings.mBluetoothConnectionStateInterface = new BluetoothConnectionStateInterface() {
            @Override
            public void onDeviceConnected(Object... mData) {
            }

            @Override
            public void onDeviceDisconnected(Object... mData) {
                // BLE callbacks may arrive off the UI thread, so toast, navigation and finish are
                // posted to it; disconnect sends the user back to the device list and ends this
                // screen.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logs.hideProgress(mActivity);
                        Logs.showToast(mActivity, getResources().getString(R.string.ble_disconnect));
                        Intent intent = new Intent(mActivity, BleDeviceListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onDeviceTokenResponse(Object... mData) {
            }

            @Override
            public void onDeviceServiceDiscovery(Object... mData) {
            }

            @Override
            public void onDeviceServiceRead(Object... mData) {
            }

            @Override
            public void onDeviceServiceWrite(Object... mData) {
            }

            @Override
            public void onUserTokenResponse(Object... mData) {
            }

            @Override
            public void onConfigurationStatusResponse(Object... mData) {
            }

            @Override
            public void onNodeResponse(Object... mData) {
            }

            @Override
            public void onIpStatusResponse(Object... mData) {
            }

            @Override
            public void onWifiListResponse(ArrayList<String> wifiList) {
            }

            @Override
            public void onSSIDWriteResponse() {
            }

            @Override
            public void onPwdWriteResponse() {
            }

            @Override
            public void onNotifyInternetStatusResponse(String data) {

            }

            @Override
            public void onAppVersionResponse(boolean boolData) {

            }

            @Override
            public void onFotaStatusResponse(String fotaStatus) {

            }

            @Override
            public void onCheckDeviceTokenStatusResponse(String deviceTokenStatus) {

            }

            @Override
            public void onLanguageWriteResponse(Object... mData) {
                // Hides the progress shown by onNextClick and moves on to WifiSsidActivity without
                // finishing this screen.
                TimezoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logs.hideProgress(mActivity);
                        Intent intent = new Intent(mActivity, WifiSsidActivity.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onTimeZoneWriteResponse(Object... mData) {

                // When ConstantStrings.language_gattCharacterstics is set, this callback does
                // nothing and onLanguageWriteResponse performs the same navigation instead.
                if (ConstantStrings.language_gattCharacterstics == null) {
                    TimezoneActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logs.hideProgress(mActivity);
                            Intent intent = new Intent(mActivity, WifiSsidActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        };
    }

    /**
     * Finds a fix, fills MyLat/MyLong and geocodes them into CityName, StateName and CountryName;
     * any failure leaves CountryName empty so the country list keeps its sorted order.
     */
    private void getMyCurrentLocation() {
        LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener locListener = new MyLocationListener();
        try {
            // Each provider check has its own try, so a failure on one leaves its flag false
            // without affecting the other.
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            if (gps_enabled) {
                // Updates are requested with zero time and distance; the listener ignores them and
                // the result is read from last-known fixes below.
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
            }
            if (gps_enabled) {
                location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is used only when GPS gave no last-known fix.
            if (network_enabled && location == null) {
                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener);
            }
            if (network_enabled && location == null) {
                location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

        } catch (SecurityException se) {
            Logs.showErrorLog(MainActivity.class.getCanonicalName(), "Location exception");
            se.printStackTrace();
            CountryName = "";
        }
        if (location != null) {
            MyLat = location.getLatitude();
            MyLong = location.getLongitude();
        } else {
            // Falls back to scanning every provider for the best cached fix; if that also finds
            // nothing, MyLat and MyLong keep their earlier values.
            Location loc = getLastKnownLocation(this);
            if (loc != null) {
                MyLat = loc.getLatitude();
                MyLong = loc.getLongitude();
            }
        }
        try {
            // Unregisters the listener added above; the request is never left running past this
            // method.
            locManager.removeUpdates(locListener); // removes the periodic update of GPS.
        } catch (SecurityException se) {
            se.printStackTrace();
        }
        try {
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
            // One result is enough. A null MyLat (unboxing), an empty result list (get(0)) or a
            // geocoder I/O error all land in the catch below.
            List<Address> addresses = gcd.getFromLocation(MyLat, MyLong, 1);
            StateName = addresses.get(0).getAdminArea();
            CityName = addresses.get(0).getLocality();
            CountryName = addresses.get(0).getCountryName();
            System.out.println(" StateName " + StateName);
            System.out.println(" CityName " + CityName);
            System.out.println(" CountryName " + CountryName);
        } catch (Exception e) {
            e.printStackTrace();
            CountryName = "";
        }
    }

    @Override
    public void positiveButtonClicked(int requestCode, DialogInterface dialog) {
        // Result comes back in onActivityResult, which ignores the request code and checks GPS
        // again.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 1);
    }

    @Override
    public void negativeButtonClicked(int requestCode, DialogInterface dialog) {
        finish();
    }

    @Override
    public void singleButtonClicked(int requestCode, DialogInterface dialog) {

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            MyCustomDialog customDialog = new MyCustomDialog();
            customDialog.registerContext(this);
            customDialog.showAlertDialog(1, getString(R.string.enable), getString(R.string.cancel), DialogType.CONFIRMATION, getResources().getString(R.string.enable_gps), this);
        } else {
            Logs.showProgress(mActivity);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyCurrentLocation();
                            getCountryAndTimezones(mActivity);
                            Logs.hideProgress(mActivity);
                        }
                    });

                }
            }, 8000);
        }
    }

    /**
     * Progress stays visible until onTimeZoneWriteResponse, onLanguageWriteResponse or a
     * disconnect hides it.
     */
    public void onNextClick(View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logs.showProgress(mActivity);
            }
        });
        // Sends the zone text as typed or picked, unvalidated against the list.
        BluetoothLeService.getInstance().writeCharacteristic(BluetoothLeService.timezone_gattCharacterstics, countryTimezoneSpinner.getText().toString());
    }


    /**
     * Walks all providers and keeps one cached fix. A later fix replaces the held one when its
     * accuracy value is larger, or when it is more than 10 minutes (600000 ms) newer. E.g. held
     * 20 m, candidate 50 m: replaced; held 50 m, candidate 20 m and 1000 ms newer: kept.
     */
    public static Location getLastKnownLocation(Context context) {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> list = locationManager.getAllProviders();
        boolean bestIsEnabled = false;
        String provider;
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {

            provider = iterator.next();

            // bestIsEnabled becomes true once a fix from an enabled provider is held; from then
            // on, disabled providers are skipped.
            if (bestIsEnabled && !locationManager.isProviderEnabled(provider)) {
                continue;
            }
            Location candidate = null;
            try {
                // A SecurityException is logged and treated like a provider with no fix.
                candidate = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.e("TimezoneActivity", "Exception in getLastKnownLocation!");
                e.printStackTrace();
            }

            if (candidate == null) {
                continue;
            }
            if (bestLocation != null) {
                float bestAccuracy = bestLocation.getAccuracy();
                float candidateAccuracy = candidate.getAccuracy();

                // getAccuracy is a radius, so bestAccuracy >= candidateAccuracy means the candidate
                // is at least as precise; getTime is in milliseconds.
                if (bestAccuracy >= candidateAccuracy) {
                    if (candidate.getTime() - bestLocation.getTime() <= 10 * 60 * 1000) {
                        continue;
                    }
                }
            }
            bestLocation = candidate;
            bestIsEnabled = locationManager.isProviderEnabled(provider);
        }
        return bestLocation;
    }

    /**
     * Expects {"countries":[{"name":...,"timeZones":[...]}]}; a repeated name overwrites the
     * earlier entry, and a JSONException stops the build with whatever map entries were added so
     * far.
     */
    public void getCountryAndTimezones(Context context) {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset(context));
            JSONArray countries = obj.getJSONArray("countries");
            String key = "";
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                key = country.getString("name");
                JSONArray timeZones = country.getJSONArray("timeZones");
                List<String> timezones = new ArrayList<String>();
                for (int x = 0; x < timeZones.length(); x++) {
                    String value = ((String) timeZones.get(x));
                    timezones.add(value);
                }
                map.put(key, timezones);
            }
            // Passes the sorted key set and the zones of its first key; the detected country is
            // moved to the front inside showCountryAndTimeZone.
            showCountryAndTimeZone(map.keySet(), getTimeZone((String) map.keySet().toArray()[0]));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<String> getTimeZone(String countryName) {
        return map.get(countryName);

    }

    /**
     * Copies the sorted names and moves CountryName to index 0 when it matches a key exactly, e.g.
     * detected "India" moves from its sorted place to the top; otherwise the first sorted name
     * stays first. That first entry and its first zone are preselected.
     */
    public void showCountryAndTimeZone(Set<String> set, List<String> values) {
        ArrayList<String> wifiList = new ArrayList<>(set);
        if (CountryName != null && !CountryName.equals("")) {
            if (wifiList.contains(CountryName)) {
                wifiList.remove(CountryName);
                wifiList.add(0, CountryName);
            }
        }
        setAdapter(wifiList);
        countrySpinner.setText(wifiList.get(0).toString());
        setTimezoneAdapter(getTimeZone(wifiList.get(0).toString()));
        countryTimezoneSpinner.setText(getTimeZone(wifiList.get(0).toString()).get(0).toString());

    }

    /**
     * The adapter is built here, and attaching it to the country list is posted to the UI thread.
     */
    private void setAdapter(final ArrayList<String> countries) {
        final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countryList.setAdapter(countryAdapter);
            }
        });

    }

    private void setTimezoneAdapter(final List<String> zones) {
        // A null (unknown country) or empty list leaves the previous time-zone adapter in place.
        if (zones != null && zones.size() > 0) {
            final ArrayAdapter<String> timezoneAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, zones);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timezone_list.setAdapter(timezoneAdapter);
                }
            });
        }

    }

    /**
     * Reads the whole asset in one read into a buffer sized by available() and decodes it as
     * UTF-8; returns null on IOException.
     */
    private String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Back disconnects BLE before leaving; the info icon shows the location explanation dialog.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                BluetoothLeService.getInstance().disconnect();
                onBackPressed();
                break;
            case R.id.ic_info:
                DialogUtils.infoDialog(mActivity,getString(R.string.info_location));
                break;
        }
    }

    /**
     * All callbacks do nothing; it exists so getMyCurrentLocation can register and later remove a
     * listener.
     */
    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

}
