/*
 * Handles MQTT messages that arrive for the logged-in user. Each payload is split into sender and
 * text, and the sender is taken from LocalData or added to it. The message is then appended to
 * Profile.systemUser, and a notification titled with the sender opens ContactUsers when tapped.
 */
package eu.pelveno.car;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushCallback implements MqttCallback {

	private Context context;

	public PushCallback(Context context) {
		this.context = context;
	}

	@Override
	public void connectionLost(Throwable cause) {
	}

	/* Payload is "sender:text", as Messages.sendMessage publishes it */
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		String payload = new String(message.getPayload());
		// The payload must contain a colon. Only the first colon separates, so "bob:a:b" gives
		// sender "bob" and text "a:b".
		int colon = payload.indexOf(':');
		String sender = payload.substring(0, colon);

		User fromUser;
		// Reusing a known User keeps one entry per name in LocalData.
		if (LocalData.findUser(sender)) {
			fromUser = LocalData.getUser(sender);
		} else {
			fromUser = new User();
			fromUser.setName(sender);
			LocalData.addUser(fromUser);
		}
		Messages newmessage = new Messages();
		newmessage.setFromUser(fromUser);
		newmessage.setToUser(Profile.systemUser);
		newmessage.setMessage(payload.substring(colon + 1));
		Profile.systemUser.addMessage(newmessage);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A channel is required before posting; creating a channel that already exists with the
		// same id changes nothing.
		manager.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, ContactUsers.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "messages")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(sender)
				.setContentText(newmessage.getMessage())
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		// The fixed id 0 replaces the previous notification, so only the latest message is shown.
		manager.notify(0, notification);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
