// Stand-in for the Bugly crash report SDK: reports nothing anywhere; crashes keep Android's own
// handling.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean debug) {
		Log.i("CrashReport", "crash reporting is off in this build (app id " + appId + ")");
	}
}
