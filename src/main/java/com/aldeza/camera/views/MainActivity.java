/*
 * Lets the user pick a country and time zone, then sends the chosen zone through
 * CountrySelectionPresenter. init binds the views and then takes one of two paths. If GPS is off,
 * it asks the user to enable it with a confirmation dialog (id 1). Otherwise it waits eight
 * seconds, reads a location, reverse-geocodes it into CountryName and asks the presenter for
 * countries and zones. showCountryAndTimeZone fills both lists with the detected country first,
 * and touching a text field's right-hand icon opens its overlay list. Next writes the zone when a
 * connection exists; without one, an alert (id 0) leads to BluetoothScreen.
 */
package com.aldeza.camera.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldeza.camera.R;
import com.aldeza.camera.interfaces.ICountryView;
import com.aldeza.camera.presenters.CountrySelectionPresenter;
import com.aldeza.camera.utils.DialogType;
import com.aldeza.camera.utils.Logs;
import com.aldeza.camera.utils.MyCustomDialog;
import com.aldeza.camera.utils.ProgressBarDialogBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MainActivity extends BaseActivity implements ICountryView, MyCustomDialog.DialogListener {

    private static final String TAG = "MainActivity";
    private ListView timezone_list, countryList;
    private RelativeLayout rl_timezone, rl_country, activity_main;
    private TextView countrySpinner, countryTimezoneSpinner;
    /**
     * Boxed coordinates of the fix found by getMyCurrentLocation; both stay null until some fix
     * has been found.
     */
    Double MyLat, MyLong;

    String CityName = "";
    String StateName = "";
    /**
     * Filled by reverse geocoding; an empty value means no country was detected, and
     * showCountryAndTimeZone then keeps the presenter's order unchanged.
     */
    String CountryName = "";

    private CountrySelectionPresenter presenter = null;
    private Map<String, List<String>> map = null;


    @Override
    int getLayoutView() {
        return R.layout.activity_main;
    }

    /**
     * The progress dialog shown here is dismissed by hideProgress, which also opens
     * WifiSettingScreen. The zone sent is the visible text of the time-zone field, paired with the
     * device's ISO language code such as "en".
     */
    @Override
    public void onNextClick(View view) {
        if (presenter.checkConnection()) {
            showLocationProgress();
            presenter.writeData(countryTimezoneSpinner.getText().toString(),
                    Locale.getDefault().getLanguage());
        } else {
            MyCustomDialog myCustomDialog = new MyCustomDialog();
            myCustomDialog.registerContext(MainActivity.this);
            // Single-button alert with id 0; singleButtonClicked answers it by opening
            // BluetoothScreen.
            myCustomDialog.showAlertDialog(0, "OK", "cancel",
                    DialogType.ALERT, getString(R.string.msg_ble_disconnect), MainActivity.this);
        }
    }

    /**
     * Opens BluetoothScreen whatever the id; in this activity the alert from onNextClick is the
     * only ALERT dialog shown.
     */
    @Override
    public void singleButtonClicked(int id, DialogInterface dialog) {
        super.singleButtonClicked(id, dialog);
        Intent intent = new Intent(MainActivity.this, BluetoothScreen.class);
        startActivity(intent);
    }

    public void onPreClick(View view) {
        finish();
    }


    @Override
    void init() {
        map = new TreeMap<>();
        activity_main = (RelativeLayout) findViewById(R.id.activity_main);
        rl_country = (RelativeLayout) findViewById(R.id.rl_ssid);
        rl_timezone = (RelativeLayout) findViewById(R.id.rl_timezone);

        timezone_list = (ListView) findViewById(R.id.timezone_list);
        countryList = (ListView) findViewById(R.id.ssid_list);
        countrySpinner = (TextView) findViewById(R.id.country_spinner);
        countryTimezoneSpinner = (TextView) findViewById(R.id.country_spinner_timezone);

        // Built before any location work, because the delayed task and both list click handlers
        // call into it.
        presenter = new CountrySelectionPresenter(this, this);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Without GPS a confirmation dialog with id 1 appears. ENABLE leads to the location
        // settings through positiveButtonClicked, and CANCEL closes the activity through
        // negativeButtonClicked.
        if (gps_enabled == false) {

            MyCustomDialog customDialog = new MyCustomDialog();
            customDialog.registerContext(MainActivity.this);
            customDialog.showAlertDialog(1, "ENABLE", "CANCEL",
                    DialogType.CONFIRMATION, getResources().getString(R.string.enable_gps),
                    MainActivity.this);

        } else {
            showLocationProgress();
            // The Handler posts to the looper of the thread running init, so the progress dialog
            // stays up for 8000 ms before any location is read. getMyCurrentLocation runs before
            // getCountryAndTimezones so that CountryName is already set when the presenter is
            // asked for the lists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyCurrentLocation();
                            presenter.getCountryAndTimezones(MainActivity.this);
                            dismissLocationProgress();
                        }
                    });

                }
            }, 8000);
        }

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press counts as a tap on the icon when its screen x is at or past the
                    // view's right edge minus the icon width minus a 50 px margin. For example, a
                    // right edge of 1000 and an icon width of 48 give a threshold of 902.
                    // Returning true consumes the press; false leaves it to the TextView.
                    if (event.getRawX() >= (countrySpinner.getRight() - countrySpinner.getCompoundDrawables
                            ()[DRAWABLE_RIGHT].getBounds().width() - 50)) {
                        Logs.showLog(WifiSettingScreen.class.getSimpleName(),
                                "drawable clicked ");
                        hideSoft();
                        rl_country.setVisibility(View.VISIBLE);
                        rl_country.bringToFront();
                        return true;
                    }
                }
                return false;
            }
        });

        // Same icon test as for the country field, but it opens the time-zone overlay instead.
        countryTimezoneSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getRawX() >= (countryTimezoneSpinner.getRight() -
                            countryTimezoneSpinner.getCompoundDrawables()
                                    [DRAWABLE_RIGHT].getBounds().width() - 50)) {
                        Logs.showLog(WifiSettingScreen.class.getSimpleName(), "drawable clicked " +
                                "");
                        hideSoft();
                        rl_timezone.setVisibility(View.VISIBLE);
                        rl_timezone.bringToFront();
                        return true;
                    }
                }
                return false;
            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Choosing a country closes its overlay, reloads the time-zone list for that
                // country and preselects its first zone. The presenter must return at least one
                // zone, since get(0) throws on an empty list.
                countrySpinner.setText(parent.getItemAtPosition(position).toString());
                rl_country.setVisibility(View.GONE);
                setTimezoneAdapter(presenter.getTimeZone(((String) parent.getItemAtPosition
                        (position))));
                countryTimezoneSpinner.setText(presenter.getTimeZone(parent.getItemAtPosition
                        (position).toString()).get(0).toString());
            }
        });

        timezone_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A picked zone replaces the field text and closes the overlay; nothing is sent
                // until Next.
                countryTimezoneSpinner.setText(parent.getItemAtPosition(position).toString());
                rl_timezone.setVisibility(View.GONE);

            }
        });

        // A tap on the root layout closes an open overlay. When both overlays are visible, only
        // the country overlay closes on this tap.
        activity_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_country.getVisibility() == View.VISIBLE) {
                    rl_country.setVisibility(View.GONE);
                } else if (rl_timezone.getVisibility() == View.VISIBLE) {
                    rl_timezone.setVisibility(View.GONE);
                }

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ignores the id and opens the system location settings; request code 1 brings control back to
     * onActivityResult.
     */
    @Override
    public void positiveButtonClicked(int id, DialogInterface dialog) {
        super.positiveButtonClicked(id, dialog);
        Intent myIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(myIntent, 1);
    }

    /**
     * Any negative answer closes the activity, so the screen never continues without a GPS
     * decision.
     */
    @Override
    public void negativeButtonClicked(int id, DialogInterface dialog) {
        super.negativeButtonClicked(id, dialog);
        finish();
    }

    /**
     * Runs after the settings screen regardless of request or result code, and checks GPS again.
     * If GPS is still off the same dialog reappears, so the user loops until GPS is on or they
     * cancel. Otherwise the delayed load from init is repeated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps_enabled == false) {

            MyCustomDialog customDialog = new MyCustomDialog();
            customDialog.registerContext(MainActivity.this);
            customDialog.showAlertDialog(1, "ENABLE", "CANCEL",
                    DialogType.CONFIRMATION, getResources().getString(R.string.enable_gps),
                    MainActivity.this);

        } else {
            showLocationProgress();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMyCurrentLocation();
                            presenter.getCountryAndTimezones(MainActivity.this);
                            dismissLocationProgress();
                        }
                    });

                }
            }, 8000);
        }
    }


    /**
     * On selection, turns the text of the first child view white; that child must be a TextView,
     * or the cast throws.
     */
    private class CountryItemSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }


    /**
     * On selection, turns the selected item's text white; the item view must be a TextView.
     */
    private class TimeZoneSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
            ((TextView) view).setTextColor(Color.WHITE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    void showLocationProgress() {
        ProgressBarDialogBox.show(this, true);
    }

    void dismissLocationProgress() {
        ProgressBarDialogBox.hide();
    }


    /**
     * Written by getMyCurrentLocation. Because location is a field, a fix from an earlier call
     * remains in place when a later call queries no provider.
     */
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    Location location;

    /**
     * Reads a fix synchronously and reverse-geocodes it into StateName, CityName and CountryName.
     * GPS is tried first, and the network provider only when GPS yields no last-known fix. If both
     * fail, the static getLastKnownLocation scans every provider.
     */
    void getMyCurrentLocation() {

        LocationManager locManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationListener locListener = new MyLocationListener();
        // exceptions will be thrown if provider is not permitted.
        try {
            // If a check throws, the flag keeps its previous value, which is false on the first
            // call.
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            if (gps_enabled) {
                // Requests updates with zero minimum time and distance; the same listener is
                // removed further down in this call.
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locListener);
            }
            if (gps_enabled) {
                location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (network_enabled && location == null) {
                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                        locListener);
            }
            if (network_enabled && location == null) {
                location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException se) {
            // A missing location permission ends the provider queries, but coordinates may still
            // come from the fallback below.
            Logs.showErrorLog(MainActivity.class.getCanonicalName(), "Location exception");
            se.printStackTrace();
            CountryName = "";
        }

        if (location != null) {
            MyLat = location.getLatitude();
            MyLong = location.getLongitude();

        } else {
            Location loc = getLastKnownLocation(this);
            if (loc != null) {
                MyLat = loc.getLatitude();
                MyLong = loc.getLongitude();
            }
        }

        try {
            // Unregisters the empty listener right after the fix is read, so no update request
            // outlives this call.
            locManager.removeUpdates(locListener); // remove location callback:
        } catch (SecurityException se) {
            se.printStackTrace();
        }

        try {
            Geocoder myLocation = new Geocoder(getApplicationContext(), Locale.getDefault());
            // Asks for at most one address. If no fix was found, MyLat is null and unboxing it
            // throws; if the address list is empty, get(0) throws. Both cases are caught below and
            // leave CountryName empty.
            List<Address> myList = myLocation.getFromLocation(MyLat, MyLong, 1);

            StateName = myList.get(0).getAdminArea();
            CityName = myList.get(0).getLocality();
            CountryName = myList.get(0).getCountryName();

            System.out.println(" StateName " + StateName);
            System.out.println(" CityName " + CityName);
            System.out.println(" CountryName " + CountryName);

        } catch (Exception e) {
            e.printStackTrace();
            CountryName = "";
        }
    }

    /**
     * Returns the preferred cached fix across all providers, or null when no provider has one.
     */
    public static Location getLastKnownLocation(Context context) {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService
                (Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        boolean bestIsEnabled = false;
        for (String provider : providers) {
            // Once the best fix comes from an enabled provider, disabled providers are skipped.
            if (bestIsEnabled && !locationManager.isProviderEnabled(provider)) {
                continue;
            }

            Location loc = null;
            try {
                loc = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException se) {
                Log.e(TAG, "Exception in getLastKnownLocation!");
                se.printStackTrace();
            }

            if (loc != null) {
                if (bestLocation != null) {

                    float loc_acc = loc.getAccuracy();
                    float best_acc = bestLocation.getAccuracy();

                    float accDelta = best_acc - loc_acc;

                    // A later fix replaces the best one unless its accuracy radius is no larger
                    // and it is at most 600000 ms (10 minutes) newer. For example, against a 20 m
                    // best, a 15 m fix 5 minutes newer is skipped. A 30 m fix, or a 15 m fix 11
                    // minutes newer, replaces it.
                    if (accDelta >= 0) {
                        long loc_time = loc.getTime();
                        long best_time = bestLocation.getTime();

                        if (loc_time - best_time <= 10 * 60 * 1000) {
                            continue;
                        }
                    }

                }

                bestLocation = loc;
                bestIsEnabled = locationManager.isProviderEnabled(provider);
            }
        }

        return bestLocation;
    }

    /**
     * Every callback is empty; the listener only gives requestLocationUpdates and removeUpdates an
     * object to hold.
     */
    public class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
        }

        public void onStatusChanged(String s, int i, Bundle b) {
        }

        public void onProviderDisabled(String s) {
        }

        public void onProviderEnabled(String s) {
        }
    }

    /**
     * Moves the detected country to the front so it becomes the default, then fills both lists
     * from that first country. countries must not be empty and its first entry must have at least
     * one zone, or get(0) throws.
     */
    @Override
    public void showCountryAndTimeZone(Set<String> countries, List<String> zones) {
        ArrayList<String> items = new ArrayList<>(countries);
        if (CountryName != null && !CountryName.equals("") && items.contains(CountryName)) {
            items.remove(CountryName);
            items.add(0, CountryName);
        }
        setAdapter(items);
        countrySpinner.setText(items.get(0).toString());
        setTimezoneAdapter(presenter.getTimeZone(items.get(0).toString()));
        countryTimezoneSpinner.setText(presenter.getTimeZone(items.get(0).toString()).get(0)
                .toString());

    }

    private void setAdapter(ArrayList<String> items) {
        final ArrayAdapter<String> countryAdapter;
        countryAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout
                .simple_list_item_1, items);
        // The adapter is built on the calling thread but attached on the UI thread, so callers
        // need not be on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countryList.setAdapter(countryAdapter);
            }
        });
    }

    private void setTimezoneAdapter(List<String> items) {
        final ArrayAdapter<String> timezoneAdapter;
        timezoneAdapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout
                .simple_list_item_1, items);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timezone_list.setAdapter(timezoneAdapter);
            }
        });
    }

    /**
     * Dismisses the progress dialog shown by onNextClick and opens WifiSettingScreen.
     */
    @Override
    public void hideProgress() {
        dismissLocationProgress();
        Intent wifi = new Intent(MainActivity.this, WifiSettingScreen.class);
        startActivity(wifi);
    }
}
