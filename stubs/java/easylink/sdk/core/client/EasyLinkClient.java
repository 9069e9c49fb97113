// Stand-in for the EasyLink Wi-Fi provisioning SDK: no radio frames are sent. A session starts,
// runs until stopped or until its timeout, and reports through the callback on the main thread.
package easylink.sdk.core.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import easylink.sdk.core.params.EasyLinkCallback;
import easylink.sdk.core.params.EasyLinkParams;

public class EasyLinkClient {
	private static final int CODE_OK = 0;
	private static final int CODE_FAILED = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutTask;

	public EasyLinkClient(Context context) {
	}

	public void startEasyLink(EasyLinkParams params, final EasyLinkCallback callback) {
		if (params == null || params.ssid == null || params.ssid.isEmpty()) {
			report(callback, false, "no SSID to send");
			return;
		}
		cancelTimeout();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				timeoutTask = null;
				callback.onFailure(CODE_FAILED, "timed out");
			}
		};
		handler.postDelayed(timeoutTask, params.timeout);
		report(callback, true, "sending " + params.ssid);
	}

	public void stopEasyLink(EasyLinkCallback callback) {
		cancelTimeout();
		report(callback, true, "stopped");
	}

	private void cancelTimeout() {
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}

	private void report(final EasyLinkCallback callback, final boolean ok, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess(CODE_OK, message);
				} else {
					callback.onFailure(CODE_FAILED, message);
				}
			}
		});
	}
}
