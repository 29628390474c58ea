/*
 * Describes one user's entry in an order with seven string fields, with plain accessors and no
 * logic; it is not Serializable, unlike UserInfo.
 */
package com.welrito.buytime.http.model;

public class UserOrderInfo {

	private String userid;
	private String username;
	private String avatar;
	/**
	 * sex is a string here, unlike the int sex in UserInfo.
	 */
	private String sex;
	/**
	 * hour and money are text, so any calculation must parse them first.
	 */
	private String hour;
	private String money;
	/**
	 * grade is free text; no range or allowed values are enforced.
	 */
	private String grade;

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

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
}
