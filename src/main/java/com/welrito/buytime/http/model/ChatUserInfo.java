/*
 * Holds four text fields about a chat user and prints itself as JSON; the fields are never
 * validated.
 */
package com.welrito.buytime.http.model;

import com.alibaba.fastjson.JSON;

public class ChatUserInfo {

	private String userid;
	private String username;
	private String usericon;
	/**
	 * usersex is text here, unlike the int sex field in UserInfo.
	 */
	private String usersex;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getUsersex() {
		return usersex;
	}

	public void setUsersex(String usersex) {
		this.usersex = usersex;
	}

	/**
	 * fastjson serializes through the getters and omits null fields by default, so a fresh
	 * instance prints {}.
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
