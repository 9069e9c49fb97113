package com.syrora.smallhost.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Audio recording checks.
 */
public class AudioUtils {

	/**
	 * True when the app may record audio (the RECORD_AUDIO permission is granted).
	 */
	public static boolean isAudioEnabled(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED;
	}
}
