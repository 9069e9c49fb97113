/*
 * Turns each of four push-service result callbacks into one log line tagged with the operation's
 * name, through a single lazily created instance.
 */
package com.syrora.smallhost.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.syrora.smallhost.utils.Logger;

/**
 * Gets the results of the push service's alias, tag and mobile-number operations and logs them.
 */
public class JPushOperationHandler {
	private static JPushOperationHandler instance;

	/**
	 * Synchronized so threads racing on the first call still share one instance.
	 */
	public static synchronized JPushOperationHandler getInstance() {
		if (instance == null) {
			instance = new JPushOperationHandler();
		}
		return instance;
	}

	public void onAliasOperatorResult(Context context, JPushMessage msg) {
		log("alias", msg);
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage msg) {
		log("check tag", msg);
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage msg) {
		log("mobile number", msg);
	}

	public void onTagOperatorResult(Context context, JPushMessage msg) {
		log("tag", msg);
	}

	private void log(String operation, JPushMessage msg) {
		// The message becomes text through string concatenation, so a null msg logs as null
		// instead of throwing.
		Logger.log("jpush " + operation + " result: " + msg);
	}
}
