/*
 * Describes one time entry through text fields (id, title, catname, address, startDate, price,
 * description, hour, status, fee, datingsex) plus a list of UserInfo entries. It has no logic;
 * values are stored and returned as given.
 */
package com.welrito.buytime.http.model;

import java.util.List;

public class MyTimeInfo {

	private String id;
	private String title;
	private String catname;
	private String address;
	/**
	 * startDate is kept as text; nothing parses it.
	 */
	private String startDate;
	/**
	 * price, hour and fee are strings, so any arithmetic on them must parse them first.
	 */
	private String price;
	private String description;
	private String hour;
	private String status;
	private String fee;
	private String datingsex;
	/**
	 * null until setUser is called; an empty list and a missing list are different states.
	 */
	private List<UserInfo> user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public List<UserInfo> getUser() {
		return user;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setUser(List<UserInfo> user) {
		this.user = user;
	}
}
