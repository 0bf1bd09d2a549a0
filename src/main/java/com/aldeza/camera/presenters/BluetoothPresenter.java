/*
 * Connects a Bluetooth view to the BluetoothFragment returned by getInstance(). Calls from the
 * view, such as scanning, connecting, disconnecting and searching, are passed on to the fragment,
 * and the fragment's IBluetoothResponse callbacks are passed back to the view. The presenter holds
 * no state beyond these references, so every result comes from the fragment.
 */
package com.aldeza.camera.presenters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.aldeza.camera.interfaces.IBluetoothResponse;
import com.aldeza.camera.interfaces.IBluetoothView;
import com.aldeza.camera.views.BluetoothFragment;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPresenter implements IBluetoothResponse {

  private IBluetoothView listener;
  private BluetoothFragment bluetoothFragment;
  private BluetoothAdapter mBluetoothAdapter;

  public BluetoothPresenter(IBluetoothView listener, BluetoothAdapter mBluetoothAdapter) {
    this.listener = listener;
    this.mBluetoothAdapter = mBluetoothAdapter;
    bluetoothFragment = BluetoothFragment.getInstance();
    // Registering this presenter here is what routes the fragment's progress, device list, Wi-Fi
    // and IP callbacks to the view; the fragment also gets the same adapter.
    bluetoothFragment.setListener(this, mBluetoothAdapter);
  }

  public void scanBleDevices() {
    bluetoothFragment.scanLeDevice(true);
  }

  @Override public void showProgress() {
    listener.showProgress();
  }

  @Override public void hideProgress() {
    // The view's hideProgress takes an int, and this path always passes 0.
    listener.hideProgress(0);
  }

  @Override public void devicesFound(List<BluetoothDevice> device, List<String> tempDeviceList) {
    listener.showDeviceList(device, tempDeviceList);
  }

  @Override public void openWifiSetting() {
    listener.openWifiSettingScreen();
  }

  @Override public void setUloUpSideDown(boolean b) {
    // The up-side-down flag from the fragment is shown to the user as a popup.
    listener.showPopup(b);
  }

  @Override public void openIP(String ipCheck) {
    listener.openWebIp(ipCheck);
  }

  @Override public void disconnectBLE() {
    listener.disconnectBLE();
  }

  public void connect(Context context, BluetoothDevice bluetoothDevice) {
    bluetoothFragment.connectToDevice(context, bluetoothDevice);
  }

  public void disconnect() {
    bluetoothFragment.disconnectDevice();
  }

  public void keepSearching(boolean val) {
    bluetoothFragment.startSearching(val);
  }

  @Override
  public void checkSSidValue(String ssid, String ip) {
    listener.checkSSid(ssid, ip);
  }

  @Override
  public void searchComplete(ArrayList<String> wifiList) {
    listener.setWifiList(wifiList);

  }

}
