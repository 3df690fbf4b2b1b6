/*
 * Runs MessageDataSyncParser.parseData on whole sync answers and then checks MessageTable,
 * ChatTable, ContactTable and the preferences. sync() wraps the three lists with a success flag
 * and a fixed SyncTime. message() and user() build list entries with every field as a string. Each
 * test starts as user 1 on the app's database, so a message from user 1 is the user's own. Status
 * values decide, per message, whether it is stored unread, stored read or deleted, and per contact
 * which friend status is kept.
 */
package com.obromex.tagmap.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.database.ChatTable;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.database.MessageTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tagmap.me.TagMapApp;

/** Sync answers as the server gives them, for user 1. */
public class MessageDataSyncParserTest extends DeviceTestBase {

	private SQLiteDatabase db;

	@Before
	public void signedInAsUser1() {
		TagMapApp.tmUserPreferences.setUserID(1);
		db = TagMapApp.getDatabase();
	}

	private static JSONObject message(int id, int from, int status) throws Exception {
		// ToUserId is derived: 2 for the user's own messages and 1 otherwise, so every message
		// involves user 1. The id also becomes the last digit of DateTime, so ids must stay below
		// 10.
		return new JSONObject().put("MessageId", "" + id).put("FromUserId", "" + from).put("ToUserId", from == 1 ? "2" : "1")
				.put("Message", "text").put("DateTime", "2024-05-01 10:00:0" + id).put("Status", "" + status);
	}

	private static JSONObject user(String idKey, int id, int friend) throws Exception {
		// idKey lets one builder serve both lists: ContactList entries are keyed by FriendId and
		// UserList entries by UserId. The favourite and block flags are always "-1".
		return new JSONObject().put(idKey, "" + id).put("Name", "user").put("IsFriend", "" + friend).put("IsFav", "-1")
				.put("IsBlock", "-1").put("ImageUrl", "").put("SyncDateTime", "").put("Gender", "m");
	}

	private static void sync(String success, JSONArray messages, JSONArray contacts, JSONArray users) throws Exception {
		new MessageDataSyncParser(RuntimeEnvironment.getApplication()).parseData(new JSONObject().put("success", success)
				.put("SyncTime", "2024-05-01 10:00:09").put("MessageList", messages).put("ContactList", contacts)
				.put("UserList", users).toString());
	}

	/**
	 * The contact must already be stored, because the first row of its cursor is read without a
	 * check.
	 */
	private int friendStatus(int id) {
		Cursor cursor = ContactTable.getContactDetail(db, id);
		cursor.moveToFirst();
		int status = ContactTable.createContact(cursor).getFriendStatus();
		cursor.close();
		return status;
	}

	@Test
	public void messagesAreStoredReadOrDeletedByTheirStatus() throws Exception {
		// An own message is stored read; an entry without its fields is skipped.
		sync("1", new JSONArray().put(message(1, 2, 1)).put(message(2, 1, 1)).put(message(3, 3, 1))
				.put(new JSONObject().put("MessageId", "4")), new JSONArray(), new JSONArray());
		// Messages 1 and 3, from users 2 and 3, are the two unread.
		assertEquals(2, MessageTable.getUnreadMessageCount(db));
		assertFalse(MessageTable.isMessageSave(db, 4));
		// Each partner gets a chat row keyed by the other user's id.
		assertTrue(ChatTable.isRemoteIdSave(db, 2) && ChatTable.isRemoteIdSave(db, 3));
		// The answer's SyncTime becomes the stored message sync date.
		assertEquals("2024-05-01 10:00:09", TagMapApp.tmSyncDateTimePreferences.getMessageSyncDateTime());

		// A second sync updates known ids: status 0 marks message 1 read, and status -1 deletes
		// message 3 together with the chat with user 3.
		sync("1", new JSONArray().put(message(1, 2, 0)).put(message(3, 3, -1)), new JSONArray(), new JSONArray());
		assertEquals(0, MessageTable.getUnreadMessageCount(db));
		assertFalse(MessageTable.isMessageSave(db, 3) || ChatTable.isRemoteIdSave(db, 3));
		assertTrue(MessageTable.isMessageSave(db, 1));
	}

	@Test
	public void contactsAndChatPartnersAreStoredOnceEvenAtFirstLogin() throws Exception {
		// The first-login flag starts set, and the first successful sync clears it.
		assertTrue(TagMapApp.tmUserPreferences.isLoginApp());
		MapContactBean seenOnItsProfile = new MapContactBean();
		seenOnItsProfile.setProfileId(5);
		// Contact 5 already exists, so the sync must update that row rather than add a second one.
		ContactTable.insertContactDetail(db, seenOnItsProfile, 0L);

		sync("1", new JSONArray(), new JSONArray().put(user("FriendId", 5, 1)).put(user("FriendId", 6, 0))
				.put(user("FriendId", 8, -1)), new JSONArray().put(user("UserId", 7, -1)));
		// Each contact keeps the IsFriend value it was sent, in order 5, 6, 8, 7. User 7, who
		// comes only from UserList, is stored with -1 as well.
		assertEquals("1 0 -1 -1", friendStatus(5) + " " + friendStatus(6) + " " + friendStatus(8) + " " + friendStatus(7));
		// Only contact 6, with IsFriend 0, counts as a pending request.
		assertEquals(1, ContactTable.getPendingRequestCount(db));
		assertFalse(TagMapApp.tmUserPreferences.isLoginApp());
	}

	@Test
	public void anAcceptedRequestLeavesTheOtherRequestsWhole() throws Exception {
		MapContactBean contact = new MapContactBean();
		contact.setProfileId(3);
		ContactTable.insertContactDetail(db, contact, 0L);
		// Request ids are kept as a comma list of profileID_<id> entries, as the assertions below
		// read.
		TagMapApp.tmUserPreferences.addFriendRequestID(5);
		TagMapApp.tmUserPreferences.addFriendRequestID(31);

		// 3 accepts a request that was never sent to it, then one that was.
		sync("1", new JSONArray(), new JSONArray().put(user("FriendId", 3, 1)), new JSONArray());
		assertEquals("profileID_5,profileID_31", TagMapApp.tmUserPreferences.getFriendRequestIDs());
		TagMapApp.tmUserPreferences.addFriendRequestID(3);
		// Accepting 3 removes only its own entry. 31 contains the digit 3 and still survives, so
		// removal matches whole entries.
		sync("1", new JSONArray(), new JSONArray().put(user("FriendId", 3, 1)), new JSONArray());
		assertEquals("profileID_5,profileID_31", TagMapApp.tmUserPreferences.getFriendRequestIDs());
	}

	@Test
	public void aFailedSyncChangesNothing() throws Exception {
		// "0" is not a success: the message is not stored and the first-login flag stays set.
		sync("0", new JSONArray().put(message(1, 2, 1)), new JSONArray(), new JSONArray());
		assertFalse(MessageTable.isMessageSave(db, 1));
		assertTrue(TagMapApp.tmUserPreferences.isLoginApp());
	}
}
