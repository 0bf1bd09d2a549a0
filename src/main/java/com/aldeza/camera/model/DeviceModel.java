/*
 * Plain data holder for one device entry, with private fields behind setters and getters. It is
 * filled either field by field, as DeviceListXMLparser does while reading XML, or through the
 * eight-argument constructor.
 */
package com.aldeza.camera.model;

public class DeviceModel {

	private String status;
	private String device_name;
	private String device_mac;
	private String device_token;
	private String device_ip;
	private String device_fw_version;
	/**
	 * Numeric status, kept apart from the string status field; DeviceListXMLparser fills it from
	 * the parsed DEVICELIVESTATUS text.
	 */
	private int device_status;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly;
	 * it is written through setUlodeviceid.
	 */
	String uloDeviceid;
	/**
	 * The two socket strings and device_liveness are set by neither constructor, so they stay null
	 * until their setters run.
	 */
	private String socket_name;
	private String socket_liveness;
	private String device_liveness;
	
	public DeviceModel() {
		super();
	}
	/**
	 * Sets eight fields; socket_name, socket_liveness and device_liveness are left null.
	 */
	public DeviceModel(String status, String device_name, String device_mac, String device_token,
			String device_ip, String device_fw_version, int device_status, String uloDeviceid) {
		super();
		this.status = status;
		this.device_name = device_name;
		this.device_mac = device_mac;
		this.device_token = device_token;
		this.device_ip = device_ip;
		this.device_fw_version = device_fw_version;
		this.device_status = device_status;
		this.uloDeviceid=uloDeviceid;
	}
	
	public void setStatus(String mStatus) {
		this.status = mStatus;
	}
	public String getStatus() {
		return status;
	}
	public void setDevice_name(String mDevice_name) {
		this.device_name = mDevice_name;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_mac(String mdevice_mac) {
		this.device_mac = mdevice_mac;
	}
	public String getDevice_mac() {
		return device_mac;
	}
	public void setDevice_token(String mDevice_token) {
		this.device_token = mDevice_token;
	}
	public String getDevice_token() {
		return device_token;
	}
	public void setDevice_ip(String mDevice_ip) {
		this.device_ip = mDevice_ip;
	}
	public String getDevice_ip() {
		return device_ip;
	}
	/**
	 * Despite its name, this setter and getter pair reads and writes device_fw_version; there is
	 * no separate upgrade-status field.
	 */
	public void setDevice_upgrade_status(String mDevice_fw_version) {
		this.device_fw_version = mDevice_fw_version;
	}
	public String getDevice_upgrade_status() {
		return device_fw_version;
	}
	public void setDevice_status(int mDevice_status) {
		this.device_status = mDevice_status;
	}
	public int getDevice_status() {
		return device_status;
	}
	public void setUlodeviceid(String uloDeviceid) {
		this.uloDeviceid = uloDeviceid;
	}
	public String getUloDeviceid() {
		return uloDeviceid;
	}
	public void setSocket_name(String socket_name) {
		this.socket_name = socket_name;
	}
	public String getSocket_name() {
		return socket_name;
	}
	public void setSocket_liveness(String msocktliveness) {
		this.socket_liveness = msocktliveness;
	}
	public String getSocket_liveness() {
		return socket_liveness;
	}
	
	public void setDeviceliveness(String device_liveness) {
		this.device_liveness = device_liveness;
	}
	public String getDeviceliveness() {
		return device_liveness;
	}
	
	
	}
