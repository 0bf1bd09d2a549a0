/*
 * Bluetooth setup callbacks for progress, found devices with MAC ids, disconnect, Wi-Fi settings
 * and an IP, plus IWifiResponse's Wi-Fi results.
 */
package com.aldeza.camera.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IBluetoothResponse extends IWifiResponse {

    void showProgress();

    void hideProgress();

    void devicesFound(List<BluetoothDevice> set, List<String> macId);

    void disconnectBLE();

    void openWifiSetting();
    void openIP(String ip);
    void setUloUpSideDown(boolean show);
}
