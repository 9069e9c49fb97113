// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
// Tracks the delivery of one published message.
package com.ibm.micro.client.mqttv3;

public class MqttDeliveryToken {
	final org.eclipse.paho.client.mqttv3.IMqttDeliveryToken paho;

	MqttDeliveryToken(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken paho) {
		this.paho = paho;
	}
}
