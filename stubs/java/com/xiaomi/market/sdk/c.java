// Stand-in for the app store update SDK's update check (obfuscated names kept, as the callers
// use them). No server is asked: the check answers from an update set locally with
// setLocalUpdate, compared with the installed version code.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class c {
	private static e listener;
	private static b localUpdate;

	/** A setting of the store SDK's server check; the local check has nothing to apply it to. */
	public static void a(boolean value) {
	}

	/** A setting of the store SDK's server check; the local check has nothing to apply it to. */
	public static void b(boolean value) {
	}

	public static void a(e updateListener) {
		listener = updateListener;
	}

	/** The update the next check offers; null for none. */
	public static void setLocalUpdate(b info) {
		localUpdate = info;
	}

	/** Checks for an update and reports to the listener on the main thread. */
	public static void a(Context context, boolean showUi) {
		final e target = listener;
		final b offered = localUpdate;
		int status;
		try {
			int installed = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
			status = (offered != null && offered.versionCode > installed) ? 0 : 1;
		} catch (PackageManager.NameNotFoundException ex) {
			status = 4;
		}
		final int result = status;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					target.onUpdateReturned(result, result == 0 ? offered : null);
				}
			});
		}
	}
}
