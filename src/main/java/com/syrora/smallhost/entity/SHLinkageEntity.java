/*
 * Serializable bean of six fields for a linkage: an id, a name, a condition type, and int delflag,
 * isoff and updatetime values. Each field is read and written through a plain getter and setter
 * with no checks.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHLinkageEntity implements Serializable {
    /**
     * Fixed so that Java serialization does not derive a UID from the class shape. Adding or
     * removing fields keeps older streams readable, but changing this value makes them fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1;
    private int delflag;
    private int isoff;
    private int linkageid;
    private String linkagename;
    private int linkconditiontype;
    private int updatetime;

    public int getDelflag() {
        return this.delflag;
    }

    public int getIsoff() {
        return this.isoff;
    }

    public int getLinkageid() {
        return this.linkageid;
    }

    public String getLinkagename() {
        return this.linkagename;
    }

    public int getLinkconditiontype() {
        return this.linkconditiontype;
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

    public void setLinkageid(int linkageid) {
        this.linkageid = linkageid;
    }

    public void setLinkagename(String linkagename) {
        this.linkagename = linkagename;
    }

    public void setLinkconditiontype(int linkconditiontype) {
        this.linkconditiontype = linkconditiontype;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
