// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions {
	final org.eclipse.paho.client.mqttv3.MqttConnectOptions paho = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

	/** In seconds. */
	public void setKeepAliveInterval(int seconds) {
		paho.setKeepAliveInterval(seconds);
	}

	public void setCleanSession(boolean cleanSession) {
		paho.setCleanSession(cleanSession);
	}
}
