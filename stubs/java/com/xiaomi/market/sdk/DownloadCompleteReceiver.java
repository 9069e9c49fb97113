// Stand-in for the app store update SDK's download-finished receiver. The stand-in update check
// starts no downloads, so no finished download is its own and each one is left to its owner.
package com.xiaomi.market.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
