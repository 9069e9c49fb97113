/*
 * Serializable bean that links a sceneid to a deviceid and names the device and its roomid. It
 * carries a controltype, a states string, its own scenecontrolid, delflag and updatetime.
 * Accessors copy values in and out without checks.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHSceneDevSetEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private int controltype;
    private int delflag;
    private int deviceid;
    private String devicename;
    private int roomid;
    /**
     * Distinct from sceneid; nothing in this class enforces uniqueness of either value.
     */
    private int scenecontrolid;
    private int sceneid;
    /**
     * Held as free-form text that this class neither parses nor validates, so its format is set by
     * whoever writes and reads it.
     */
    private String states;
    private int updatetime;

    public int getControltype() {
        return this.controltype;
    }

    public int getDelflag() {
        return this.delflag;
    }

    public int getDeviceid() {
        return this.deviceid;
    }

    public String getDevicename() {
        return this.devicename;
    }

    public int getRoomid() {
        return this.roomid;
    }

    public int getScenecontrolid() {
        return this.scenecontrolid;
    }

    public int getSceneid() {
        return this.sceneid;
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

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setScenecontrolid(int scenecontrolid) {
        this.scenecontrolid = scenecontrolid;
    }

    public void setSceneid(int sceneid) {
        this.sceneid = sceneid;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
