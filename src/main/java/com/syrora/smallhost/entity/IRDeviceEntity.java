/*
 * Holds one authorised plug with plain getters and setters. The token, name, remote id and Wi-Fi
 * name are strings that stay null until set. The type and group are ints that read 0 until set, so
 * a missing value can't be told from a real 0.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * A Wi-Fi IR plug authorised for this user, as listed by the plug cloud.
 */
public class IRDeviceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String device_token;
	private String device_name;
	private int device_type;
	private int device_group;//"group" in the cloud list
	/**
	 * A String, as Remote's id is, so the two can be compared with equals without conversion.
	 */
	private String remote_id;
	private String wifi_name;

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public int getDevice_type() {
		return device_type;
	}

	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public int getDevice_group() {
		return device_group;
	}

	public void setDevice_group(int device_group) {
		this.device_group = device_group;
	}

	public String getRemote_id() {
		return remote_id;
	}

	public void setRemote_id(String remote_id) {
		this.remote_id = remote_id;
	}

	public String getWifi_name() {
		return wifi_name;
	}

	public void setWifi_name(String wifi_name) {
		this.wifi_name = wifi_name;
	}

}
