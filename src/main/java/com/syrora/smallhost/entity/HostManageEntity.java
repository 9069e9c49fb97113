/*
 * A serializable record of one host logged in to. Its setters store values unchanged and its
 * getters return them, so a missing MAC, name, address or password stays null and server_port
 * stays 0. The SHHostInfoEntity is held by reference. Serializing an entry with gateway_info set
 * works only if that class is Serializable too.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * A host the phone has logged in to, kept in the login history cache.
 */
public class HostManageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mac;
	private String gatename;
	private String wifissid;//Wi-Fi the phone was on at login
	private String remotessid;
	/**
	 * The address and port are kept in separate fields, and the port is an int that reads 0 until
	 * set.
	 */
	private String server_ip;
	private int server_port;
	private String password;
	/**
	 * Kept as a long because millisecond times are far beyond the int limit of 2,147,483,647.
	 */
	private long connecttime;//last login, ms
	private SHHostInfoEntity gateway_info;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getGatename() {
		return gatename;
	}

	public void setGatename(String gatename) {
		this.gatename = gatename;
	}

	public String getWifissid() {
		return wifissid;
	}

	public void setWifissid(String wifissid) {
		this.wifissid = wifissid;
	}

	public String getRemotessid() {
		return remotessid;
	}

	public void setRemotessid(String remotessid) {
		this.remotessid = remotessid;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}

	public int getServer_port() {
		return server_port;
	}

	public void setServer_port(int server_port) {
		this.server_port = server_port;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getConnecttime() {
		return connecttime;
	}

	public void setConnecttime(long connecttime) {
		this.connecttime = connecttime;
	}

	public SHHostInfoEntity getGateway_info() {
		return gateway_info;
	}

	public void setGateway_info(SHHostInfoEntity gateway_info) {
		this.gateway_info = gateway_info;
	}

}
