// Stand-in for the JPush push SDK entry point: no push server is contacted. Calls act locally
// (the alias is kept in this process) and results and messages reach the app's receivers as
// broadcasts to its own package, the way the real service delivers them.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JPushInterface {
	/** Operation results (alias); received by JPushMessageReceiver subclasses. */
	public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
	/** A custom (in-app) message pushed to the app. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** A notification pushed to the app. */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	/** Extras of an operation result broadcast. */
	public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
	public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
	public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
	public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
	public static final String OPERATION_ALIAS = "alias";

	private static final String TAG = "JPushInterface";

	private static boolean debug;
	private static String alias;

	public static void init(Context context) {
		log("init " + context.getPackageName());
	}

	public static void setDebugMode(boolean enable) {
		debug = enable;
	}

	/**
	 * Keeps the alias and reports the result to the app's JPushMessageReceiver
	 * (onAliasOperatorResult) with the caller's sequence number.
	 */
	public static void setAlias(Context context, int sequence, String newAlias) {
		alias = newAlias;
		log("alias set to " + newAlias);
		Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_OPERATION, OPERATION_ALIAS);
		intent.putExtra(EXTRA_SEQUENCE, sequence);
		intent.putExtra(EXTRA_ALIAS, newAlias);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}

	/** The alias last set in this process, or null. */
	public static String getAlias() {
		return alias;
	}

	/** Delivers a custom message to the app as the push service would. */
	public static void deliverMessage(Context context, String title, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		log("message: " + message);
		context.sendBroadcast(intent);
	}

	/** Delivers a notification to the app as the push service would. */
	public static void deliverNotification(Context context, String title, String alert, String extras) {
		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extras);
		log("notification: " + alert);
		context.sendBroadcast(intent);
	}

	private static void log(String text) {
		if (debug) {
			Log.d(TAG, text);
		}
	}
}
