/*
 * Holds one air device message: the device's identity, its room data and a list of state readings.
 * Two accessors normalise names. getDev_name turns a name that StringValidator.isEmptyOrNull flags
 * into an empty string when it is read, and setRoom_name does the same when the name is written.
 * Every other accessor passes values through unchanged.
 */
package com.syrora.smallhost.entity;

import com.syrora.smallhost.utils.StringValidator;

import java.io.Serializable;
import java.util.List;

/**
 * 类说明：空气设备消息实体
 */
public class SHAirnutMsgEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int deviceid;
    private int dev_type;
    private String extreadd;
    private int updatetime;
    private int show_type;
    /**
     * states holds the reference passed to setStates, and getStates returns that same reference,
     * so changes made through either side show up in this entity; it stays null until it is set.
     */
    private List<SHAirnutStateEntity> states;

    private String dev_name;
    private String room_name;
    private int dev_room_id;


    public String getDev_name() {
        // This getter also writes back. After the first call on a null name, the field itself
        // holds "" as well as the returned value, so later reads and serialization see "" rather
        // than null.
        if (StringValidator.isEmptyOrNull(this.dev_name)) {
            dev_name = "";

        }
        return dev_name;
    }


    public int getDev_room_id() {
        return dev_room_id;
    }


    public int getDev_type() {
        return dev_type;
    }

    public int getDeviceid() {
        return deviceid;
    }

    public String getExtreadd() {
        return extreadd;
    }


    public String getRoom_name() {
        return room_name;
    }

    public int getShow_type() {
        return show_type;
    }

    public List<SHAirnutStateEntity> getStates() {
        return states;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public void setDev_room_id(int dev_room_id) {
        this.dev_room_id = dev_room_id;
    }


    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public void setExtreadd(String extreadd) {
        this.extreadd = extreadd;
    }


    public void setRoom_name(String room_name) {
        // Because the name is normalised on write, room_name can be null only before any setter
        // call. After setRoom_name(null) it holds "", and getRoom_name returns that.
        if (StringValidator.isEmptyOrNull(room_name)) {
            room_name = "";
        }
        this.room_name = room_name;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public void setStates(List<SHAirnutStateEntity> states) {
        this.states = states;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }

}
