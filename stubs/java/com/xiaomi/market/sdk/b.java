// Stand-in for the app store update SDK's update info (obfuscated name kept, as the callers use
// it): the version offered and its download size.
package com.xiaomi.market.sdk;

public class b {
	/** Download size in bytes. */
	public int c;
	public int versionCode;
	public String versionName;
	public String updateLog;
}
