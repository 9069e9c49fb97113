// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {
	void connectionLost(Throwable cause);

	void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;

	void deliveryComplete(MqttDeliveryToken token);
}
