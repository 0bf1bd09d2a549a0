/*
 * Turns connectivity-change broadcasts into callbacks on the listener stored in
 * ConstantStrings.mNetworkStateInterface. Wi-Fi is checked first and mobile data second. If either
 * one is both connected and available, the network is reported available; otherwise it is reported
 * unavailable.
 */
package com.aldeza.camera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldeza.camera.utils.ConstantStrings;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isConnected() && wifi.isAvailable()) {
            // The listener is optional, and with none registered the broadcast is consumed without
            // any effect.
            if (ConstantStrings.mNetworkStateInterface != null)
            ConstantStrings.mNetworkStateInterface.onNetworkAvailable();

        } else if (mobile != null && mobile.isConnected()  && mobile.isAvailable()) {
            if (ConstantStrings.mNetworkStateInterface != null)
                ConstantStrings.mNetworkStateInterface.onNetworkAvailable();
        } else {
            if (ConstantStrings.mNetworkStateInterface != null)
                ConstantStrings.mNetworkStateInterface.onNetworkNotAvailable();
        }
    }
}
