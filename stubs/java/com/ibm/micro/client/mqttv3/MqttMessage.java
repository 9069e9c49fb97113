// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
package com.ibm.micro.client.mqttv3;

public class MqttMessage {
	final org.eclipse.paho.client.mqttv3.MqttMessage paho;

	public MqttMessage(byte[] payload) {
		this(new org.eclipse.paho.client.mqttv3.MqttMessage(payload));
	}

	MqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage paho) {
		this.paho = paho;
	}

	public void setQos(int qos) {
		paho.setQos(qos);
	}

	public byte[] getPayload() {
		return paho.getPayload();
	}

	@Override
	public String toString() {
		return paho.toString();
	}
}
