/*
 * Plain data holder for what the plug reports about itself: IP, MAC, name, serial and firmware
 * version, all strings. Each setter stores its value as given, with no checks, and any field never
 * set stays null.
 */
package com.ixtetro.plug.bean;

/**
 * The plug's own description, the value of its device-info stream (200).
 */
public class DeviceInfoBean {
    private String ip;
    private String mac;
    private String name;
    private String sn;
    private String version;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
