/*
 * Serializable bean holding a scenepanelid and a scenepaneldeviceid together with key details
 * (keyno, dev_key, key_name, key_type). It also holds a deviceid with its netaddr and extreadd, a
 * controltype with a states string, and delflag and updatetime values. Each field has one getter
 * and one setter that pass the value straight through.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHScenePanelEntity implements Serializable {
    /**
     * The same fixed UID as the other entities, keeping serialized forms readable across field
     * changes.
     */
    private static final long serialVersionUID = 1;
    private int controltype;
    private int delflag;
    private int dev_key;
    private int deviceid;
    private String extreadd;
    private String key_name;
    /**
     * Stored as a String while keyno and dev_key are ints, so comparing it with those numeric
     * fields needs an explicit conversion.
     */
    private String key_type;
    /**
     * keyno and dev_key are independent fields. Neither setter updates the other, so callers must
     * keep them consistent.
     */
    private int keyno;
    /**
     * netaddr is an int and extreadd is a String. They are set separately, and nothing checks that
     * they describe the same device.
     */
    private int netaddr;
    private int scenepaneldeviceid;
    private int scenepanelid;
    private String states;
    private int updatetime;

    public int getControltype() {
        return this.controltype;
    }

    public int getDelflag() {
        return this.delflag;
    }

    public int getDev_key() {
        return this.dev_key;
    }

    public int getDeviceid() {
        return this.deviceid;
    }

    public String getExtreadd() {
        return this.extreadd;
    }

    public String getKey_name() {
        return this.key_name;
    }

    public String getKey_type() {
        return this.key_type;
    }

    public int getKeyno() {
        return this.keyno;
    }

    public int getNetaddr() {
        return this.netaddr;
    }

    public int getScenepaneldeviceid() {
        return this.scenepaneldeviceid;
    }

    public int getScenepanelid() {
        return this.scenepanelid;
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

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setDev_key(int dev_key) {
        this.dev_key = dev_key;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setExtreadd(String extreadd) {
        this.extreadd = extreadd;
    }

    public void setKey_name(String key_name) {
        this.key_name = key_name;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public void setKeyno(int keyno) {
        this.keyno = keyno;
    }

    public void setNetaddr(int netaddr) {
        this.netaddr = netaddr;
    }

    public void setScenepaneldeviceid(int scenepaneldeviceid) {
        this.scenepaneldeviceid = scenepaneldeviceid;
    }

    public void setScenepanelid(int scenepanelid) {
        this.scenepanelid = scenepanelid;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
