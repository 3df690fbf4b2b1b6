/*
 * Reads the tag sync response, stores its SyncDateTime, turns the "Tags" array into TagBean
 * objects and writes them to TagTable as admin tags that are not selected. On the first sync only
 * active tags (status 1) are inserted and the first-time flag is cleared; later syncs also delete
 * tags whose status is -1. A separate static method turns an auto-suggestion response into a list
 * of tag names.
 */
package com.obromex.tagmap.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obromex.tagmap.bean.TagBean;
import com.obromex.tagmap.database.TagTable;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.TagMapApp;

public class TagDataSyncParser
{
	private SQLiteDatabase db;
	/**
	 * Log tag passed to TMCommonUtility.printStatement when a suggestion response reports an
	 * error.
	 */
	private static String TAG = "TagDataParser";

	@SuppressWarnings("unused")
	public TagDataSyncParser(Context _context)
	{

		db = TagMapApp.getDatabase();

	}

	/**
	 * Runs only when "success" is 1; any JSONException ends the method with whatever was already
	 * written.
	 */
	public void parseData(String result)
	{
		ArrayList<TagBean> mTagList = new ArrayList<TagBean>();
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			int success = jsonObject.getInt("success");

			if (success == 1)
			{
				// set tag sync time
				TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime(jsonObject.getString("SyncDateTime"));
				JSONArray array = jsonObject.getJSONArray("Tags");

				for (int i = 0; i < array.length(); i++)
				{
					// Entries without a string Tag or an integer Status come back null and are
					// skipped.
					TagBean tagBean = parseJsonResponse((JSONObject) array.get(i));
					if (tagBean != null)
					{
						mTagList.add(tagBean);
					}
				}
				if (mTagList != null && mTagList.size() > 0)
				{
					// Saving data in Tag Table
					if (TagMapApp.tmUserPreferences.isTagFirstTime())
					{
						saveAdminTagIntodatabase(mTagList);
						TagMapApp.tmUserPreferences.setTagFirstTime(false);
					}
					else
					{
						updateAdminTagIntodatabase(mTagList);
					}

				}

			}

		}
		catch (JSONException e)
		{
		}

	}

	private static TagBean parseJsonResponse(JSONObject jsonObject) throws JSONException
	{

		TagBean tagBean = null;

		try
		{

			tagBean = new TagBean();
			// Names are trimmed, so " food " and "food" are stored the same way.
			tagBean.setTagName(jsonObject.getString("Tag").trim());
			tagBean.setTagStatus(jsonObject.getInt("Status"));

		}
		catch (JSONException e)
		{
			tagBean = null;
		}

		return tagBean;
	}

	private void saveAdminTagIntodatabase(ArrayList<TagBean> mTagList)
	{
		for (int i = 0; i < mTagList.size(); i++)
		{
			if (StringUtility.isNotNullOrEmpty(mTagList.get(i).getTagName()) && mTagList.get(i).getTagStatus() == 1)
			{
				// Inserting name into TagTable

				TagTable.insertTag(db, mTagList.get(i).getTagName(), mTagList.get(i).getTagStatus(), TagTable.TAG_ADMIN_YES, TagTable.TAG_SELECTED_NO);

			}
		}
	}

	/**
	 * Status 1 inserts and status -1 deletes by name; any other status, or an empty name, leaves
	 * the table unchanged.
	 */
	private void updateAdminTagIntodatabase(ArrayList<TagBean> mTagList)
	{

		for (int i = 0; i < mTagList.size(); i++)
		{
			if (StringUtility.isNotNullOrEmpty(mTagList.get(i).getTagName()) && mTagList.get(i).getTagStatus() == 1)
			{
				// Inserting name into TagTable

				TagTable.insertTag(db, mTagList.get(i).getTagName(), mTagList.get(i).getTagStatus(), TagTable.TAG_ADMIN_YES, TagTable.TAG_SELECTED_NO);
			}
			else if (StringUtility.isNotNullOrEmpty(mTagList.get(i).getTagName())
					&& mTagList.get(i).getTagStatus() == -1)
			{
				// Removing tag from local database
				TagTable.deleteTag(db, mTagList.get(i).getTagName());

			}
		}
	}

	/**
	 * Returns the TagName values in response order when "success" is 1, an empty list for an empty
	 * array, and null when the server reports failure (after logging the trimmed "error" text) or
	 * when any JSONException occurs, which is caught here.
	 */
	public static ArrayList<String> parseAutoSuggestionTagData(String jsonResponse) throws JSONException
	{
		try
		{
			String error = null;
			ArrayList<String> mTagList = new ArrayList<String>();
			JSONObject mainJsonObject = new JSONObject(jsonResponse);
			int success = mainJsonObject.getInt("success");
			if (success == 1)
			{
				JSONArray array = mainJsonObject.getJSONArray("SuggestList");
				if (array != null)

				{

					for (int i = 0; i < array.length(); i++)
					{
						String tagName = ((JSONObject) array.get(i)).getString("TagName");
						mTagList.add(tagName);
					}
					return mTagList;
				}
			}
			else
			{
				error = mainJsonObject.getString("error").trim();
				TMCommonUtility.printStatement(TAG, "error : " + error);
				return null;
			}

		}
		catch (JSONException e)
		{
		}
		return null;
	}
}
