/*
 * Holds four strings (url, money, orderid, ordersn) with plain accessors; it is Serializable with
 * a fixed version id.
 */
package com.welrito.buytime.http.model;

import java.io.Serializable;

public class PublicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * money is text, so no rounding or parsing happens here.
	 */
	private String money;
	/**
	 * orderid and ordersn are separate fields; setting one leaves the other as it was.
	 */
	private String orderid;
	private String ordersn;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}
}
