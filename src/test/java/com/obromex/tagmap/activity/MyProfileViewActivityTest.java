/*
 * Robolectric tests for the signed-in user's own profile screen, run against the live web service.
 * A user is first signed in through helpers from CreateEditProfileActivityTest. Each test then
 * builds the screen and checks what it shows, or drives it by touch and clicks. The tests cover
 * the shown profile and pictures, pull-to-refresh, resume throttling, the help link, logout and
 * account deletion. The open, confirm and assertLocalDataCleared helpers each build on the
 * signed-in preferences, so the sign-in must come before them.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.CreateEditProfileActivityTest.serverProfile;
import static com.obromex.tagmap.activity.CreateEditProfileActivityTest.signInWithPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.database.TagTable;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Location;
import com.obromex.tagmap.net.URLNameValuePairBuilder.UpdateUser;
import com.obromex.tagmap.services.AdminTagSyncService;
import com.obromex.tagmap.services.MessageSyncServices;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;
import tagmap.me.TagMapApp;

public class MyProfileViewActivityTest extends DeviceTestBase {

	/**
	 * Builds the screen through create, start and resume, so its views exist and its first load
	 * has begun. Each call makes a new activity from whatever the preferences hold at that moment.
	 */
	private static MyProfileViewActivity open() {
		return Robolectric.buildActivity(MyProfileViewActivity.class).setup().get();
	}

	private static String text(MyProfileViewActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void myProfileShowsTheStoredProfileAndItsPictures() throws Exception {
		signInWithPicture("hal", "Music,Art");
		MyProfileViewActivity activity = open();
		// The info line joins three parts with newlines: the name, capitalised from the lowercase
		// sign-in name; the gender with age; and the visibility.
		assertEquals("Hal\nFemale, 27\nVisibility : Everyone", text(activity, R.id.view_profile_textViewUserInfo));
		assertEquals("Music,Art", text(activity, R.id.view_profile_textView_UserTags));
		// One uploaded picture gives "1/1", the current position over the total.
		assertEquals("1/1", text(activity, R.id.view_profile_textViewPicCount));
		// The uploaded 16 px picture comes from the server in place of the placeholder.
		final ImageView picture = (ImageView) activity.findViewById(R.id.view_profile_imageViewUserPic);
		// waitFor polls the condition because the picture arrives from a background download after
		// setup returns.
		waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 16);
		picture.performClick();
		Intent pictures = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), pictures.getComponent().getClassName());
		// The picture viewer receives the stored image list unchanged as KEY_PIC_NAMES. A change
		// to how image names are kept in preferences must keep this extra in step.
		assertEquals(TagMapApp.tmUserPreferences.getIMAGEURL(), pictures.getStringExtra(PictureViewActivity.KEY_PIC_NAMES));
	}

	/** A finger pulls the page down from its top and lets go. */
	private static void pullDown(View view) {
		// All events share one timestamp, so only positions matter. The finger goes down at y 10
		// and makes twenty moves in steps of 30 up to 600. It lifts at 600, a drag of 590 px.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void pullToRefreshShowsTheProfileAsTheServerHasIt() throws Exception {
		int id = signInWithPicture("Ida", "Music");
		final MyProfileViewActivity activity = open();
		String images = TagMapApp.tmUserPreferences.getIMAGEURL();
		// The same user changes the profile on another device.
		TagMapApp.getInstanceWebService().postData(UpdateUser.functionUpdateUserProfile,
				UpdateUser.setUpdateUserProfileParameter(id, "Ida Mae", 'f', 28, "New here",
						images, "Everyone", "[{\"Tag\":\"Travel\",\"Status\":1}]", "0"));
		// The change was posted straight to the server and nothing local was touched, so only the
		// pull can bring it onto the screen.
		pullDown(activity.findViewById(R.id.profile_pull_refresh_scrollview));
		waitFor(() -> text(activity, R.id.view_profile_textViewUserInfo).startsWith("Ida Mae"));
		// The refresh must have ended, not merely delivered its data, by the time the new name
		// shows.
		assertFalse(((PullToRefreshScrollView) activity.findViewById(R.id.profile_pull_refresh_scrollview)).isRefreshing());
		assertEquals("Ida Mae\nFemale, 28\nVisibility : Everyone", text(activity, R.id.view_profile_textViewUserInfo));
		assertEquals("New here", text(activity, R.id.view_profile_textViewUserDesc));
		// The shown tags are the stored "Music" followed by the server's "Travel".
		assertEquals("Music,Travel", text(activity, R.id.view_profile_textView_UserTags));
	}

	@Test
	public void aResumeTakesTheProfileFromTheServerAtMostOnceInFiveMinutes() throws Exception {
		int id = signInWithPicture("Ida", "Music");
		String images = TagMapApp.tmUserPreferences.getIMAGEURL();
		// The same user changes the profile on another device, before and after this screen opens.
		TagMapApp.getInstanceWebService().postData(UpdateUser.functionUpdateUserProfile,
				UpdateUser.setUpdateUserProfileParameter(id, "Ida Mae", 'f', 28, "", images, "Everyone", "[]", "0"));
		// The controller is kept, not just the activity, so pause and resume act on this same
		// instance.
		ActivityController<MyProfileViewActivity> screen = Robolectric.buildActivity(MyProfileViewActivity.class).setup();
		final MyProfileViewActivity activity = screen.get();
		// The first change is already on the server, so seeing it here proves the first open
		// fetched.
		waitFor(() -> text(activity, R.id.view_profile_textViewUserInfo).startsWith("Ida Mae"));
		TagMapApp.getInstanceWebService().postData(UpdateUser.functionUpdateUserProfile,
				UpdateUser.setUpdateUserProfileParameter(id, "Ida Lou", 'f', 28, "", images, "Everyone", "[]", "0"));
		// The second change is now on the server, but a resume this soon must not fetch it.
		screen.pause().resume();
		final long later = System.currentTimeMillis() + 1000;
		// Waits one second of wall-clock time so a fetch started by the resume would have had time
		// to land before the check.
		waitFor(() -> System.currentTimeMillis() > later);
		assertTrue(text(activity, R.id.view_profile_textViewUserInfo).startsWith("Ida Mae"));
	}

	@Test
	public void helpOpensTheHelpPage() throws Exception {
		signInWithPicture("Jo", "Music");
		MyProfileViewActivity activity = open();
		activity.findViewById(R.id.view_profile_imageButtonHelp).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		// Help starts an ACTION_VIEW intent on a fixed page address, not an in-app screen.
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://pinboard.example/help", help.getDataString());
	}

	/** Taps a tab button, answers YES, and waits for the screen to close. */
	private static void confirm(int button) {
		// Builds its own screen, so callers must be signed in before calling.
		final MyProfileViewActivity activity = open();
		activity.findViewById(button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the positive-button click before the wait for the finish
		// begins.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> activity.isFinishing());
	}

	/** Back to a guest: no user or tags, message sync stopped, tag catalogue asked for again. */
	private static void assertLocalDataCleared() {
		// A user id of 0 and an empty tag string are the signed-out state.
		assertEquals(0, TagMapApp.tmUserPreferences.getUserID());
		assertEquals("", TagMapApp.tmUserPreferences.getTag());
		Cursor tags = TagTable.getAllTags(TagMapApp.getDatabase());
		assertEquals(0, tags.getCount());
		tags.close();
		// getNextStoppedService removes what it returns, so the message sync must be the first
		// service stopped in this test.
		assertEquals(MessageSyncServices.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// startedServices drains every start recorded so far, including those made during sign-in,
		// and the tag catalogue sync must be among them.
		assertTrue(SignInActivityTest.startedServices().contains(AdminTagSyncService.class.getName()));
	}

	@Test
	public void logOutSignsOffOnTheServerAndClearsTheDevice() throws Exception {
		// A tag unique to this run means the nearby search can match only this user, so the count
		// can drop from exactly 1 to 0.
		String tag = "Lo" + System.nanoTime();
		int id = signInWithPicture("Kim", tag);
		int viewer = registerOtherUser("Lee", 'm', 30, uniqueEmail(), "Music", LAT, LNG);
		// Before logout, the second user searching at the same spot with that tag finds exactly
		// this user.
		assertEquals(1, nearbyWith(viewer, tag));
		confirm(R.id.view_profile_imageButtonAddFriend);
		assertEquals("Logout successfully.", ShadowToast.getTextOfLatestToast());
		assertLocalDataCleared();
		assertEquals(0, nearbyWith(viewer, tag));
		// Logging out removes the user from the nearby search but leaves the account on the server
		// with its name.
		assertEquals("Kim", serverProfile(id).getString("Name"));
	}

	/**
	 * Counts the entries in the "Users" array of a nearby search made by viewer at the shared test
	 * location. The search passes 10 as its distance argument and filters by tag.
	 */
	private static int nearbyWith(int viewer, String tag) throws Exception {
		return new JSONObject(TagMapApp.getInstanceWebService().postData(Location.functionGetAllNearbyUsersLocationData,
				Location.setGetAllNearbyUsersLocationDataParameter(viewer, LAT, LNG, 10, tag)))
				.getJSONArray("Users").length();
	}

	@Test
	public void deleteAccountRemovesTheUserFromTheServerAndClearsTheDevice() throws Exception {
		int id = signInWithPicture("Max", "Music");
		// Deleting the account goes through the same confirm path as logging out.
		confirm(R.id.view_profile_imageButtonFavorites);
		assertEquals("Your profile deleted successfully.", ShadowToast.getTextOfLatestToast());
		assertLocalDataCleared();
		// After deletion, the server answers the profile lookup with an error field instead of the
		// profile.
		assertEquals("This user does not exist.", serverProfile(id).getString("error"));
	}
}
