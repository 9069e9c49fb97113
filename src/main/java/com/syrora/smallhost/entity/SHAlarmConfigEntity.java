/*
 * Holds the alarm configuration as six int fields with plain getters and setters. Every field
 * reads 0 until it is set, and nothing here checks ranges. A 0 from warmtime or securitytime can
 * therefore mean an unset value as well as a real zero. delflag is stored only as a number, and
 * its meaning is left to the code that reads it.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：报警配置实体
 */

public class SHAlarmConfigEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int updatetime;
    private int warmtime;
    private int globalsettingid;
    private int securitytime;
    private int hostvoice;
    private int delflag;

    public int getDelflag() {
        return delflag;
    }

    public int getGlobalsettingid() {
        return globalsettingid;
    }

    public int getHostvoice() {
        return hostvoice;
    }

    public int getSecuritytime() {
        return securitytime;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public int getWarmtime() {
        return warmtime;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setGlobalsettingid(int globalsettingid) {
        this.globalsettingid = globalsettingid;
    }

    public void setHostvoice(int hostvoice) {
        this.hostvoice = hostvoice;
    }

    public void setSecuritytime(int securitytime) {
        this.securitytime = securitytime;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

    public void setWarmtime(int warmtime) {
        this.warmtime = warmtime;
    }
}
