/*
 * Checks that DeviceTestBase.signInNewUser fills the user preferences, the sync times and the tag
 * table from the server's login answer. A tag that is already stored from the admin catalogue must
 * end up selected and keep its admin flag. The user's new tag must be added as a row that is
 * selected but not admin.
 */
package com.obromex.tagmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obromex.tagmap.database.TagTable;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import tagmap.me.TagMapApp;

public class LoginToDatabaseTest extends DeviceTestBase {

	@Test
	public void loginAnswerFillsThePreferencesAndTheTagTable() throws Exception {
		SQLiteDatabase db = TagMapApp.getDatabase();
		// Hiking is already known from the admin catalogue, not yet picked.
		TagTable.insertTag(db, "Hiking", 1, TagTable.TAG_ADMIN_YES, TagTable.TAG_SELECTED_NO);
		// The nanoTime suffix makes the tag new to the server, so it is unknown before this user
		// registers it.
		String ownTag = "Kite" + System.nanoTime();

		int id = signInNewUser("nora", 'f', 31, "Hiking," + ownTag);

		assertEquals(id, TagMapApp.tmUserPreferences.getUserID());
		// Registered as "nora" and 'f', the stored values read "Nora" and "Female".
		assertEquals("Nora", TagMapApp.tmUserPreferences.getNAME());
		assertEquals("Female", TagMapApp.tmUserPreferences.getGENDER());
		assertEquals(31, TagMapApp.tmUserPreferences.getAGE());
		assertTrue(TagMapApp.tmUserPreferences.getVISIBILITY());
		assertEquals("Hiking," + ownTag, TagMapApp.tmUserPreferences.getTag());
		assertNotEquals("0", TagMapApp.tmSyncDateTimePreferences.getUserDataSyncDateTime());
		assertNotEquals("0", TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime());
		assertEquals("0", TagMapApp.tmSyncDateTimePreferences.getPremiumDateTime()); // no pin bought

		// name -> "admin,selected"
		Map<String, String> rows = new HashMap<String, String>();
		Cursor cursor = TagTable.getAllTags(db);
		while (cursor.moveToNext()) {
			// Columns 1, 3 and 4 are read as the name, the admin flag and the selected flag.
			rows.put(cursor.getString(1), cursor.getInt(3) + "," + cursor.getInt(4));
		}
		cursor.close();
		// Exactly two rows: the login neither duplicated Hiking nor added any other tag.
		assertEquals(2, rows.size());
		assertEquals("1,1", rows.get("Hiking"));
		assertEquals("0,1", rows.get(ownTag));
	}
}
