/*
 * Holds one alarm contact: an id, a name, a phone number, and int flags for isoff and delflag.
 * Setters store values as given with no checks, and each getter returns exactly the stored value.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：我的报警联系人实体
 */

public class SHAlarmContactsEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int updatetime;
    private int contactid;
    private String contactname;
    private int isoff;
    /**
     * phone is a String, so leading zeros or a plus sign passed to setPhone are kept exactly as
     * written, and the field may also hold null.
     */
    private String phone;
    private int delflag;

    public int getContactid() {
        return contactid;
    }

    public String getContactname() {
        return contactname;
    }

    public int getDelflag() {
        return delflag;
    }

    public int getIsoff() {
        return isoff;
    }

    public String getPhone() {
        return phone;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public void setContactid(int contactid) {
        this.contactid = contactid;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setIsoff(int isoff) {
        this.isoff = isoff;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
