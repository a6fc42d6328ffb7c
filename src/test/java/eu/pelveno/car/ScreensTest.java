/*
 * Checks screen wiring without a backend. It covers the manifest's launcher, and that each screen
 * Profile opens handles its settings menu item and returns to Profile on Back. It also checks how
 * User.getUniqueR orders chat parties.
 */
package eu.pelveno.car;

import static eu.pelveno.car.Backends.click;
import static eu.pelveno.car.Backends.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.widget.PopupMenu;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void launcherIsMainActivity() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(MainActivity.class.getName(),
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
	}

	private static void menuAndBack(Activity screen) {
		// A PopupMenu only provides an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(screen, screen.findViewById(android.R.id.content)).getMenu();
		screen.onCreateOptionsMenu(menu);
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		click(screen, "Back");
		next(screen, Profile.class);
	}

	@Test
	public void profileOpensEachScreenWithItsMenuAndBackReturns() {
		// Set by hand before Profile starts, as MainActivity would set it on login.
		Profile.systemUser = user("me");
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		click(profile, "Lift wanted");
		menuAndBack(next(profile, LiftWanted.class));
		click(profile, "Lift offered");
		menuAndBack(next(profile, Lift_offered.class));
		click(profile, "Contact users");
		menuAndBack(next(profile, ContactUsers.class));
	}

	private static User user(String name) {
		User user = new User();
		user.setName(name);
		return user;
	}

	private static Messages message(User from, User to) {
		Messages message = new Messages();
		message.setFromUser(from);
		message.setToUser(to);
		return message;
	}

	@Test
	public void uniquePartiesInFirstSeenOrderGivenNameFirst() {
		User me = user("me"), bob = user("bob"), cy = user("cy");
		// The messages bob to me, me to cy and me to bob give the other parties bob, cy, bob. The
		// repeat is dropped, giving [bob, cy].
		me.addMessage(message(bob, me));
		me.addMessage(message(me, cy));
		me.addMessage(message(me, bob));
		assertEquals(Arrays.asList("bob", "cy"), me.getUniqueR(false, ""));
		// With "cy" placed first, the later cy is skipped, giving [cy, bob].
		assertEquals(Arrays.asList("cy", "bob"), me.getUniqueR(true, "cy"));
	}
}
