/*
 * Converts a caller's key-value map to a JSON string and starts SHSocketService with an intent.
 * The extra "data" names the route ("remote" or "local"), and "msg" carries the JSON. The listener
 * variants first register a callback through SHSocketService's static setters before the intent is
 * sent.
 */
package com.braletor.smallhost.service.server;

import android.content.Intent;

import com.braletor.smallhost.service.server.socket.listener.DataCallback;
import com.braletor.smallhost.service.server.socket.listener.LocalDataListener;
import com.syrora.smallhost.config.XHCApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageSender {

	/**
	 * 外网调用发送指令
	 * 
	 * @param msgMap
	 */
	public static void sendRemoteMessage(HashMap<String, Object> msgMap) {
		if (msgMap == null) {
			return;
		}
		if (XHCApplication.getContext() == null) {
			return;
		}
		try {
			JSONObject sendMsgJson = new JSONObject();
			// org.json drops keys whose value is null, and any exception from the conversion or
			// from startService is printed and swallowed, so failures return silently.
			for (String key : msgMap.keySet()) {
				sendMsgJson.put(key, msgMap.get(key));
			}
			Intent intent = new Intent(XHCApplication.getContext(), SHSocketService.class);
			intent.putExtra("data", "remote");
			intent.putExtra("msg", sendMsgJson.toString());
			XHCApplication.getContext().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 局域网指令
	 * 
	 * @param msgMap
	 */
	public static void sendLocalMessage(HashMap<String, Object> msgMap, DataCallback dataCallback) {
		if (msgMap == null) {
			return;
		}

		try {
			JSONObject sendMsgJson = new JSONObject();
			for (String key : msgMap.keySet()) {
				sendMsgJson.put(key, msgMap.get(key));
			}
			// The listener is registered before the context check, so it is set even when no
			// intent is sent.
			SHSocketService.setDataListener(dataCallback);
			if (XHCApplication.getContext() == null) {
				return;
			}
			Intent intent = new Intent(XHCApplication.getContext(), SHSocketService.class);
			intent.putExtra("data", "local");
			intent.putExtra("msg", sendMsgJson.toString());
			XHCApplication.getContext().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void sendRemoteMessage(HashMap<String, Object> msgMap, LocalDataListener localDataListener) {
		if (msgMap == null) {
			return;
		}

		if (XHCApplication.getContext() == null) {
			return;
		}

		try {
			JSONObject sendMsgJson = new JSONObject();
			for (String key : msgMap.keySet()) {
				sendMsgJson.put(key, msgMap.get(key));
			}
			// Unlike in sendLocalMessage, the listener is only registered once a context exists.
			SHSocketService.setLocalDataListener(localDataListener);
			Intent intent = new Intent(XHCApplication.getContext(), SHSocketService.class);
			intent.putExtra("data", "remote");
			intent.putExtra("msg", sendMsgJson.toString());
			XHCApplication.getContext().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
