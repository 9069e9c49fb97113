/*
 * JSON bean for one user of a device: a group number, a user name and a user token. Lists of it
 * reach CallBackOnDeviceUsersLoaded.
 */
package com.ixtetro.plug.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class UserTokens {

    /**
     * A primitive int, so it stays 0 when the key is absent from the JSON.
     */
    @JSONField(name = "group")
    int group;
    @JSONField(name = "user_name")
    String user_name;
    @JSONField(name = "user_token")
    String user_token;

    public int getGroup() {
        return group;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_token() {
        return user_token;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
