/*
 * Static logging entry points; every body is empty, so each call does nothing.
 */
package com.syrora.smallhost.utils;

public class Logger {

    public static void log(String info) {}

    public static void logWithTag(String tag, String info) {}

    public static void logDebug(String tag, String msg) {}

    public static void logError(String tag, String msg) {}
}
