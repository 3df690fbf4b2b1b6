/*
 * Tests the contacts screen: the friends, recent and favorites tabs, search, removal by long press
 * and opening a profile. Relations are first made on the server: befriend sends a request each way
 * and favorite marks one user. sync() then brings them to this device, and open() builds the
 * screen and waits for a name on the friends tab. The shared helpers come from
 * MessagesActivityTest.
 */
package com.obromex.tagmap.activity;

import static com.obromex.tagmap.activity.MessagesActivityTest.ask;
import static com.obromex.tagmap.activity.MessagesActivityTest.hold;
import static com.obromex.tagmap.activity.MessagesActivityTest.list;
import static com.obromex.tagmap.activity.MessagesActivityTest.me;
import static com.obromex.tagmap.activity.MessagesActivityTest.other;
import static com.obromex.tagmap.activity.MessagesActivityTest.post;
import static com.obromex.tagmap.activity.MessagesActivityTest.profile;
import static com.obromex.tagmap.activity.MessagesActivityTest.pull;
import static com.obromex.tagmap.activity.MessagesActivityTest.row;
import static com.obromex.tagmap.activity.MessagesActivityTest.shown;
import static com.obromex.tagmap.activity.MessagesActivityTest.sync;
import static com.obromex.tagmap.activity.MessagesActivityTest.toast;
import static com.obromex.tagmap.activity.MessagesActivityTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Contacts;

import org.junit.Test;
import org.robolectric.Robolectric;

import tagmap.me.R;

public class ContactActivityTest extends DeviceTestBase {

	/**
	 * Kept in a field so open can return the list while the tests still reach the screen's other
	 * views.
	 */
	private ContactActivity activity;

	private static void befriend(int me, int other) throws Exception {
		// A request in each direction is what makes the two users appear as friends in these
		// tests.
		ask(me, other);
		ask(other, me);
	}

	private static void favorite(int me, int other) throws Exception {
		// Marks the other user as a favorite on the server without any friendship, which is why
		// Eve never shows on the friends tab.
		post(Contacts.functionSetUnsetFavData, Contacts.setSetUnsetFavDataParameter(me, other, "1", ""));
	}

	/** Opens the screen after the sync and waits for this name on the friends tab. */
	private ListView open(String name) {
		// The sync runs before the screen is built, so the local data already holds the relations.
		sync();
		activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = list(activity, R.id.contact_listView);
		waitFor(() -> row(list, name) != null);
		return list;
	}

	@Test
	public void tabsListFriendsRecentAndFavoritesAndAPullBringsNewOnes() throws Exception {
		int me = me(), bob = other("Bob"), dan = other("Dan"), eve = other("Eve");
		befriend(me, bob);
		favorite(me, eve);
		ListView list = open("Bob");
		// A favorite who is not a friend stays off the friends tab.
		assertNull(row(list, "Eve"));

		befriend(me, dan);
		// Dan became a friend after the screen opened, so only the pull brings him into the list.
		pull(activity, R.id.contact_listView);
		waitFor(() -> row(list, "Dan") != null);
		activity.findViewById(R.id.contact_radioButtonContactRecent).performClick();
		// The recent tab lists both the friend and the favorite; the favorites tab then keeps only
		// Eve.
		assertNotNull(row(list, "Eve"));
		assertNotNull(row(list, "Bob"));
		activity.findViewById(R.id.contact_radioButtonContactFavorites).performClick();
		assertNotNull(row(list, "Eve"));
		assertNull(row(list, "Bob"));

		// Without a network a pull ends with a word, and its spinner stops.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(activity, R.id.contact_listView);
		waitFor(() -> "Check your Internet Connection.".equals(toast()));
		// The refresh spinner must stop even though nothing was loaded.
		assertFalse(((PullToRefreshBase<?>) activity.findViewById(R.id.contact_listView)).isRefreshing());
	}

	@Test
	public void searchKeepsTheNamesThatStartWithTheText() throws Exception {
		int me = me();
		befriend(me, other("Bob"));
		befriend(me, other("Dan"));
		ListView list = open("Dan");
		EditText search = (EditText) activity.findViewById(R.id.contact_textViewSearch);

		// Matching ignores case and looks at the start of the name: "bo" keeps Bob and drops Dan.
		search.setText("bo");
		assertNotNull(row(list, "Bob"));
		assertNull(row(list, "Dan"));
		search.setText("x");
		// The flipper switches to its empty-result child.
		assertEquals("No Result Found", shown(activity, R.id.contact_ViewFlipper));
		// Clearing the text brings back the full list.
		search.setText("");
		assertNotNull(row(list, "Dan"));
	}

	@Test
	public void aLongClickRemovesAFriendOrAFavorite() throws Exception {
		int me = me(), bob = other("Bob"), eve = other("Eve");
		befriend(me, bob);
		favorite(me, eve);
		ListView list = open("Bob");

		// Presses 5 px below the top of Bob's row so that the hold lands inside it.
		hold(list, row(list, "Bob").getTop() + 5);
		assertNull(shadowOf(activity).getNextStartedActivity()); // the dialog only, no profile
		// Confirms the removal dialog.
		yes();
		waitFor(() -> "Removed from friends.".equals(toast()));
		assertEquals("No Friend Found", shown(activity, R.id.contact_ViewFlipper));
		// The server's IsFriend field reads -1 after the removal.
		assertEquals(-1, profile(bob, me, "IsFriend"));
		activity.findViewById(R.id.contact_radioButtonContactFavorites).performClick();
		// On the favorites tab a long click on Eve's row asks the same question.
		row(list, "Eve").performLongClick();
		yes();
		waitFor(() -> "Removed from Favorites.".equals(toast()));
		assertEquals("No Favorite Found", shown(activity, R.id.contact_ViewFlipper));
		assertEquals(-1, profile(me, eve, "IsFav"));
	}

	@Test
	public void aRowOpensTheProfile() throws Exception {
		int me = me(), bob = other("Bob");
		befriend(me, bob);
		ListView list = open("Bob");
		list.performItemClick(row(list, "Bob"), list.getPositionForView(row(list, "Bob")), 0);
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the user's id in the profileId extra.
		assertEquals(bob, profile.getIntExtra("profileId", 0));
	}

	@Test
	public void aFriendshipFromTheSyncShowsAtOnce() throws Exception {
		int me = me(), bob = other("Bob");
		activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// The friends tab is empty before any friendship exists.
		assertEquals("No Friend Found", shown(activity, R.id.contact_ViewFlipper));
		befriend(me, bob);
		// The sync after the screen opened must update the open list without a pull.
		sync();
		waitFor(() -> row(list(activity, R.id.contact_listView), "Bob") != null);
	}
}
