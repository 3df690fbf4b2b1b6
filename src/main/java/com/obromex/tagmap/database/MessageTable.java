/*
 * Stores and reads chat messages in the MessageList SQLite table through static synchronized
 * helpers, each taking the caller's open SQLiteDatabase. Single and bulk inserts force messages
 * sent by the current user (the id from TagMapApp preferences) to the read status, so unread
 * counts only cover incoming messages. The update, delete and query helpers pick rows by message
 * id, by sender, or by the pair of users in a conversation. Cursors with the column layout of
 * getAllGroupedMessageForAll become MessageBean lists through createMessageList and createMessage,
 * which read columns by position.
 */
package com.obromex.tagmap.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.obromex.tagmap.bean.ChatBean;
import com.obromex.tagmap.bean.MessageBean;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import tagmap.me.TagMapApp;

public class MessageTable {
	
	public final static String TableName = "MessageList";
	public final static String TAG = "MessageTable";	
	

	/**
	 * Returns the new row id, or -1 when the insert fails or throws; failures are only logged,
	 * never rethrown.
	 */
	public static synchronized long insertMessage(SQLiteDatabase db,ChatBean chatBean){
		
		ContentValues cv;
		long num = -1;
		try{
			TMCommonUtility.printStatement(TAG ,"Chat Message - ToID,FromID = " + chatBean.getToId() + " , " + chatBean.getFromId());
			cv = new ContentValues();
			cv.put(MessageColumns. messageId , chatBean.getMessageId());
			cv.put(MessageColumns.toId, chatBean.getToId());
			cv.put(MessageColumns.fromId, chatBean.getFromId());
			cv.put(MessageColumns.message, chatBean.getMessage());
			cv.put(MessageColumns.modifiedDate, chatBean.getModifiedDate());
			//our own messages are stored as read, so they are not counted as unread
			if(chatBean.getFromId() == TagMapApp.tmUserPreferences.getUserID())
				cv.put(MessageColumns.readStatus, CHAT_MESSAGE_STATUS_READ);	
			else
				cv.put(MessageColumns.readStatus, chatBean.getReadStatus());	
			num = db.insert(TableName, null, cv);
			TMCommonUtility.printStatement(TAG ,"Data has been inserted into MessageTable................." + num);		
		}catch(Exception er){
			TMCommonUtility.printStatement(TAG ,"Failed Insert in MessageTable Error =" + er.getMessage());
		}	 
		return num;
	}

	/**
	 * Inserts every bean in one transaction. Any exception, for example a null message or date
	 * that bindString rejects, skips setTransactionSuccessful, so endTransaction rolls back the
	 * whole batch and the exception reaches the caller.
	 */
	public static synchronized void insertMessageBulk(SQLiteDatabase db,ArrayList<ChatBean> chatList){
		
		db.beginTransaction();
		SQLiteStatement insert = null;
		try {
			// Values go by position, so the table's columns must be in the order _id, msgId, toId,
			// fromId, msg, dateTime, status; position 1 is never bound and is inserted as NULL.
			String insertMessageBulkQuery = "insert into "+TableName+" values (?,?,?,?,?,?,?)";
			insert = db.compileStatement(insertMessageBulkQuery);
			// The compiled statement is reused for every row, and each pass rebinds positions 2 to
			// 7, so no value carries over from the previous bean.
			for (int i = 0; i < chatList.size(); i++) {
				insert.bindLong(2, chatList.get(i).getMessageId());
				insert.bindLong(3, chatList.get(i).getToId());
				insert.bindLong(4, chatList.get(i).getFromId());
				insert.bindString(5, chatList.get(i).getMessage());
				insert.bindString(6, chatList.get(i).getModifiedDate());
				//our own messages are stored as read, so they are not counted as unread
				if(chatList.get(i).getFromId() == TagMapApp.tmUserPreferences.getUserID())
					insert.bindLong(7, CHAT_MESSAGE_STATUS_READ);		
				else
					insert.bindLong(7, chatList.get(i).getReadStatus());
				long num = insert.executeInsert();
				TMCommonUtility.printStatement(TAG ,"Bulk Message inserted into MessageTable................." + num);
				}
		db.setTransactionSuccessful();
		} finally {
			// Closes the statement before ending the transaction, on the failure path as well.
			if (insert != null) {
				insert.close();
			}
			db.endTransaction();
		}
	}
	
	/**
	 * Sets the status of the rows with this message id and returns how many rows changed, or -1 if
	 * the update throws.
	 */
	public static synchronized long updateMessageByMessageId(SQLiteDatabase db,int messageId,int readStatus){
		ContentValues cv;
		long num = -1;
		try{
			cv = new ContentValues();
			cv.put(MessageColumns.readStatus, readStatus);		
			String where = MessageColumns.messageId + " = " 
														+ messageId;
			num = db.update(TableName, cv, where, null);
			TMCommonUtility.printStatement(TAG ,"Trying Update readStatus in MessageTable for messageId =" + messageId);		
		}catch(Exception er){
			TMCommonUtility.printStatement(TAG ,"Failed Update readStatus in MessageTable Error =" + er.getMessage());
		}	 
		return num;
	}
	
	/**
	 * Matches on the sender only, so it marks every message received from fromId and none the
	 * current user sent to them; returns the changed row count, or -1 on error.
	 */
	public static synchronized long updateAllMessageByFromId(SQLiteDatabase db,int fromId,int readStatus){
		ContentValues cv;
		long num = -1;
		try{
			cv = new ContentValues();
			cv.put(MessageColumns.readStatus, readStatus);		
			String where = MessageColumns.fromId + " = " 
													+ fromId;
			num = db.update(TableName, cv, where, null);
			TMCommonUtility.printStatement(TAG ,"Trying Update readStatus in MessageTable for fromId =" + fromId);		
		}catch(Exception er){
			TMCommonUtility.printStatement(TAG ,"Failed Update readStatus in MessageTable Error =" + er.getMessage());
		}	 
		return num;
	}
	
	/**
	 * Returns both directions of the conversation between fromId and the current user, ordered by
	 * _id; the caller must close the cursor.
	 */
	public static synchronized Cursor getAllConversationByFromId(SQLiteDatabase db,int fromId){
		
		String query = "SELECT * FROM " + 
						TableName + " " +
						"WHERE " + "(" + MessageColumns.fromId + " = "+ fromId +
								" AND " + MessageColumns.toId + " = " + TagMapApp.tmUserPreferences.getUserID() + ")"
								+ " OR " + 
								"(" + MessageColumns.fromId + " = "+ TagMapApp.tmUserPreferences.getUserID() +
								" AND " + MessageColumns.toId + " = " + fromId + ")" + " ORDER BY " + MessageColumns.id;

		TMCommonUtility.printStatement(TAG, "Get All Conversation Query="+query);

		return db.rawQuery(query, null);
	}
	
	/**
	 * Builds the chat overview from two unioned parts. The first takes each ChatList row with its
	 * last message and contact details, as type '0'. Its unread count covers MessageList rows with
	 * the same sender and unread status, counted only when the listed message's toId equals
	 * userId, otherwise 0. The second adds one row per ContactList entry with IsFrd = 0 as a
	 * friend request, type '1', with fixed values such as unreadcount '1'. Both parts yield 13
	 * columns and are sorted together, newest DT first.
	 */
	public static synchronized Cursor getAllGroupedMessageForAll(SQLiteDatabase db,int userId){
		
		String query = 
						" SELECT * FROM ( " +
						" SELECT col.name,col.image, col.isfrd , col.isfav,col.isBlock, col.gender, ml.msgId, ml.toid , ml.fromid, ml.msg, '0' as 'type', "+
						" ( SELECT COUNT(*) FROM `MessageList` AS mr WHERE mr.fromId =  ml.fromId AND ml.toId = "+userId+" AND mr.status = " + CHAT_MESSAGE_STATUS_UNREAD +" ) AS unreadcount,  cl.lastdatetime AS DT " +
						" FROM ChatList cl Left Join MessageList ml on ml.msgId = cl.msgId Left Join ContactList col on col.frdId = cl.remoteid "+						
						"  ) "+
						" UNION ALL "+
						" SELECT * FROM ( "+
						" SELECT  name,image,isFrd,isFav,"+"'-1','Male','0' as 'msgId',"+userId+" AS `toId`, `frdId` AS `fromId`, 'Friend request' AS `msg`, '1' AS `type`, '1' AS `unreadcount`, "+
						" `syncDate` AS DT "+
						" FROM `ContactList` WHERE `IsFrd`= 0 "+
						" ) ORDER BY DT DESC";

		TMCommonUtility.printStatement(TAG, "AllGroupedMessageForFriends Query="+query);

		return db.rawQuery(query, null);
	}

	/**
	 * True when at least one row carries this message id.
	 */
	public static synchronized boolean isMessageSave(SQLiteDatabase db, int messageId){

		String selection = MessageColumns.messageId +" = " +messageId;
		Cursor cursor = db.query(TableName, 
			null, selection, null, null, null, null);
		cursor.moveToFirst();

		int result = cursor.getCount();
		cursor.close();

		if(result > 0)
	        return true;  
	    else
	        return false;
	}
	
	/**
	 * Counts unread rows addressed to the current user by fetching them and taking the cursor's
	 * row count.
	 */
	public static synchronized int getUnreadMessageCount(SQLiteDatabase db){
		String selection = MessageColumns.readStatus +" = " + MessageTable.CHAT_MESSAGE_STATUS_UNREAD 
						+ " AND " + MessageColumns.toId + " = " +TagMapApp.tmUserPreferences.getUserID();
		Cursor cursor = db.query(TableName, 
			null, selection, null, null, null, null);
		cursor.moveToFirst();

		int result = cursor.getCount();
		cursor.close();

		return result;
	}
	
	/**
	 * Returns true whenever the statement runs, even if no row had this message id, and false only
	 * on SQLException.
	 */
	public static synchronized boolean deleteMessage(SQLiteDatabase db,int messageId){
		String query = "DELETE FROM "+MessageTable.TableName+" WHERE ("+MessageTable.MessageColumns.messageId+" = "+messageId+")";
		
		TMCommonUtility.printStatement(TAG, "Delete Message Query="+query);
		
		try
		{
			db.execSQL(query);
			return true;
		}
		catch(SQLException er){
			TMCommonUtility.printStatement(TAG,"Failed Delete Chat in ChatTable Error =" + er.getMessage());
			return false;
		}
	}
	
	
	
	/**
	 * Removes messages in both directions between fromId and the current user, the same rows
	 * getAllConversationByFromId reads.
	 */
	public static synchronized boolean deleteAllConversationByFromId(SQLiteDatabase db,int fromId){
		String query = "DELETE FROM "+MessageTable.TableName+" WHERE ("+MessageTable.MessageColumns.fromId+" = "+fromId+
						" AND "+MessageTable.MessageColumns.toId+" = "+TagMapApp.tmUserPreferences.getUserID()+")"+
						" OR ("+MessageTable.MessageColumns.fromId+" = "+TagMapApp.tmUserPreferences.getUserID()+
						" AND "+MessageTable.MessageColumns.toId+" = "+fromId+")";
		
		TMCommonUtility.printStatement(TAG, "Delete All Conversation Query="+query);
		
		try
		{
			db.execSQL(query);
			return true;
		}
		catch(SQLException er){
			TMCommonUtility.printStatement(TAG,"Failed Delete All Conversation in MessageTable Error =" + er.getMessage());
			return false;
		}
	} 
	
	/**
	 * A null where clause deletes every row in the table.
	 */
	public static synchronized void deleteAllMessage(SQLiteDatabase db){
		db.delete(TableName, null, null);
	}
	
	/**
	 * Walks the cursor from its first row for getCount rows, converting each with createMessage; a
	 * null or empty cursor gives an empty list. The cursor stays open, positioned after its last
	 * row.
	 */
	public static ArrayList<MessageBean> createMessageList(Cursor aCursor) 
	{
		ArrayList<MessageBean> msgs = new ArrayList<MessageBean>();
		if (aCursor != null && aCursor.getCount() > 0) 
		{
			TMCommonUtility.printStatement(TAG,"Cursor getCount = " + aCursor.getCount());
			aCursor.moveToFirst();
			for (int i = 0; i < aCursor.getCount(); i++) 
			{
				msgs.add(createMessage(aCursor));
				aCursor.moveToNext();
			}
		}
		return msgs;
	}
	
	/**
	 * Reads the current row by the column positions of getAllGroupedMessageForAll: 0 name, 1
	 * image, 2 isfrd, 3 isfav, 4 isBlock, 5 gender, 7 toid, 8 fromid, 9 msg, 10 type, 11
	 * unreadcount, 12 DT. Column 6, msgId, is not read. Returns null for a null or empty cursor.
	 */
	public static MessageBean createMessage(Cursor aCursor) 
	{
		MessageBean message = null;
		/*
		 * data is fetched by column index, so if the query changes
		 * these indexes have to change as well
		 */
		if (aCursor != null && aCursor.getCount() > 0) 
		{
			message = new MessageBean( aCursor.getInt(8)
									,aCursor.getInt(7) 
									,aCursor.getString(0) 
									,aCursor.getString(1)
									,aCursor.getString(12) 
									,aCursor.getString(9)
									,aCursor.getString(5)
									,aCursor.getInt(2)
									,aCursor.getInt(3)
									,aCursor.getInt(4)
									,aCursor.getInt(11)
									,aCursor.getInt(10)
									);
		}
		return message;
	}
	
	/**
	 * Values stored in the status column; READ is also forced onto the current user's own messages
	 * on insert.
	 */
	public static final int CHAT_MESSAGE_STATUS_DELETE = -1;
	public static final int CHAT_MESSAGE_STATUS_READ = 0;
	public static final int CHAT_MESSAGE_STATUS_UNREAD   = 1;
	
	/**
	 * Column names of MessageList; id repeats the _id of BaseColumns.
	 */
	public interface MessageColumns extends BaseColumns {
		public static final String id = "_id";
		public static final String messageId = "msgId";
		public static final String toId = "toId";
		public static final String fromId = "fromId";
		public static final String message = "msg";
		public static final String modifiedDate = "dateTime";
		public static final String readStatus = "status";
	}
}
