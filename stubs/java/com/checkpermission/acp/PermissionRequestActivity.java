// Stand-in for the permission helper library's request screen: a transparent activity that shows
// Android's permission prompt and hands the answer back to PermissionRequester.
package com.checkpermission.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionRequestActivity extends Activity {
	static final String EXTRA_PERMISSIONS = "permissions";
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// A cancelled prompt gives empty arrays: everything asked for counts as refused.
		String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		ArrayList<String> denied = new ArrayList<String>();
		for (int i = 0; i < asked.length; i++) {
			boolean granted = false;
			for (int j = 0; j < permissions.length && j < grantResults.length; j++) {
				if (asked[i].equals(permissions[j])) {
					granted = grantResults[j] == PackageManager.PERMISSION_GRANTED;
				}
			}
			if (!granted) {
				denied.add(asked[i]);
			}
		}
		finish();
		PermissionRequester.getInstance(this).onResult(denied);
	}
}
