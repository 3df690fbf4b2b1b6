/*
 * Caches contacts in the ContactList table, one row per profile id (stored as the UNIQUE frdId
 * column), and turns rows back into MapContactBean objects. Writes come in singly through
 * insertContactDetail and updateContactDetail, in batches through insertContactDetailBulk, or as
 * one-column status updates. The list queries return open Cursors filtered on the friend or
 * favourite flag and ordered by lastSyncTime descending; createList and createContact read such a
 * cursor into beans and leave closing it to the caller. All database methods are static
 * synchronized on the class, so they run one at a time; createList and createContact are not
 * synchronized.
 */
package com.obromex.tagmap.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.utils.TMCommonUtility;
import com.sessionm.api.SessionM;

import java.util.ArrayList;

import tagmap.me.TagMapApp;

public class ContactTable {

	public static final String TAG = "ContactTable";
	public static final String TableName = "ContactList";

	/**
	 * Inserts one contact and returns its row id, or -1 if SQLiteDatabase.insert fails, for
	 * example on a profile id already present. isVisible is not written, so that column stays NULL
	 * for the new row.
	 */
	public synchronized static long insertContactDetail(SQLiteDatabase db, MapContactBean mapContactBean, long longLastSyncTime) {
		long result = -1;
		try {
			TMCommonUtility.printStatement(TAG, "ProfileId, Name = " + mapContactBean.getProfileId() + ", " + mapContactBean.getName());
			ContentValues cv = new ContentValues();
			cv.put(ContactColumns.profileId, mapContactBean.getProfileId());
			cv.put(ContactColumns.name, mapContactBean.getName());
			cv.put(ContactColumns.gender, mapContactBean.getGender());
			cv.put(ContactColumns.age, mapContactBean.getAge());
			cv.put(ContactColumns.imageURL, mapContactBean.getImageURL());
			cv.put(ContactColumns.description, mapContactBean.getDescription());
			cv.put(ContactColumns.tags, mapContactBean.getTags());
			cv.put(ContactColumns.friendStatus, mapContactBean.getFriendStatus());
			cv.put(ContactColumns.favoriteStatus, mapContactBean.getFavoriteStatus());
			cv.put(ContactColumns.blockStatus, mapContactBean.getBlockedStatus());
			cv.put(ContactColumns.totalFriend, mapContactBean.getTotalFriend());
			cv.put(ContactColumns.modifiedDate, mapContactBean.getModifiedDate());
			cv.put(ContactColumns.lastSyncTime, longLastSyncTime);
			result = db.insert(TableName, null, cv);
			TMCommonUtility.printStatement(TAG, "Data has been inserted into ContactListTable................." + result);
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Insert in ContactListTable Error =" + er.getMessage());
		}
		return result;
	}

	/**
	 * Inserts the whole list in one transaction with one compiled statement reused for every bean;
	 * each row's bindings overwrite the previous ones before executeInsert. If any insert throws,
	 * for instance on a duplicate profile id, no success mark is set and endTransaction rolls back
	 * every row of the batch. An empty list inserts nothing.
	 */
	public synchronized static void insertContactDetailBulk(SQLiteDatabase db, ArrayList<MapContactBean> mapContactList, long longLastSyncTime) {
		db.beginTransaction();
		SQLiteStatement insert = null;
		try {
			// Fifteen placeholders match ContactList's fifteen columns in createTables order;
			// parameter 1 (id) is never bound, so SQLite assigns the autoincrement key.
			String sql = "insert into " + TableName + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			insert = db.compileStatement(sql);
			for (int i = 0; i < mapContactList.size(); i++) {
				insert.bindLong(2, mapContactList.get(i).getProfileId());
				// SQLiteStatement.bindString rejects null, so each bean's string fields must be
				// non-null on this path, unlike the ContentValues path in insertContactDetail.
				insert.bindString(3, mapContactList.get(i).getName());
				insert.bindString(4, mapContactList.get(i).getGender());
				insert.bindLong(5, mapContactList.get(i).getAge());
				insert.bindString(6, mapContactList.get(i).getImageURL());
				insert.bindString(7, mapContactList.get(i).getDescription());
				insert.bindString(8, mapContactList.get(i).getTags());
				// column 9 (isVisible) is left unset, as in insertContactDetail
				insert.bindLong(10, mapContactList.get(i).getFriendStatus());
				insert.bindLong(11, mapContactList.get(i).getFavoriteStatus());
				insert.bindLong(12, mapContactList.get(i).getBlockedStatus());
				insert.bindLong(13, mapContactList.get(i).getTotalFriend());
				insert.bindString(14, mapContactList.get(i).getModifiedDate());
				insert.bindLong(15, longLastSyncTime);
				long result = insert.executeInsert();
				TMCommonUtility.printStatement(TAG, "Bulk Contact inserted into ContactTable................." + result);
			}
			db.setTransactionSuccessful();
		} finally {
			if (insert != null) {
				insert.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Rewrites every field except id and profile id in the row whose frdId matches the bean, and
	 * returns the count of rows changed (0 if none) or -1 when an exception is caught. Unlike
	 * insertContactDetail it also writes isVisible.
	 */
	public synchronized static long updateContactDetail(SQLiteDatabase db, MapContactBean mapContactBean, long longLastSyncTime) {
		long result = -1;
		try {
			TMCommonUtility.printStatement(TAG, "ProfileId, Name = " + mapContactBean.getProfileId() + ", " + mapContactBean.getName());
			ContentValues cv = new ContentValues();
			cv.put(ContactColumns.name, mapContactBean.getName());
			cv.put(ContactColumns.gender, mapContactBean.getGender());
			cv.put(ContactColumns.age, mapContactBean.getAge());
			cv.put(ContactColumns.imageURL, mapContactBean.getImageURL());
			cv.put(ContactColumns.description, mapContactBean.getDescription());
			cv.put(ContactColumns.tags, mapContactBean.getTags());
			cv.put(ContactColumns.visibilityStatus, mapContactBean.getVisibilityStatus());
			cv.put(ContactColumns.friendStatus, mapContactBean.getFriendStatus());
			cv.put(ContactColumns.favoriteStatus, mapContactBean.getFavoriteStatus());
			cv.put(ContactColumns.blockStatus, mapContactBean.getBlockedStatus());
			cv.put(ContactColumns.totalFriend, mapContactBean.getTotalFriend());
			cv.put(ContactColumns.modifiedDate, mapContactBean.getModifiedDate());
			cv.put(ContactColumns.lastSyncTime, longLastSyncTime);
			result = db.update(TableName, cv, ContactColumns.profileId + " = " + mapContactBean.getProfileId(), null);
			
			//SUBMIT FRIENDREQUEST ACHIEVMENT FOR THE APROVE FRIEND REQUEST
			if(TagMapApp.tmUserPreferences.isFriendIDExist(mapContactBean.getProfileId()) && mapContactBean.getFriendStatus() == 1){
				SessionM.getInstance().logAction("friendrequest");
				SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
				TagMapApp.tmUserPreferences.removeFriendRequestID(mapContactBean.getProfileId());
			}
			
			TMCommonUtility.printStatement(TAG, "Trying Update in ContactListTable for profileId =" + mapContactBean.getProfileId());
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Update in ContactListTable Error =" + er.getMessage());
		}
		return result;
	}

	/**
	 * True when a row with this profile id exists; a profile id of 12 builds the clause frdId=12.
	 */
	public synchronized static boolean isContactSave(SQLiteDatabase db, int profileid) {
		Cursor cursor = db.query(TableName, null, ContactColumns.profileId + "=" + profileid, null, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return (count > 0) ? true : false;
	}

	/**
	 * This and the next two setters change one column for the matching profile and return the
	 * changed-row count, or -1 on a caught exception; lastSyncTime keeps its old value.
	 */
	public synchronized static long updateFavoriteStatus(SQLiteDatabase db, int profileid, int newStatus) {
		long result = -1;
		try {
			TMCommonUtility.printStatement(TAG, "ProfileId, favoriteStatus = " + profileid + ", " + newStatus);
			ContentValues cv = new ContentValues();
			cv.put(ContactColumns.favoriteStatus, newStatus);
			result = db.update(TableName, cv, ContactColumns.profileId + " = " + profileid, null);
			TMCommonUtility.printStatement(TAG, "Trying Update FavoriteStatus in ContactListTable for profileId =" + profileid);
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Update FavoriteStatus in ContactListTable Error =" + er.getMessage());
		}
		return result;
	}

	public synchronized static long updateFriendStatus(SQLiteDatabase db, int profileid, int newStatus) {
		long result = -1;
		try {
			TMCommonUtility.printStatement(TAG, "ProfileId, friendStatus = " + profileid + ", " + newStatus);
			ContentValues cv = new ContentValues();
			cv.put(ContactColumns.friendStatus, newStatus);
			result = db.update(TableName, cv, ContactColumns.profileId + " = " + profileid, null);
			TMCommonUtility.printStatement(TAG, "Trying Update FriendStatus in ContactListTable for profileId =" + profileid);
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Update FriendStatus in ContactListTable Error =" + er.getMessage());
		}
		return result;
	}

	public synchronized static long updateBlockStatus(SQLiteDatabase db, int profileid, int newStatus) {
		long result = -1;
		try {
			TMCommonUtility.printStatement(TAG, "ProfileId, blockStatus = " + profileid + ", " + newStatus);
			ContentValues cv = new ContentValues();
			cv.put(ContactColumns.blockStatus, newStatus);
			result = db.update(TableName, cv, ContactColumns.profileId + " = " + profileid, null);
			TMCommonUtility.printStatement(TAG, "Trying Update BlockStatus in ContactListTable for profileId/result =" + profileid + ", " + result);
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Update BlockStatus in ContactListTable Error =" + er.getMessage());
		}
		return result;
	}

	/**
	 * Returns an open cursor, not yet positioned on a row, holding at most one contact; the
	 * projection lists every column createContact reads, so after moveToFirst the cursor can be
	 * passed there.
	 */
	public synchronized static Cursor getContactDetail(SQLiteDatabase db, int profileid) {
		String[] projection = new String[] { ContactColumns.id, ContactColumns.profileId, ContactColumns.name, ContactColumns.gender, ContactColumns.age, ContactColumns.imageURL, ContactColumns.description,
		 ContactColumns.tags, ContactColumns.visibilityStatus, ContactColumns.friendStatus, ContactColumns.favoriteStatus, ContactColumns.blockStatus, ContactColumns.totalFriend,
		 ContactColumns.modifiedDate, ContactColumns.lastSyncTime };
		return db.query(TableName, projection, ContactColumns.profileId + "=" + profileid, null, null, null, null);
	}
	
	
	/**
	 * Counts rows whose isFrd is 0, the same filter getAllFriendRequestList uses.
	 */
	public synchronized static int getPendingRequestCount(SQLiteDatabase db) {		
		Cursor myCursor = db.query(TableName, null, ContactColumns.friendStatus +"=0", null, null, null, ContactColumns.lastSyncTime +" DESC");
		myCursor.moveToFirst();
		int cnt = myCursor.getCount();
		myCursor.close();
		return cnt;
	}

	public synchronized static Cursor getAllContactList(SQLiteDatabase db) {
		// Rows with NULL isFrd match neither this filter nor the =0 filters, since a comparison
		// with NULL is never true in SQL.
		return db.query(TableName, null, ContactColumns.friendStatus +"!=0", null, null, null, ContactColumns.lastSyncTime +" DESC");
	}

	public synchronized static Cursor getFriendContactList(SQLiteDatabase db) {
		return db.query(TableName, null, ContactColumns.friendStatus+"=1", null, null, null, ContactColumns.lastSyncTime +" DESC");
	}

	public synchronized static Cursor getFavContactList(SQLiteDatabase db) {
		return db.query(TableName, null, ContactColumns.favoriteStatus +"=1", null, null, null, ContactColumns.lastSyncTime +" DESC");
	}
	
	public synchronized static Cursor getAllFriendRequestList(SQLiteDatabase db) {
		return db.query(TableName, null, ContactColumns.friendStatus +"=0", null, null, null, null);
	}
	
	// ** DELETE ALL ITEMS FROM TABLE
	public synchronized static void deleteAllContact(SQLiteDatabase db) {
		// Empties the table; the schema and the AUTOINCREMENT counter remain.
		db.delete(TableName, null, null);
	}

	/**
	 * Create a list of objects of Contacts.
	 * 
	 * @param Cursor
	 *            cursor
	 * @return ArrayList<MapContactBean> mapFriendContactList
	 */
	public static ArrayList<MapContactBean> createList(Cursor cursor) {
		// Walks the cursor from its first row for getCount rows, building one bean per row; a null
		// or empty cursor yields an empty list. The cursor ends past its last row and stays open.
		ArrayList<MapContactBean> mapFriendContactList = new ArrayList<MapContactBean>();
		if (cursor != null && cursor.getCount() > 0) {
			TMCommonUtility.printStatement(TAG, "Cursor getCount = " + cursor.getCount());
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				mapFriendContactList.add(createContact(cursor));
				cursor.moveToNext();
			}
		}
		return mapFriendContactList;
	}

	/**
	 * Reads whichever row the cursor is on, so the caller must position it first; returns null for
	 * a null or empty cursor. Every ContactColumns name must be in the cursor, since
	 * getColumnIndex gives -1 for an absent column and the getter then fails.
	 */
	public static MapContactBean createContact(Cursor cursor) {
		MapContactBean mapContactBean = null;
		if (cursor != null && cursor.getCount() > 0) {
			mapContactBean = new MapContactBean(cursor.getInt(cursor.getColumnIndex(ContactColumns.id)), cursor.getInt(cursor.getColumnIndex(ContactColumns.profileId)),
			 cursor.getString(cursor.getColumnIndex(ContactColumns.name)), cursor.getString(cursor.getColumnIndex(ContactColumns.gender)), cursor.getInt(cursor.getColumnIndex(ContactColumns.age)),
			 cursor.getString(cursor.getColumnIndex(ContactColumns.imageURL)), cursor.getString(cursor.getColumnIndex(ContactColumns.description)),
			 cursor.getString(cursor.getColumnIndex(ContactColumns.tags)), cursor.getInt(cursor.getColumnIndex(ContactColumns.visibilityStatus)),
			 cursor.getInt(cursor.getColumnIndex(ContactColumns.friendStatus)), cursor.getInt(cursor.getColumnIndex(ContactColumns.favoriteStatus)),
			 cursor.getInt(cursor.getColumnIndex(ContactColumns.blockStatus)), cursor.getInt(cursor.getColumnIndex(ContactColumns.totalFriend)),
			 cursor.getString(cursor.getColumnIndex(ContactColumns.modifiedDate)), cursor.getLong(cursor.getColumnIndex(ContactColumns.lastSyncTime)));
		}
		return mapContactBean;
	}

	/**
	 * Column names as stored in SQLite; several differ from their constant names, e.g. profileId
	 * is frdId and friendStatus is isFrd, and all SQL in this class uses these values.
	 */
	public interface ContactColumns extends BaseColumns {
		public static final String id = "id";
		public static final String profileId = "frdId";
		public static final String name = "name";
		public static final String gender = "gender";
		public static final String age = "age";
		public static final String imageURL = "image";
		public static final String description = "description";
		public static final String tags = "tags";
		public static final String visibilityStatus = "isVisible";
		public static final String friendStatus = "isFrd";
		public static final String favoriteStatus = "isFav";
		public static final String blockStatus = "isBlock";
		public static final String totalFriend = "totalFrds";
		public static final String modifiedDate = "syncDate"; // Long
		public static final String lastSyncTime = "lastSyncTime"; // String
	}

}
