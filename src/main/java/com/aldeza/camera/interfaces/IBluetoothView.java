/*
 * View contract for the Bluetooth setup screen, extending IWifiView. Unlike IBluetoothResponse,
 * its hideProgress takes a timeout, and the device list comes with SSIDs.
 */
package com.aldeza.camera.interfaces;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IBluetoothView extends IWifiView {
    void showProgress();

    void hideProgress(int timeout);

    void showDeviceList(List<BluetoothDevice> devices, List<String> ssidList);

    void connectToDevice(BluetoothDevice bluetoothDevice);

    void disconnectBLE();

    void openWifiSettingScreen();

    void openWebIp(String currentWifiName);

    void showPopup(boolean show);
}
