/*
 * Makes sure location is on before a Bluetooth scan: with it on, the caller is told at once;
 * otherwise the system's location settings open, and the caller's onActivityResult gets request
 * code 1000 when the user comes back.
 */
package com.aldeza.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSConnection {

    private static final int REQUEST_LOCATION = 1000;
    private final Activity mActivity;

    public interface GPSConnect {
        void onGPSConnect();
    }

    public GPSConnection(Activity activity) {
        mActivity = activity;
    }

    public void gpsEnable(GPSConnect listener) {
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.onGPSConnect();
        } else {
            mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION);
        }
    }
}
