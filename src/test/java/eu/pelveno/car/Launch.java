/*
 * Runs the app the way Android would launch it, under Robolectric. It starts the backend and
 * broker, resolves the launcher activity declared in the manifest and builds it through its full
 * setup. It then prints the activity's view tree with ids, texts and hints.
 */
package eu.pelveno.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Android host's part under Robolectric. Starts the backend stand-in and the
 * broker, starts the manifest's launcher activity and prints its screen. Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Backends.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the intent, so whichever activity the manifest marks as
		// launcher is the one started.
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Started " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\":");
		print(activity.findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints one line per view, indented two more spaces for each level of nesting. TextView also
	 * covers buttons and edit fields, so their labels and hints appear too.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID)
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
		}
		System.out.println(line);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
