/*
 * Sends JSON payloads as CoAP POST requests to one host and path, one request in flight at a time.
 * Callers queue a payload and callback through sendCoapMessage, and a Handler on a Looper thread
 * started in the constructor sends the queue head. The head stays queued until a response or
 * connection failure arrives; it is then removed, its callback gets the parsed streams or null,
 * and the next send is scheduled 10 ms later. The queue is guarded by the instance lock, and
 * disconnect closes the channel and stops the sender thread.
 */
package com.ixtetro.plug.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.client.plug.PlugClient;
import com.ixtetro.plug.bean.Stream;
import com.ixtetro.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.ws4d.coap.connection.BasicCoapChannelManager;
import org.ws4d.coap.interfaces.CoapChannelManager;
import org.ws4d.coap.interfaces.CoapClient;
import org.ws4d.coap.interfaces.CoapClientChannel;
import org.ws4d.coap.interfaces.CoapRequest;
import org.ws4d.coap.interfaces.CoapResponse;
import org.ws4d.coap.messages.AbstractCoapMessage;
import org.ws4d.coap.messages.CoapMediaType;
import org.ws4d.coap.messages.CoapRequestCode;

public class CoapUtils {

	private String ip;
	private String path;
	/**
	 * 5683 is the standard CoAP port.
	 */
	private static int PORT = 5683;
	private CoapChannelManager channelManager = null;
	private CoapClientChannel clientChannel = null;
	private static final String TAG = "CoapUtils";
	/**
	 * Assigned on the Send thread once its Looper is prepared, so it is null for a short time
	 * after construction.
	 */
	Handler sendHelper;

	/**
	 * The head is the request currently sent and awaiting a reply; the entries behind it are still
	 * waiting to be sent.
	 */
	Queue<CoapRequstRecord> records = new LinkedList<>();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        disconnect();
    }

    CoapClient coapClient = new CoapClient() {
		@Override
		public void onResponse(CoapClientChannel channel, CoapResponse response) {
			List<Stream> streams = parseResponse(response);
			CoapRequstRecord record;
			synchronized (CoapUtils.this) {
				// Replies are matched to requests by queue order, not by token, since each request
				// is sent with a null token.
				record = records.poll();
			}
			if (record != null && record.getCallBack() != null) {
				record.getCallBack().getReturn(streams);
			}
			// Chains the next send, so the queue advances only when a reply or failure comes back.
			sendHelper.sendEmptyMessageDelayed(0, 10);
		}

		@Override
		public void onConnectionFailed(CoapClientChannel channel, boolean notReachable, boolean tcp) {
			CoapRequstRecord record;
			synchronized (CoapUtils.this) {
				record = records.poll();
			}
			if (record != null && record.getCallBack() != null) {
				record.getCallBack().getReturn(null);
			}
			sendHelper.sendEmptyMessageDelayed(0, 10);
			LogUtil.e(TAG,"coap onConnectionFailed,not reachable:"+notReachable);
		}
	};

	private static class CoapRequstRecord {
		byte[] payload;

		public PlugClient.ResponseCallBack getCallBack() {
			return callBack;
		}

		public byte[] getPayload() {
			return payload;
		}

		PlugClient.ResponseCallBack callBack;
		/**
		 * Zero or less means the library's normal timeout is used.
		 */
		int timeout;

		CoapRequstRecord(byte[] payload, PlugClient.ResponseCallBack callBack) {
			this.payload = payload;
			this.callBack = callBack;
		}
	}

	public CoapUtils(String path, String ip) {
		this.path = path;
		this.ip = ip;

		channelManager = BasicCoapChannelManager.getInstance();
		Send send = new Send();
		send.start();

	}

	public String getIp(){
		return ip;
	}
	public void disconnect() {
		if (clientChannel != null) {
			clientChannel.close();
		}
		// Clearing the channel makes the next send open a new one.
		clientChannel = null;
		if (sendHelper != null) {
			// A negative what makes the sender Handler quit its Looper.
			sendHelper.sendEmptyMessage(-1);
		}
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * Expects a top-level JSON object with a "streams" array of Stream objects, and returns null
	 * if reading or parsing throws.
	 */
	static public List<Stream> parseResponse(CoapResponse response) {
		String error = "coap parse response error!";
		try {
			String content = new String(response.getPayload(), 0, response.getPayloadLength());
			LogUtil.e(TAG,"parseResponse:"+content);
			JSONObject rootJsonObject = JSONObject.parseObject(content);

			List<Stream> streamList = new ArrayList<Stream>();
			streamList = JSONArray.parseArray(rootJsonObject.getString("streams"), Stream.class);

			return streamList;
		} catch (Exception e) {
			error = "coap parse response Exception!";
		} catch (Error e) {
		}
		LogUtil.e(TAG, error);
		return null;
	}

	public synchronized void sendCoapMessage(PlugClient.ResponseCallBack callBack, final byte[] payload ) {
		sendCoapMessage(callBack, payload,0);
	}

	public synchronized void sendCoapMessage(PlugClient.ResponseCallBack callBack, final byte[] payload,int timeout ) {
		CoapRequstRecord record = new CoapRequstRecord(payload, callBack);
		record.timeout = timeout;
		records.add(record);
		// Only the first queued record starts sending; later ones wait to be chained from the
		// reply callbacks. With three quick calls, the first sends at once and the second and
		// third each go after the previous reply.
		if (records.size() == 1) {
			// wait for the sender thread to create its handler
			int wait=30;
			// Waits up to 30 times 50 ms, about 1.5 s, for the sender thread to create its
			// Handler, holding the instance lock meanwhile.
			while(sendHelper==null&&wait>0){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				wait--;
			}
			sendHelper.sendEmptyMessageDelayed(0, 10);
		}
		LogUtil.e(TAG, "sendCoapMessage:record size:" + records.size());
	}

	/**
	 * Bypasses the queue: it opens a new channel with the given client for each call and leaves
	 * the shared channel and queue untouched.
	 */
	public void sendCoapMessageOneShot(CoapClient client, final byte[] payload) {
		LogUtil.e(TAG, "sendCoapMessageOneShot called!");
		try {
			CoapClientChannel channel = channelManager.connect(client, InetAddress.getByName(ip), PORT);
			CoapRequest creq = channel.createRequest(true, CoapRequestCode.POST);
			creq.setToken(null);
			creq.setUriPath(path);
			creq.setContentType(CoapMediaType.json);

			creq.setPayload(payload);

			channel.sendMessage(creq);
			System.out.println("Sent Request" + creq.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}

	private class Send extends Thread {
		public void run() {
			Looper.prepare();
			sendHelper = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what < 0) {
						Looper.myLooper().quit();
					} else {
						CoapRequstRecord record;
						synchronized (CoapUtils.this) {
							// Peeks rather than polls so the record stays at the head until its
							// reply removes it.
							record = records.peek();
						}

						if (record != null && record.getPayload() != null) {
							// The timeout is set on AbstractCoapMessage statically, so it is reset
							// before each send to suit the record being sent.
							if(record.timeout<=0){
								AbstractCoapMessage.setNormalTimeout();
							}else{
								AbstractCoapMessage.setTimeout(record.timeout);
							}
							sendCoapMessage(coapClient, record.getPayload());
						}
					}
				}
			};
			Looper.loop();
		}
	}

	private void sendCoapMessage(CoapClient client, final byte[] payload) {

		try {
			LogUtil.e(TAG, "sendCoapMessage called!ip:"+ip);
			// The channel is opened once and reused for later sends until disconnect clears it.
			if (clientChannel == null) {
				clientChannel = channelManager.connect(client, InetAddress.getByName(ip), PORT);
			}
			CoapRequest creq = clientChannel.createRequest(true, CoapRequestCode.POST);
			creq.setToken(null);
			creq.setUriPath(path);
			creq.setContentType(CoapMediaType.json);

			creq.setPayload(payload);

			clientChannel.sendMessage(creq);
			System.out.println("Sent Request" + creq.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			// Reports an unresolved host through the client's failure callback so that record is
			// dequeued and the queue moves on.
			client.onConnectionFailed(clientChannel, true, false);
		}
	}
}
