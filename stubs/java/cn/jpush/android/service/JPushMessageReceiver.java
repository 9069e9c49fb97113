// Stand-in for the JPush SDK's result receiver: registered for
// JPushInterface.ACTION_RECEIVE_MESSAGE, it turns the stand-in's result broadcasts into the
// operator callbacks.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			return;
		}
		JPushMessage msg = new JPushMessage(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
				intent.getStringExtra(JPushInterface.EXTRA_ALIAS),
				intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0));
		// Unlike the JPush SDK, this stub dispatches only alias results; the tag, check-tag and
		// mobile-number callbacks never run.
		if (JPushInterface.OPERATION_ALIAS.equals(intent.getStringExtra(JPushInterface.EXTRA_OPERATION))) {
			onAliasOperatorResult(context, msg);
		}
	}

	public void onAliasOperatorResult(Context context, JPushMessage msg) {
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage msg) {
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage msg) {
	}

	public void onTagOperatorResult(Context context, JPushMessage msg) {
	}
}
