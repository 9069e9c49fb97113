package com.syrora.smallhost.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrora.smallhost.activity.BaseActivity;
import com.syrora.smallhost.config.XHCApplication;

/**
 * Shows the progress dialog of a BaseActivity for callers that hold no activity: the given context
 * when it is one, otherwise the newest open BaseActivity. Nothing is shown when there is none.
 */
public class ProgressHelper {

	public static void showProgress(Context context, final String message, final long timeout,
			final PopupClickListener listener) {
		final BaseActivity activity = findActivity(context);
		if (activity == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				activity.showProgressDialog(message, timeout, false, listener);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	private static BaseActivity findActivity(Context context) {
		if (context instanceof BaseActivity) {
			return (BaseActivity) context;
		}
		synchronized (XHCApplication.activityList) {
			for (int i = XHCApplication.activityList.size() - 1; i >= 0; i--) {
				Activity activity = XHCApplication.activityList.get(i);
				if (activity instanceof BaseActivity && !activity.isFinishing()) {
					return (BaseActivity) activity;
				}
			}
		}
		return null;
	}
}
