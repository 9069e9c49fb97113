/*
 * Sends request payloads to a plug over MQTT one at a time and hands each caller the parsed reply,
 * or null. Callers append records to the shared records queue, which is guarded by this instance's
 * lock. A looper thread started by the constructor sends the head record. It publishes on a
 * request topic and subscribes to a matching response topic, both ending in the same fresh UUID.
 * The head leaves the queue either when messageArrived gets the reply or when its timeoutRunnable
 * fires on the main looper. Either path then schedules the next send. disconnect closes the client
 * and quits the send looper.
 */
package com.ixtetro.plug.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.c.a.a_2;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDefaultFilePersistence;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.bean.Stream;
import com.ixtetro.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class MqttUtils {
	private Context mContext;
	private MqttClient client;
	private String userToken = "user";
	private String CLIENT_ID = "mqttv3";
	
	/**
	 * plugs topics
	 */
	private String PUBLISH_TOPIC = "v1/feeds/00:00:00:00:00:00/request/";
	private String RESPONSE_TOPIC = "v1/feeds/00:00:00:00:00:00/response/";
	
	private Plug plug;
	
	public MqttUtils(Plug plug, Context ctx){
		this.mContext = ctx;
		this.plug = plug;
		// Each request adds a random UUID after these prefixes, so every request/response pair
		// gets its own topic pair under the plug's token.
		PUBLISH_TOPIC = "v1/feeds/" + plug.getToken()+"/request/";
		RESPONSE_TOPIC = "v1/feeds/" + plug.getToken()+"/response/";
		
		// The first 15 characters of a random UUID, so each instance connects under a new client
		// id.
		CLIENT_ID = UUID.randomUUID().toString().substring(0,15);
		
		// sendHelper stays null until this thread's run creates its Handler, which is why publish
		// may have to wait for it.
		new Send().start();
	}
	
	public static String getPhoneId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = telephonyManager.getDeviceId();
		if(deviceid == null){
			// The fallback is random, so a device without an id gets a different value on each
			// call.
			deviceid =UUID.randomUUID().toString().substring(0,15);
		}
		return deviceid;
	}
	
	private static final String URL_MQTT_SERVER = System.getProperty("smallhost.mqtt.broker.url", "tcp://mqtt.broker.example:1883");
	private static final String TAG = "MqttUtils";

	private static final short KEEP_ALIVE = 30;
	
	/**
	 * Returns early when already connected. Otherwise it builds file persistence in a directory
	 * keyed by the plug token and connects. Failures are only logged, so callers must check
	 * isConnected afterwards, as publish(String) does.
	 */
	public void connect(){
		if(client != null && client.isConnected()){
			return ;
		}
		
		try {
			
			String path = mContext.getFilesDir().getAbsolutePath()+"/ixtetro/socket/" + plug.getToken();
			File dir = new File(path);
			if(!dir.exists()){
				dir.mkdirs();
			}
			System.out.println("dir = " + path);
			client = new MqttClient(URL_MQTT_SERVER,CLIENT_ID,new MqttDefaultFilePersistence(path));
			client.setCallback(callBack);
	        MqttConnectOptions conOpt = new MqttConnectOptions();
	        conOpt.setKeepAliveInterval(KEEP_ALIVE);
	        conOpt.setCleanSession(false);
	        client.connect(conOpt);
			LogUtil.e(TAG,"mqtt connect server success!");
		} catch (Exception e) {
			LogUtil.e(TAG,"mqtt connect server failed!");
			e.printStackTrace();
		}
	}
	
	public synchronized void disconnect(){
		LogUtil.e(TAG,"call disconnect");
		if(client != null && client.isConnected()){
			try {
				client.disconnect();
			} catch (MqttException e) {
				LogUtil.e(TAG, "disconnect failed..."+e);
			}
			client = null;
		}
		
		if(sendHelper != null){
			// A negative what makes the send thread quit its looper. Once sendHelper is null,
			// later publishes only queue records, and only their timeouts report back, with null.
			sendHelper.sendEmptyMessage(-1);
			sendHelper = null;
		}
	}
	
	public boolean isConnected(){
		if(client == null){
			return false;
		}
		
		return client.isConnected();
	}
	
	Handler sendHelper;
	
	/**
	 * Only the record that makes the queue size 1 triggers a send; later ones are sent in turn
	 * after a reply or timeout. The wait for the send thread's Handler lasts at most 30 × 50 ms =
	 * 1.5 s.
	 */
	public synchronized void publish(a_2.i callBack,byte[] payload){
		MqttRequstRecord record = new MqttRequstRecord(payload,callBack);
		records.add(record);
		if(records.size() == 1){
			int count = 30;
			while(sendHelper == null && count-- > 0){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//只有记录一个的时候才需要自己启动消耗线程。
			//因为。如果有多于一个记录，那么，发送这个记录后，会自动发送下个记录。
			if(sendHelper != null){
				sendHelper.sendEmptyMessageDelayed(0, 10);
			}
		}
		// The record itself is the token, so messageArrived can cancel exactly this timeout with
		// removeCallbacks.
		timeoutHandler.postAtTime(timeoutRunnable, record, SystemClock.uptimeMillis() + NORMAL_WAIT_TIMEOUT);
	}
	
	/**
	 * 长超时。
	 */
	public synchronized void publishLongTimeOut(a_2.i callBack,byte[] payload){
		MqttRequstRecord record = new MqttRequstRecord(payload,callBack);
		records.add(record);
		if(records.size() == 1 && sendHelper != null){
			sendHelper.sendEmptyMessageDelayed(0, 10);
		}
		timeoutHandler.postAtTime(timeoutRunnable, record, SystemClock.uptimeMillis() + LONG_WAIT_TIMEOUT);
	}
	
	private static class MqttRequstRecord{
		byte[] payload;
		a_2.i callBack;
		MqttRequstRecord(byte[] payload,a_2.i callBack){
			this.payload = payload;
			this.callBack = callBack;
		}
		public a_2.i getCallBack() {
			return callBack;
		}
		public byte[] getPayload() {
			return payload;
		}
	}
	
	/**
	 * Its head is the record being sent or awaited; every access is synchronized on this instance.
	 */
	Queue<MqttRequstRecord> records = new LinkedList<MqttUtils.MqttRequstRecord>();
	
	/**
	 * Written by the send thread and compared by identity to tell whether a polled record is the
	 * one that was sent.
	 */
	MqttRequstRecord currentRecord;
	private class Send extends Thread{
		@Override
		public void run() {
			Looper.prepare();
			sendHelper = new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what < 0){
						Looper.myLooper().quit();
					}else{
						//从待发送信息队列中取出队首记录进行发送，记录在收到反馈或超时后才出队。
						synchronized(MqttUtils.this){ currentRecord = records.peek(); }
						if(currentRecord != null && currentRecord.getPayload() != null){
							// The bytes are turned into a String here and back into bytes in
							// publish(String), both times with the platform default charset.
							publish(new String(currentRecord.getPayload())); 
						} 
					}
				}
			};
			Looper.loop();
			LogUtil.e(TAG, "send thread exit...");
		}
	}
	
	private static final int NORMAL_WAIT_TIMEOUT = 20000;
	
	private static final int LONG_WAIT_TIMEOUT = 60*1000;
	
	/**
	 * Polls whatever record is at the head, not necessarily the one whose timeout fired. For
	 * example, with queue [A, B] and A sent, A's timeout polls A, which equals currentRecord. It
	 * then schedules B and calls A's callback with null. If the head is not currentRecord, it only
	 * schedules the next send.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			MqttRequstRecord record;
			synchronized(MqttUtils.this){
				record = records.poll();
			}
			//如果此时已经被别的线程，即正常发布线程删除
			if(record != currentRecord){
				if(sendHelper != null){
					sendHelper.sendEmptyMessageDelayed(0, 10);
				}
				return ;
			}
			if(sendHelper != null){
				sendHelper.sendEmptyMessageDelayed(0, 10);
			}
			
			if(record != null && record.getCallBack() != null){
				record.getCallBack().getReturn(null);
			}
		}
	};
	
	private Handler timeoutHandler = new Handler(Looper.getMainLooper());
	
	private MqttCallback callBack = new MqttCallback() {
		
		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
			Log.i(TAG, "delivery complete!");
		}
		
		@Override
		public void connectionLost(Throwable cause) {
			LogUtil.e(TAG,"connection lost!");
		}
		
		@Override
		public void messageArrived(MqttTopic topic, MqttMessage msg) throws MqttException {
			// The per-request topic is unsubscribed first, so it delivers no more messages. The
			// head record is then polled and its timeout cancelled. The callback gets the streams,
			// which are null if parsing failed.
			if(topic.getName().contains("response")){
				client.unsubscribe(topic.getName());
				LogUtil.e(TAG, "receive:"+topic.getName());
				List<Stream> streams = parseResponse(msg);
				//此出现场可能不同步。
				MqttRequstRecord record;
				synchronized(MqttUtils.this){
					record = records.poll();
				}
				if(record != null){
					timeoutHandler.removeCallbacks(timeoutRunnable, record);
				}
				if(record != currentRecord){
					sendHelper.sendEmptyMessageDelayed(0, 10);
					return ;
				}
				sendHelper.sendEmptyMessageDelayed(0, 10);
				
				if(record != null && record.getCallBack() != null){
					record.getCallBack().getReturn(streams);
				}
			}
		}
	};
	
	/**
	 * Reads the "streams" field of the JSON reply as a list of Stream. Any exception gives null,
	 * so a callback sees null both for a timeout and for a malformed reply.
	 */
	private List<Stream> parseResponse(MqttMessage msg){
		List<Stream> streams = null;
		try {
			JSONObject json = JSONObject.parseObject(new String(msg.getPayload()));
			streams = new ArrayList<Stream>();
			streams = JSONArray.parseArray(json.getString("streams"), Stream.class);
			return streams;
		} catch (Exception e) {
			LogUtil.e(TAG, "parse mqtt response error:"+e);
			return null;
		}
	}
	
	/**
	 * Reconnects once if needed. It subscribes to the response topic before publishing, so a reply
	 * cannot arrive unsubscribed. The request goes out at QoS 0, and the subscription uses the
	 * "QoS" system property, default 1. On failure the record stays queued until its timeout.
	 */
	private void publish(String publishMessage){
		if(publishMessage == null || publishMessage.equals("")){
			LogUtil.e(TAG, "empty message...");
			return ;
		}
		
		if(client == null || !client.isConnected()){
			LogUtil.e(TAG, "disconnected...\r\n" +"try connect now!");
			connect();
			if(client == null || !client.isConnected()){
				LogUtil.e(TAG, "reconnect failed!");
				return ;
			}
		}
		
		try {
			UUID uuid = UUID.randomUUID();
			MqttTopic publishTopic = client.getTopic(PUBLISH_TOPIC+uuid);
			MqttMessage msg = new MqttMessage(publishMessage.getBytes());
	        msg.setQos(0);
	        client.subscribe(RESPONSE_TOPIC+uuid,Integer.parseInt(System.getProperty("QoS","1")));
	        publishTopic.publish(msg); 
	        LogUtil.e(TAG, "publish:"+publishTopic.getName());
		} catch (Exception e) {
			LogUtil.e(TAG, "mqtt publis failed!"+e);
		}
		
	}
}
