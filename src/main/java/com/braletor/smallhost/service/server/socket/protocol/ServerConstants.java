package com.braletor.smallhost.service.server.socket.protocol;

import com.syrora.smallhost.utils.Md5Util;

/**
 * Broadcast actions of the socket service and the mini host login password form.
 */
public class ServerConstants {
    /** Sends the relay heartbeat even while the link is marked down. */
    public static boolean heartbeatEnabled = false;

    public static final String ACTION_NATIVE_CONNECTED = "xhc.dorsavan.connect.server";
    public static final String ACTION_REMOTE_CONNECTED = "xhc.dorsavan.connect.remote.server";
    public static final String ACTION_REMOTE_CLOSED = "xhc.dorsavan.disconnect.remote.server";
    public static final String ACTION_NATIVE_CLOSED = "xhc.dorsavan.disconnect.server";
    /** The remote host (the relay's friend) went on or off line. */
    public static final String ACTION_REMOTE_STATUS = "xhc.dorsavan.remote.host.offline";

    /**
     * The host password as login_server sends it: its MD5 in lower-case hex.
     */
    public static String encryptPassword(String password) {
        return Md5Util.md5(password == null ? "" : password);
    }
}
