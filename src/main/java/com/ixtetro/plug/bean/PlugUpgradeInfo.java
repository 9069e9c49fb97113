package com.ixtetro.plug.bean;

/**
 * The newest plug firmware the cloud offers: where to fetch it and its version, the two values
 * the firmware update stream (202) takes.
 */
public class PlugUpgradeInfo {
    private String url;
    private String ver;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
