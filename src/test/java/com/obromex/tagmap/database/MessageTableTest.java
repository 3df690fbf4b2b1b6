/*
 * Inserts messages into MessageTable as user 1, links chats to them through ChatTable, and reads
 * them back. The results come through the grouped list of conversations, the cursor for one
 * partner, and isMessageSave. The first test covers single inserts, grouping and deletion. The
 * second sends rows through insertMessageBulk and expects the same readings a single insert would
 * give.
 */
package com.obromex.tagmap.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.bean.ChatBean;
import com.obromex.tagmap.bean.MessageBean;

import java.util.ArrayList;

import org.junit.Test;

import tagmap.me.TagMapApp;

public class MessageTableTest extends DeviceTestBase {

	@Test
	public void aConversationTakesBothDirectionsAndIsDeletedAlone() {
		TagMapApp.tmUserPreferences.setUserID(1);
		SQLiteDatabase db = TagMapApp.getDatabase();
		// Each pair belongs to message id 1 to 4 and is picked by index id - 1. Three messages are
		// between users 1 and 2, and one is between users 3 and 1.
		int[][] fromTo = { { 2, 1 }, { 1, 2 }, { 2, 1 }, { 3, 1 } };
		for (int id = 1; id <= 4; id++) {
			MessageTable.insertMessage(db, new ChatBean(id, fromTo[id - 1][1], fromTo[id - 1][0], "text " + id, "", 1));
		}
		// Only partners 2 and 3 get a chat row, pointing at messages 3 and 4. The grouped list
		// expects one row per chat, with the later chat time first.
		ChatTable.insertChat(db, 2, 3, "2024-05-01 10:00:03");
		ChatTable.insertChat(db, 3, 4, "2024-05-01 10:00:04");
		Cursor grouped = MessageTable.getAllGroupedMessageForAll(db, 1);
		ArrayList<MessageBean> rows = MessageTable.createMessageList(grouped);
		grouped.close();
		// Row 1 counts two unread because messages 1 and 3 both have the pair {2, 1}. Message 2
		// has the reversed pair, so it does not count.
		assertEquals("text 4 1|text 3 2|", rows.get(0).getMessage() + " " + rows.get(0).getUnreadCount() + "|"
				+ rows.get(1).getMessage() + " " + rows.get(1).getUnreadCount() + "|");
		// Messages 1 to 3 are in the conversation with 2 whichever way they went, so the count is
		// 3. Message 4 is left out.
		Cursor withBob = MessageTable.getAllConversationByFromId(db, 2);
		assertEquals(3, withBob.getCount());
		withBob.close();

		// Only message 4, from the other conversation, survives, which the loop checks as id == 4.
		MessageTable.deleteAllConversationByFromId(db, 2);
		for (int id = 1; id <= 4; id++) {
			assertEquals(id == 4, MessageTable.isMessageSave(db, id));
		}
	}

	@Test
	public void aBulkInsertStoresEachFieldInItsColumn() {
		TagMapApp.tmUserPreferences.setUserID(1);
		SQLiteDatabase db = TagMapApp.getDatabase();
		ArrayList<ChatBean> chats = new ArrayList<ChatBean>();
		chats.add(new ChatBean(1, 1, 2, "hello", "2024-05-01 10:00:01", 1));
		chats.add(new ChatBean(2, 2, 1, "hi back", "2024-05-01 10:00:02", 1));
		// The grouped row then carries the text of message 1 with one unread. Both rows belong to
		// the conversation with 2.
		MessageTable.insertMessageBulk(db, chats);
		ChatTable.insertChat(db, 2, 1, "2024-05-01 10:00:01");
		Cursor grouped = MessageTable.getAllGroupedMessageForAll(db, 1);
		MessageBean row = MessageTable.createMessageList(grouped).get(0);
		grouped.close();
		assertEquals("hello 1", row.getMessage() + " " + row.getUnreadCount());
		Cursor withBob = MessageTable.getAllConversationByFromId(db, 2);
		assertEquals(2, withBob.getCount());
		withBob.close();
	}
}
