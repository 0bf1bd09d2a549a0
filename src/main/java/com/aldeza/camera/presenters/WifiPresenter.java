/*
 * Sends Wi-Fi credentials and requests through the BluetoothFragment from getInstance() and passes
 * its SSID, IP and scan-list callbacks to an IWifiView. The constructor registers this presenter
 * as the fragment's Wi-Fi listener, which is what lets checkSSidValue and searchComplete reach the
 * view.
 */
package com.aldeza.camera.presenters;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.aldeza.camera.interfaces.IWifiResponse;
import com.aldeza.camera.interfaces.IWifiView;
import com.aldeza.camera.views.BluetoothFragment;

import java.util.ArrayList;

public class WifiPresenter implements IWifiResponse {

  private IWifiView listener=null;
  private BluetoothFragment fragment=null;

  private WifiManager wifiManager;

  private ArrayList<String> filterwifiList = new ArrayList<>();

  public WifiPresenter(Context context, IWifiView listener) {

    // The system service is looked up on the application context, so it is not tied to the
    // lifetime of the Context passed in.
    wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    this.listener = listener;
    fragment = BluetoothFragment.getInstance();
    fragment.setWifiListener(this);
  }

  public void writeData(String ssid, String password) {
    fragment.writeData(ssid, password);
  }

  public boolean canWriteLongDataPacket() {
    return fragment.canWriteLongDataPacket();
  }

  @Override public void checkSSidValue(String ssid, String ip) {
    listener.checkSSid(ssid, ip);
  }

  @Override public void searchComplete(ArrayList<String> wifiList) {
    listener.setWifiList(wifiList);
  }

  public void finish60Seconds() {
    fragment.startGettingIp(null,false);
  }

  public void disconnect() {
    fragment.disconnectDevice();
  }

  public boolean checkConnection() {
    return fragment.getConnectionStatus();
  }

  public void scanWifiList() {
    fragment.gettingWifiList();
  }
}
