// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

	public MqttException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
