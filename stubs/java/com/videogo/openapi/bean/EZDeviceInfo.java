// Stand-in for the camera cloud SDK's device bean (com.videogo): a camera device kept by the
// local stand-in of the cloud service, with its cameras (channels).
package com.videogo.openapi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Status values: 1 online, 2 offline. */
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;

    private final String deviceSerial;
    private final String deviceName;
    private int status;
    private final List<EZCameraInfo> cameraInfoList = new ArrayList<EZCameraInfo>();

    public EZDeviceInfo(String deviceSerial, String deviceName, int status) {
        this.deviceSerial = deviceSerial;
        this.deviceName = deviceName;
        this.status = status;
        // A plain camera device has one camera, number 1, named like the device.
        cameraInfoList.add(new EZCameraInfo(deviceSerial, 1, deviceName));
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
