/*
 * Subscribes over MQTT to one plug's stream topic, parses each JSON message's "streams" array into
 * PlugHeartBeatData records, and hands the list to every registered receiver. connect() builds the
 * client on a new thread, with file persistence under the app's files directory keyed by the plug
 * token, then connects and subscribes. messageArrived routes on the first record's id: 1301, 1302
 * and 1303 go to onHeartBeatStatus, any other id goes to onHeartBeatData, always with code 0.
 * disconnect() closes the client and drops it so a later connect() starts fresh.
 */
package com.ixtetro.plug.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDefaultFilePersistence;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ixtetro.plug.bean.Plug;
import com.ixtetro.plug.bean.PlugHeartBeatData;
import com.ixtetro.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 插座心跳数据数据封装
 */
public class PlugHeartBeatHandler {

	protected static final String TAG = "PlugHeartBeatHandler";
	/**
	 * Read once at class load from the system property smallhost.mqtt.url, falling back to a
	 * default TCP broker on port 1883.
	 */
	private static final String URL_MQTT_SERVER = System.getProperty("smallhost.mqtt.url", "tcp://mqtt.example:1883");
	private String CLIENT_ID = "mqttv3";
	private static final short KEEP_ALIVE = 30;// KeepAlive 值，单位为秒
	private MqttClient client; // 定义MQTT的连接客户端对象
	private Plug plug;
	/**
	 * The constructor replaces the placeholder with the real token; the MQTT "#" wildcard matches
	 * every subtopic under streams.
	 */
	private String TOPIC = "v1/feeds/${DEVICE_TOKEN}/streams/#"; // 定义客户端订阅的主题

	/**
	 * Copy-on-write, so the loops in messageArrived run over a snapshot even if receivers are
	 * added or removed from another thread meanwhile.
	 */
	private List<PlugHeartBeatDataReceiver> observers = new CopyOnWriteArrayList<PlugHeartBeatHandler.PlugHeartBeatDataReceiver>();
	private Context mContext;

	public PlugHeartBeatHandler(Plug plug, Context context) {
		this.plug = plug;
		this.mContext = context;
		TOPIC = "v1/feeds/" + plug.getToken() + "/streams/#";
		LogUtil.e(TAG, "PlugHeartBeat plug token:" + plug.getToken());
		// Example: a UUID string cut to its first 15 characters, such as "3f2a9c1e-7b4d-4", plus
		// "beat" gives 19 characters, within MQTT 3.1's 23-character client id limit.
		CLIENT_ID = UUID.randomUUID().toString().substring(0, 15) + "beat";
	}

	/***
	 * 新开一个线程来执行任务
	 * 
	 * @param runnable
	 */
	private void doInBackground(final Runnable runnable) {
		// Each call starts a new unpooled thread, so connect() returns before the connection or
		// subscription exists.
		new Thread(runnable).start();
	}

	private MqttCallback callBack = new MqttCallback() {

		@Override
		public void deliveryComplete(MqttDeliveryToken token) {
		}

		@Override
		public void connectionLost(Throwable e) {
			LogUtil.e(TAG, "connection lost...");
		}

		@Override
		public void messageArrived(MqttTopic topic, MqttMessage message) {
			// 收到数据的监听回调
			List<PlugHeartBeatData> retBeatDatas=null;
			// A null result means the payload could not be parsed, and the exception has already
			// been logged.
			retBeatDatas=parseResponse(message);
			if(retBeatDatas!=null){
				LogUtil.e(TAG, "token:" + plug.getToken()+ "heart beat data:" + JSON.toJSONString(retBeatDatas));

			}
			if(retBeatDatas==null || retBeatDatas.isEmpty()){
				return;
			}
			
			// Only the first record's id picks the callback, but the whole list is passed on
			// either way.
			if(retBeatDatas.get(0).getId() == 1302 || retBeatDatas.get(0).getId() == 1301 ||retBeatDatas.get(0).getId() == 1303)
			{
				for ( PlugHeartBeatDataReceiver receiver: observers )
					receiver.onHeartBeatStatus(0, retBeatDatas, plug.getToken());				
			}
			else
			{
				for ( PlugHeartBeatDataReceiver receiver: observers )
					receiver.onHeartBeatData(0, retBeatDatas, plug.getToken());				
			}
		
		}

	};

	/**
	 * 解析MQTT返回的数据包
	 */
	private List<PlugHeartBeatData> parseResponse(MqttMessage message) {
		try {
			// Decodes with the platform default charset.
			String retStr = new String(message.getPayload());
			JSONObject retJson = JSONObject.parseObject(retStr);
			List<PlugHeartBeatData> plugBeatDatas = new ArrayList<PlugHeartBeatData>();
			 plugBeatDatas =JSONArray.parseArray(retJson.getString("streams"), PlugHeartBeatData.class);
			return plugBeatDatas;
		} catch (Exception e) {
			LogUtil.e(TAG, "parse mqtt response error:" + e);
		}
		return null;
	}

	public void connect() {
		// A client that exists but has dropped its connection is replaced rather than reconnected.
		if (client == null || !client.isConnected()) {
			doInBackground(new Runnable() {
				@Override
				public void run() {
					try {
						String dir=mContext.getFilesDir().getAbsolutePath() + "/ixtetro/socket/beat/"+plug.getToken() ;											
						File file=new File(dir);
						if(!file.exists()){
							file.mkdirs();
						}
						System.out.println("dir = "+dir);
						// The persistence directory is per token, so handlers for different plugs
						// do not share stored message state.
						client = new MqttClient(URL_MQTT_SERVER,CLIENT_ID,new MqttDefaultFilePersistence(dir));// 初始化MQTTClient对象
						client.setCallback(callBack);
						MqttConnectOptions connOpt = new MqttConnectOptions();
						connOpt.setKeepAliveInterval(KEEP_ALIVE);
						// 客户端与服务器之间的会话被永久保存
						connOpt.setCleanSession(false);
						// 设置连接选项，进行连接
						client.connect(connOpt);
						// 建立连接成功后，订阅新的主题。
						client.subscribe(TOPIC,Integer.parseInt(System.getProperty("QoS", "1")));

					} catch (Exception e) {
						LogUtil.e(TAG,"mqtt connect server failed!");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Disconnect errors are swallowed and client is set to null regardless, so isConnected()
	 * returns false and the next connect() builds a new client.
	 */
	public synchronized void disconnect() {
		try {
			if (client != null && client.isConnected()) {
				client.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		client = null;
	}

	public boolean isConnected() {
		return client != null && client.isConnected();
	}

	public void registerReceiver(PlugHeartBeatDataReceiver receiver) {
		observers.add(receiver);
	}

	public void unRegisterAll() {
		observers.clear();
	}

	public void unRegisterReceiver(PlugHeartBeatDataReceiver receiver) {
		observers.remove(receiver);
	}

	/**
	 * The handler always passes code 0, and the token tells receivers which plug the data came
	 * from.
	 */
	public static interface PlugHeartBeatDataReceiver {
		public void onHeartBeatData(int code, List<PlugHeartBeatData> heartBeatDatas,String token);
		public void onHeartBeatStatus(int code, List<PlugHeartBeatData> heartBeatDatas,String token);
		
	}
}
