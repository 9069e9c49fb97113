/*
 * Serializable bean for a security mode. It holds securitymodeid, securitymodename, an int
 * securitymodevalue, and int isoff, delflag and updatetime fields, each with a pass-through getter
 * and setter.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHSecurityModeEntity implements Serializable {
    private static final long serialVersionUID = 1;
    private int delflag;
    /**
     * An int rather than a boolean, so any integer is accepted; a new instance starts at 0.
     */
    private int isoff;
    private int securitymodeid;
    private String securitymodename;
    /**
     * Stored unchanged; this class neither relates it to securitymodeid nor limits its range.
     */
    private int securitymodevalue;
    private int updatetime;

    public int getDelflag() {
        return this.delflag;
    }

    public int getIsoff() {
        return this.isoff;
    }

    public int getSecuritymodeid() {
        return this.securitymodeid;
    }

    public String getSecuritymodename() {
        return this.securitymodename;
    }

    public int getSecuritymodevalue() {
        return this.securitymodevalue;
    }

    public int getUpdatetime() {
        return this.updatetime;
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
