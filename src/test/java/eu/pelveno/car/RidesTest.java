/*
 * Drives the screens that talk to the backend, with a real login before each test and the GPS
 * provider switched on. The ride helper stores rides directly through HttpServ. They are read back
 * through mapActivity, MapClosest and the remove button, so each test checks both what a screen
 * shows and what the backend kept.
 */
package eu.pelveno.car;

import static eu.pelveno.car.Backends.ME;
import static eu.pelveno.car.Backends.await;
import static eu.pelveno.car.Backends.click;
import static eu.pelveno.car.Backends.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that talk to the backend, through HttpServ, against stubs/RidesServer.java */
@RunWith(RobolectricTestRunner.class)
public class RidesTest {
	private Profile profile;

	@Before
	public void logIn() throws Exception {
		profile = Backends.login(ME, "secret");
		// Enabled here for every test; gpsOffShowsToastAndOpensSettings switches it off again.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void loginSavesNameAndOpensProfileWrongPasswordStays() throws Exception {
		// Both values are set by MainActivity.handleMessage after the Welcome reply during login.
		assertEquals(ME, RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("nameKey", null));
		assertEquals(ME, Profile.systemUser.getName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.name)).setText(ME);
		((EditText) main.findViewById(R.id.password)).setText("wrong");
		click(main, "Log in");
		await(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password gives only a toast; no screen may be started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static void gps(Activity screen, double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idling the main looper lets the screen receive the simulated fix before the next step
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void liftWantedIsSentWithPositionAndDestination() throws Exception {
		click(profile, "Lift wanted");
		LiftWanted wanted = next(profile, LiftWanted.class);
		// Before any fix both actions fail: saving reports an undefined position, and sending
		// shows the request summary followed by a missing-location error.
		click(wanted, "Save my position");
		assertTrue(ShadowToast.showedToast("GPS location is still UNDEFINED"));
		click(wanted, "Send request");
		// The date part uses the unpadded "yyyy/M/d/H/m" form, the same layout ride sends.
		assertTrue(ShadowToast.showedToast("username:" + ME + " date:" + new SimpleDateFormat("yyyy/M/d/H/m").format(new Date())));
		assertTrue(ShadowToast.showedToast("Cannot generate HttpServ Current Location not set:"));

		gps(wanted, 45.5, 9.5);
		assertEquals("45.5", ((TextView) wanted.findViewById(R.id.Latitude)).getText().toString());
		click(wanted, "Save my position");
		click(wanted, "Send request");
		// With the position saved, sending now fails only because the destination is missing.
		assertTrue(ShadowToast.showedToast("Cannot generate HttpServ - Destination gps not set:"));

		click(wanted, "Pick destination");
		// The intent is peeked rather than taken, so next can still consume it; receiveResult
		// needs this same intent to match the request.
		Intent pick = shadowOf(wanted).peekNextStartedActivityForResult().intent;
		MapDestination destination = next(wanted, MapDestination.class);
		// The destination map opens on the saved position, latitude 45.5, which shows that
		// LiftWanted passes it on.
		assertEquals(45.5, destination.map.camera.target.latitude, 0);
		destination.map.mapClickListener.onMapClick(new LatLng(46.1, 10.2));
		// Hands MapDestination's result back to LiftWanted, as the platform would after the tap
		// finished it.
		shadowOf(wanted).receiveResult(pick, Activity.RESULT_OK, shadowOf(destination).getResultIntent());

		click(wanted, "Send request");
		await(() -> ShadowToast.showedToast("Lift Wanted Generated"));
		next(wanted, Profile.class);
	}

	@Test
	public void gpsOffShowsToastAndOpensSettings() {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Lift_offered offered = Robolectric.buildActivity(Lift_offered.class).setup().get();
		assertTrue(ShadowToast.showedToast("GPS location not available "));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(offered).getNextStartedActivity().getAction());
	}

	/** Registers the user if new and stores a ride of theirs, through HttpServ as LiftWanted does */
	private static void ride(String name, double lat, double lon) throws Exception {
		// A one-element array lets the handler lambda store the reply. The callback always returns
		// true, since getData never yields null.
		Bundle[] reply = {null};
		Handler handler = new Handler(msg -> (reply[0] = msg.getData()) != null);
		// Registers first; a name that is already taken still produces a reply, which is all the
		// wait needs.
		new HttpServ(handler, name, "pw", "", "new").execute();
		await(() -> reply[0] != null);
		// Cleared so that the second wait ends only on the ride's own reply.
		reply[0] = null;
		new HttpServ(handler, lat, lon, 1, 1, "2026/12/16/10/0", name).execute();
		await(() -> reply[0] != null);
	}

	private static User onMap(String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "Map of lifts wanted");
		mapActivity map = next(main, mapActivity.class);
		// Markers appear only once the backend reply is handled; after that, each user in
		// userLists must have exactly one marker.
		await(() -> !map.map.markers.isEmpty());
		assertEquals(map.userLists.size(), map.map.markers.size());
		click(map, "Back");
		next(map, MainActivity.class);
		for (User user : map.userLists)
			if (user.getName().equals(name))
				return user;
		// Null when the named user has no marker, which removeAdShowsReplyAndRideLeavesMap relies
		// on.
		return null;
	}

	@Test
	public void mapShowsEachStoredRide() throws Exception {
		ride(ME, 44.25, 8.5);
		User mine = onMap(ME);
		assertEquals(44.25, mine.getCurrentLatitude(), 0);
		assertEquals(8.5, mine.getCurrentLongitude(), 0);
	}

	@Test
	public void mapsDoNotCrashOnMissingOrBadReply() {
		Bundle bad = new Bundle();
		// An empty latitude makes Double.parseDouble throw. The same array goes under both keys so
		// that each map screen meets it.
		bad.putString("general", "[{\"userName\":\"x\",\"StartLocationLat\":\"\",\"StartLocationLon\":\"1\"}]");
		bad.putString("popusers", bad.getString("general"));
		// Each screen gets an empty reply first and then the bad one, and must survive both.
		for (Bundle reply : new Bundle[] {new Bundle(), bad}) {
			Message msg = new Message();
			msg.setData(reply);
			Robolectric.buildActivity(mapActivity.class).setup().get().handleMessage(msg);
			Robolectric.buildActivity(MapClosest.class, new Intent().putExtra("CurrentLocation", new String[] {"1", "1"}))
					.setup().get().handleMessage(msg);
		}
	}

	@Test
	public void liftOfferedShowsNearestFirstAndMarkerOpensChat() throws Exception {
		// From the later fix at (-10.4, -10.4), near is 0.1 off in both latitude and longitude,
		// while far is 0.4 off in latitude and 0.1 in longitude. So near must come first.
		ride(ME + "far", -10, -10.5);
		ride(ME + "near", -10.3, -10.3);
		click(profile, "Lift offered");
		Lift_offered offered = next(profile, Lift_offered.class);
		click(offered, "Closest users");
		// Without a fix, the screen refuses to open the map.
		assertTrue(ShadowToast.showedToast("You location is not determined"));

		gps(offered, -10.4, -10.4);
		click(offered, "Closest users");
		MapClosest closest = next(offered, MapClosest.class);
		await(() -> closest.map.markers.size() > 1);
		// Markers are added in reply order, so index 0 is the nearest user.
		Marker nearest = closest.map.markers.get(0);
		assertEquals(ME + "near", nearest.getTitle());
		assertEquals(ME + "far", closest.map.markers.get(1).getTitle());

		// Calls the listener MapClosest registered, as a tap on the marker would.
		closest.map.markerClickListener.onMarkerClick(nearest);
		Intent chat = shadowOf(closest).peekNextStartedActivity();
		assertEquals(ME + "near", chat.getStringExtra("userName"));
		assertEquals(nearest.getSnippet(), chat.getStringExtra("userId"));
		next(closest, ContactUsers.class);
	}

	@Test
	public void removeAdShowsReplyAndRideLeavesMap() throws Exception {
		ride(ME, 44.25, 8.5);
		// A second user's ride checks that removal deletes only the logged-in user's ad.
		ride(ME + "stays", 1, 1);
		click(profile, "Remove my ride ad");
		await(() -> "removed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(onMap(ME));
		assertNotNull(onMap(ME + "stays"));
		click(profile, "Remove my ride ad");
		await(() -> "No ride to remove".equals(ShadowToast.getTextOfLatestToast()));
	}
}
