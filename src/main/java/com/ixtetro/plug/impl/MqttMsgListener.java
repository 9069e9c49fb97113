/*
 * Waits for one MQTT message on one topic, or for a timeout, and hands the result to a callback.
 * The constructor starts a background connect and subscribe and posts a timeout Runnable on the
 * main Looper. A message cancels the timeout, disconnects on another thread and passes the payload
 * text to the callback; if the timeout fires first, the callback gets null, is cleared, and the
 * client disconnects. The timedOut flag covers a timeout that fires before the background connect
 * finishes.
 */
package com.ixtetro.plug.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDefaultFilePersistence;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.utils.LogUtil;

import java.util.UUID;

public class MqttMsgListener {
	private Context mContext;
	CallBackMqttMsgArrived callBackOnMsgArrived;
	
	// This is the URL of the MQTT server to connect to
	private final static String URL_MQTT_SERVER = System.getProperty("smallhost.mqtt.smartplug.url", "tcp://mqtt.smartplug.example:1883");
//	 This is the client id used when connecting to the MQTT server
	private String CLIENT_ID = "mqttv3";
//	 This is the topic the client publishes and subscribes to
	private String TOPIC ="v1/feeds/${DEVICE_TOKEN}/streams/#";
	String topic;
//	 Handle to an MQTT client

	private volatile MqttClient client;
	/**
	 * Volatile because the main thread writes it and the connect thread reads it.
	 */
	private volatile boolean timedOut = false;
	// Keepalive interval (secs)
 	private final static short KEEP_ALIVE = 30;
    public interface CallBackMqttMsgArrived {
		public void onMsgArrived(String str);
	}
 	private Plug plug;
	
	protected static final String TAG = "MqttMsgListener";
	
	Handler mainHandler=new Handler(Looper.getMainLooper());
	
	public MqttMsgListener(String topic, CallBackMqttMsgArrived callBack, long timeOut, Context context) {
		mContext=context;
		callBackOnMsgArrived=callBack;
		TOPIC=topic;
		// Takes the first 16 characters of a random UUID so each listener connects with its own
		// client id.
		CLIENT_ID=UUID.randomUUID().toString().substring(0,16);
        connect();
		// The delay is in milliseconds, as postDelayed expects.
		mainHandler.postDelayed(timeoutRunnable, timeOut);
	}

	private void doInBackground(Runnable r){
		new Thread(r).start();
	}
	/**
	 * connect to mqtt server
	 */
	public void connect() {
			// Only skips the connect when a client is already connected; the connect itself runs
			// on a new thread.
			if (client == null||!client.isConnected()) {
				doInBackground(new Runnable() {
					@Override
					public void run() {
						try {
							String dir = mContext.getCacheDir().getAbsolutePath();
							System.out.println("dir = " + dir);
							client = new MqttClient(URL_MQTT_SERVER, CLIENT_ID, new MqttDefaultFilePersistence(
									dir));
							client.setCallback(callBack);

							MqttConnectOptions options = new MqttConnectOptions();
							options.setKeepAliveInterval(KEEP_ALIVE);
							// With clean session off, the broker keeps the subscription and queued
							// messages for this client id between connections.
							options.setCleanSession(false);
							client.connect(options);
							// Subscribes with QoS 1.
							client.subscribe(TOPIC, 1);
							// If the timeout fired while connecting, its disconnect found no
							// connected client, so the connection is closed here instead.
							if (timedOut) {
								disconnect();
							}
						} catch (Exception e) {
							LogUtil.e(TAG, "mqtt connect server failed!");
							e.printStackTrace();
						}
					}
				});
			}
		}
	//接收超时
	Runnable timeoutRunnable=new Runnable() {
		@Override
		public void run() {
			timedOut = true;
			if (callBackOnMsgArrived != null) {
				callBackOnMsgArrived.onMsgArrived(null);
				// Cleared so the timeout reports null only once.
				callBackOnMsgArrived=null;
			}
			disconnect();
		}
	};

    public void disconnect(){
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

    }
	private MqttCallback callBack = new MqttCallback() {
		@Override
		public void connectionLost(Throwable cause) {
			// Called when the connection to the server has been lost.
			LogUtil.e(TAG, "connection lost...");
		}

		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
		}

		@Override
		public void messageArrived(MqttTopic topic, MqttMessage message) {
				//处理消息的过程不能占用主线程的资源
			mainHandler.removeCallbacks(timeoutRunnable);
            // Runs disconnect on a separate thread rather than inside the MQTT callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                   disconnect();
                }
            }).start();
			// Decodes the payload with the platform default charset.
			String msg=new String(message.getPayload());
			LogUtil.e(TAG, "msg arrived,hashcode="+hashCode());
			if (callBackOnMsgArrived != null) {
				callBackOnMsgArrived.onMsgArrived(msg);
			}
		}
	};
}
