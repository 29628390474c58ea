/*
 * Holds the four text fields of one comment (username, avatar, content, addDate) with plain
 * accessors; nothing is checked or converted.
 */
package com.welrito.buytime.http.model;

public class CommentInfo {

	private String username;
	private String avatar;
	private String content;
	/**
	 * addDate is kept exactly as given, so any date parsing or formatting is left to the caller.
	 */
	private String addDate;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
}
