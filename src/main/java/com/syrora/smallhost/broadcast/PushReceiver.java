package com.syrora.smallhost.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 * Hands a pushed message (its title and text) on to DeviceUpdateReceiver as "xhc.smarthome.updata",
 * which shows it as a notification.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("title", intent.getStringExtra(JPushInterface.EXTRA_TITLE));
			data.put("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			Intent update = new Intent("xhc.smarthome.updata");
			update.setPackage(context.getPackageName());
			update.putExtra("data", data.toString());
			context.sendBroadcast(update);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
