/*
 * JSON bean linking a device_token to a host_token and a remote_id. It is the element type of the
 * list passed to CallBackOnLoadDeviceAuthInfo.
 */
package com.ixtetro.plug.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserDevice {
    @JSONField(name = "device_token")
    String device_token;

    @JSONField(name = "host_token")
    String host_token;

    /**
     * A String here, as in AuthenDevice and in the remoteId argument of buildAuthenCode.
     */
    @JSONField(name = "remote_id")
    String remote_id;

    public String getDevice_token() {
        return device_token;
    }

    public String getHost_token() {
        return host_token;
    }

    public String getRemote_id() {
        return remote_id;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setHost_token(String host_token) {
        this.host_token = host_token;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }
}
