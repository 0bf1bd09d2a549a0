/*
 * Wi-Fi view callbacks that show a network list and check a name and password.
 */
package com.aldeza.camera.interfaces;

import java.util.ArrayList;

public interface IWifiView {
    void setWifiList(ArrayList<String> wifiList);

    void checkSSid(String wifiName, String wifiPwd);
}
