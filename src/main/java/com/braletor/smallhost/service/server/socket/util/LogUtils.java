package com.braletor.smallhost.service.server.socket.util;

import android.util.Log;

/**
 * Log output of the socket layer, under one tag.
 */
public class LogUtils {
    private static final String TAG = "SHSocket";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
