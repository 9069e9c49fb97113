// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
// Keeps in-flight messages in files under the given directory.
package com.ibm.micro.client.mqttv3;

public class MqttDefaultFilePersistence {
	final org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence paho;

	public MqttDefaultFilePersistence(String directory) {
		paho = new org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence(directory);
	}
}
