/*
 * A serializable record of one plug found on the LAN. All seven of its instance fields are
 * strings, stored unchanged by their setters and returned by their getters, so any value the plug
 * did not report stays null.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * A Wi-Fi IR plug found on the LAN.
 */
public class IRPlugEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ip;
	private String mac;
	private String name;
	private String sn;
	private String ssid;
	private String token;
	/**
	 * Kept as text, so comparing two versions as strings orders "10" before "9".
	 */
	private String version;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
