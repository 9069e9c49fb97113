/*
 * Serializable data holder for one security linkage record. It has a trigger side (device,
 * command, room, object, type) and a second side, prefixed next_, for the device and function to
 * run, plus a mode, a state and a start/stop time pair. It has no logic: each getter returns its
 * field and each setter overwrites it with no checking. Until they are set, the int fields read 0
 * and the String fields read null.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SecurityLinkageEntity implements Serializable {
	/**
	 * Fixed serial version, so instances written with Java serialization (for example as Bundle or
	 * Intent extras) read back across builds while the field set stays compatible; changing fields
	 * without adjusting it can break reading older data.
	 */
	private static final long serialVersionUID = 1L;
	private String dev_name; // 设备名称
	private String func_command; // 命令序号
	private String func_value; // 命令名称
	/**
	 * The next_ fields mirror the trigger fields above for the second device; this class does not
	 * link them to the first side, so a caller must fill both sides itself.
	 */
	private String next_dev_name; // 执行设备
	private String next_func_command; // 执行功能名称
	private String next_func_value; // 执行功能值
	/**
	 * Plain int with no unit or range enforced here; negative values are stored as given.
	 */
	private int next_inter_time; // 间隔时间
	private int next_object_id; // 第二工作属对象
	private String next_room_name; // 第二设备房间名称
	private String next_security_control_type; // 第二工作属类型
	private int object_id; // 对象 ID
	private String room_name; // 房间名称
	/**
	 * Id of the linkage entry itself, separate from object_id and next_object_id; it is 0 when
	 * never set.
	 */
	private int security_control_id; // 安防联动工作属 ID
	private String security_control_name; // 安防联动事件名字
	private String security_control_type; // 安防联动事件类型
	private int security_mode; // 安防模式
	private int security_state; // 安防状态
	private String sensor_name; // 传感器设备名称
	/**
	 * start_time and stop_time are independent ints; nothing here requires start_time to be below
	 * stop_time.
	 */
	private int start_time;  //开始时间
	private int stop_time; //结束时间
	/**
	 * Accessor names follow the snake_case fields exactly, e.g. getNext_func_value for
	 * next_func_value, which matters to anything that maps properties by accessor name.
	 */
	public String getDev_name() {
		return dev_name;
	}
	public String getFunc_command() {
		return func_command;
	}
	public String getFunc_value() {
		return func_value;
	}
	public String getNext_dev_name() {
		return next_dev_name;
	}
	public String getNext_func_command() {
		return next_func_command;
	}
	public String getNext_func_value() {
		return next_func_value;
	}
	public int getNext_inter_time() {
		return next_inter_time;
	}
	public int getNext_object_id() {
		return next_object_id;
	}
	public String getNext_room_name() {
		return next_room_name;
	}
	public String getNext_security_control_type() {
		return next_security_control_type;
	}
	public int getObject_id() {
		return object_id;
	}
	public String getRoom_name() {
		return room_name;
	}
	public int getSecurity_control_id() {
		return security_control_id;
	}
	public String getSecurity_control_name() {
		return security_control_name;
	}
	public String getSecurity_control_type() {
		return security_control_type;
	}
	public int getSecurity_mode() {
		return security_mode;
	}
	public int getSecurity_state() {
		return security_state;
	}
	public String getSensor_name() {
		return sensor_name;
	}
	public int getStart_time() {
		return start_time;
	}
	public int getStop_time() {
		return stop_time;
	}
	public void setDev_name(String dev_name) {
		this.dev_name = dev_name;
	}
	public void setFunc_command(String func_command) {
		this.func_command = func_command;
	}
	public void setFunc_value(String func_value) {
		this.func_value = func_value;
	}
	public void setNext_dev_name(String next_dev_name) {
		this.next_dev_name = next_dev_name;
	}
	public void setNext_func_command(String next_func_command) {
		this.next_func_command = next_func_command;
	}
	public void setNext_func_value(String next_func_value) {
		this.next_func_value = next_func_value;
	}
	public void setNext_inter_time(int next_inter_time) {
		this.next_inter_time = next_inter_time;
	}
	public void setNext_object_id(int next_object_id) {
		this.next_object_id = next_object_id;
	}
	public void setNext_room_name(String next_room_name) {
		this.next_room_name = next_room_name;
	}
	public void setNext_security_control_type(String next_security_control_type) {
		this.next_security_control_type = next_security_control_type;
	}
	public void setObject_id(int object_id) {
		this.object_id = object_id;
	}
	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}
	public void setSecurity_control_id(int security_control_id) {
		this.security_control_id = security_control_id;
	}
	public void setSecurity_control_name(String security_control_name) {
		this.security_control_name = security_control_name;
	}
	public void setSecurity_control_type(String security_control_type) {
		this.security_control_type = security_control_type;
	}
	public void setSecurity_mode(int security_mode) {
		this.security_mode = security_mode;
	}
	public void setSecurity_state(int security_state) {
		this.security_state = security_state;
	}
	public void setSensor_name(String sensor_name) {
		this.sensor_name = sensor_name;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public void setStop_time(int stop_time) {
		this.stop_time = stop_time;
	}
}
