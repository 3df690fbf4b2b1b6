/*
 * Robolectric tests for viewing another user's profile, driven by user ids created on the server
 * through helpers from MessagesActivityTest. open builds the screen for an id and waits for the
 * asynchronous load, and click taps a button and waits for its toast. Together they check the
 * details and pictures, friend requests, favourites, blocking, opening the chat and the guest
 * placeholder.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.MessagesActivityTest.me;
import static com.obromex.tagmap.activity.MessagesActivityTest.other;
import static com.obromex.tagmap.activity.MessagesActivityTest.post;
import static com.obromex.tagmap.activity.MessagesActivityTest.profile;
import static com.obromex.tagmap.activity.MessagesActivityTest.say;
import static com.obromex.tagmap.activity.MessagesActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.net.URLNameValuePairBuilder.NewUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tagmap.me.R;

public class ProfileViewActivityTest extends DeviceTestBase {

	private ProfileViewActivity profile;

	/**
	 * Passes the id as the "profileId" extra, then waits until the info line is filled, since the
	 * profile loads after setup. For id 0 the guest text fills the line and ends the wait too.
	 */
	private void open(int id) {
		profile = Robolectric.buildActivity(ProfileViewActivity.class, new Intent().putExtra("profileId", id)).setup().get();
		waitFor(() -> !text(R.id.view_profile_textViewUserInfo).isEmpty());
	}

	private String text(int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	/**
	 * Each action answers only after a server round trip, so this polls until the latest toast
	 * equals the expected text.
	 */
	private void click(int id, String expectedToast) {
		profile.findViewById(id).performClick();
		waitFor(() -> expectedToast.equals(toast()));
	}

	@Test
	public void theProfileShowsItsDetailsAndPictures() throws Exception {
		me();
		open(post(NewUser.functionRegisterUser, NewUser.setRegisterUserParameter("bob", 'm', 31, uniqueEmail(), "secret1",
				"Likes long walks", "a.png,b.png", "Hiking", "other-device", "", "a", LAT, LNG)).getInt("UserId"));
		// For another user the info line shows the friend count and the age in years instead of
		// the visibility shown on the own profile.
		assertEquals("Bob\nFriends: 0\nMale, 31 Years", text(R.id.view_profile_textViewUserInfo));
		assertEquals("Likes long walks", text(R.id.view_profile_textViewUserDesc));
		// The two comma-separated image names registered give "1/2".
		assertEquals("1/2", text(R.id.view_profile_textViewPicCount));

		profile.findViewById(R.id.view_profile_imageViewUserPic).performClick();
		Intent pictures = shadowOf(profile).getNextStartedActivity();
		PictureViewActivity viewer = Robolectric.buildActivity(PictureViewActivity.class, pictures).setup().get();
		// The intent from the picture tap carries both pictures, so the viewer pages through two
		// and shows its indicator.
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.ViewPagerHowToUse)).getAdapter().getCount());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.indicator).getVisibility());
	}

	@Test
	public void addFriendSendsARequest() throws Exception {
		int me = me(), bob = other("Bob");
		open(bob);
		click(R.id.view_profile_imageButtonAddFriend, "Friend request sent successfully");
		// Right after sending, the request reads as 0 in the IsFriend field checked here.
		assertEquals(0, profile(bob, me, "IsFriend"));
	}

	@Test
	public void favoriteIsSetAndUnset() throws Exception {
		int me = me(), bob = other("Bob");
		open(bob);
		click(R.id.view_profile_imageButtonFavorites, "Added to Favorites.");
		assertEquals(1, profile(me, bob, "IsFav"));
		click(R.id.view_profile_imageButtonFavorites, "Removed from Favorites.");
		// Removing a favourite gives -1, not 0, in IsFav.
		assertEquals(-1, profile(me, bob, "IsFav"));
	}

	@Test
	public void blockStopsTheUsersMessagesUntilRemoved() throws Exception {
		int me = me(), bob = other("Bob");
		open(bob);
		click(R.id.view_profile_imageButtonHelp, "User Blocked.");
		// While the block holds, the send answers "0"; after removal the same send answers "1".
		assertEquals("0", say(bob, me, "Hi"));
		click(R.id.view_profile_imageButtonHelp, "Block removed.");
		assertEquals("1", say(bob, me, "Hi"));
	}

	@Test
	public void messageOpensTheChat() throws Exception {
		me();
		int bob = other("Bob");
		open(bob);
		profile.findViewById(R.id.view_profile_imageButtonMessage).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the other user's id as "fromId".
		assertEquals(bob, chat.getIntExtra("fromId", 0));
	}

	@Test
	public void aGuestProfileShowsPlaceholdersAndNoActions() throws Exception {
		me();
		open(0);
		assertEquals("Guest User", text(R.id.view_profile_textViewUserInfo));
		assertEquals("Guest Profile", text(R.id.title_bar_textViewTitle));
		click(R.id.view_profile_imageButtonMessage, "Guest User.");
		// For a guest, the message tap only shows a toast and starts nothing.
		assertNull(shadowOf(profile).getNextStartedActivity());
		// A contact change elsewhere loads nothing for a guest: no "Getting Profile Detail..." wait.
		profile.sendBroadcast(new Intent("com.obromex.tagmap.BROADCAST_INTENT_CONTACT"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
