/*
 * Serializable holder for one Wi-Fi network entry: its SSID, an int level and a config string,
 * exposed through plain getters and setters.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class WifiInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int level;
	private String ssid;
	private String config;

	public String getConfig() {
		return config;
	}

	public int getLevel() {
		return level;
	}

	public String getSsid() {
		return ssid;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
