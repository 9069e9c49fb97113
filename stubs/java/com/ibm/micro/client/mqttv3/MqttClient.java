// Stand-in for the old IBM MQTT v3 client API, handing on to Eclipse Paho mqttv3.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttClient {
	private final org.eclipse.paho.client.mqttv3.MqttClient paho;

	public MqttClient(String serverURI, String clientId, MqttDefaultFilePersistence persistence) throws MqttException {
		try {
			paho = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, persistence.paho);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void setCallback(final MqttCallback callback) {
		paho.setCallback(callback == null ? null : new org.eclipse.paho.client.mqttv3.MqttCallback() {
			@Override
			public void connectionLost(Throwable cause) {
				callback.connectionLost(cause);
			}

			@Override
			public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
				callback.messageArrived(new MqttTopic(topic, paho), new MqttMessage(message));
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken token) {
				callback.deliveryComplete(new MqttDeliveryToken(token));
			}
		});
	}

	public void connect(MqttConnectOptions options) throws MqttException {
		try {
			paho.connect(options.paho);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public boolean isConnected() {
		return paho.isConnected();
	}

	public void disconnect() throws MqttException {
		try {
			paho.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void subscribe(String topicFilter, int qos) throws MqttException {
		try {
			paho.subscribe(topicFilter, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public void unsubscribe(String topicFilter) throws MqttException {
		try {
			paho.unsubscribe(topicFilter);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw new MqttException(e);
		}
	}

	public MqttTopic getTopic(String topic) {
		return new MqttTopic(topic, paho);
	}
}
