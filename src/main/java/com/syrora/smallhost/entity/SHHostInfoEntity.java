/*
 * Holds the data of one smart host: its gatename, ssid, hardware, software and Zigbee versions,
 * credentials, gateway id, slave flag and delete flag. Each accessor stores or returns its field
 * unchanged. password and passwd are two independent fields. Setting one leaves the other as it
 * was, so callers must use the one their data source fills.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：智能主机实体
 */
public class SHHostInfoEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String gatename;

    private String ssid;

    private String hardwraeversion;

    private String softwareversion;
    private String zigbeeversion;

    private int updatetime;

    /**
     * Both credential fields are plain Strings, held and returned exactly as given, and they start
     * as null.
     */
    private String password;
    private String passwd;
    private int gatewayid;
    /**
     * slave_flag is an int, so any number can be stored; this class applies no 0 or 1 rule to it.
     */
    private int slave_flag;

    private int delflag;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getZigbeeversion() {
        return zigbeeversion;
    }

    public void setZigbeeversion(String zigbeeversion) {
        this.zigbeeversion = zigbeeversion;
    }

    public int getDelflag() {
        return delflag;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public String getGatename() {
        return gatename;
    }




    public int getGatewayid() {
        return gatewayid;
    }

    public String getHardwraeversion() {
        return hardwraeversion;
    }

    public int getSlave_flag() {
        return slave_flag;
    }

    public String getSoftwareversion() {
        return softwareversion;
    }

    public String getSsid() {
        return ssid;
    }

    public int getUpdatetime() {
        return updatetime;
    }

    public void setGatename(String gatename) {
        this.gatename = gatename;
    }



    public void setGatewayid(int gatewayid) {
        this.gatewayid = gatewayid;
    }

    public void setHardwraeversion(String hardwraeversion) {
        this.hardwraeversion = hardwraeversion;
    }

    public void setSlave_flag(int slave_flag) {
        this.slave_flag = slave_flag;
    }

    public void setSoftwareversion(String softwareversion) {
        this.softwareversion = softwareversion;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUpdatetime(int updatetime) {
        this.updatetime = updatetime;
    }
}
