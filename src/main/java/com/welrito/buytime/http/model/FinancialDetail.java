/*
 * Describes one money record with a name, a date, balance and amount as text, and an int status.
 */
package com.welrito.buytime.http.model;

public class FinancialDetail {

	private String name;
	private String adddate;
	/**
	 * balance and amount are strings, so no rounding or parsing happens here.
	 */
	private String balance;
	private String amount;
	/**
	 * status is a primitive int, so it reads 0 when it is never set.
	 */
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
