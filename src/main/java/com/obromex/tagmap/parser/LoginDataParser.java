/*
 * Turns the JSON from login and refresh responses into stored app state: profile fields go to
 * tmUserPreferences, sync timestamps go to tmSyncDateTimePreferences, and tags go to TagTable and
 * a comma-joined preference string. Both entry points read the top level, then hand "UserData" to
 * checkUserData, which sends "Profile" to parserProfileData and "Tags" to parseTagData;
 * parseTagData runs parseJsonResponse on each item and passes the list to
 * saveTagDetailIntodatabase. JSONExceptions are caught at each level, so a failure partway keeps
 * the writes already made and returns normally. The static parseProfileDetailJsonResponse builds a
 * MapContactBean and writes nothing.
 */
package com.obromex.tagmap.parser;

import android.app.Activity;

import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.bean.TagBean;
import com.obromex.tagmap.database.TagTable;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tagmap.me.TagMapApp;

public class LoginDataParser {
	
	/**
	 * Log tag passed to printStatement.
	 */
	private static String TAG = "LoginDataParser";
		
	/**
	 * The Activity is ignored and the parser keeps no instance state, so any instance behaves the
	 * same.
	 */
	public LoginDataParser(Activity context) {
		
	}

	/**
	 * "success" and "UserId" must both be integers; if either is missing, the JSONException is
	 * caught below and nothing is stored.
	 */
	public void getParsedUserResult(String downloadedString) throws JSONException {
		JSONObject mainJsonObject;
        try { 
			mainJsonObject = new JSONObject(downloadedString);
			int success = mainJsonObject.getInt("success");
			int UserId = mainJsonObject.getInt("UserId");
		
			// A UserId of 0 with success 1 is accepted. A success of -1 only logs. Any other
			// value, such as 0, reads "error", and if that key is missing the exception is caught
			// silently.
			if (UserId > -1 && success == 1) {
				TagMapApp.tmUserPreferences.setUserID(mainJsonObject.getInt("UserId"));
				JSONObject userDataJson = mainJsonObject.getJSONObject("UserData");
				checkUserData(userDataJson);				
			} else if(success == -1){
				TMCommonUtility.printStatement(TAG, "Invalid User");
			}else{
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.printStatement(TAG, "error = "+error);
			} 
			
        } catch (JSONException ex) {
        }
	}
	
	/**
	 * Unlike the login path, this neither reads nor stores UserId, and any success value other
	 * than 1 is ignored without a log.
	 */
	public void getParsedUserRefreshResult(String downloadedString) throws JSONException {
		
		JSONObject mainJsonObject;
        try {
			mainJsonObject = new JSONObject(downloadedString);
			int success = mainJsonObject.getInt("success");
			
			if(success == 1 ){
				JSONObject userDataJson = mainJsonObject.getJSONObject("UserData");
				checkUserData(userDataJson);					
			}				
        } catch (JSONException ex) {
        }
	 
	}
	
	/**
	 * getJSONObject throws when a key is missing rather than returning null, so a response lacking
	 * either "Profile" or "Tags" stops here before anything is written.
	 */
	private void checkUserData(JSONObject mainJsonObject) throws JSONException {
		JSONObject jsonProfile = mainJsonObject.getJSONObject("Profile") ;
		JSONObject jsonTag = mainJsonObject.getJSONObject("Tags");
				
		if(jsonProfile != null){
			// The profile must be parsed first: it sets the tag sync time from the profile's
			// SyncDate, and parseTagData then overwrites it with the Tags object's own SyncDate.
			parserProfileData(jsonProfile);
		}
		if(jsonTag != null){
			parseTagData(jsonTag);
		}
	}
	
	/**
	 * This method will parse the login user profile json object
	 * @param userJsonObject
	 * @throws JSONException
	 */
	private void parserProfileData(JSONObject userJsonObject) throws JSONException {
		
		// One try block covers every field, so the first missing or mistyped key ends the parse.
		// Fields before it are already saved, and later preferences keep their previous values.
		try {			
			
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("Name"))){
				TagMapApp.tmUserPreferences.setNAME(StringUtility.FirstLetterInUpperCase(userJsonObject.getString("Name")));
			}else{
				TagMapApp.tmUserPreferences.setNAME("Name");
			}
		
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("Gender"))){
				// Only the codes f, m and n are mapped, ignoring case; any other non-empty code
				// leaves the stored gender unchanged.
				if(userJsonObject.getString("Gender").equalsIgnoreCase("f")){
					TagMapApp.tmUserPreferences.setGENDER("Female");
				}				
				else if(userJsonObject.getString("Gender").equalsIgnoreCase("m")){
					TagMapApp.tmUserPreferences.setGENDER("Male");
				}
				else if(userJsonObject.getString("Gender").equalsIgnoreCase("n")){
					TagMapApp.tmUserPreferences.setGENDER("Other");
				}
			}else{
				TagMapApp.tmUserPreferences.setGENDER("Other");
			}
			
			// Both branches store the Age value itself, so a missing or non-integer Age is what
			// matters, since it ends the profile parse.
			if(userJsonObject.getInt("Age") != 0){				
				TagMapApp.tmUserPreferences.setAGE(userJsonObject.getInt("Age"));
			}else{
				TagMapApp.tmUserPreferences.setAGE(0);
			}
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("Description"))){
				TagMapApp.tmUserPreferences.setDESC(userJsonObject.getString("Description"));
			}else{
				TagMapApp.tmUserPreferences.setDESC("");
			}
			
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("ImageUrl"))){
				TagMapApp.tmUserPreferences.setIMAGEURL(userJsonObject.getString("ImageUrl"));
			}else{
				TagMapApp.tmUserPreferences.setIMAGEURL("");
			}
			
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("VisibilityType"))){
				TagMapApp.tmUserPreferences.setVISIBILITYTYPE(userJsonObject.getString("VisibilityType"));
			}else{
				TagMapApp.tmUserPreferences.setVISIBILITYTYPE("Everyone");
			}
			
			// Only exactly 1 counts as visible; 0, -1 or 2 all store false.
			if(userJsonObject.getInt("Visibility") == 1){
				TagMapApp.tmUserPreferences.setVISIBILITY(true);
			}else{
				TagMapApp.tmUserPreferences.setVISIBILITY(false);
			}
			
			// An empty expiry is stored as the placeholder "0" rather than "".
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("PinExpiryDateTime"))){
				TagMapApp.tmSyncDateTimePreferences.setPremiumDateTime(userJsonObject.getString("PinExpiryDateTime"));
			}else{
				TagMapApp.tmSyncDateTimePreferences.setPremiumDateTime("0");
			}
			if(StringUtility.isNotNullOrEmpty(userJsonObject.getString("SyncDate"))){
				TagMapApp.tmSyncDateTimePreferences.setUserDataSyncDateTime(userJsonObject.getString("SyncDate"));
				// The same SyncDate is written as the tag sync time as well, and parseTagData
				// later replaces it.
				TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime(userJsonObject.getString("SyncDate"));
			}else{
				TagMapApp.tmSyncDateTimePreferences.setUserDataSyncDateTime("0");
				TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime("0");
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * This method will parse the login user tag json object
	 * @param userJsonTag
	 * @throws JSONException
	 */
	private void parseTagData(JSONObject userJsonTag) throws JSONException {
		
		 ArrayList<TagBean> arrayList = new ArrayList<TagBean>();
		 
		 // A missing "TagList" throws out of this method to the caller's catch, so no tags are
		 // saved and the tag SyncDate is not updated.
		 JSONArray tagarray = userJsonTag.getJSONArray("TagList");		 
		 if(tagarray != null){			
				for (int i = 0; i < tagarray.length(); i++) {
					TagBean tag = parseJsonResponse((JSONObject) tagarray.get(i));
					// A null means the item lacked a readable Tag or Status and is dropped; an
					// item with an empty Tag comes back as a bean with no name and is filtered out
					// in saveTagDetailIntodatabase.
					if(tag != null){
						arrayList.add(tag);
					}
				}
				//Store all tags into database
				saveTagDetailIntodatabase(arrayList);				
			}	
		 	if(StringUtility.isNotNullOrEmpty(userJsonTag.getString("SyncDate"))){
		 		TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime(userJsonTag.getString("SyncDate"));
			}else{
				// An empty SyncDate is stored as "" here, while parserProfileData stores "0" for
				// the same case.
				TagMapApp.tmSyncDateTimePreferences.setTagSyncDateTime("");
			}
	}
	
	/**
	 * This static method will parse all tags data 
	 * @param jsonObject
	 * @return <code>TagBean</code> tagBean
	 * @throws JSONException
	 */
	public static TagBean parseJsonResponse(JSONObject jsonObject)
	throws JSONException {
		
		TagBean tagBean = null;
		try {
			
			// The bean is created before any field is read, so an empty Tag returns a bean with
			// default values, while a missing Tag or Status turns the result into null.
			tagBean = new TagBean();
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Tag"))){
				tagBean.setTagName(jsonObject.getString("Tag").trim());
				tagBean.setTagStatus(jsonObject.getInt("Status"));
			}
		} catch (JSONException e) {
			tagBean = null;			
		}
		return tagBean;
	}
	
	/**
	 * This method will save my tag into the user setting
	 * @param tagList
	 */
	private void saveTagDetailIntodatabase(ArrayList<TagBean> tagList) {
		
		// Builds a comma-joined list of the names with status 1 while syncing TagTable. For
		// example, [a:1, b:-1, c:1] gives "a,c", and b is deleted if it is stored.
		String myTags = "";
		if(tagList != null && tagList.size() > 0){
			Boolean isFirst = true;
			for (int i = 0; i < tagList.size(); i++) {
				
				// Status -1 removes the tag locally. Statuses other than -1 and 1, such as 0, are
				// skipped entirely and left out of myTags.
				if(StringUtility.isNotNullOrEmpty(tagList.get(i).getTagName()) && tagList.get(i).getTagStatus() == -1){
					
					boolean isTagSaved = TagTable.isTagSave(TagMapApp.getDatabase(),tagList.get(i).getTagName());
					if(isTagSaved){
						TagTable.deleteTag(TagMapApp.getDatabase(), tagList.get(i).getTagName());
					}
					
				}else if(StringUtility.isNotNullOrEmpty(tagList.get(i).getTagName()) && tagList.get(i).getTagStatus() == 1){
					
					boolean isTagSaved = TagTable.isTagSave(TagMapApp.getDatabase(),tagList.get(i).getTagName());
					if(isTagSaved){
						// An existing row is only marked as selected. A new row is inserted with
						// its status, the admin flag set to no, and selected set to yes.
						TagTable.updateTag(TagMapApp.getDatabase(),tagList.get(i).getTagName(),TagTable.TAG_SELECTED_YES);
					}else{
						TagTable.insertTag(TagMapApp.getDatabase(),tagList.get(i).getTagName(),tagList.get(i).getTagStatus(),TagTable.TAG_ADMIN_NO,TagTable.TAG_SELECTED_YES);
					}
					
					// isFirst keeps a comma from being placed before the first name.
					if(isFirst){
						myTags = tagList.get(i).getTagName();
						isFirst = false;
					}else{
						myTags = myTags + "," + tagList.get(i).getTagName();
					}
				}
			}
		}
		// The whole preference is replaced, so tags missing from this response drop out of the
		// stored list.
		TagMapApp.tmUserPreferences.setTag(myTags.trim());
	}
	
	/**
	 * This static method will parse the profile data
	 * @param jsonObject
	 * @return <code>MapContactBean</code> contactBean
	 * @throws JSONException
	 */
	public static MapContactBean parseProfileDetailJsonResponse(JSONObject jsonObject)
	throws JSONException {
		
		// Any missing required key or non-numeric integer field makes the whole result null.
		// IsBlock is optional and defaults to -1, while IsFriend and IsFav must be present and
		// default to 0 when empty.
		MapContactBean contactBean = null;
		try {
			
			contactBean = new MapContactBean();
			if(jsonObject.getInt("UserId") != 0){
				contactBean.setProfileId(jsonObject.getInt("UserId"));
			}else{
				contactBean.setProfileId(0);
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Name"))){
				contactBean.setName(StringUtility.FirstLetterInUpperCase(jsonObject.getString("Name")));
			}else{
				contactBean.setName("Name");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Gender"))){
				if(jsonObject.getString("Gender").equalsIgnoreCase("f")){
					contactBean.setGender("Female");
				}
				else if(jsonObject.getString("Gender").equalsIgnoreCase("m")){
					contactBean.setGender("Male");
				}
				else if(jsonObject.getString("Gender").equalsIgnoreCase("n")){
					contactBean.setGender("Other");
				}
			}else{
				contactBean.setGender("Other");
			}
			if(jsonObject.getInt("Age") != 0){
				contactBean.setAge(jsonObject.getInt("Age"));
			}else{
				contactBean.setAge(0);
			}
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("ImageUrl"))){
				contactBean.setImageURL(jsonObject.getString("ImageUrl"));
			}else{
				contactBean.setImageURL("");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Description"))){
				contactBean.setDescription(jsonObject.getString("Description"));
			}else{
				contactBean.setDescription("");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Tags"))){
				contactBean.setTags(jsonObject.getString("Tags").trim());
			}else{
				contactBean.setTags("");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFriend"))){
				// The value is checked as a string but read with getInt, so a non-numeric value
				// such as "yes" throws and the method returns null.
				contactBean.setFriendStatus(jsonObject.getInt("IsFriend"));
			}else{
				contactBean.setFriendStatus(0);
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFav"))){
				contactBean.setFavoriteStatus(jsonObject.getInt("IsFav"));
			}else{
				contactBean.setFavoriteStatus(0);
			}
			
			if(jsonObject.has("IsBlock")){
				if(StringUtility.isNotNullOrEmpty(jsonObject.getString("IsBlock"))){
					contactBean.setBlockedStatus(jsonObject.getInt("IsBlock"));
				}else{
					contactBean.setBlockedStatus(-1);
				}
			}else{
				contactBean.setBlockedStatus(-1);
			}
			if(jsonObject.getInt("Friends") != 0){
				contactBean.setTotalFriend(jsonObject.getInt("Friends"));
			}else{
				contactBean.setTotalFriend(0);
			}
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("ModifiedDate"))){
				contactBean.setModifiedDate(jsonObject.getString("ModifiedDate"));
			}else{
				// An empty ModifiedDate is stored as the placeholder "0".
				contactBean.setModifiedDate("0");
			}
			
		} catch (JSONException e) {
			contactBean = null;			
		}
		return contactBean;
	}
}
