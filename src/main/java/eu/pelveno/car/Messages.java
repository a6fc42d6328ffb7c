/*
 * One chat message between two users. sendMessage opens a new MQTT connection to
 * BI3MQTTService.BROKER_URL, publishes on the topic named after the recipient with QoS 1 and no
 * retain flag, then disconnects. Both users must be set before sending.
 */
package eu.pelveno.car;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Messages {

	private User fromUser;
	private User toUser;
	private String message;

	public User getFromUser() {
		return fromUser;
	}

	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}

	public User getToUser() {
		return toUser;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/* Publishes "sender:text" on the recipient's topic, through a client of its own */
	public void sendMessage() throws MqttException {
		MqttClient client = new MqttClient(BI3MQTTService.BROKER_URL, MqttClient.generateClientId(), new MemoryPersistence());
		client.connect();
		// PushCallback splits this payload at the first colon to recover the sender and the text.
		client.publish(toUser.getName(), (fromUser.getName() + ":" + message).getBytes(), 1, false);
		client.disconnect();
		client.close();
	}
}
