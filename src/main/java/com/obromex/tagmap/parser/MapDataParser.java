/*
 * Converts a map response into one flat list of MapContactBean, with users first and sponsors
 * after them. getParsedMapResult checks success, then parses each "Users" item with
 * parseJsonResponse and each "Sponsors" item with parseSponserJsonResponse, dropping any item a
 * helper returns as null. It returns null, not an empty list, when success is not "1" or the
 * top-level JSON cannot be read, so callers must check for null. Every method is static, and no
 * state is shared between calls.
 */
package com.obromex.tagmap.parser;

import com.obromex.tagmap.bean.MapContactBean;
import com.obromex.tagmap.utils.StringUtility;
import com.obromex.tagmap.utils.TMCommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapDataParser {

	public static ArrayList<MapContactBean> getParsedMapResult(String downloadedString, Boolean isAnon) throws JSONException {
		ArrayList<MapContactBean> arrayList = null;
        try { 
			arrayList = new ArrayList<MapContactBean>();
			JSONObject mainJsonObject = new JSONObject(downloadedString);
			// success is read as a string, so both the number 1 and the string " 1 " pass after
			// trimming and comparing.
			if (mainJsonObject.getString("success").trim().equalsIgnoreCase("1")) {
				JSONArray userResultArray = mainJsonObject.getJSONArray("Users");
				// Both arrays are required: a missing "Sponsors" throws before any user is added,
				// and the method returns null.
				JSONArray sponserResultArray = mainJsonObject.getJSONArray("Sponsors");
				
				if(userResultArray != null){   	         
						for (int i = 0; i < userResultArray.length(); i++) {
							MapContactBean mapData = parseJsonResponse((JSONObject) userResultArray.get(i));
							if(mapData != null){
								arrayList.add(mapData);
							}
						}
				}
				
				if(sponserResultArray != null){   	         
					for (int i = 0; i < sponserResultArray.length(); i++) {
						MapContactBean sponserMapData = parseSponserJsonResponse((JSONObject) sponserResultArray.get(i));
						if(sponserMapData != null){
							arrayList.add(sponserMapData);
						}
					}
					// Both returns hand back the same list, users followed by sponsors.
					return arrayList;
				}
				return arrayList;
			} else {
				String error = mainJsonObject.getString("error").trim();
				TMCommonUtility.printStatement("MapDataParser", "error = "+error);
			} 
			
        } catch (JSONException ex) {
        }
		// Reached when success is not "1" or any top-level JSONException is caught.
		return null;
	}
	
	private static MapContactBean parseSponserJsonResponse(JSONObject jsonObject)
	throws JSONException {

		MapContactBean mapVo = null;
		try {
			mapVo = new MapContactBean();
			// id, Lat and Long must be present and numeric, or the whole sponsor is dropped.
			mapVo.setSponserID(jsonObject.getInt("id"));
			mapVo.setSponserLat(jsonObject.getDouble("Lat"));
			mapVo.setSponserLng(jsonObject.getDouble("Long"));
		
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("DateTime"))){
				mapVo.setDateTime(jsonObject.getString("DateTime"));
			}else{
				mapVo.setDateTime("0");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Name"))){
				mapVo.setSponserName(jsonObject.getString("Name"));
			}else{
				// Empty text fields are replaced by fixed display placeholders, while DateTime
				// falls back to "0" and ImageUrl to "".
				mapVo.setSponserName("Sponser Name");
			}
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("ImageUrl"))){
				mapVo.setSponserImageUrl(jsonObject.getString("ImageUrl"));
			}else{
				mapVo.setSponserImageUrl("");
			}
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Address"))){
				mapVo.setSponserAddress(jsonObject.getString("Address"));
			}else{
				mapVo.setSponserAddress("Address");
			}
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Telephone"))){
				mapVo.setSponserTelephone(jsonObject.getString("Telephone"));
				
			}else{
				mapVo.setSponserTelephone("Telephone");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Website"))){
				mapVo.setSponserWebsite(jsonObject.getString("Website"));
			}else{
				mapVo.setSponserWebsite("Website");
			}
			
			// The sponsor flag comes from the id, so an entry with id 0 from the Sponsors array is
			// marked as not a sponsor.
			if(mapVo.getSponserID() != 0){
				mapVo.setSponser(true);
			}else{
				mapVo.setSponser(false);
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Tags"))){
				mapVo.setTags(jsonObject.getString("Tags"));
			}else{
				mapVo.setTags("No Tags");
			}
			
		} catch (JSONException e) {
			mapVo = null;
		}
		return mapVo;
	}
	
	private static MapContactBean parseJsonResponse(JSONObject jsonObject)
			throws JSONException {

		MapContactBean mapVo = null;
		try {
			mapVo = new MapContactBean();
			// UserId, Lat, Long, Visibility, DateTime, Name, ImageUrl, tags and FriendCount are
			// all required; if any is missing, the user is dropped from the list.
			mapVo.setProfileId(jsonObject.getInt("UserId"));
			mapVo.setLat(jsonObject.getDouble("Lat"));
			mapVo.setLng(jsonObject.getDouble("Long"));
			mapVo.setVisibilityStatus(jsonObject.getInt("Visibility"));
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("DateTime"))){
				mapVo.setDateTime(jsonObject.getString("DateTime"));
			}else{
				mapVo.setDateTime("0");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Name"))){
				mapVo.setName(StringUtility.FirstLetterInUpperCase(jsonObject.getString("Name")));
			}else{
				mapVo.setName("Name");
			}
			
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("ImageUrl"))){
				mapVo.setImageURL(jsonObject.getString("ImageUrl"));
			}else{
				mapVo.setImageURL("");
			}
			
			// This uses the lowercase key "tags", unlike the "Tags" key read for sponsors and
			// profile details.
			if(StringUtility.isNotNullOrEmpty(jsonObject.getString("tags"))){
				mapVo.setTags(jsonObject.getString("tags"));
			}else{
				mapVo.setTags("");
			}
			if(jsonObject.getInt("FriendCount") != 0){
				mapVo.setTotalFriend(jsonObject.getInt("FriendCount"));
			}else{
				mapVo.setTotalFriend(0);
			}
			// PinId is optional, and its absence gives "".
			if(jsonObject.has("PinId")){
				mapVo.setPinId(jsonObject.getString("PinId"));
			}else{
				mapVo.setPinId("");
			}
			
			// An absent or empty IsFriend, IsFav or IsBlocked becomes -1, which differs from the
			// profile-detail parser's default of 0 for IsFriend and IsFav.
			if(jsonObject.has("IsFriend")){
				if(StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFriend"))){
					mapVo.setFriendStatus(jsonObject.getInt("IsFriend"));
				}else{
					mapVo.setFriendStatus(-1);
				}				
			}else{
				mapVo.setFriendStatus(-1);
			}
			
			if(jsonObject.has("IsFav")){
				if(StringUtility.isNotNullOrEmpty(jsonObject.getString("IsFav"))){
					mapVo.setFavoriteStatus(jsonObject.getInt("IsFav"));
				}else{
					mapVo.setFavoriteStatus(-1);
				}
				
			}else{
				mapVo.setFavoriteStatus(-1);
			}
			
			if(jsonObject.has("IsBlocked")){
				if(StringUtility.isNotNullOrEmpty(jsonObject.getString("IsBlocked"))){
					mapVo.setBlockedStatus(jsonObject.getInt("IsBlocked"));
				}else{
					mapVo.setBlockedStatus(-1);
				}
				
			}else{
				mapVo.setBlockedStatus(-1);
			}
			
			// An absent Gender becomes "Other". A present code other than f, m or n, ignoring
			// case, leaves gender unset on the bean.
			if(jsonObject.has("Gender")){
				if(StringUtility.isNotNullOrEmpty(jsonObject.getString("Gender"))){
					if(jsonObject.getString("Gender").equalsIgnoreCase("f")){
						mapVo.setGender("Female");
					}
					else if(jsonObject.getString("Gender").equalsIgnoreCase("m")){
						mapVo.setGender("Male");
					}
					else if(jsonObject.getString("Gender").equalsIgnoreCase("n")){
						mapVo.setGender("Other");
					}
					else if(jsonObject.getString("Gender").equalsIgnoreCase("")){
						mapVo.setGender("Other");
					}
				}
				
			}else{
				mapVo.setGender("Other");
			}
			
		} catch (JSONException e) {
			mapVo = null;				

		}						
		return mapVo;
	}
}
