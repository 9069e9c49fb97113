// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {
	private final String name;
	private final org.eclipse.paho.client.mqttv3.MqttClient client;

	MqttTopic(String name, org.eclipse.paho.client.mqttv3.MqttClient client) {
		this.name = name;
		this.client = client;
	}

	public String getName() {
		return name;
	}

	public MqttDeliveryToken publish(MqttMessage message) throws MqttException {
		try {
			return new MqttDeliveryToken(client.getTopic(name).publish(message.paho));
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}
}
