package com.ixtetro.plug.bean;

/**
 * A Wi-Fi IR plug, as it answers the LAN search and the setup feed (mac, name, ip, token, ssid,
 * version, sn). Two plugs are the same plug when their MAC addresses are equal.
 */
public class Plug {
    private String token;
    private String mac;
    private String name;
    private String ip;
    private String ssid;
    private String version;
    private String sn;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Plug)) {
            return false;
        }
        String otherMac = ((Plug) obj).mac;
        return mac == null ? otherMac == null : mac.equals(otherMac);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.hashCode();
    }
}
