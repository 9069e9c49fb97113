package com.syrora.smallhost.tool.wsdk;

/**
 * The P2P camera the app is talking to now: set by the screen that connects, read by the
 * connect thread, by onDestroy and by the later steps of adding a camera.
 */
public class DeviceCredentials {

    /** Camera id (DID). */
    public static String uid = "";
    public static String user = "admin";
    public static String password = "";
}
