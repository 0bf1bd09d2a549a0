/*
 * Wi-Fi callbacks for an SSID check with two strings and the finished scan's network list.
 */
package com.aldeza.camera.interfaces;

import java.util.ArrayList;

public interface IWifiResponse {
    void checkSSidValue(String ssid, String s);

    void searchComplete(ArrayList<String> wifiList);
}
