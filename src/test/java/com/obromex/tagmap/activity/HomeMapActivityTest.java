/*
 * Exercises the home map screen end to end under Robolectric against the app's web service: nearby
 * users and sponsors shown as markers and list rows, the tag, age and gender search with its
 * suggestions, the visibility toggle with the location service, and back navigation. Each test
 * signs in a fresh user, registers other users on the server at chosen coordinates, then opens the
 * activity through start(), which waits with settle() until every AsyncTask counted by
 * countAppTasks() has finished and the main looper is idle. The static helpers are shared with
 * other screens' tests. The executor override must be in place before any activity starts a task,
 * or settle() cannot see that task.
 */
package com.obromex.tagmap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.net.URLNameValuePairBuilder;
import com.obromex.tagmap.services.LocationSyncServiceN;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class HomeMapActivityTest extends DeviceTestBase {

	/**
	 * Number of app AsyncTasks handed to the executor and not yet finished. It is static, so it is
	 * shared by every test in the JVM, and settle() waits for it to reach zero.
	 */
	private static final AtomicInteger tasks = new AtomicInteger();
	/**
	 * Counter behind newPlace(). It is never reset, so every call in the same JVM gets a longitude
	 * of its own.
	 */
	private static final AtomicInteger places = new AtomicInteger();

	/**
	 * Runs before every test so the executor override is in place before the activity starts any
	 * task.
	 */
	@Before
	public void countTasks() {
		countAppTasks();
	}

	@Test
	public void nearbyUsersShowAsMarkersAndInTheListAndOpenTheirProfile() throws Exception {
		signInNewUser("Viewer", 'm', 30, "Music");
		// The nanoTime term moves the user by up to 0.01 degrees so repeated runs against the same
		// server land on distinct points. For example, a remainder of 12345 gives LAT + 0.0112345,
		// which markerAt can tell apart within 1e-7.
		double lat = LAT + 0.01 + (System.nanoTime() % 100000) * 1e-7;
		int other = registerOtherUser("Nearby", 'f', 25, uniqueEmail(), "Hiking", lat, LNG);
		HomeMapActivity activity = start(new Intent());
		GoogleMap map = map(activity);

		Marker marker = markerAt(map, lat, LNG);
		// The marker is clicked first so its info window is showing before the info window click.
		map.performMarkerClick(marker);
		map.performInfoWindowClick(marker);
		assertEquals(other, nextStarted(activity, ProfileViewActivity.class).getIntExtra("profileId", 0));

		// The list tab flips the ViewFlipper to child 1, the list of the same people.
		activity.findViewById(R.id.Tab_Bar_btnMapList).performClick();
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.map_viewFlipper)).getDisplayedChild());
		clickRow(activity, bean -> bean.getProfileId() == other);
		assertEquals(other, nextStarted(activity, ProfileViewActivity.class).getIntExtra("profileId", 0));
	}

	@Test
	public void sponsorShowsItsPictureInTheInfoWindowAndOpensItsScreen() throws Exception {
		signInNewUser("Viewer", 'm', 30, "Music");
		HomeMapActivity activity = start(new Intent());
		GoogleMap map = map(activity);

		Marker marker = markerAt(map, -15.9402, -5.7168);
		map.performMarkerClick(marker);
		// Clicking before the sponsor's own picture has loaded would not test the info window, so
		// this waits for it.
		waitForSponsorPicture((ImageView) infoWindow(map, marker).findViewById(R.id.map_info_window_imageViewPic));
		map.performInfoWindowClick(marker);
		MapContactBean sponsor = (MapContactBean) nextStarted(activity, SponserViewActivity.class)
				.getSerializableExtra("sponserDetail");
		assertEquals("Harbour Cafe", sponsor.getSponserName());

		activity.findViewById(R.id.Tab_Bar_btnMapList).performClick();
		// isSponser is tested first, and && short-circuits, so the sponsor name is only read on
		// sponsor rows.
		clickRow(activity, bean -> bean.isSponser() && bean.getSponserName().equals("Summit Outfitters"));
		sponsor = (MapContactBean) nextStarted(activity, SponserViewActivity.class).getSerializableExtra("sponserDetail");
		assertEquals("12 Hill Road", sponsor.getSponserAddress());
	}

	@Test
	public void searchByTagAgeAndGenderWithSuggestions() throws Exception {
		signInNewUser("Seeker", 'm', 30, "Music");
		// A tag unique to this run, so only the users registered below carry it.
		String tag = "Srch" + System.nanoTime();
		// The device's stored location moves to an empty place, so the search sees only these
		// three users and none from other tests.
		double[] place = newPlace();
		int match = registerOtherUser("Match", 'f', 22, uniqueEmail(), tag, place[0], place[1]);
		// Left out of the result by gender.
		registerOtherUser("Man", 'm', 22, uniqueEmail(), tag, place[0] + 0.001, place[1]);
		// Left out by age, because 40 is outside 20-25.
		registerOtherUser("Older", 'f', 40, uniqueEmail(), tag, place[0] + 0.002, place[1]);
		HomeMapActivity activity = start(new Intent());
		MultiAutoCompleteTextView search = (MultiAutoCompleteTextView) activity.findViewById(R.id.map_textViewSearch);

		// Three letters of the tag are enough for the field to fetch suggestions. settle() waits
		// for that fetch and the adapter update.
		search.setText(tag.substring(0, 3));
		settle();
		ListAdapter suggestions = search.getAdapter();
		boolean suggested = false;
		for (int i = 0; i < suggestions.getCount(); i++) {
			// The |= keeps the flag true once any item equals the tag.
			suggested |= tag.equals(suggestions.getItem(i));
		}
		assertTrue(suggested);

		// Typing the "age" token opens the age range dialog.
		search.setText(tag + ",age");
		settle();
		AlertDialog ageDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) ageDialog.findViewById(R.id.from_age_spinner)).setSelection(2); // 20
		((Spinner) ageDialog.findViewById(R.id.to_age_spinner)).setSelection(7); // 25
		ageDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The dialog's choice replaces the typed "age" with "Age: 20-25," and keeps the tag before
		// it.
		assertEquals(tag + ",Age: 20-25,", search.getText().toString());

		// Typing "gender" after the comma opens the gender chooser, whose item 1 is Female.
		search.append("gender");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Female
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(tag + ",Age: 20-25,Gender: Female,", search.getText().toString());
		settle();

		pressEnter(search);
		settle();
		// Only Match has the tag and is female and aged 20-25, so exactly one row remains.
		assertEquals(1, listed(activity).getCount());
		assertEquals(match, ((MapContactBean) listed(activity).getItemAtPosition(0)).getProfileId());

		// A tag no user has leaves the list empty and shows the toast.
		search.setText("nomatch" + System.nanoTime() + ",");
		settle();
		pressEnter(search);
		settle();
		assertEquals("No results found.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, listed(activity).getCount());
	}

	@Test
	public void aNewGenderChoiceReplacesTheEarlierOne() throws Exception {
		signInNewUser("Chooser", 'm', 30, "Music");
		HomeMapActivity activity = start(new Intent());
		MultiAutoCompleteTextView search = (MultiAutoCompleteTextView) activity.findViewById(R.id.map_textViewSearch);
		search.setText("gender");
		// Picks item 0, which is Male.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Male
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("Gender: Male,", search.getText().toString());

		search.append("gender");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Female
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The second choice replaces "Gender: Male," instead of adding another gender part.
		assertEquals("Gender: Female,", search.getText().toString());
	}

	@Test
	public void searchTextIsRewrittenIntoTheServersKeys() throws Exception {
		// The method is private and static, so it is reached by reflection and invoked with a null
		// target.
		Method rewrite = HomeMapActivity.class.getDeclaredMethod("modifySearchQuery", String.class);
		rewrite.setAccessible(true);
		// The keys are written with capitals whatever case was typed, and the gender word becomes
		// its letter: "gender: Female" becomes "Gender: f", while the tag and range pass through
		// unchanged.
		assertEquals("Hiking,Age: 20-25,Gender: f", rewrite.invoke(null, "Hiking,age: 20-25,gender: Female"));
		assertEquals("Age: 20-25,Gender: m", rewrite.invoke(null, "AGE: 20-25,GENDER: Male"));
	}

	@Test
	public void visibilityTogglesOnTheServerAndTheServiceSendsTheLocation() throws Exception {
		int me = signInNewUser("Shy", 'f', 28, "Music");
		int other = registerOtherUser("Looker", 'm', 30, uniqueEmail(), "Music", LAT, LNG);
		HomeMapActivity activity = start(new Intent());
		ImageButton button = (ImageButton) activity.findViewById(R.id.Tab_Bar_btnVisibility);
		// getCreatedFromResId shows which drawable resource the button's icon came from.
		assertEquals(R.drawable.bg_visibility_on, shadowOf(button.getDrawable()).getCreatedFromResId());

		// The first click hides the user. The preference turns false, the icon switches, and the
		// server stops returning this user to the viewer.
		button.performClick();
		settle();
		assertFalse(TagMapApp.tmUserPreferences.getVISIBILITY());
		assertEquals(R.drawable.bg_visibility_off, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertFalse(seenBy(other, LAT, LNG, me));

		// The device gets a fix at a new place while hidden: the service keeps it but sends nothing.
		double[] place = newPlace();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(place[0]);
		fix.setLongitude(place[1]);
		fix.setTime(System.currentTimeMillis() + 1000);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// One run of the location service, just as the app starts it: create, then a start
		// command.
		Robolectric.buildService(LocationSyncServiceN.class).create().startCommand(0, 1);
		settle();
		// While hidden, the service still stores the new fix as the device's location.
		assertEquals(place[0], TagMapApp.tmUserPreferences.getLocation().getLatitude(), 1e-9);

		// Making the user visible again puts the stored place on the server, so the viewer finds
		// the user at the new place, not at LAT, LNG.
		button.performClick();
		settle();
		assertTrue(TagMapApp.tmUserPreferences.getVISIBILITY());
		assertEquals(R.drawable.bg_visibility_on, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertTrue(seenBy(other, place[0], place[1], me));
	}

	@Test
	public void visibilityWithLocationOffAsksToTurnItOn() throws Exception {
		signInNewUser("Shy", 'f', 28, "Music");
		HomeMapActivity activity = start(new Intent());
		// GPS is turned off after the activity has started, so the check happens on the click
		// itself.
		shadowOf((LocationManager) activity.getSystemService(Application.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity.findViewById(R.id.Tab_Bar_btnVisibility).performClick();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Need GPS", shadowOf(alert).getTitle());
		// Visibility is left on, because only the dialog was shown.
		assertTrue(TagMapApp.tmUserPreferences.getVISIBILITY());
	}

	@Test
	public void backFromTheListShowsTheMapAndFromTheMapExits() {
		// Built without start(), so no tasks are awaited and no user is signed in.
		HomeMapActivity activity = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.map_viewFlipper);
		activity.findViewById(R.id.Tab_Bar_btnMapList).performClick();
		// From the list, back only flips the view back to the map.
		activity.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());

		// From the map, back finishes the activity and starts ExitActivity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		Intent exit = nextStarted(activity, ExitActivity.class);
		// ExitActivity finishes during create and shows its toast.
		ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).create().get();
		assertTrue(exitActivity.isFinishing());
		assertEquals("Thank you for using App", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		// The three sync services are stopped in this order, and getNextStoppedService returns
		// them one at a time in that order.
		for (String service : new String[] { "AdminTagSyncService", "MessageSyncServices", "UserDataSyncServices" }) {
			assertEquals("com.obromex.tagmap.services." + service,
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
	}

	// --- helpers shared by the map's tests ---

	/** Counts the app's AsyncTasks (run serially, as AsyncTask.execute does) so tests can wait for them. */
	public static void countAppTasks() {
		// The counter is raised when a task is submitted, not when it runs, so settle() never sees
		// zero while a task is still queued.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			// The serial executor keeps the app's tasks one at a time, as AsyncTask.execute does.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	/** Waits until the app's background tasks are done and their results are on the screen. */
	public static void settle() {
		// Both conditions are needed. The background work must be done, and the main looper must
		// have run what it posted, such as onPostExecute.
		waitFor(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Waits until the view shows a sponsor's own picture (16 px), not the default one. */
	public static void waitForSponsorPicture(final ImageView view) {
		waitFor(() -> {
			// the image loader hands over its results in batches, on the clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// The cast assumes the view always holds a BitmapDrawable, including the default
			// picture.
			return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 16;
		});
	}

	/** A place of its own, far from the others, set as the device's stored location. */
	public static double[] newPlace() {
		// The latitude is fixed and the longitude steps by 4 degrees per call: the first call
		// gives -166, the second -162.
		double[] place = { -48, -170 + 4 * places.incrementAndGet() };
		Location location = new Location("");
		location.setLatitude(place[0]);
		location.setLongitude(place[1]);
		// Stored as the device's location, so the screen searches around this place.
		TagMapApp.tmUserPreferences.setLocation(location);
		return place;
	}

	public static HomeMapActivity start(Intent intent) {
		// setup() runs the activity through create, start, resume and visible. settle() then waits
		// for the tasks those steps started.
		HomeMapActivity activity = Robolectric.buildActivity(HomeMapActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	public static GoogleMap map(HomeMapActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
	}

	public static Marker markerAt(GoogleMap map, double lat, double lng) {
		for (Marker marker : map.getMarkers()) {
			// Matches each coordinate within 1e-7 degrees and returns the first such marker. It
			// returns null when none matches.
			if (Math.abs(marker.getPosition().latitude - lat) < 1e-7 && Math.abs(marker.getPosition().longitude - lng) < 1e-7) {
				return marker;
			}
		}
		return null;
	}

	public static ListView listed(HomeMapActivity activity) {
		return (ListView) activity.findViewById(R.id.map_listView);
	}

	public static Intent nextStarted(android.app.Activity activity, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// screen started, in order. The test fails if none was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The view the map's info window adapter gives for the marker (the stand-in keeps the adapter). */
	static View infoWindow(GoogleMap map, Marker marker) throws Exception {
		// The adapter the screen installed is read from GoogleMap's private field by reflection.
		Field adapter = GoogleMap.class.getDeclaredField("infoWindowAdapter");
		adapter.setAccessible(true);
		View window = ((GoogleMap.InfoWindowAdapter) adapter.get(map)).getInfoWindow(marker);
		// The marker click must have shown the info window before this is called.
		assertTrue(marker.isInfoWindowShown());
		return window;
	}

	static void clickRow(HomeMapActivity activity, Predicate<MapContactBean> row) {
		ListView list = listed(activity);
		for (int i = 0; i < list.getCount(); i++) {
			if (row.test((MapContactBean) list.getItemAtPosition(i))) {
				// A fresh row view is built because performItemClick needs one. The position
				// doubles as the row id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// The test fails if no shown row matches.
		throw new AssertionError("no such row");
	}

	static void pressEnter(View view) {
		// A down and an up event, as a real press of Enter sends them.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** Whether another user's app, looking around a place, gets this user. */
	static boolean seenBy(int viewer, double lat, double lng, int user) throws Exception {
		// Asks the server for the users near lat, lng as the viewer's app would, then scans the
		// "Users" array for the user's UserId.
		String answer = TagMapApp.getInstanceWebService().postData(
				URLNameValuePairBuilder.Location.functionGetAllNearbyUsersLocationData,
				URLNameValuePairBuilder.Location.setGetAllNearbyUsersLocationDataParameter(viewer, lat, lng, 10, ""));
		JSONArray users = new JSONObject(answer).getJSONArray("Users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getInt("UserId") == user) {
				return true;
			}
		}
		return false;
	}
}
