// Stand-in for the app store update SDK's update check and download (obfuscated names kept, as
// the callers use them). No server is asked: the check answers from an update set locally with
// setLocalUpdate, compared with the installed version code; a download copies the offered
// update's package file into the app's download folder and, done, announces it as the system's
// DownloadManager does (ACTION_DOWNLOAD_COMPLETE with the download's id), which
// DownloadCompleteReceiver takes.
package com.xiaomi.market.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c {
	private static e listener;
	private static b localUpdate;
	private static long lastDownloadId;
	private static long completeId = -1;
	private static File completeFile;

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

	/**
	 * Downloads the update's package into the app's download folder on a thread of its own; once
	 * it is complete, broadcasts ACTION_DOWNLOAD_COMPLETE with the download's id.
	 */
	public static void download(Context context, final b info) {
		final Context app = context.getApplicationContext();
		final long id = ++lastDownloadId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File target = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
						app.getPackageName() + "-" + info.versionCode + ".apk");
				try (InputStream in = new FileInputStream(info.packageFile);
						OutputStream out = new FileOutputStream(target)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException ex) {
					Log.w("UpdateSdk", "download failed", ex);
					target.delete();
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						completeId = id;
						completeFile = target;
						app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
								.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
					}
				});
			}
		}).start();
	}

	/** The file of this SDK's complete download with the id; null for another's download. */
	public static File downloaded(long id) {
		return id == completeId ? completeFile : null;
	}
}
