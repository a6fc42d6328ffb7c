package eu.pelveno.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Starts the backend stand-in and the mosquitto broker unless something listens already; drives the screens. */
final class Backends {
	/** One name a run: BI3MQTTService.TOPIC is fixed when the class first loads */
	static final String ME = "ann" + System.currentTimeMillis();

	static void start() throws Exception {
		start(80, System.getProperty("java.home") + "/bin/java", "stubs/RidesServer.java");
		start(1883, "mosquitto", "-p", "1883");
	}

	private static void start(int port, String... command) throws Exception {
		if (listening(port))
			return;
		Process server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 150 && !listening(port); i++)
			Thread.sleep(100);
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, as the app's background work comes back */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	static void click(Activity activity, String text) {
		View button = find(activity.findViewById(android.R.id.content), text);
		if (button == null)
			throw new AssertionError("no button " + text);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the screen that the given one started last, from its intent */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("did not open " + expected.getSimpleName() + ": " + intent);
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Registers (or finds) the user and logs in through MainActivity; returns the Profile that opens */
	static Profile login(String name, String password) throws Exception {
		start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.name)).setText(name);
		((EditText) main.findViewById(R.id.password)).setText(password);
		((EditText) main.findViewById(R.id.email)).setText(name + "@example.org");
		click(main, "Register");
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("Registered.*|Username taken"));
		click(main, "Log in");
		await(() -> ShadowToast.showedToast("Welcome " + name));
		return next(main, Profile.class);
	}
}
