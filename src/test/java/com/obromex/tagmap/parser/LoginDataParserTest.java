/*
 * Feeds LoginDataParser hand-built login answers and checks what it leaves in TMUserPreferences,
 * the sync-date preferences and TagTable. answer() builds the JSON the parser reads: success and
 * UserId at the top, then a Profile, then a Tags block. The Tags block holds a TagList built from
 * name/status pairs and a SyncDate that is the profile's date with "t" in front, so the two dates
 * can be told apart. The tests show how raw profile values become words and defaults, how a tag's
 * status decides whether it is stored, and that only a successful login stores the user id.
 */
package com.obromex.tagmap.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obromex.tagmap.DeviceTestBase;
import com.obromex.tagmap.database.TagTable;
import com.obromex.tagmap.preferences.TMUserPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import tagmap.me.TagMapApp;

public class LoginDataParserTest extends DeviceTestBase {

	/**
	 * This is the preferences object the parser writes to, read back after each call.
	 */
	private final TMUserPreferences user = TagMapApp.tmUserPreferences;

	/** A login answer: success, user id, the profile's name, gender, visibility type and sync date, the tag list. */
	private static String answer(String success, String id, String name, String gender, String type, String sync,
			String... tags) throws Exception {
		// Visibility is derived from the type: an empty type sends "0" and any other type sends
		// "1". This is why the second login reads visibility back as false.
		JSONObject profile = new JSONObject().put("Name", name).put("Gender", gender).put("Age", "0").put("Description", "")
				.put("ImageUrl", "").put("VisibilityType", type).put("Visibility", type.isEmpty() ? "0" : "1")
				.put("PinExpiryDateTime", "").put("SyncDate", sync);
		JSONArray list = new JSONArray();
		// tags holds name/status pairs, so an odd number of strings would index past the end at
		// tags[i + 1].
		for (int i = 0; i < tags.length; i += 2) {
			list.put(new JSONObject().put("Tag", tags[i]).put("Status", tags[i + 1]));
		}
		JSONObject data = new JSONObject().put("Profile", profile).put("Tags", new JSONObject().put("TagList", list).put("SyncDate", "t" + sync));
		return new JSONObject().put("success", success).put("UserId", id).put("UserData", data).toString();
	}

	private static void login(String name, String gender, String type, String sync) throws Exception {
		new LoginDataParser(null).getParsedUserResult(answer("1", "5", name, gender, type, sync));
	}

	@Test
	public void aProfileIsStoredWithItsWordsAndDefaults() throws Exception {
		login("nia", "f", "Friends", "2024-05-01 10:00:00");
		assertEquals(5, user.getUserID());
		// The name comes back with a capital first letter, and the code "f" comes back as the word
		// Female.
		assertEquals("Nia Female Friends", user.getNAME() + " " + user.getGENDER() + " " + user.getVISIBILITYTYPE());
		assertTrue(user.getVISIBILITY());
		assertEquals("2024-05-01 10:00:00", TagMapApp.tmSyncDateTimePreferences.getUserDataSyncDateTime());

		// Empty values fall back to defaults: the name to "Name", the type to "Everyone", and the
		// sync date to "0". An upper-case "M" still reads as Male.
		login("", "M", "", "");
		assertEquals("Name Male Everyone", user.getNAME() + " " + user.getGENDER() + " " + user.getVISIBILITYTYPE());
		assertFalse(user.getVISIBILITY());
		assertEquals("0", TagMapApp.tmSyncDateTimePreferences.getUserDataSyncDateTime());
		// An unmapped gender code reads back as "Other", and so does an empty one.
		login("Oz", "n", "", "");
		assertEquals("Other", user.getGENDER());
		login("Oz", "", "", "");
		assertEquals("Other", user.getGENDER());
	}

	@Test
	public void theTagListAddsActiveTagsAndDropsWithdrawnOnes() throws Exception {
		// Chess is stored first so that the -1 entry below has a row to remove.
		TagTable.insertTag(TagMapApp.getDatabase(), "Chess", 1, 0, 1);
		new LoginDataParser(null).getParsedUserResult(answer("1", "6", "Pia", "f", "", "s", "Music", "1", "Chess", "-1", "Cafe", "1"));
		// Only status 1 entries reach the joined string. They keep the answer's order and are
		// separated by commas with no spaces.
		assertEquals("Music,Cafe", user.getTag());
		assertTrue(TagTable.isTagSave(TagMapApp.getDatabase(), "Music"));
		assertFalse(TagTable.isTagSave(TagMapApp.getDatabase(), "Chess"));
		// The tag sync date comes from the Tags block ("t" + "s"), not from the profile.
		assertEquals("ts", TagMapApp.tmSyncDateTimePreferences.getTagSyncDateTime());

		// A tag entry without its status is left out; the others are still stored.
		JSONObject reply = new JSONObject(answer("1", "6", "Pia", "f", "", "s", "Yoga", "1"));
		reply.getJSONObject("UserData").getJSONObject("Tags").getJSONArray("TagList").put(new JSONObject().put("Tag", "Loose"));
		new LoginDataParser(null).getParsedUserResult(reply.toString());
		// The earlier Music,Cafe list is replaced, not merged with the new one.
		assertEquals("Yoga", user.getTag());
	}

	@Test
	public void onlyASuccessfulLoginSetsTheUserAndARefreshNeverDoes() throws Exception {
		LoginDataParser parser = new LoginDataParser(null);
		// Two answers are rejected here: one with a failed success flag and one with UserId -1.
		// The id stays 0 and the name keeps its "NAME" default, so no profile field was written
		// either.
		parser.getParsedUserResult(answer("-1", "7", "Quin", "m", "", ""));
		parser.getParsedUserResult(answer("1", "-1", "Quin", "m", "", ""));
		assertEquals(0, user.getUserID());
		assertEquals("NAME", user.getNAME());

		// A refresh stores the profile and tags but never the user id, so 8 is not kept.
		parser.getParsedUserRefreshResult(answer("1", "8", "Rae", "f", "", "", "Yoga", "1"));
		assertEquals(0, user.getUserID());
		assertEquals("Rae Yoga", user.getNAME() + " " + user.getTag());
	}
}
