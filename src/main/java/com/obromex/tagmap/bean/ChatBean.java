/*
 * Holds one chat message: its id, the sender and receiver ids, the text, the modification time
 * string and a read status, with plain getters and setters for each.
 */
package com.obromex.tagmap.bean;

/**
 * One chat message (a row of the MessageList table).
 */
public class ChatBean {

	private int messageId;
	private int toId;
	private int fromId;
	/**
	 * Texts start empty, so a bean from the no-argument constructor returns no null text. The full
	 * constructor stores what it is given, null included.
	 */
	private String message = "";
	private String modifiedDate = "";
	private int readStatus;

	public ChatBean() {
	}

	public ChatBean(int messageId, int toId, int fromId, String message, String modifiedDate, int readStatus) {
		this.messageId = messageId;
		this.toId = toId;
		this.fromId = fromId;
		this.message = message;
		this.modifiedDate = modifiedDate;
		this.readStatus = readStatus;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getToId() {
		return toId;
	}

	public void setToId(int toId) {
		this.toId = toId;
	}

	public int getFromId() {
		return fromId;
	}

	public void setFromId(int fromId) {
		this.fromId = fromId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
}
