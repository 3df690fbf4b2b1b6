/*
 * Stores the signed-in user's profile and app state in the package-named private SharedPreferences
 * file: first-run and login flags, ID, email, password, name, gender, age, description, image URL,
 * visibility, tag, location, push ID, sync time and a friend request list. Each setter puts its
 * value through a single shared editor, commits immediately and logs through TMCommonUtility,
 * while each getter reads with a fixed default. Location is kept as one "lat,lng" string, and
 * friend requests as comma-joined "profileID_<n>" entries that the add, remove and exists methods
 * edit and search with plain string operations.
 */
package com.obromex.tagmap.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.obromex.tagmap.utils.TMCommonUtility;

public class TMUserPreferences {
	
	private static final String CLASS_NAME = "UserPreferences";
	private static String APP_SHARED_PREFS;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;
	/**
	 * Every key is "USER_PREFERENCE_" plus a suffix, e.g. "USER_PREFERENCE_EMAIL"; renaming a key
	 * leaves values already stored under the old name unreachable.
	 */
	private final String KEY_PREFIX = "USER_PREFERENCE_";
	private final String FIRSTTIME = KEY_PREFIX + "FIRSTTIME";
	private final String ID = KEY_PREFIX + "ID";
	private final String EMAIL = KEY_PREFIX + "EMAIL";
	private final String NAME = KEY_PREFIX + "NAME";
	private final String PASSWORD = KEY_PREFIX + "PASSWORD";
	private final String IMAGEURL = KEY_PREFIX + "IMAGEURL";
	private final String GENDER = KEY_PREFIX + "GENDER";
	private final String AGE = KEY_PREFIX + "AGE";
	private final String DESC = KEY_PREFIX + "DESC";
	private final String VISIBILITY = KEY_PREFIX + "VISIBILITY";
	private final String VISIBILITYTYPE = KEY_PREFIX + "VISIBILITYTYPE";
	private final String TAG = KEY_PREFIX + "TAG";
	private final String LOCATION = KEY_PREFIX + "LOCATION";
	private final String SAVETAGFIRSTTIME = KEY_PREFIX + "SAVETAGFIRSTTIME";
	private final String SYNCTIME = KEY_PREFIX + "SYNCTIME";
	private final String PUSHNOTIFICATION = KEY_PREFIX + "PUSHNOTIFICATION";
	private final String ISLOGINAPP = KEY_PREFIX + "ISLOGINAPP";
	private final String FRIEND_REQUEST = KEY_PREFIX + "FRIEND_REQUEST";

	
	/**
	 * Uses the package name as the file name, so this object and TMSyncDateTimePreferences read
	 * and write the same file; the editor created here is reused by every setter.
	 */
	public TMUserPreferences(Context pContext){
		APP_SHARED_PREFS = pContext.getApplicationContext().getPackageName();
		mPrefs = pContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		mPrefsEditor = mPrefs.edit();
	}
	
	/**
	 * Store App FirstTime value
	 * @param value
	 */
	public void setFirstTime(Boolean value){
		// The Boolean is unboxed to boolean here, so a null argument throws NullPointerException
		// before anything is written; the same holds for the other Boolean setters.
		mPrefsEditor.putBoolean(FIRSTTIME, value);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setFirstTime=" + value);
	}
	
	/**
	 * Return true if app running first time else false
	 * @return
	 */
	public boolean isFirstTime(){
		// An absent key reads as true, so a fresh install or a cleared file reports a first run.
		boolean value = true;
		value = mPrefs.getBoolean(FIRSTTIME, true);
		TMCommonUtility.printStatement(CLASS_NAME, "isFirstTime=" + value);
		return value;
	}
	
	/**
	 * Store App Login value
	 * @param value
	 */
	public void setLoginApp(Boolean value){
		mPrefsEditor.putBoolean(ISLOGINAPP, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setLoginApp=" + value);
	}
	
	/**
	 * Return stored App Login value, true if none stored
	 * @return
	 */
	public boolean isLoginApp(){
		boolean value = true;
		value = mPrefs.getBoolean(ISLOGINAPP, true);
		TMCommonUtility.printStatement(CLASS_NAME, "isLoginApp=" + value);
		return value;
	}
	
	/**
	 * Save user ID
	 * @param value
	 */
	public void setUserID(int value){
		mPrefsEditor.putInt(ID, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setUserID = " + value);				
	}
	
	/**
	 * Return userID
	 * @return
	 */
	public int getUserID(){
		int value = 0;
		// 0 comes back when no ID has been stored, e.g. right after resetUserPreferences.
		value = mPrefs.getInt(ID, 0);
		TMCommonUtility.printStatement(CLASS_NAME, "getUserID=" + value);
		return value;
	}
	
	public void setEMAIL(String value){
		mPrefsEditor.putString(EMAIL, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setEMAIL = " + value);				
	}
	
	public String getEMAIL(){
		String value = "";
		value = mPrefs.getString(EMAIL, "");
		TMCommonUtility.printStatement(CLASS_NAME, "getEMAIL=" + value);
		return value;
	}
	
	public void setPASSWORD(String value){
		mPrefsEditor.putString(PASSWORD, value);		
		mPrefsEditor.commit();
		// The log line names only the method and leaves the value out, unlike the other setters.
		TMCommonUtility.printStatement(CLASS_NAME, "setPASSWORD");				
	}
	
	public String getPASSWORD(){
		String value = "";
		value = mPrefs.getString(PASSWORD, "");
		TMCommonUtility.printStatement(CLASS_NAME, "getPASSWORD");
		return value;
	}
	
	public void setNAME(String value){
		mPrefsEditor.putString(NAME, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setNAME = " + value);				
	}
	
	public String getNAME(){
		String value = "NAME";
		// Unset name and gender read back as the literal strings "NAME" and "GENDER" rather than
		// "", so a caller testing for an empty string will not detect a missing value.
		value = mPrefs.getString(NAME, "NAME");
		TMCommonUtility.printStatement(CLASS_NAME, "getNAME=" + value);
		return value;
	}
	
	public void setGENDER(String value){
		mPrefsEditor.putString(GENDER, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setGENDER = " + value);				
	}
	
	public String getGENDER(){
		String value = "GENDER";
		value = mPrefs.getString(GENDER, "GENDER");
		TMCommonUtility.printStatement(CLASS_NAME, "getGENDER=" + value);
		return value;
	}
	
	public void setIMAGEURL(String value){
		mPrefsEditor.putString(IMAGEURL, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setIMAGEURL = " + value);				
	}
	
	public String getIMAGEURL(){
		String value = "";
		value = mPrefs.getString(IMAGEURL, "");
		TMCommonUtility.printStatement(CLASS_NAME, "getIMAGEURL=" + value);
		return value;
	}
	
	public void setAGE(int value){
		mPrefsEditor.putInt(AGE, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setAGE = " + value);				
	}
	
	public int getAGE(){
		int value = 0;
		value = mPrefs.getInt(AGE, 0);
		TMCommonUtility.printStatement(CLASS_NAME, "getAGE=" + value);
		return value;
	}
	
	public void setDESC(String value){
		mPrefsEditor.putString(DESC, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setDESC = " + value);				
	}
	
	public String getDESC(){
		String value = "";
		value = mPrefs.getString(DESC, "");
		TMCommonUtility.printStatement(CLASS_NAME, "getDESC=" + value);
		return value;
	}
	
	/**
	 * Store Profile Visibility value
	 * @param value
	 */
	public void setVISIBILITY(Boolean value){
		mPrefsEditor.putBoolean(VISIBILITY, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setVISIBILITY=" + value);
	}
	
	/**
	 * Return Current profile visibility value
	 * @return
	 */
	public boolean getVISIBILITY(){
		boolean value = true;
		// Visibility defaults to true when never set; the visibility type likewise defaults to
		// "Everyone".
		value = mPrefs.getBoolean(VISIBILITY, true);	
		TMCommonUtility.printStatement(CLASS_NAME, "getVISIBILITY=" + value);
		return value;
	}
	
	public void setVISIBILITYTYPE(String value){
		mPrefsEditor.putString(VISIBILITYTYPE, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setVISIBILITYTYPE = " + value);				
	}
	
	public String getVISIBILITYTYPE(){
		String value = "Everyone";
		value = mPrefs.getString(VISIBILITYTYPE, "Everyone");
		TMCommonUtility.printStatement(CLASS_NAME, "getVISIBILITYTYPE=" + value);
		return value;
	}
	
	/**
	 * Set Profile Tag  
	 * @param value
	 */
	public void setTag(String value){		
		mPrefsEditor.putString(TAG, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setTag = " + value);				
	}
	
	/**
	 * Return Profile Tag 
	 * @return
	 */
	public String getTag(){
		String strValue = "";
		strValue = mPrefs.getString(TAG, "");
		TMCommonUtility.printStatement(CLASS_NAME, "getTag=" + strValue);
		return strValue;
	}
	
	/**
	 * Set Profile Location, stored as "lat,lng"
	 * @param value
	 */
	public void setLocation(Location value){
		// The doubles are joined through Double.toString, e.g. 12.5 and -3.0 give "12.5,-3.0"; a
		// null Location throws NullPointerException here.
		Double lat = value.getLatitude();
		Double lng = value.getLongitude();
		String strLocation = lat + "," + lng;
		mPrefsEditor.putString(LOCATION, strLocation);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setLocation=" + strLocation);
	}
	
	/**
	 * Return Profile Location
	 * @return
	 */
	public Location getLocation(){	
		
		// Used whenever no location has been saved; parsed below it gives latitude -15.95 and
		// longitude -5.7.
		String defaultLocation =  "-15.95,-5.7";
		String strLocation = mPrefs.getString(LOCATION, defaultLocation);
		TMCommonUtility.printStatement(CLASS_NAME, "getLocation=" + strLocation);
		// The stored string must hold a comma with a number on each side; otherwise Double.valueOf
		// throws NumberFormatException or reading index 1 throws ArrayIndexOutOfBoundsException.
		String[] arrayLocation =  strLocation.split(",");
		
		// The provider name is empty because this Location is rebuilt from saved numbers rather
		// than obtained from a provider.
		Location value = new Location("");		
		Double lat = Double.valueOf(arrayLocation[0]);
		Double lng = Double.valueOf(arrayLocation[1]);
		
		value.setLatitude(lat);
		value.setLongitude(lng);				
		return value;
	}
		
	/**
	 * Store TagFirstTime value
	 * @param value
	 */
	public void setTagFirstTime(Boolean value){
		mPrefsEditor.putBoolean(SAVETAGFIRSTTIME, value);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setTagFirstTime=" + value);
	}
	
	/**
	 * Return stored TagFirstTime value, true if none stored
	 * @return
	 */
	public boolean isTagFirstTime(){
		boolean value = true;
		value = mPrefs.getBoolean(SAVETAGFIRSTTIME, true);	
		TMCommonUtility.printStatement(CLASS_NAME, "isTagFirstTime=" + value);
		return value;
	}
	
	/**
	 * Set Profile LastSynTime
	 * @param value
	 */
	public void setSyncTime(long value){
		mPrefsEditor.putLong(SYNCTIME, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setSyncTime = " + value);				
	}
	
	/**
	 * Return Profile LastSynTime
	 */
	public long getSyncTime(){
		long value = 0;
		// Returns 0 when no sync time was stored, so callers can treat 0 as never synced.
		value = mPrefs.getLong(SYNCTIME, 0);
		TMCommonUtility.printStatement(CLASS_NAME, "setSyncTime=" + value);
		return value;
	}
	
	public void setPushID(String value){
		mPrefsEditor.putString(PUSHNOTIFICATION, value);		
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setPushID = " + value);				
	}
	
	public String getPushID(){
		String value = "";
		// An empty string means no push ID has been stored yet.
		value = mPrefs.getString(PUSHNOTIFICATION, "");
		TMCommonUtility.printStatement(CLASS_NAME, "getPushID=" + value);
		return value;
	}

	/**
	 * Append a profile ID to the comma separated friend request list
	 * @param profileID
	 */
	public void addFriendRequestID(int profileID){		
		// No duplicate check is made, so adding 7 twice yields "profileID_7,profileID_7"; adding 4
		// then 9 to an empty list yields "profileID_4,profileID_9".
		String friendRequestIDs = getFriendRequestIDs();		
		// The first entry gets no leading comma, keeping the list as entries joined by single
		// commas, which the remove and exists methods rely on.
		if (friendRequestIDs.length() > 0) {
			friendRequestIDs = friendRequestIDs + ",profileID_" + profileID;
		} else {
			friendRequestIDs = "profileID_" + profileID;
		}		
		mPrefsEditor.putString(FRIEND_REQUEST, friendRequestIDs);
		mPrefsEditor.commit();
		TMCommonUtility.printStatement(CLASS_NAME, "setFriendRequestIDs = " + friendRequestIDs);
	}
	
	/**
	 * Remove a profile ID from the friend request list
	 * @param profileID
	 */
	public void removeFriendRequestID(int profileID){
		String existingFriendIDs = getFriendRequestIDs();
		String newExistingIDs = "";
		// Nothing is written when the ID is absent; isFriendIDExist requires an exact entry match
		// before any edit.
		if(isFriendIDExist(profileID)){	
			// A trailing comma means the entry is not last; replace drops it with its comma, e.g.
			// removing 4 from "profileID_4,profileID_9" leaves "profileID_9", and replace removes
			// every such occurrence.
			if(existingFriendIDs.contains("profileID_"+profileID+",")){
				newExistingIDs = existingFriendIDs.replace("profileID_"+profileID+",", "");
			}else if(existingFriendIDs.contains(",profileID_"+profileID)){
				// Here the ID is the last entry, so only that is cut off; removing 1 keeps an
				// earlier ",profileID_12" whole.
				newExistingIDs = existingFriendIDs.substring(0, existingFriendIDs.lastIndexOf(",profileID_"+profileID));
			}else if(existingFriendIDs.contains("profileID_"+profileID)){
				// Reached when the entry is the whole list, e.g. "profileID_4" becomes "".
				newExistingIDs = existingFriendIDs.replace("profileID_"+profileID, "");
			}			
			mPrefsEditor.putString(FRIEND_REQUEST, newExistingIDs);
			mPrefsEditor.commit();
			TMCommonUtility.printStatement(CLASS_NAME, "setFriendRequestIDs = " + newExistingIDs);
		}		
	}
	
	public boolean isFriendIDExist(int profileID){
		
		String friendRequestIDs = getFriendRequestIDs();				
		// Wrapping the list in commas lets first, middle and last entries all be matched as
		// ",profileID_<n>,", so asking for 1 in "profileID_12" is false because ",profileID_12,"
		// does not contain ",profileID_1,".
		return ("," + friendRequestIDs + ",").contains(",profileID_" + profileID + ",");	
	}
	
	/**
	 * Return FriendRequest IDs
	 * @return
	 */
	public String getFriendRequestIDs() {
		String value = "";
		// Unlike the other getters this read is not logged; the empty default means no pending
		// requests.
		value = mPrefs.getString(FRIEND_REQUEST, "");
		return value;
	}
	
	
	/**
	 * Reset Preferences
	 */
	public void resetUserPreferences(){
		 // clear drops every key in the package-named file, including the sync times written by
		 // TMSyncDateTimePreferences, so afterwards both classes read back only their defaults.
		 mPrefsEditor.clear();
		 mPrefsEditor.commit();
	}
	
}
