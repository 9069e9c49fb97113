// Stand-in for the camera cloud SDK's camera (channel) bean (com.videogo). One device holds one
// or more cameras; the live view screen is handed one of them.
package com.videogo.openapi.bean;

import java.io.Serializable;

public class EZCameraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String deviceSerial;
    private final int cameraNo;
    private final String cameraName;

    public EZCameraInfo(String deviceSerial, int cameraNo, String cameraName) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.cameraName = cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public String getCameraName() {
        return cameraName;
    }
}
