// Stand-in for the app store update SDK's check listener (obfuscated name kept).
package com.xiaomi.market.sdk;

public interface e {
	/** Status 0: update available (info set); 1: no update; 3: no network; 4: check failed. */
	void onUpdateReturned(int updateStatus, b updateInfo);
}
