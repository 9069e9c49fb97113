/*
 * Runs as a sticky Android service that counts system minute ticks and attempts a heartbeat
 * request on each one. It also holds the static dataCallback and connectCallback that
 * DataManage.reciverDate invokes when a server reply is parsed, so these listeners are shared
 * process-wide. onCreate registers the tick receiver, and onStartCommand only stores the
 * application context.
 */
package com.braletor.smallhost.service.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.braletor.smallhost.service.server.socket.listener.ConnectServerListener;
import com.braletor.smallhost.service.server.socket.listener.DataCallback;
import com.braletor.smallhost.service.server.socket.util.LogUtils;
import com.syrora.smallhost.config.XHCApplication;

import org.json.JSONObject;

public class NetworkService extends Service {
	private TimeTickReceiver timeTickReceiver;
	private static Context appContext;

	private boolean stopped = false; // 服务是否停止

	private boolean loggedIn = false; // 是否是登录状态
	private static boolean heartbeatEnabled;
	public static DataCallback dataCallback;
	public static ConnectServerListener connectCallback;
	private int tickCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void initContext() {
		appContext = XHCApplication.getContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			timeTickReceiver = new TimeTickReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			// ACTION_TIME_TICK is sent once a minute and is only delivered to receivers registered
			// in code, so each tick step here is one minute apart.
			registerReceiver(timeTickReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initContext();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * 连接服务器心跳
	 */
	private static void sendHeartbeat() {


		// heartbeatEnabled is static and starts false, so the request body is only built once it
		// has been set to true.
		if (!heartbeatEnabled) {
			return;
		}

		try {
				JSONObject body = new JSONObject();
				body.put("msg_type", "heartbeat");
				body.put("command", "request");
				body.put("from_role", "phone");
				body.put("from_account", XHCApplication.FROM_ACCOUNT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Log.d("Second", "接收信息");
				break;
			case 3:
				Log.d("Second", "接收信息");
				break;
			case 4:
				Log.d("Second", "接收信息");
				break;
			case 5:
				Log.d("Second", "接收信息超时");
				break;
			default:
				break;
			}

		}
	};

	class TimeTickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (stopped) {
				return;
			}

			if ((intent != null) && (intent.getAction().equals(Intent.ACTION_TIME_TICK))) {
				// tickCount is never reset in this class, so from the third tick on, every tick
				// logs a reconnect.
				tickCount++;
				sendHeartbeat();
				if (tickCount >= 3) {
					LogUtils.log("reconnect!!!!!!!!!!!");
				}
			}
		}
	}
}
