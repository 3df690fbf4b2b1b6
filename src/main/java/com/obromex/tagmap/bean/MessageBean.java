/*
 * Holds one row of the conversation list, built once by its constructor. There are no setters, so
 * a changed row needs a new bean.
 */
package com.obromex.tagmap.bean;

/**
 * One row of the conversation list: a conversation or a pending friend request.
 */
public class MessageBean {

	private int fromId;
	private int toId;
	private String name;
	private String imageUrl;
	private String dateTime;
	private String message;
	private String gender;
	private int friendStatus;
	private int favoriteStatus;
	private int blockedStatus;
	private int unreadCount;
	/**
	 * Tells a conversation row from a friend request row; the value comes from whoever builds the
	 * bean.
	 */
	private int messageType;

	public MessageBean(int fromId, int toId, String name, String imageUrl, String dateTime, String message, String gender,
			int friendStatus, int favoriteStatus, int blockedStatus, int unreadCount, int messageType) {
		this.fromId = fromId;
		this.toId = toId;
		this.name = name;
		this.imageUrl = imageUrl;
		this.dateTime = dateTime;
		// Only the message text is made non-null; name, image URL, date-time and gender are stored
		// as given and can be null.
		this.message = message == null ? "" : message;
		this.gender = gender;
		this.friendStatus = friendStatus;
		this.favoriteStatus = favoriteStatus;
		this.blockedStatus = blockedStatus;
		this.unreadCount = unreadCount;
		this.messageType = messageType;
	}

	public int getFromId() {
		return fromId;
	}

	public int getToId() {
		return toId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getMessage() {
		return message;
	}

	public String getGender() {
		return gender;
	}

	public int getFriendStatus() {
		return friendStatus;
	}

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public int getBlockedStatus() {
		return blockedStatus;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public int getMessageType() {
		return messageType;
	}
}
