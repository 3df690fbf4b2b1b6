/*
 * Carries one person or sponsor between the contact table, the map and the profile screens. The
 * long constructor fills the profile and relationship fields from a table row. The map position,
 * pin, date-time and sponsor fields are filled only through setters. Being Serializable, a bean
 * can travel as an Intent or Bundle extra.
 */
package com.obromex.tagmap.bean;

import java.io.Serializable;

/**
 * A user or sponsor shown on the map, a contact, or a fetched profile.
 */
public class MapContactBean implements Serializable {

	/**
	 * Given explicitly; without it the runtime derives one from the class shape, and any member
	 * change would make earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int profileId;
	/**
	 * Texts default to empty strings, but the setters store whatever they get, so null can still
	 * come in that way.
	 */
	private String name = "";
	private String gender = "";
	private int age;
	private String imageURL = "";
	private String description = "";
	private String tags = "";
	private int visibilityStatus;
	private int friendStatus;
	private int favoriteStatus;
	private int blockedStatus;
	private int totalFriend;
	/**
	 * Has a getter but no setter, so it is set only by the table constructor and stays 0
	 * otherwise.
	 */
	private long lastSyncTime;
	private String modifiedDate = "";
	/**
	 * When true, the bean stands for a sponsor. The sponsor fields are kept apart from lat, lng
	 * and the person fields, and each must be set on its own.
	 */
	private boolean sponser;
	private double lat;
	private double lng;
	private String dateTime = "";
	private String pinId = "";
	private int sponserID;
	private double sponserLat;
	private double sponserLng;
	private String sponserName = "";
	private String sponserImageUrl = "";
	private String sponserAddress = "";
	private String sponserTelephone = "";
	private String sponserWebsite = "";

	public MapContactBean() {
	}

	/**
	 * Built from a row of the contact table; NULL texts become "".
	 */
	public MapContactBean(int id, int profileId, String name, String gender, int age, String imageURL, String description,
			String tags, int visibilityStatus, int friendStatus, int favoriteStatus, int blockedStatus, int totalFriend,
			String modifiedDate, long lastSyncTime) {
		this.id = id;
		this.profileId = profileId;
		// notNull turns NULL columns into "", so the text getters of a bean from this constructor
		// return no null.
		this.name = notNull(name);
		this.gender = notNull(gender);
		this.age = age;
		this.imageURL = notNull(imageURL);
		this.description = notNull(description);
		this.tags = notNull(tags);
		this.visibilityStatus = visibilityStatus;
		this.friendStatus = friendStatus;
		this.favoriteStatus = favoriteStatus;
		this.blockedStatus = blockedStatus;
		this.totalFriend = totalFriend;
		this.modifiedDate = notNull(modifiedDate);
		this.lastSyncTime = lastSyncTime;
	}

	/**
	 * Only the texts pass through this; the numbers are copied as they are.
	 */
	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	public int getProfileId() {
		return profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getVisibilityStatus() {
		return visibilityStatus;
	}

	public void setVisibilityStatus(int visibilityStatus) {
		this.visibilityStatus = visibilityStatus;
	}

	public int getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(int friendStatus) {
		this.friendStatus = friendStatus;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}

	public int getBlockedStatus() {
		return blockedStatus;
	}

	public void setBlockedStatus(int blockedStatus) {
		this.blockedStatus = blockedStatus;
	}

	public int getTotalFriend() {
		return totalFriend;
	}

	public void setTotalFriend(int totalFriend) {
		this.totalFriend = totalFriend;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getPinId() {
		return pinId;
	}

	public void setPinId(String pinId) {
		this.pinId = pinId;
	}

	public boolean isSponser() {
		return sponser;
	}

	public void setSponser(boolean sponser) {
		this.sponser = sponser;
	}

	public int getSponserID() {
		return sponserID;
	}

	public void setSponserID(int sponserID) {
		this.sponserID = sponserID;
	}

	public double getSponserLat() {
		return sponserLat;
	}

	public void setSponserLat(double sponserLat) {
		this.sponserLat = sponserLat;
	}

	public double getSponserLng() {
		return sponserLng;
	}

	public void setSponserLng(double sponserLng) {
		this.sponserLng = sponserLng;
	}

	public String getSponserName() {
		return sponserName;
	}

	public void setSponserName(String sponserName) {
		this.sponserName = sponserName;
	}

	public String getSponserImageUrl() {
		return sponserImageUrl;
	}

	public void setSponserImageUrl(String sponserImageUrl) {
		this.sponserImageUrl = sponserImageUrl;
	}

	public String getSponserAddress() {
		return sponserAddress;
	}

	public void setSponserAddress(String sponserAddress) {
		this.sponserAddress = sponserAddress;
	}

	public String getSponserTelephone() {
		return sponserTelephone;
	}

	public void setSponserTelephone(String sponserTelephone) {
		this.sponserTelephone = sponserTelephone;
	}

	public String getSponserWebsite() {
		return sponserWebsite;
	}

	public void setSponserWebsite(String sponserWebsite) {
		this.sponserWebsite = sponserWebsite;
	}
}
