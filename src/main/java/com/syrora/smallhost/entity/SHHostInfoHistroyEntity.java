/*
 * Serializable bean that pairs a mac string and a long updatatime with a list of SHHostInfoEntity
 * records. Each accessor passes its value straight through.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;
import java.util.List;

public class SHHostInfoHistroyEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<SHHostInfoEntity> hostInfoList;
    private String mac;
    /**
     * Held as a long, while the sibling entities keep updatetime as an int, so copying it into
     * them needs an explicit narrowing cast.
     */
    private long updatatime;

    public List<SHHostInfoEntity> getHostInfoList() {
        return hostInfoList;
    }

    public String getMac() {
        return this.mac;
    }

    public long getUpdatatime() {
        return this.updatatime;
    }

    public void setHostInfoList(List<SHHostInfoEntity> hostInfoList) {
        this.hostInfoList = hostInfoList;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setUpdatatime(long updatatime) {
        this.updatatime = updatatime;
    }
}
