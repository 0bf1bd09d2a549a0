package com.aldeza.camera.iHelper;

import java.util.ArrayList;

/**
 * <h1>BluetoothConnectionStateInterface Interface</h1>
 * This interface defines the call backs for Bluetooth State.
 * 
 */
public interface BluetoothConnectionStateInterface {

	/**
	 * This call back will trigger when device is connected
	 * 
	 */
	void onDeviceConnected(Object ...objects);

	/**
	 * This call back will trigger when device is disconnected
	 * 
	 */
	void onDeviceDisconnected(Object ...objects);

	/**
	 * This call back will trigger when device service is discovered
	 * 
	 */
	void onDeviceServiceDiscovery(Object ...objects);

	/**
	 * This call back will trigger when device service read is in progress
	 * 
	 */
	void onDeviceServiceRead(Object ...objects);

	/**
	 * This call back will trigger when device service write is happening
	 * 
	 */
	void onDeviceServiceWrite(Object ...objects);

	/**
	 * This call back will trigger when User token is received
	 * 
	 */
	void onUserTokenResponse(Object ...objects);

	/**
	 * This call back will trigger when Device token is received
	 * 
	 */
	void onDeviceTokenResponse(Object ...objects);

	/**
	 * This call back will trigger when SSID is written
	 * 
	 */
	void onSSIDWriteResponse();

	/**
	 * This call back will trigger when Password is written
	 * 
	 */
	void onPwdWriteResponse();

	/**
	 * This call back will trigger when Time zone is written
	 * 
	 */
	void onTimeZoneWriteResponse(Object ...objects);

	/**
	 * This call back will trigger when Language is written
	 * 
	 */
	void onLanguageWriteResponse(Object ...objects);

	/**
	 * This call back will trigger when Internet status is received
	 * 
	 */
	void onNotifyInternetStatusResponse(String status);

	/**
	 * This call back will trigger when Fota status is received
	 * 
	 */
	void onFotaStatusResponse(String status);

	/**
	 * This call back will trigger when configuration status is received
	 * 
	 */
	void onConfigurationStatusResponse(Object ...objects);

	/**
	 * This call back will trigger when Wifi list is received
	 * 
	 */
	void onWifiListResponse(ArrayList<String> wifiList);

	/**
	 * This call back will trigger when Device token status is received
	 * 
	 */
	void onCheckDeviceTokenStatusResponse(String status);

	/**
	 * This call back will trigger to get the IP of BLE/Wifi
	 * 
	 */
	void onIpStatusResponse(Object ...objects);

	/**
	 * This call back will trigger when check version is done for BLE connection
	 * 
	 */
	void onAppVersionResponse(boolean app_compatible);

	/**
	 * This call back will trigger when Node is received
	 * 
	 */
	void onNodeResponse(Object ...objects);

}
