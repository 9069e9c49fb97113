/*
 * Describes one control option of a device type: a key, a display name, the value list, a control
 * type and the device type. Every field is stored exactly as passed and returned by its getter
 * with no parsing.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：设备控制项实体
 */

public class SHDevOptEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dev_func_key;// 设备控制项key
	private String dev_func_name;// 设备控制项名字
	/**
	 * The whole value list is one String, so it stays in whatever packed text form the caller
	 * passes; this class never splits it.
	 */
	private String dev_func_value;// 设备控制项值列表
	private int controltype;// 控制类型
	private int dev_type;// 设备类型

	public int getControltype() {
		return controltype;
	}

	public String getDev_func_key() {
		return dev_func_key;
	}

	public String getDev_func_name() {
		return dev_func_name;
	}

	public String getDev_func_value() {
		return dev_func_value;
	}

	public int getDev_type() {
		return dev_type;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public void setDev_func_key(String dev_func_key) {
		this.dev_func_key = dev_func_key;
	}

	public void setDev_func_name(String dev_func_name) {
		this.dev_func_name = dev_func_name;
	}

	public void setDev_func_value(String dev_func_value) {
		this.dev_func_value = dev_func_value;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}
}
