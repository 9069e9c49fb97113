/*
 * Pairs a device MAC address with its SHAlarmConfigEntity for heartbeat data, storing and
 * returning both exactly as given.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：心跳接口
 */
public class SHConfigEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private SHAlarmConfigEntity alarmConfigEntity;


    private String dev_mac;


    public SHAlarmConfigEntity getAlarmConfigEntity() {
        return alarmConfigEntity;
    }

    /**
     * The parameter named biz_version is stored as the alarm config object itself, by reference.
     */
    public void setAlarmConfigEntity(SHAlarmConfigEntity biz_version) {
        this.alarmConfigEntity = biz_version;
    }

    public String getDev_mac() {
        return dev_mac;
    }

    public void setDev_mac(String dev_mac) {
        this.dev_mac = dev_mac;
    }
}
