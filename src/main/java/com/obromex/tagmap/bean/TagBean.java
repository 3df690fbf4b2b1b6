/*
 * Holds one interest tag with its name, status, selection state and id. Each constructor chains to
 * the one before and adds one field. getJSONObject turns the name and status into the JSON form.
 */
package com.obromex.tagmap.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One interest tag.
 */
public class TagBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tagName = "";
	private int tagStatus;
	/**
	 * Selection and id stay local; neither goes into getJSONObject.
	 */
	private boolean selected;
	private int tagID;

	public TagBean() {
	}

	public TagBean(String tagName, int tagStatus) {
		this.tagName = tagName;
		this.tagStatus = tagStatus;
	}

	public TagBean(String tagName, int tagStatus, boolean selected) {
		this(tagName, tagStatus);
		this.selected = selected;
	}

	public TagBean(String tagName, int tagStatus, boolean selected, int tagID) {
		this(tagName, tagStatus, selected);
		this.tagID = tagID;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getTagStatus() {
		return tagStatus;
	}

	public void setTagStatus(int tagStatus) {
		this.tagStatus = tagStatus;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setTagID(int tagID) {
		this.tagID = tagID;
	}

	/**
	 * The tag as the server sends it back: {"Tag": name, "Status": status}. If put throws
	 * JSONException, the object comes back incomplete.
	 */
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// For TagBean("music", 1) this yields {"Tag":"music","Status":1}. A null name leaves
			// the Tag key out, because JSONObject.put removes a key given null.
			obj.put("Tag", tagName);
			obj.put("Status", tagStatus);
		} catch (JSONException e) {
		}
		return obj;
	}
}
