package com.ixtetro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Phone and app facts sent to the plug cloud when the app registers.
 */
public class PhoneHelper {

    /** Phone brand. */
    public static String a() {
        return Build.BRAND;
    }

    /** Phone model. */
    public static String b() {
        return Build.MODEL;
    }

    /** App name: the package name. */
    public static String a(Context context) {
        return context.getPackageName();
    }

    /** App version name, or "" when the package can't be read. */
    public static String b(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Device id: the Android id, or "" when there is none. */
    public static String c(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
