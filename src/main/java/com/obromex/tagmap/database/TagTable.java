/*
 * Keeps a list of tags in the TagList SQLite table through static synchronized helpers that take
 * the caller's open database. Each row holds a name, a status, an admin flag and a selection flag,
 * the flags using the 0/1 constants below. Lookups, updates and deletes by name pass the tag name
 * as a bound argument, and getAllTags returns a cursor sorted by name for the caller to read and
 * close.
 */
package com.obromex.tagmap.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.obromex.tagmap.utils.TMCommonUtility;

public class TagTable {
	
	public final static String TAG="TagTable";
	public final static String TableName="TagList";

	
	public static final int TAG_ADMIN_NO = 0;
	public static final int TAG_ADMIN_YES = 1;

	public static final int TAG_SELECTED_NO = 0;
	public static final int TAG_SELECTED_YES = 1;

	/**
	 * Returns the new row id, or -1 when the insert fails; exceptions are logged, not rethrown.
	 */
	public static synchronized long insertTag(SQLiteDatabase db,String tagname,int status,int isAdmin,int isSelected){
		ContentValues cv;
		long num = -1;
		try{
			cv = new ContentValues();
			cv.put(TagColumns.NAME, tagname);
			cv.put(TagColumns.STATUS, status);
			cv.put(TagColumns.IS_ADMIN, isAdmin);
			cv.put(TagColumns.IS_SELECTED, isSelected);
			num = db.insert(TableName, null, cv);
			TMCommonUtility.printStatement(TAG,"Trying insert into TagTable................." + tagname);
		}catch(Exception er){
			Log.v(TAG,"failes insert into TagTable Error : "+er.getMessage());
		}
		return num;
	}
	
	/**
	 * Sets is_selected on rows with this name whose tag_status is 1, the value of
	 * TAG_SELECTED_YES, and leaves rows with any other status untouched. Returns the number of
	 * rows changed, or -1 on error.
	 */
	public static synchronized long updateTag(SQLiteDatabase db,String name,int isSelected)
	{
		ContentValues cv;
		long num = -1;
		try{
			cv = new ContentValues();
			cv.put(TagColumns.IS_SELECTED, isSelected);
			String where = TagColumns.NAME + " = ? AND " + TagColumns.STATUS +" =" + TagTable.TAG_SELECTED_YES + " ";
			num = db.update(TableName, cv, where, new String[]{String.valueOf(name)});
			TMCommonUtility.printStatement(TAG,"Trying Update into TagTable..............." + name);
		}catch(Exception er){
			Log.v(TAG,"failes Update into TagTable : "+er.getMessage());
		}
		return num;
	}
	
	/**
	 * True when any row has exactly this name.
	 */
	public static synchronized boolean isTagSave(SQLiteDatabase db, String tagName){

		String selection = TagColumns.NAME + " = ?";
		Cursor cursor = db.query(TableName, 
			null, selection, new String[]{String.valueOf(tagName)}, null, null, null);
		cursor.moveToFirst();

		int result = cursor.getCount();
		cursor.close();

		if(result > 0)
	        return true;  
	    else
	        return false;

	}
	
	/**
	 * Selects the id, name, status, admin and selection columns of every tag, sorted by tag_name.
	 */
	public static synchronized Cursor getAllTags(SQLiteDatabase db){
		String []projection={
				TagColumns._ID,
				TagColumns.NAME,
				TagColumns.STATUS,
				TagColumns.IS_ADMIN,
				TagColumns.IS_SELECTED
		};
		
		Cursor itemCursor = db.query(TableName,projection,null,null,null,null,TagColumns.NAME);
		
		TMCommonUtility.printStatement(TAG,"Curser Value " + itemCursor);
		
		return itemCursor;
	}
	
	/**
	 * An empty where clause deletes all tags.
	 */
	public static synchronized void deleteAllTags(SQLiteDatabase db){
		db.delete(TableName, null, null);
	}
	
	/**
	 * Returns true whenever the statement runs, even if no tag matched, and false only on
	 * SQLException.
	 */
	public static synchronized boolean deleteTag(SQLiteDatabase db,String tagName){
		String where = TagColumns.NAME + " = ?";
		String query = "DELETE FROM "+TableName+" WHERE ("+where+")";
		
		TMCommonUtility.printStatement(TAG, "Delete Tag Query="+query);
		
		try
		{
			db.execSQL(query, new Object[]{String.valueOf(tagName)});
			TMCommonUtility.printStatement(TAG,"Trying Delete Tag in TagTable = " + tagName);
			
			return true;
		}
		catch(SQLException er){
			TMCommonUtility.printStatement(TAG,"Failed Delete Tag in TagTable Error =" + er.getMessage());
			return false;
		}
		
	}
	

/**
 * _ID here is "id", hiding the "_id" of BaseColumns, so getAllTags selects a column named id;
 * IS_ADMIN maps to the tag_type column.
 */
public interface TagColumns extends BaseColumns {
		
		public static final String _ID = "id";
		public static final String NAME = "tag_name";
		public static final String STATUS = "tag_status";
		public static final String IS_ADMIN = "tag_type";
		public static final String IS_SELECTED = "is_selected";
		
	}
}
