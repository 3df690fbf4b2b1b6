/*
 * Persists the last sync timestamps for user data, tags, contacts and messages, plus a premium
 * time, as strings in the app's private SharedPreferences file named after the package. Each
 * setter writes through the one editor created in the constructor and commits at once, so the
 * value is written before the setter returns. Each getter reads the key directly and falls back to
 * "0" when the key was never written.
 */
package com.obromex.tagmap.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.obromex.tagmap.utils.DateUtility;
import com.obromex.tagmap.utils.TMCommonUtility;

public class TMSyncDateTimePreferences {

	private static final String CLASS_NAME = "TMSyncDateTimePreferences";
	private static String APP_SHARED_PREFS;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;
	/**
	 * Every key is this prefix glued to a suffix with no separator, e.g. the tag key is
	 * "SYNCDATETIME_PREFERENCESTAG_SYNC_DATETIME"; renaming a key leaves values already stored
	 * under the old name unreachable.
	 */
	private final String KEY_PREFIX = "SYNCDATETIME_PREFERENCES";
	private final String USERDATA_SYNC_DATETIME = KEY_PREFIX	+ "USERDATA_SYNC_DATETIME";
	private final String TAG_SYNC_DATETIME = KEY_PREFIX	+ "TAG_SYNC_DATETIME";
	private final String CONTACT_SYNC_DATETIME = KEY_PREFIX	+ "CONTACT_SYNC_DATETIME";
	private final String MESSAGE_SYNC_DATETIME = KEY_PREFIX	+ "MESSAGE_SYNC_DATETIME";
	private final String PREMIUM_PIN_SYNC_DATETIME = KEY_PREFIX	+ "PREMIUM_PIN_SYNC_DATETIME";
	
	/**
	 * Opens the file by the application package name, the same name TMUserPreferences opens, and
	 * keeps one editor for the object's lifetime; each commit flushes everything put on that
	 * editor so far.
	 */
	public TMSyncDateTimePreferences(Context pContext){
		APP_SHARED_PREFS = pContext.getApplicationContext().getPackageName();
		mPrefs = pContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		mPrefsEditor = mPrefs.edit();
	}
	
	/**
	 * Set User Data SynDate and Time
	 */
	public void setUserDataSyncDateTime(String value) {
		mPrefsEditor.putString(USERDATA_SYNC_DATETIME, value);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setUserDataSyncDateTime=" + value);
	}
	
	/**
	 * Get User Data SynDate and Time
	 */
	public String getUserDataSyncDateTime(){
		// Callers see "0" rather than null before the first sync stores a value, so "0" must be
		// handled as the never-synced case.
		String strSyncDataTime = "0";
		strSyncDataTime = mPrefs.getString(USERDATA_SYNC_DATETIME, "0");
		
		TMCommonUtility.printStatement(CLASS_NAME, "getUserDataSyncDateTime=" + strSyncDataTime);
		return strSyncDataTime;
	}
	
	/**
	 * Set Tag SynDate and Time
	 */
	public void setTagSyncDateTime(String value) {
		mPrefsEditor.putString(TAG_SYNC_DATETIME, value);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setTagSyncDateTime=" + value);
	}
	
	/**
	 * Get Tag SynDate and Time
	 */
	public String getTagSyncDateTime(){
		String strSyncDataTime = "0";
		strSyncDataTime = mPrefs.getString(TAG_SYNC_DATETIME, "0");
		TMCommonUtility.printStatement(CLASS_NAME, "getTagSyncDateTime=" + strSyncDataTime);
		return strSyncDataTime;
	}
	
	/**
	 * Set Contact SynDate and Time
	 */
	public void setContactSyncDateTime(String value) {
		mPrefsEditor.putString(CONTACT_SYNC_DATETIME, value);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setContactSyncDateTime=" + value);
	}
	
	/**
	 * Get Contact SynDate and Time
	 */
	public String getContactSyncDateTime(){
		String strSyncDataTime = "0";
		strSyncDataTime = mPrefs.getString(CONTACT_SYNC_DATETIME, "0");
		TMCommonUtility.printStatement(CLASS_NAME, "getContactSyncDateTime=" + strSyncDataTime);		
		return strSyncDataTime;
	}
	
	/**
	 * Set Message SynDate and Time
	 */
	public void setMessageSyncDateTime(String value) {
		mPrefsEditor.putString(MESSAGE_SYNC_DATETIME, value);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setMessageSyncDateTime=" + value);
	}
	
	/**
	 * Get Message SynDate and Time
	 */
	public String getMessageSyncDateTime(){
		String strSyncDataTime = "0";
		strSyncDataTime = mPrefs.getString(MESSAGE_SYNC_DATETIME, "0");
		TMCommonUtility.printStatement(CLASS_NAME, "getMessageSyncDateTime=" + strSyncDataTime);
		return strSyncDataTime;
	}
	
	/**
	 * Set Premium DateTime, converted from GMT to local time
	 */
	public void setPremiumDateTime(String value) {
		// What is stored is whatever DateUtility returns for the value and this pattern, not the
		// raw argument, so getPremiumDateTime hands back the converted string.
		String dateTime =DateUtility.getGMTToLocalTime(value, "yyyy-MM-dd HH:mm:ss");
		mPrefsEditor.putString(PREMIUM_PIN_SYNC_DATETIME, dateTime);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setPremiumDateTime=" + dateTime);
	}
	
	/**
	 * Get Premium DateTime
	 */
	public String getPremiumDateTime(){
		String strValue = "0";
		// Same "0" fallback as the sync getters when no premium time has been stored.
		strValue = mPrefs.getString(PREMIUM_PIN_SYNC_DATETIME, "0");
		TMCommonUtility.printStatement(CLASS_NAME, "getPremiumDateTime=" + strValue);
		return strValue;
	}
	/**
	 * Reset Preferences
	 */
	public void resetSyncDateTimePreferences(){
		 // clear removes every key in the file, not only the prefixed ones; because the file is
		 // shared by name with TMUserPreferences, this also erases the login flags, profile fields
		 // and friend request list.
		 mPrefsEditor.clear();
		 mPrefsEditor.commit();
	}
}
