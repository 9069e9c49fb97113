// Stand-in for the permission helper library's result listener.
package com.checkpermission.acp;

import java.util.List;

public interface PermissionListener {
	void onGranted();

	void onDenied(List<String> permissions);
}
