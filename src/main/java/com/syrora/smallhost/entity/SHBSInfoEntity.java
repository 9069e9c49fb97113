/*
 * Holds a speaker device's type, id and name plus a result code, and its getters return exactly
 * what the setters stored. The id and type are strings, so no numeric parsing happens here.
 * resultCode is an int and reads 0 until it is set.
 */
package com.syrora.smallhost.entity;

import java.io.Serializable;

/**
 * 类说明：音箱
 */

public class SHBSInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String devType;

    private String deviceId;

    private String deviceName;

    /**
     * A code that was never set and a code explicitly set to 0 look the same to getResultCode.
     */
    private int resultCode;

    /**
     * 设备类型
     */
    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * 设备id deviceId
     */

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 设备名称
     */

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
