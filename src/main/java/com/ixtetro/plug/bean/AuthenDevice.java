/*
 * Bean for one device entry filled by fastjson, with each field bound to a snake_case JSON key
 * equal to its own name. Lists of it reach CallBackOnAuthenDevicesLoaded.
 */
package com.ixtetro.plug.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AuthenDevice {

    /**
     * The JSON key comes from the annotation, so renaming a field does not change the wire format.
     */
    @JSONField(name = "device_name")
    String device_name;

    @JSONField(name = "device_token")
    String device_token;

    @JSONField(name = "device_type")
    int device_type;

    /**
     * Stored as an int, like the group argument of buildAuthenCode and the group field of
     * UserTokens.
     */
    @JSONField(name = "group")
    int group;

    @JSONField(name = "remote_id")
    String remote_id;

    @JSONField(name = "wifi_name")
    String wifi_name;

    /**
     * Accessors keep the underscore form of the keys, for example getDevice_name for device_name.
     */
    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_token() {
        return device_token;
    }

    public int getDevice_type() {
        return device_type;
    }

    public int getGroup() {
        return group;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public String getWifi_name() {
        return wifi_name;
    }


    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

}
