/*
 * Holds one order's details as text fields plus an int id, with plain accessors. Nothing here
 * validates, parses or links these values, so format rules such as those for dates, prices or
 * phone numbers are left to whoever sets and reads them.
 */
package com.welrito.buytime.http.model;

public class OrderInfo {

	/**
	 * A primitive int, so an unset id reads 0, while every other field of this class reads null
	 * when unset.
	 */
	private int id;
	private String ordersn;
	/**
	 * status is free text here, not an enum, so any value is accepted.
	 */
	private String status;
	private String title;
	/**
	 * price and hour are strings; callers must parse them before any calculation.
	 */
	private String price;
	private String hour;
	/**
	 * startdate and ordertime are kept as given, with no date parsing.
	 */
	private String startdate;
	private String address;
	/**
	 * mobile is stored as given, with no format check.
	 */
	private String mobile;
	private String username;
	private String avatar;
	private String datingsex;
	private String remark;
	private String ordertime;
	private String paymentname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getDatingsex() {
		return datingsex;
	}

	public void setDatingsex(String datingsex) {
		this.datingsex = datingsex;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getPaymentname() {
		return paymentname;
	}

	public void setPaymentname(String paymentname) {
		this.paymentname = paymentname;
	}
}
