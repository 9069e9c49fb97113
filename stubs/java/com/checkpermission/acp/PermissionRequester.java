// Stand-in for the permission helper library: asks Android for the permissions. Those already
// granted need no prompt; the rest are requested through PermissionRequestActivity.
package com.checkpermission.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
	private static PermissionRequester instance;

	private final Context context;
	private PermissionListener pendingListener;

	private PermissionRequester(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PermissionRequester getInstance(Context context) {
		if (instance == null) {
			instance = new PermissionRequester(context);
		}
		return instance;
	}

	public void request(PermissionOptions options, PermissionListener listener) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : options.getPermissions()) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
			return;
		}
		pendingListener = listener;
		Intent intent = new Intent(context, PermissionRequestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
		context.startActivity(intent);
	}

	/** Called by PermissionRequestActivity with the permissions the user refused. */
	void onResult(List<String> denied) {
		PermissionListener listener = pendingListener;
		pendingListener = null;
		if (listener == null) {
			return;
		}
		if (denied.isEmpty()) {
			listener.onGranted();
		} else {
			listener.onDenied(denied);
		}
	}
}
