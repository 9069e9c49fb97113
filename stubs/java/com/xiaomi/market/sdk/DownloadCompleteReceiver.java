// Stand-in for the app store update SDK's download-finished receiver: when the SDK's own update
// download is complete (c.download), it opens the downloaded package with the package installer;
// a download of another's is left to its owner.
package com.xiaomi.market.sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		File file = c.downloaded(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
		if (file == null) {
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}
}
