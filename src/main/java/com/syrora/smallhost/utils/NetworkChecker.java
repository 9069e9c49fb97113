/*
 * A lazily created shared instance queries the context returned by XHCApplication.getContext(),
 * and isConnected gives the same answer as isNetworkAvailable.
 */
package com.syrora.smallhost.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrora.smallhost.config.XHCApplication;

/**
 * Tells whether the phone has a connected network, through ConnectivityManager.
 */
public class NetworkChecker {
	private static NetworkChecker instance;

	public static synchronized NetworkChecker getInstance() {
		if (instance == null) {
			instance = new NetworkChecker();
		}
		return instance;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) XHCApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing system service and no active network both count as not connected, so the
		// result is false rather than an exception.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isConnected() {
		return isNetworkAvailable();
	}
}
