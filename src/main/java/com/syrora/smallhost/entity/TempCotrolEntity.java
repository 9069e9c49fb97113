/*
 * Serializable bean for a temperature control state: power, mode, fan speed, set and measured
 * temperatures, a frost flag, a start hour and minute, and an uncommented int value. Its accessors
 * only store and return fields.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class TempCotrolEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * frost, mode, power and wind_mode are free Strings; no allowed values are checked here.
	 */
	private String frost;//防冻是否开启
	/**
	 * hour and minute are stored as given; nothing limits them to 0-23 or 0-59.
	 */
	private int hour;//开启时间小时
	private int minute;//开启时间分钟
	private String mode;//模式
	private String power;//电源
	private int real_tmpr;//实际温度
	private int set_tmpr;//设定温度
	/**
	 * value has no comment and no use inside this class; it defaults to 0.
	 */
	private int value;
	private String wind_mode;//风速
	public String getFrost() {
		return frost;
	}
	public int getHour() {
		return hour;
	}
	public int getMinute() {
		return minute;
	}
	public String getMode() {
		return mode;
	}
	public String getPower() {
		return power;
	}
	public int getReal_tmpr() {
		return real_tmpr;
	}
	public int getSet_tmpr() {
		return set_tmpr;
	}
	public int getValue() {
		return value;
	}
	public String getWind_mode() {
		return wind_mode;
	}
	public void setFrost(String frost) {
		this.frost = frost;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public void setReal_tmpr(int real_tmpr) {
		this.real_tmpr = real_tmpr;
	}
	public void setSet_tmpr(int set_tmpr) {
		this.set_tmpr = set_tmpr;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public void setWind_mode(String wind_mode) {
		this.wind_mode = wind_mode;
	}
	
	
	
}
