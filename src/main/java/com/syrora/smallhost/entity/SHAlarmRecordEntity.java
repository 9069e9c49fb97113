/*
 * Holds one security history record for a device as a mutable bean. Both pairs of name accessors
 * share one field: getDev_name, setDev_name, getDevicename and setDevicename all read or write
 * devicename. A name set through either setter is therefore returned by both getters.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：布防记录实体
 *
 */

public class SHAlarmRecordEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * updatetime is public, so it can be read or written directly as well as through getUpdatetime
     * and setUpdatetime; both ways reach the same field.
     */
    public int updatetime;
    private int delflag;
    private String dev_name;
    private String devicename;
    private int deviceid;
    private int historyid;
    private int securitytype;

    public int getDelflag() {
        return delflag;
    }

    public String getDev_name() {
        return devicename;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public String getDevicename() {
        return devicename;
    }

    public int getHistoryid() {
        return historyid;
    }

    public int getSecuritytype() {
        return securitytype;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setDev_name(String devicename) {
        this.devicename = devicename;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setHistoryid(int historyid) {
        this.historyid = historyid;
    }

    public void setSecuritytype(int securitytype) {
        this.securitytype = securitytype;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
