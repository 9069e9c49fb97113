/*
 * Serializable bean describing one room by roomid, roomname and roomtype, plus int delflag and
 * updatetime values, each moved in and out through plain accessors.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

public class SHRoomInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as an int rather than a boolean, so the setter accepts any integer, not only 0 and 1.
     */
    private int delflag;
    private int roomid;
    private String roomname;
    private int roomtype;
    /**
     * Zero on a new instance until setUpdatetime is called.
     */
    private int updatetime;

    public int getDelflag() {
        return this.delflag;
    }

    public int getRoomid() {
        return this.roomid;
    }

    public String getRoomname() {
        return this.roomname;
    }

    public int getRoomtype() {
        return this.roomtype;
    }

    public int getUpdatetime() {
        return this.updatetime;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public void setRoomid(int roomid) {
        this.roomid = roomid;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public void setRoomtype(int roomtype) {
        this.roomtype = roomtype;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
