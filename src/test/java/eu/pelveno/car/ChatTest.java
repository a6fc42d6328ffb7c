/*
 * Tests the chat path end to end against the local mosquitto broker. Each test logs in through
 * Backends, and a plain Paho client subscribed to BOB's topic plays the other user. Messages to
 * the app are published on the topic ME, and messages from the app are collected in toBob. Both
 * directions can then be checked on the wire format and on what ContactUsers shows.
 */
package eu.pelveno.car;

import static eu.pelveno.car.Backends.ME;
import static eu.pelveno.car.Backends.await;
import static eu.pelveno.car.Backends.click;
import static eu.pelveno.car.Backends.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Chat through the mosquitto broker; a plain Paho client stands for the other user, BOB */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Derived from ME, so each run uses new topics and user names.
	 */
	private static final String BOB = ME + "bob";
	/**
	 * The Paho callback thread adds to this list while the test thread reads it, hence a
	 * copy-on-write list.
	 */
	private final List<String> toBob = new CopyOnWriteArrayList<String>();
	private Profile profile;
	private MqttClient bob;

	@Before
	public void logIn() throws Exception {
		profile = Backends.login(ME, "secret");
		bob = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
		bob.connect();
		bob.subscribe(BOB, (topic, message) -> toBob.add(new String(message.getPayload())));
	}

	@After
	public void close() throws Exception {
		bob.disconnect();
		bob.close();
	}

	/**
	 * Returns the chat lines in adapter order, or an empty list before an adapter is set.
	 */
	private static List<String> shown(ContactUsers chat) {
		List<String> lines = new ArrayList<String>();
		ListView list = (ListView) chat.findViewById(R.id.chat);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			lines.add((String) list.getAdapter().getItem(i));
		return lines;
	}

	@Test
	public void profileServiceReceivesMessageAndItsNotificationOpensChat() throws Exception {
		// Robolectric only records startService, so the test builds and starts the recorded
		// service itself.
		Intent started = shadowOf(profile).getNextStartedService();
		assertEquals(BI3MQTTService.class.getName(), started.getComponent().getClassName());
		ServiceController<BI3MQTTService> service = Robolectric.buildService(BI3MQTTService.class, started).create().startCommand(0, 1);
		// the service subscribes in a thread of its own: send until it listens
		for (int i = 0; i < 100 && Profile.systemUser.getMessages().isEmpty(); i++) {
			bob.publish(ME, (BOB + ":hi there").getBytes(), 1, false);
			Thread.sleep(100);
		}
		service.destroy();
		assertEquals(BOB, Profile.systemUser.getMessages().get(0).getFromUser().getName());
		assertTrue(LocalData.findUser(BOB));

		NotificationManager manager = (NotificationManager) profile.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's PendingIntent keeps the Intent it wraps, which shows where a tap
		// would lead.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ContactUsers.class.getName(), tap.getComponent().getClassName());
		ContactUsers chat = Robolectric.buildActivity(ContactUsers.class, tap).setup().get();
		// The list shows "name: text" with a space, while the wire payload has none.
		await(() -> shown(chat).contains(BOB + ": hi there"));
		assertEquals(BOB, ((Spinner) chat.findViewById(R.id.spinner1)).getSelectedItem());
	}

	private static ContactUsers chatWith(String name) {
		return Robolectric.buildActivity(ContactUsers.class, new Intent().putExtra("userName", name).putExtra("userId", "2")).setup().get();
	}

	@Test
	public void chatOpenedForUserListsThemFirstAndSelected() {
		// An earlier message to cy puts cy into the party list. The spinner must still show BOB,
		// named by the extra, first and selected, with cy after him.
		Messages earlier = new Messages();
		earlier.setFromUser(Profile.systemUser);
		earlier.setToUser(new User());
		earlier.getToUser().setName(ME + "cy");
		earlier.setMessage("earlier");
		Profile.systemUser.addMessage(earlier);

		Spinner spinner = (Spinner) chatWith(BOB).findViewById(R.id.spinner1);
		assertEquals(BOB, spinner.getSelectedItem());
		assertEquals(ME + "cy", spinner.getItemAtPosition(1));
	}

	@Test
	public void sendPublishesToRecipientAndShowsItEmptyIsNotSent() throws Exception {
		ContactUsers chat = chatWith(BOB);
		// Clicking Send with an empty field must leave the message list unchanged.
		int kept = Profile.systemUser.getMessages().size();
		click(chat, "Send");
		assertEquals(kept, Profile.systemUser.getMessages().size());

		((EditText) chat.findViewById(R.id.IdforsendingMessage)).setText("hello");
		click(chat, "Send");
		await(() -> !toBob.isEmpty() && shown(chat).contains(ME + ": hello"));
		// Exactly one publish reached BOB, in the "sender:text" form without a space.
		assertEquals(Arrays.asList(ME + ":hello"), toBob);
	}

	@Test
	public void backReturnsToProfile() {
		ContactUsers chat = chatWith(BOB);
		click(chat, "Back");
		// Back must start Profile and also finish the chat screen.
		next(chat, Profile.class);
		assertTrue(chat.isFinishing());
	}
}
