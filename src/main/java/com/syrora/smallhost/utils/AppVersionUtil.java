package com.syrora.smallhost.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's own version from the package manager.
 */
public class AppVersionUtil {

	/**
	 * Returns the versionName of this app, or "" when it can't be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
