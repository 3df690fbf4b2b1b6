/*
 * Keeps one row per chat in the ChatList table, linking a remote user id to a message id and a
 * last date-time text, and offers static insert, update, existence checks and deletes on a
 * caller-supplied SQLiteDatabase. Every method is static synchronized, so calls through this class
 * run one at a time. Lookups splice the int ids straight into the WHERE text;
 * DatabaseHelper.createTables makes remoteId and msgId each UNIQUE, so a match finds at most one
 * row.
 */
package com.obromex.tagmap.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.obromex.tagmap.utils.TMCommonUtility;

public class ChatTable {

	public static final String TAG = "ChatTable";
	public static final String TableName = "ChatList";

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example when remoteId or
	 * msgId already exists under the UNIQUE constraints; failures are logged, not thrown.
	 */
	public synchronized static long insertChat(SQLiteDatabase db, int remoteId, int msgId, String lastdatetime) {
		long result = -1;
		try {
			TMCommonUtility.printStatement(TAG, "Chat Message - remoteId,msgId = " + remoteId + " , " + msgId);
			ContentValues cv = new ContentValues();
			cv.put(ChatColumns.remoteId, remoteId);
			cv.put(ChatColumns.msgId, msgId);
			cv.put(ChatColumns.lastdatetime, lastdatetime);
			result = db.insert(TableName, null, cv);
			TMCommonUtility.printStatement(TAG, "Data has been inserted into ChatTable................." + result);
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Insert in ChatTable Error =" + er.getMessage());
		}
		return result;
	}
	
	/**
	 * Inserts one row through a compiled statement inside a transaction. Unlike insertChat, a
	 * constraint failure throws out of executeInsert, so setTransactionSuccessful is skipped and
	 * endTransaction rolls back before the exception reaches the caller.
	 */
	public synchronized static void insertChatBulk(SQLiteDatabase db, int remoteId, int msgId, String lastdatetime) {
		db.beginTransaction();
		SQLiteStatement insert = null;
		try {
			// The four placeholders follow ChatList's column order from createTables; parameter 1
			// (id) stays unbound and thus NULL, which lets SQLite assign the autoincrement key.
			String sql = "insert into " + TableName + " values (?,?,?,?)";
			insert = db.compileStatement(sql);
			insert.bindLong(2, remoteId);
			insert.bindLong(3, msgId);
			insert.bindString(4, lastdatetime);
			long result = insert.executeInsert();
			TMCommonUtility.printStatement(TAG, "Bulk Chat inserted into ChatTable................." + result);
			db.setTransactionSuccessful();
		} finally {
			if (insert != null) {
				insert.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Returns the number of rows changed, 0 when no row has this remoteId, or -1 when update
	 * throws, such as when msgId is already held by another row. For example, remoteId 7 builds
	 * the clause remoteId = 7.
	 */
	public synchronized static long updateChat(SQLiteDatabase db, int remoteId, int msgId, String lastdatetime) {
		long result = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put(ChatColumns.msgId, msgId);
			cv.put(ChatColumns.lastdatetime, lastdatetime);
			result = db.update(TableName, cv, ChatColumns.remoteId + " = " + remoteId, null);
			TMCommonUtility.printStatement(TAG, "Trying Update in ChatTable for messageId =" + msgId);
		} catch (Exception er) {
			TMCommonUtility.printStatement(TAG, "Failed Update in ChatTable Error =" + er.getMessage());
		}
		return result;
	}

	public synchronized static boolean isRemoteIdSave(SQLiteDatabase db, int remoteId) {
		Cursor cursor = db.query(TableName, null, ChatColumns.remoteId + " = " + remoteId, null, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return (count > 0) ? true : false;
	}

	public synchronized static boolean isMessageIdSave(SQLiteDatabase db, int messageId) {
		Cursor cursor = db.query(TableName, null, ChatColumns.msgId + " = " + messageId, null, null, null, null);
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return (count > 0) ? true : false;

	}

	// ** DELETE ITEMS FROM TABLE
	public synchronized static boolean deleteChatByRemoteId(SQLiteDatabase db, int remoteId) {
		// Returns true whenever execSQL succeeds, even if no row matched; false only on
		// SQLException.
		boolean result = false;
		String sql = "DELETE FROM " + TableName + " WHERE (" + ChatColumns.remoteId + " = " + remoteId + ")";
		TMCommonUtility.printStatement(TAG, "deleteChatFromRemoteId Query=" + sql);
		try {			
			db.execSQL(sql);
			result = true;
		} catch (SQLException er) {
			TMCommonUtility.printStatement(TAG, "Failed deleteChatFromRemoteId in ChatTable Error =" + er.getMessage());
		}
		return result;
	}
	
	public synchronized static boolean deleteChatByMessageID(SQLiteDatabase db, int messageId) {
		boolean result = false;
		String sql = "DELETE FROM " + TableName + " WHERE (" + ChatColumns.msgId + " = " + messageId + ")";
		TMCommonUtility.printStatement(TAG, "deleteChatFromMessageID Query=" + sql);
		try {			
			db.execSQL(sql);
			result = true;
		} catch (SQLException er) {
			TMCommonUtility.printStatement(TAG, "Failed deleteChatFromMessageID in ChatTable Error =" + er.getMessage());
		}
		return result;
	}

	/**
	 * Removes every row but keeps the table.
	 */
	public synchronized static void deleteAllChat(SQLiteDatabase db) {
		db.delete(TableName, null, null);
	}

	public interface ChatColumns extends BaseColumns {
		public static final String id = "id";
		public static final String remoteId = "remoteId";
		public static final String msgId = "msgId";
		public static final String lastdatetime = "lastdatetime";
	}

}
