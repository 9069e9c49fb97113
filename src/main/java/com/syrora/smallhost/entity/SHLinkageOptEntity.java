/*
 * Serializable bean for one operation entry of a linkage. It holds the linkageid it belongs to,
 * its own linkexeclid, and the targeted device by id, type, key, name, netaddr and extreadd. It
 * also holds the device's room and group, a delay, a control type and a states string. Every field
 * is private and reached only through a getter and a setter that copy the value in or out with no
 * validation, so a new instance reports 0 for each int and null for each String until set.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHLinkageOptEntity implements Serializable {
    private static final long serialVersionUID = 1;
    private int controltype;
    /**
     * Stored exactly as given; this class fixes no unit and no range for it.
     */
    private int delay;
    private int delflag;
    /**
     * Exposed as the bean property deviceName, not devName, because its accessors are
     * getDeviceName and setDeviceName. Tools that map by accessor names see that key.
     */
    private String devName;
    private int dev_key;
    private int dev_type;
    private int deviceid;
    private String extreadd;
    private int group_id;
    private String group_name;
    private int linkageid;
    private int linkexeclid;
    private int netaddr;
    private int roomId;
    private String roomName;
    private String states;
    private int updatetime;

    public int getControltype() {
        return this.controltype;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getDelflag() {
        return this.delflag;
    }

    public int getDev_key() {
        return this.dev_key;
    }

    public int getDev_type() {
        return this.dev_type;
    }

    public String getDeviceName() {
        return this.devName;
    }

    public int getDeviceid() {
        return this.deviceid;
    }

    public String getExtreadd() {
        return this.extreadd;
    }

    public int getGroup_id() {
        return this.group_id;
    }

    public String getGroup_name() {
        return this.group_name;
    }

    public int getLinkageid() {
        return this.linkageid;
    }

    public int getLinkexeclid() {
        return this.linkexeclid;
    }

    public int getNetaddr() {
        return this.netaddr;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public String getStates() {
        return this.states;
    }

    public int getUpdatetime() {
        return this.updatetime;
    }

    public void setControltype(int controltype) {
        this.controltype = controltype;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setDev_key(int dev_key) {
        this.dev_key = dev_key;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    /**
     * Writes devName; renaming this accessor pair changes the property name that bean
     * introspection reports.
     */
    public void setDeviceName(String devName) {
        this.devName = devName;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setExtreadd(String extreadd) {
        this.extreadd = extreadd;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setLinkageid(int linkageid) {
        this.linkageid = linkageid;
    }

    public void setLinkexeclid(int linkexeclid) {
        this.linkexeclid = linkexeclid;
    }

    public void setNetaddr(int netaddr) {
        this.netaddr = netaddr;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
