/*
 * Holds the stored data for one device: its identity, Zigbee addresses, room, version, alarm
 * timing, security mode, a text state, online flag, control type and scene settings. It is a plain
 * mutable bean in which each setter stores its argument and each getter returns it without
 * conversion or checks. The two scene fields are declared at the end of the class but pair with
 * isScene_state, setScene_state and the SceneDevSetEntity accessors above them.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：主机二期设备信息实体
 */
public class SHDeviceInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int deviceid;

    private String devicename;

    /**
     * dev_key is an int separate from deviceid, and nothing here derives one from the other, so
     * both must be set.
     */
    private int dev_key;
    private int dev_type;// 设备类型
    private int roomid;
    private String roomName;

    private String extreadd;// 设备扩展地址(参照Zigbee地址)

    /**
     * netaddr is an int while extreadd is a String, so the two address forms are stored
     * independently and never converted into each other here.
     */
    private int netaddr;// 设备网络地址(参照Zigbee地址)

    private String version;   //设备版本号

    private int updatetime;
    private int delflag;

    private int warmtime;
    private int warmtype;

    private int security_mode;

    /**
     * states is kept as a single String and is never parsed here, so its format is set by whoever
     * calls setStates.
     */
    private String states;

    private int online;
    
    private int controltype;
    
    public int getControltype() {
		return controltype;
	}

	public void setControltype(int controltype) {
		this.controltype = controltype;
	}

	public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
    public int getDelflag() {
        return delflag;
    }

    public int getDev_key() {
        return dev_key;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getExtreadd() {
        return extreadd;
    }

    public int getNetaddr() {
        return netaddr;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public int getDev_type() {
        return dev_type;
    }

    public int getRoomid() {
        return roomid;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getVersion() {
        return version;
    }

    public int getWarmtime() {
        return warmtime;
    }

    public int getSecurity_mode() {
        return security_mode;
    }

    public int getWarmtype() {
        return warmtype;
    }

    public String getStates() {
        return states;
    }

    /**
     * Because the field is a boolean, the getter uses the is prefix, so JavaBeans introspection
     * sees a property named scene_state with setScene_state as its setter.
     */
    public boolean isScene_state() {
        return scene_state;
    }

    public SHSceneDevSetEntity getSceneDevSetEntity() {
        return sceneDevSetEntity;
    }

    public void setSceneDevSetEntity(SHSceneDevSetEntity sceneDevSetEntity) {
        this.sceneDevSetEntity = sceneDevSetEntity;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setDev_key(int dev_key) {
        this.dev_key = dev_key;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setExtreadd(String extreadd) {
        this.extreadd = extreadd;
    }

    public void setNetaddr(int netaddr) {
        this.netaddr = netaddr;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWarmtime(int warmtime) {
        this.warmtime = warmtime;
    }

    public void setSecurity_mode(int security_mode) {
        this.security_mode = security_mode;
    }

    public void setWarmtype(int warmtype) {
        this.warmtype = warmtype;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setScene_state(boolean scene_state) {
        this.scene_state = scene_state;
    }

    private boolean scene_state;   //设备状态，默认为false

    /**
     * sceneDevSetEntity stays null until setSceneDevSetEntity is called, and it is held by
     * reference.
     */
    private SHSceneDevSetEntity sceneDevSetEntity;  //场景中列表状态

}
