/*
 * Describes one post with text fields (id, content, addDate, username, avatar, sex) and two lists
 * of picture strings. It has no logic, and the two lists are stored independently.
 */
package com.welrito.buytime.http.model;

import java.util.List;

public class TrendInfo {

	private String id;
	private String content;
	/**
	 * addDate is kept as text; nothing parses it.
	 */
	private String addDate;
	private String username;
	private String avatar;
	private String sex;
	/**
	 * smallpic and bigpic are separate lists; nothing makes them the same length or keeps their
	 * indexes matched.
	 */
	private List<String> smallpic;
	private List<String> bigpic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Returns the stored list itself, or null if it was never set, so a caller's changes show up
	 * in this object.
	 */
	public List<String> getSmallpic() {
		return smallpic;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setSmallpic(List<String> smallpic) {
		this.smallpic = smallpic;
	}

	/**
	 * Returns the stored list itself, or null if it was never set.
	 */
	public List<String> getBigpic() {
		return bigpic;
	}

	/**
	 * Keeps the caller's list reference; later changes by the caller show up here.
	 */
	public void setBigpic(List<String> bigpic) {
		this.bigpic = bigpic;
	}
}
