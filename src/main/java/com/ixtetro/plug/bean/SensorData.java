/*
 * One sensor reading parsed from JSON: a device token, an int type, an int value and the time of
 * the reading under the key at.
 */
package com.ixtetro.plug.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class SensorData {

    @JSONField(name = "device_token")
    String device_token;

    @JSONField(name = "type")
    int type;

    @JSONField(name = "value")
    int value;

    /**
     * fastjson fills this java.util.Date from the at key, so the accepted time formats are those
     * of fastjson's date parsing.
     */
    @JSONField(name = "at")
    Date at;

    public Date getAt() {
        return at;
    }

    public String getDevice_token() {
        return device_token;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setAt(Date at) {
        this.at = at;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
