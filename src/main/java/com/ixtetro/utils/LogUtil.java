package com.ixtetro.utils;

import android.util.Log;

/**
 * Log output of the plug and IR code classes, silent until debug is turned on.
 */
public class LogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
