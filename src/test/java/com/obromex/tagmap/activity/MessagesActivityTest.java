/*
 * Tests the messages screen under Robolectric against the app's web service: friend requests
 * accepted or rejected from their rows, the recent, friends and favorites tabs, pull to refresh,
 * opening a chat, deleting a conversation and blocking a sender by long press, and the unread
 * badge on the map's messages tab. The other users' actions are made as direct server calls
 * through post(). sync() then runs the message sync service once, or a pull refreshes the list,
 * and each test waits for rows by name. The touch, dialog and lookup helpers are static so other
 * screens' tests reuse them.
 */
package com.obromex.tagmap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Contacts;
import com.obromex.tagmap.net.URLNameValuePairBuilder.Messages;
import com.obromex.tagmap.services.MessageSyncServices;

import java.time.Duration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tagmap.me.R;
import tagmap.me.TagMapApp;

/** Also holds the helpers of the other screens' tests: the other user's calls and a finger's moves. */
public class MessagesActivityTest extends DeviceTestBase {

	static int me() throws Exception {
		// Signs in a fresh user for each test, so earlier messages never show up.
		return signInNewUser("Mia", 'f', 30, "Music");
	}

	static int other(String name) throws Exception {
		// Each other user is registered at LAT, LNG with the same interest as me().
		return registerOtherUser(name, 'm', 31, uniqueEmail(), "Music", LAT, LNG);
	}

	/** A call as that user's app makes it; returns the server's answer. */
	static JSONObject post(String function, List<NameValuePair> params) throws Exception {
		// The server's answer is parsed as a JSON object. The test fails if the answer is not
		// valid JSON.
		return new JSONObject(TagMapApp.getInstanceWebService().postData(function, params));
	}

	static String say(int from, int to, String text) throws Exception {
		// Returns the "success" field as text. A blocked sender gets "0".
		return post(Messages.functionSendMessage, Messages.setSendMessageParameter(from, to, text, "T", 1, "")).getString("success");
	}

	static void ask(int from, int to) throws Exception {
		// The answer is not checked.
		post(Contacts.functionSendFriendRequestData, Contacts.setSendFriendRequestDataParameter(from, to, ""));
	}

	/** The other's profile as the viewer gets it: IsFriend 1 friends, 0 the other asked, -1 neither; IsFav. */
	static int profile(int viewer, int other, String key) throws Exception {
		return post(Contacts.functionGetProfileData, Contacts.setGetUserProfileDataParameter(viewer, other, "0")).getInt(key);
	}

	/** One run of the message sync that the app's screens start. */
	static void sync() {
		// A full create, start and destroy cycle, so each call is a single sync.
		Robolectric.buildService(MessageSyncServices.class).create().startCommand(0, 1).destroy();
	}

	/** A finger pulls the list down, step by step, past its header and lets go. */
	static void pull(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The arguments are down time, event time, action, x, y and meta state. The touch starts
		// near the top at y 10.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves in 20-pixel steps from y 30 to 590, 29 moves in all, so the view tracks the drag
		// past its header before the finger lifts at 600.
		for (int y = 30; y <= 600; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	/** A finger holds a view, this far down in it, past the long press time and lets go. */
	static void hold(View view, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the paused clock by a second lets the long press callback fire before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity activity, int id) {
		return ((PullToRefreshBase<ListView>) activity.findViewById(id)).getRefreshableView();
	}

	/** The shown row of a message or contact list with this name, or null. */
	static View row(ListView list, String name) {
		// Idling first lets pending adapter and layout work put the rows on screen.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Message rows and contact rows use different name views, so both ids are tried. Only
			// rows currently laid out are searched.
			for (int id : new int[] { R.id.list_item_message_textViewUserName, R.id.list_item_contact_textView_UserName }) {
				TextView view = (TextView) list.getChildAt(i).findViewById(id);
				if (view != null && view.getText().toString().equals(name)) return list.getChildAt(i);
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void yes() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The empty text a flipper shows, or "list". */
	static String shown(Activity activity, int id) {
		View child = ((ViewFlipper) activity.findViewById(id)).getCurrentView();
		// The flipper shows either an empty-state TextView or the list.
		return child instanceof TextView ? ((TextView) child).getText().toString() : "list";
	}

	private MessagesActivity activity;

	private ListView open() {
		activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		return list(activity, R.id.messages_listView);
	}

	@Test
	public void friendRequestsAreAcceptedOrRejectedFromTheirRows() throws Exception {
		int me = me(), bob = other("Bob"), cat = other("Cat");
		ask(bob, me);
		ask(cat, me);
		ListView list = open();
		// Before any sync, the recent tab shows its empty text.
		assertEquals("No Recent's Message Found", shown(activity, R.id.message_ViewFlipper));
		sync();
		waitFor(() -> row(list, "Cat") != null);

		row(list, "Bob").findViewById(R.id.list_item_message_buttonAccept).performClick();
		waitFor(() -> "Accepted successfully.".equals(toast()));
		// After Bob's request is accepted, Bob sees me as a friend, and the request row is gone.
		assertEquals(1, profile(bob, me, "IsFriend"));
		assertNull(row(list, "Bob"));
		row(list, "Cat").findViewById(R.id.list_item_message_buttonReject).performClick();
		yes();
		waitFor(() -> "Rejected successfully.".equals(toast()));
		// After the rejection, neither user has asked the other.
		assertEquals(-1, profile(me, cat, "IsFriend"));
		// With both requests handled, the recent tab and the friends tab are empty again.
		assertEquals("No Recent's Message Found", shown(activity, R.id.message_ViewFlipper));
		activity.findViewById(R.id.messages_radioButtonContactFriend).performClick();
		assertEquals("No Friend's Message Found", shown(activity, R.id.message_ViewFlipper));
	}

	@Test
	public void tabsSortConversationsAndAPullBringsNewOnes() throws Exception {
		int me = me(), bob = other("Bob"), dan = other("Dan");
		ask(bob, me);
		// With requests made both ways, Bob shows up under the friends tab below.
		ask(me, bob);
		say(bob, me, "Hi Mia");
		sync();
		ListView list = open();
		waitFor(() -> row(list, "Bob") != null);

		say(dan, me, "Hello there");
		say(dan, me, "Anyone?");
		// The pull fetches Dan's messages without a sync run.
		pull(activity, R.id.messages_listView);
		waitFor(() -> row(list, "Dan") != null);
		assertEquals("Anyone?", ((TextView) row(list, "Dan").findViewById(R.id.list_item_message_textViewMessage)).getText());
		// The row shows the latest message and counts both unread ones.
		assertEquals("2", ((TextView) row(list, "Dan").findViewById(R.id.list_item_message_textViewUnReadCount)).getText());

		activity.findViewById(R.id.messages_radioButtonContactFriend).performClick();
		assertNull(row(list, "Dan"));
		assertEquals(true, row(list, "Bob") != null);
		activity.findViewById(R.id.messages_radioButtonContactFavorites).performClick();
		assertEquals("No Favorite's Message Found", shown(activity, R.id.message_ViewFlipper));
	}

	@Test
	public void aRowOpensTheChatWithTheOtherUser() throws Exception {
		int me = me(), eve = other("Eve");
		say(eve, me, "Coffee?");
		sync();
		ListView list = open();
		waitFor(() -> row(list, "Eve") != null);
		// A plain click on the row opens the chat with the sender's id.
		list.performItemClick(row(list, "Eve"), list.getPositionForView(row(list, "Eve")), 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(eve, chat.getIntExtra("fromId", 0));
	}

	@Test
	public void aLongClickDeletesTheConversation() throws Exception {
		int me = me(), eve = other("Eve");
		say(eve, me, "Coffee?");
		sync();
		ListView list = open();
		waitFor(() -> row(list, "Eve") != null);

		// The long press goes through the list itself, 5 px inside Eve's row.
		hold(list, row(list, "Eve").getTop() + 5);
		assertNull(shadowOf(activity).getNextStartedActivity()); // the options only, no chat
		// Item 0 deletes the conversation, and yes() confirms the deletion.
		shadowOf(dialog()).clickOnItem(0);
		yes();
		waitFor(() -> "No Recent's Message Found".equals(shown(activity, R.id.message_ViewFlipper)));
		// A sync with "[]" returns no messages for me, so the conversation is gone on the server
		// too.
		JSONObject mine = post(Messages.functionSyncMessages, Messages.setSyncMessagesParameter(me, "[]"));
		assertEquals(0, mine.getJSONArray("MessageList").length());
	}

	@Test
	public void aLongClickBlocksTheSender() throws Exception {
		int me = me(), eve = other("Eve");
		say(eve, me, "Coffee?");
		sync();
		ListView list = open();
		waitFor(() -> row(list, "Eve") != null);

		row(list, "Eve").performLongClick();
		// Item 1 blocks the sender, with no confirmation step.
		shadowOf(dialog()).clickOnItem(1);
		waitFor(() -> "User Blocked.".equals(toast()));
		// Once blocked, Eve's next message is refused by the server.
		assertEquals("0", say(eve, me, "Hello?"));
	}

	@Test
	public void unreadMessagesAndRequestsShowAsABadgeOnTheMapsMessagesTab() throws Exception {
		int me = me(), bob = other("Bob"), cat = other("Cat");
		HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
		// The badge is the second child of the messages tab button's parent.
		TextView badge = (TextView) ((ViewGroup) map.findViewById(R.id.Tab_Bar_btnMessages).getParent()).getChildAt(1);
		assertEquals(View.GONE, badge.getVisibility());

		// A sync with only a friend request sends only the contact broadcast.
		ask(cat, me);
		sync();
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// One friend request counts as one.
		assertEquals(" 1 ", badge.getText().toString());
		say(bob, me, "Hi Mia");
		say(bob, me, "Are you there?");
		sync();
		// One request and two unread messages make three.
		waitFor(() -> badge.getText().toString().equals(" 3 "));
	}
}
