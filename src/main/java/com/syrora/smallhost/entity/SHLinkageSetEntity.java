/*
 * Serializable bean for one condition of a linkage, keyed by linkageid and linkconditionid. It
 * names a device by id, name and type and carries a states string, a starttime/endtime pair, a
 * week value, delflag and updatetime. The accessors only store and return fields, so any meaning
 * or check on these values lives with the callers.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHLinkageSetEntity implements Serializable {
    /**
     * A fixed UID, as in the other entities, so field changes do not break deserialization of
     * older streams.
     */
    private static final long serialVersionUID = 1;
    private int delflag;
    private int deviceid;
    private String devicename;
    private int devicetype;
    /**
     * The setters impose no relation between starttime and endtime; an endtime smaller than
     * starttime is kept exactly as given.
     */
    private int endtime;
    private int linkageid;
    private int linkconditionid;
    private int starttime;
    private String states;
    private int updatetime;
    /**
     * Stored as a single int with no range check.
     */
    private int week;

    public int getDelflag() {
        return this.delflag;
    }

    public int getDeviceid() {
        return this.deviceid;
    }

    public String getDevicename() {
        return this.devicename;
    }

    public int getDevicetype() {
        return this.devicetype;
    }

    public int getEndtime() {
        return this.endtime;
    }

    public int getLinkageid() {
        return this.linkageid;
    }

    public int getLinkconditionid() {
        return this.linkconditionid;
    }

    public int getStarttime() {
        return this.starttime;
    }

    public String getStates() {
        return this.states;
    }

    public int getUpdatetime() {
        return this.updatetime;
    }

    public int getWeek() {
        return this.week;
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

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public void setLinkageid(int linkageid) {
        this.linkageid = linkageid;
    }

    public void setLinkconditionid(int linkconditionid) {
        this.linkconditionid = linkconditionid;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
