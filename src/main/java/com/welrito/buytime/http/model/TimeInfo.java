/*
 * Describes one time entry with 22 string fields covering its owner, category, schedule, price,
 * place, counters and status. Because every field is a String, default Java serialization covers
 * the whole object, and the fixed version id keeps that form stable. There is no logic; values are
 * stored and returned as given.
 */
package com.welrito.buytime.http.model;

import java.io.Serializable;

public class TimeInfo implements Serializable {

	/**
	 * The fixed id keeps older serialized instances readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userid;
	private String username;
	/**
	 * usersex and sex are two independent fields; setting one does not change the other.
	 */
	private String usersex;
	private String sex;
	private String avatar;
	private String title;
	private String intros;
	private String catid;
	private String catname;
	/**
	 * startDate is text; nothing parses it as a date.
	 */
	private String startDate;
	/**
	 * hour is a string, so durations must be parsed before any arithmetic.
	 */
	private String hour;
	/**
	 * fee and price are kept as text, so no rounding or currency handling happens here.
	 */
	private String fee;
	/**
	 * datingsex is free text; no allowed values are enforced.
	 */
	private String datingsex;
	private String price;
	private String address;
	/**
	 * lon and lat are strings with no range check; a caller must parse them before using them as
	 * coordinates.
	 */
	private String lon;
	private String lat;
	private String description;
	/**
	 * commentnum and viewnum are counts stored as text; incrementing one requires parsing it
	 * first, and a null value must be handled.
	 */
	private String commentnum;
	private String viewnum;
	/**
	 * status is free text, so any value is accepted.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getUsersex() {
		return usersex;
	}

	public void setUsersex(String usersex) {
		this.usersex = usersex;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntros() {
		return intros;
	}

	public void setIntros(String intros) {
		this.intros = intros;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getDatingsex() {
		return datingsex;
	}

	public void setDatingsex(String datingsex) {
		this.datingsex = datingsex;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getViewnum() {
		return viewnum;
	}

	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
