// Stand-in for the app store update SDK's update info (obfuscated name kept, as the callers use
// it): the version offered, its download size and the package file the stand-in store holds for it.
package com.xiaomi.market.sdk;

import java.io.File;

public class b {
	/** Download size in bytes. */
	public int c;
	public int versionCode;
	public String versionName;
	public String updateLog;
	/** The offered package, which a download copies. */
	public File packageFile;
}
