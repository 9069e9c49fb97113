/*
 * Holds one device's reported state: its address, network endpoint, room and a set of sensor
 * readings. Every reading, including co2, ch2o, pm25, t, h and charge, is stored as a String
 * exactly as passed in. No conversion, parsing or range check happens here, so callers must parse
 * the readings themselves. Only dev_room_id, dev_type and updatetime are ints, and they read 0
 * when unset. The getters have no side effects.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：带屏设备实体
 *
 */
public class SHAirnutStateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String extreadd;
    private int updatetime;

    private String co2;
    private String dev_name;
    private int dev_room_id;
    private String ch2o;
    private int dev_type;
    private String h;
    /**
     * ip and port are both strings and are stored separately. This class never joins or validates
     * them, so a caller building an address must check both for null.
     */
    private String ip;
    private String mac;
    private String t;
    private String pm25;
    private String port;

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public int getDev_room_id() {
        return dev_room_id;
    }

    public void setDev_room_id(int dev_room_id) {
        this.dev_room_id = dev_room_id;
    }

    public String getCh2o() {
        return ch2o;
    }

    public void setCh2o(String ch2o) {
        this.ch2o = ch2o;
    }

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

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

    public int getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getExtreadd() {
        return extreadd;
    }
    public void setExtreadd(String extreadd) {
        this.extreadd = extreadd;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    /**
     * room_name, charge and content are declared below their accessors. Declaration order does not
     * change which accessor reaches them, and like the other strings they start as null.
     */
    private String room_name;

    private String charge;

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


}
