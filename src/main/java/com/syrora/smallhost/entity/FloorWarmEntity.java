/*
 * Filled by fastjson from the device states JSON, each key binding to the field of the same name
 * through its setter. The one exception is set_temp, which its JSONField annotation binds to the
 * key set_tmpr. Keys missing from the JSON leave ints at 0 and strings at null, so a reply without
 * a schedule reads as a 0:00 to 0:00 period at 0 degrees.
 */
package com.syrora.smallhost.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Floor heating state, bound by fastjson from the device states JSON. Times are hour and minute
 * of the morning and afternoon schedules.
 */
public class FloorWarmEntity implements Serializable {
	/**
	 * The fixed serialVersionUID keeps copies serialized before new fields were added loadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as the raw string, and no check limits it to on or off.
	 */
	private String power;//"on" / "off"
	private int current_temp;
	/** The target temperature, which the screen sends as set_tmpr. */
	@JSONField(name = "set_tmpr")
	private int set_temp;
	private String current_mode;//manual / auto
	/**
	 * Each schedule has its own target temperature and splits its start and stop into hour and
	 * minute. For example, 7:30 arrives as am_start_hour 7 and am_start_minute 30. No range is
	 * checked, so an hour of 25 or a minute of 61 is stored as given.
	 */
	private int am_temp;
	private int am_start_hour;
	private int am_start_minute;
	private int am_stop_hour;
	private int am_stop_minute;
	private int pm_temp;
	private int pm_start_hour;
	private int pm_start_minute;
	private int pm_stop_hour;
	private int pm_stop_minute;

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public int getCurrent_temp() {
		return current_temp;
	}

	public void setCurrent_temp(int current_temp) {
		this.current_temp = current_temp;
	}

	/**
	 * Code reads this value as getSet_temp, while the JSON carries it as set_tmpr. For example,
	 * {"set_tmpr":22} makes getSet_temp() return 22, and serializing writes the key set_tmpr back.
	 */
	public int getSet_temp() {
		return set_temp;
	}

	public void setSet_temp(int set_temp) {
		this.set_temp = set_temp;
	}

	public String getCurrent_mode() {
		return current_mode;
	}

	public void setCurrent_mode(String current_mode) {
		this.current_mode = current_mode;
	}

	public int getAm_temp() {
		return am_temp;
	}

	public void setAm_temp(int am_temp) {
		this.am_temp = am_temp;
	}

	public int getAm_start_hour() {
		return am_start_hour;
	}

	public void setAm_start_hour(int am_start_hour) {
		this.am_start_hour = am_start_hour;
	}

	public int getAm_start_minute() {
		return am_start_minute;
	}

	public void setAm_start_minute(int am_start_minute) {
		this.am_start_minute = am_start_minute;
	}

	public int getAm_stop_hour() {
		return am_stop_hour;
	}

	public void setAm_stop_hour(int am_stop_hour) {
		this.am_stop_hour = am_stop_hour;
	}

	public int getAm_stop_minute() {
		return am_stop_minute;
	}

	public void setAm_stop_minute(int am_stop_minute) {
		this.am_stop_minute = am_stop_minute;
	}

	public int getPm_temp() {
		return pm_temp;
	}

	public void setPm_temp(int pm_temp) {
		this.pm_temp = pm_temp;
	}

	public int getPm_start_hour() {
		return pm_start_hour;
	}

	public void setPm_start_hour(int pm_start_hour) {
		this.pm_start_hour = pm_start_hour;
	}

	public int getPm_start_minute() {
		return pm_start_minute;
	}

	public void setPm_start_minute(int pm_start_minute) {
		this.pm_start_minute = pm_start_minute;
	}

	public int getPm_stop_hour() {
		return pm_stop_hour;
	}

	public void setPm_stop_hour(int pm_stop_hour) {
		this.pm_stop_hour = pm_stop_hour;
	}

	public int getPm_stop_minute() {
		return pm_stop_minute;
	}

	public void setPm_stop_minute(int pm_stop_minute) {
		this.pm_stop_minute = pm_stop_minute;
	}

}
