/*
 * Carries one bank name string; it is Serializable with a fixed version id and has no logic.
 */
package com.welrito.buytime.http.model;

import java.io.Serializable;

public class BankInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankname;

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
}
