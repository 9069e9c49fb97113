/*
 * Holds one security mode: its id, name and numeric value, its isoff and delflag flags, and an
 * update time. Each setter stores its argument unchanged and each getter returns it. The ints read
 * 0 and the name reads null until they are set.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：布防模式实体
 */

public class SHAlarmEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int updatetime;
    private int securitymodeid;
    private String securitymodename;
    /**
     * securitymodevalue is kept apart from securitymodeid, and setting one never changes the
     * other, so callers must fill both.
     */
    private int securitymodevalue;
    private int isoff;
    private int delflag;

    public int getDelflag() {
        return delflag;
    }

    public int getIsoff() {
        return isoff;
    }

    public int getSecuritymodeid() {
        return securitymodeid;
    }

    public String getSecuritymodename() {
        return securitymodename;
    }

    public int getSecuritymodevalue() {
        return securitymodevalue;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setIsoff(int isoff) {
        this.isoff = isoff;
    }

    public void setSecuritymodeid(int securitymodeid) {
        this.securitymodeid = securitymodeid;
    }

    public void setSecuritymodename(String securitymodename) {
        this.securitymodename = securitymodename;
    }

    public void setSecuritymodevalue(int securitymodevalue) {
        this.securitymodevalue = securitymodevalue;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
