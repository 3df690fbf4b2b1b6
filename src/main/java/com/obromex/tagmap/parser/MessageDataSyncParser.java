/*
 * Applies a server sync response to the local SQLite database: message entries become ChatBean
 * objects that are deleted from, or inserted or updated in, the message and chat tables, and
 * contact and user entries become MapContactBean objects inserted or updated in the contact table.
 * Nothing happens unless "success" is 1, and SyncTime is stored as both the contact and the
 * message sync time before any list is read. After a non-empty batch is saved, a broadcast is sent
 * so listeners can refresh. A JSONException anywhere in parseData stops the remaining steps, so a
 * missing "ContactList" leaves messages saved but contacts untouched.
 */
package com.obromex.tagmap.parser;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obromex.tagmap.bean.ChatBean;
import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.database.ChatTable;
import com.obromex.tagmap.database.ContactTable;
import com.obromex.tagmap.database.MessageTable;
import com.obromex.tagmap.utils.StringUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.TagMapApp;

public class MessageDataSyncParser
{

	/**
	 * Used here only to send the refresh broadcasts once a batch has been written.
	 */
	private Context context;
	/**
	 * Shared database handle from TagMapApp that every table helper call in this class writes
	 * through.
	 */
	private SQLiteDatabase db;

	public MessageDataSyncParser(Context _context)
	{
		this.context = _context;

		db = TagMapApp.getDatabase();
	}

	/**
	 * Parses the response, then saves messages before contacts, so a failure while reading the
	 * contact or user arrays comes after message rows are already written.
	 */
	public void parseData(String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			int success = jsonObject.getInt("success");

			if (success == 1)
			{
				// The sync times are stored before the lists are parsed, so they stay updated even
				// if a later array is missing and the method aborts.
				TagMapApp.tmSyncDateTimePreferences.setContactSyncDateTime(jsonObject.getString("SyncTime"));
				TagMapApp.tmSyncDateTimePreferences.setMessageSyncDateTime(jsonObject.getString("SyncTime"));

				// Get Message List
				ArrayList<ChatBean> listChat = new ArrayList<ChatBean>();

				JSONArray arrayChat = jsonObject.getJSONArray("MessageList");

				for (int i = 0; i < arrayChat.length(); i++)
				{
					// A malformed entry makes parseMessage return null and is skipped, so one bad
					// message does not drop the rest of the batch.
					ChatBean chatBean = parseMessage((JSONObject) arrayChat.get(i));

					if (chatBean != null)
					{
						listChat.add(chatBean);
					}

				}

				// Saving data into Chat Database
				if (listChat != null && listChat.size() > 0)
				{
					for (int i = 0; i < listChat.size(); i++)
					{
						// The status picks the handling: a deleted message is removed from both
						// the message and chat tables, while read and all other statuses insert or
						// update the message and then refresh the conversation row.
						if (listChat.get(i).getReadStatus() == MessageTable.CHAT_MESSAGE_STATUS_DELETE)
						{
							Boolean isMessageSaved = MessageTable.isMessageSave(db, listChat.get(i).getMessageId());

							if (isMessageSaved)
							{
								MessageTable.deleteMessage(db, listChat.get(i).getMessageId());
							}

							Boolean isChatSaved = ChatTable.isMessageIdSave(db, listChat.get(i).getMessageId());

							if (isChatSaved)
							{
								ChatTable.deleteChatByMessageID(db, listChat.get(i).getMessageId());
							}

						}
						else if (listChat.get(i).getReadStatus() == MessageTable.CHAT_MESSAGE_STATUS_READ)
						{
							Boolean isMessageSaved = MessageTable.isMessageSave(db, listChat.get(i).getMessageId());

							if (isMessageSaved)
							{
								MessageTable.updateMessageByMessageId(db, listChat.get(i).getMessageId(),
										listChat.get(i).getReadStatus());
							}
							else
							{
								MessageTable.insertMessage(db, listChat.get(i));
							}

							int remoteId;
							// The conversation key is the other party. For example, a message from
							// user 5 to user 9, seen by user 5, uses 9; seen by user 9, it uses 5.
							if (listChat.get(i).getFromId() == TagMapApp.tmUserPreferences.getUserID())
							{
								remoteId = listChat.get(i).getToId();
							}
							else
							{
								remoteId = listChat.get(i).getFromId();
							}

							Boolean isRemoteIdSave = ChatTable.isRemoteIdSave(db, remoteId);
							if (!isRemoteIdSave)
							{
								// While the login flag is set, the bulk insert variant is used;
								// the flag is cleared only after contacts are saved below.
								if (TagMapApp.tmUserPreferences.isLoginApp())
								{
									ChatTable.insertChatBulk(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
											.getModifiedDate());

								}
								else
								{
									ChatTable.insertChat(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
											.getModifiedDate());
								}
							}
							else
							{
								ChatTable.updateChat(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
										.getModifiedDate());
							}

						}
						else
						{
							Boolean isMessageSaved = MessageTable.isMessageSave(db, listChat.get(i).getMessageId());

							if (isMessageSaved)
							{

								// A stored message sent by the local user is written as read
								// whatever status the server sent; a received one takes the server
								// status.
								if (listChat.get(i).getFromId() == TagMapApp.tmUserPreferences.getUserID())
								{
									MessageTable.updateMessageByMessageId(db, listChat.get(i).getMessageId(), MessageTable.CHAT_MESSAGE_STATUS_READ);
								}
								else
								{
									MessageTable.updateMessageByMessageId(db, listChat.get(i).getMessageId(),
											listChat.get(i).getReadStatus());
								}

							}
							else
							{
								MessageTable.insertMessage(db, listChat.get(i));
							}

							int remoteId;
							if (listChat.get(i).getFromId() == TagMapApp.tmUserPreferences.getUserID())
							{
								remoteId = listChat.get(i).getToId();
							}
							else
							{
								remoteId = listChat.get(i).getFromId();
							}
							Boolean isRemoteIdSave = ChatTable.isRemoteIdSave(db, remoteId);
							if (isRemoteIdSave)
							{
								ChatTable.updateChat(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
										.getModifiedDate());
							}
							else
							{
								if (TagMapApp.tmUserPreferences.isLoginApp())
								{
									ChatTable.insertChatBulk(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
											.getModifiedDate());
								}
								else
								{
									ChatTable.insertChat(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
											.getModifiedDate());
								}
								ChatTable.insertChat(db, remoteId, listChat.get(i).getMessageId(), listChat.get(i)
										.getModifiedDate());

							}

						}
					}

					// Sent once, after every message in the batch has been applied, and only when
					// at least one message parsed.
					Intent broadCast = new Intent();
					broadCast.setAction("com.obromex.tagmap.BROADCAST_INTENT_MESSAGE");
					context.sendBroadcast(broadCast);

				}

				// Get Contact List
				ArrayList<MapContactBean> listContact = new ArrayList<MapContactBean>();

				JSONArray arrayContact = jsonObject.getJSONArray("ContactList");

				for (int i = 0; i < arrayContact.length(); i++)
				{

					MapContactBean contactBean = parseContact((JSONObject) arrayContact.get(i));
					if (contactBean != null)
					{
						listContact.add(contactBean);
					}
				}

				// Users are appended to the same list as contacts, so both go through one save
				// loop keyed on profile id.
				JSONArray arrayUser = jsonObject.getJSONArray("UserList");
				if (arrayUser != null)
				{

					for (int i = 0; i < arrayUser.length(); i++)
					{
						MapContactBean userBean = parseUser((JSONObject) arrayUser.get(i));
						if (userBean != null)
						{
							listContact.add(userBean);
						}

					}

				}

				// Saving data into Contact Database
				if (listContact != null && listContact.size() > 0)
				{
					for (int i = 0; i < listContact.size(); i++)
					{
						// A profile id that is already stored is updated in place; a new one is
						// inserted, so duplicates in the list update the row the first one
						// inserted.
						Boolean isProfileExist = ContactTable.isContactSave(db, listContact.get(i).getProfileId());

						if (isProfileExist)
						{

							ContactTable.updateContactDetail(db, listContact.get(i), 0L);
						}
						else
						{
							if (TagMapApp.tmUserPreferences.isLoginApp())
							{
								// subList(i, i + 1) wraps just the current contact in a new
								// one-element list so it fits the bulk insert signature.
								ContactTable.insertContactDetailBulk(db, new ArrayList<MapContactBean>(listContact.subList(i, i + 1)), 0L);
							}
							else
							{
								ContactTable.insertContactDetail(db, listContact.get(i), 0L);
							}

						}
					}

					Intent broadCast = new Intent();
					broadCast.setAction("com.obromex.tagmap.BROADCAST_INTENT_CONTACT");
					context.sendBroadcast(broadCast);

					// Cleared only when at least one contact or user parsed, so an empty contact
					// sync keeps later inserts on the bulk path.
					TagMapApp.tmUserPreferences.setLoginApp(false);

				}

			}

		}
		catch (JSONException e)
		{

		}

	}

	/**
	 * Requires all six fields; any missing or non-numeric value is caught here and yields null,
	 * which the caller skips.
	 */
	private static ChatBean parseMessage(JSONObject jsonObject) throws JSONException
	{
		ChatBean chatBean = null;
		try
		{

			chatBean = new ChatBean();

			chatBean.setFromId(jsonObject.getInt("FromUserId"));
			chatBean.setToId(jsonObject.getInt("ToUserId"));
			chatBean.setMessageId(jsonObject.getInt("MessageId"));
			chatBean.setMessage(jsonObject.getString("Message"));
			chatBean.setModifiedDate(jsonObject.getString("DateTime"));
			chatBean.setReadStatus(jsonObject.getInt("Status"));

		}
		catch (JSONException e)
		{
			chatBean = null;
		}
		return chatBean;
	}

	/**
	 * Builds a contact from a ContactList entry, replacing empty strings with defaults: "" for
	 * name and image, -1 for the friend, favourite and blocked flags, and "0" for the modified
	 * date. A key that is absent still throws inside getString, and the whole contact becomes
	 * null.
	 */
	private static MapContactBean parseContact(JSONObject jsonObject) throws JSONException
	{
		MapContactBean mapContactBean = null;

		try
		{

			mapContactBean = new MapContactBean();

			if (jsonObject.getInt("FriendId") != 0)
			{
				mapContactBean.setProfileId(jsonObject.getInt("FriendId"));
			}
			else
			{
				mapContactBean.setProfileId(0);
			}

			// The name is stored with its first letter capitalised by StringUtility.
			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("Name")))
			{
				mapContactBean.setName(StringUtility.FirstLetterInUpperCase(jsonObject.getString("Name")));
			}
			else
			{
				mapContactBean.setName("");
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFriend")))
			{
				mapContactBean.setFriendStatus(jsonObject.getInt("IsFriend"));
			}
			else
			{
				mapContactBean.setFriendStatus(-1);
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFav")))
			{
				mapContactBean.setFavoriteStatus(jsonObject.getInt("IsFav"));
			}
			else
			{
				mapContactBean.setFavoriteStatus(-1);
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("IsBlock")))
			{
				mapContactBean.setBlockedStatus(jsonObject.getInt("IsBlock"));
			}
			else
			{
				mapContactBean.setBlockedStatus(-1);
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("ImageUrl")))
			{
				mapContactBean.setImageURL(jsonObject.getString("ImageUrl"));
			}
			else
			{
				mapContactBean.setImageURL("");
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("SyncDateTime")))
			{
				mapContactBean.setModifiedDate(jsonObject.getString("SyncDateTime"));
			}
			else
			{
				mapContactBean.setModifiedDate("0");
			}

			// Set gender F=Female M=Male N=Other
			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("Gender")))
			{
				if (jsonObject.getString("Gender").equalsIgnoreCase("f"))
				{
					mapContactBean.setGender("Female");
				}
				else if (jsonObject.getString("Gender").equalsIgnoreCase("m"))
				{
					mapContactBean.setGender("Male");
				}
				else if (jsonObject.getString("Gender").equalsIgnoreCase("n"))
				{
					mapContactBean.setGender("Other");
				}
			}
			else
			{
				mapContactBean.setGender("Other");
			}

		}
		catch (JSONException e)
		{
			mapContactBean = null;
		}

		return mapContactBean;
	}

	/**
	 * Same mapping as parseContact, but the profile id comes from UserId, no blocked flag is read
	 * and the modified date is always "0".
	 */
	private static MapContactBean parseUser(JSONObject jsonObject) throws JSONException
	{
		MapContactBean mapContactBean = null;

		try
		{

			mapContactBean = new MapContactBean();

			if (jsonObject.getInt("UserId") != 0)
			{
				mapContactBean.setProfileId(jsonObject.getInt("UserId"));
			}
			else
			{
				mapContactBean.setProfileId(0);
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("Name")))
			{
				mapContactBean.setName(StringUtility.FirstLetterInUpperCase(jsonObject.getString("Name")));
			}
			else
			{
				mapContactBean.setName("");
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFriend")))
			{
				mapContactBean.setFriendStatus(jsonObject.getInt("IsFriend"));
			}
			else
			{
				mapContactBean.setFriendStatus(-1);
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFav")))
			{
				mapContactBean.setFavoriteStatus(jsonObject.getInt("IsFav"));
			}
			else
			{
				mapContactBean.setFavoriteStatus(-1);
			}

			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("ImageUrl")))
			{
				mapContactBean.setImageURL(jsonObject.getString("ImageUrl"));
			}
			else
			{
				mapContactBean.setImageURL("");
			}

			// Set gender F=Female M=Male N=Other
			if (StringUtility.isNotNullOrEmpty(jsonObject.getString("Gender")))
			{
				if (jsonObject.getString("Gender").equalsIgnoreCase("f"))
				{
					mapContactBean.setGender("Female");
				}
				else if (jsonObject.getString("Gender").equalsIgnoreCase("m"))
				{
					mapContactBean.setGender("Male");
				}
				else if (jsonObject.getString("Gender").equalsIgnoreCase("n"))
				{
					mapContactBean.setGender("Other");
				}
			}
			else
			{
				mapContactBean.setGender("Other");
			}

			// Set Modified Date as "0"
			mapContactBean.setModifiedDate("0");

		}
		catch (JSONException e)
		{
			mapContactBean = null;
		}

		return mapContactBean;
	}

}
