/*
 * Owns the app's SQLite file: one process-wide helper, built on the application context, creates
 * four tables on first open and, on an upgrade, drops them, clears the user and sync-time
 * preferences and recreates them empty. dropDatabase performs the same reset on demand.
 * ContactTable and ChatTable insert by position, so the column order in createTables must stay in
 * step with their placeholders.
 */
package com.obromex.tagmap.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tagmap.me.TagMapApp;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "TagMapDBAndroid.sqlite";
	private static final int DATABASE_VERSION = 5;
	private static DatabaseHelper sInstance;

	public static DatabaseHelper getInstance(Context context) {
		// Lazily creates the single instance; using the application context keeps an Activity from
		// being held by the static field.
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops regardless of oldVersion, so every upgrade discards all local rows, and the stored
		// preferences are reset along with them.
		db.execSQL("DROP TABLE IF EXISTS TagList");
		db.execSQL("DROP TABLE IF EXISTS " + ContactTable.TableName);
		db.execSQL("DROP TABLE IF EXISTS MessageList");
		db.execSQL("DROP TABLE IF EXISTS " + ChatTable.TableName);
		TagMapApp.tmUserPreferences.resetUserPreferences();
		TagMapApp.tmSyncDateTimePreferences.resetSyncDateTimePreferences();
		createTables(db);
	}

	public static void dropDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS TagList");
		db.execSQL("DROP TABLE IF EXISTS " + ContactTable.TableName);
		db.execSQL("DROP TABLE IF EXISTS MessageList");
		db.execSQL("DROP TABLE IF EXISTS " + ChatTable.TableName);
		TagMapApp.tmUserPreferences.resetUserPreferences();
		TagMapApp.tmSyncDateTimePreferences.resetSyncDateTimePreferences();
		// Unlike onUpgrade, sets the login flag to true after the reset.
		TagMapApp.tmUserPreferences.setLoginApp(true);
		createTables(db);
	}

	public static void createTables(SQLiteDatabase db) {

		// create tagList
		db.execSQL("CREATE TABLE TagList(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, tag_name TEXT NOT NULL UNIQUE, tag_status INTEGER, tag_type INTEGER, is_selected INTEGER );");

		// create friendContactList
		db.execSQL("CREATE TABLE " + ContactTable.TableName + "(" + ContactTable.ContactColumns.id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" + ", " + ContactTable.ContactColumns.profileId + " INTEGER NOT NULL UNIQUE"
		 + ", " + ContactTable.ContactColumns.name + " TEXT" + ", " + ContactTable.ContactColumns.gender + " TEXT" + ", " + ContactTable.ContactColumns.age + " INTEGER" + ", "
		 + ContactTable.ContactColumns.imageURL + " TEXT" + ", " + ContactTable.ContactColumns.description + " TEXT" + ", " + ContactTable.ContactColumns.tags + " TEXT" + ", "
		 + ContactTable.ContactColumns.visibilityStatus + " INTEGER" + ", " + ContactTable.ContactColumns.friendStatus + " INTEGER" + ", " + ContactTable.ContactColumns.favoriteStatus + " INTEGER" + ", "
		 + ContactTable.ContactColumns.blockStatus + " INTEGER" + ", " + ContactTable.ContactColumns.totalFriend + " INTEGER" + ", " + ContactTable.ContactColumns.modifiedDate + " LONG" + ", " + ContactTable.ContactColumns.lastSyncTime + " TEXT" + " );");

		// create Message
		db.execSQL("CREATE TABLE MessageList(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msgId INTEGER NOT NULL UNIQUE, toId INTEGER, fromId INTEGER, msg TEXT, dateTime TEXT, status INTEGER );");

		// create Chat
		db.execSQL("CREATE TABLE " + ChatTable.TableName + "(" + ChatTable.ChatColumns.id + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" + ", " + ChatTable.ChatColumns.remoteId + " INTEGER NOT NULL UNIQUE"
		 + ", " + ChatTable.ChatColumns.msgId + " INTEGER NOT NULL UNIQUE" + ", " + ChatTable.ChatColumns.lastdatetime + " TEXT" + " );");
	}

}
