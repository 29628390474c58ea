/*
 * Pairs a category id with its name as two strings, with plain accessors and no checks.
 */
package com.welrito.buytime.http.model;

import java.io.Serializable;

public class CategoryInfo implements Serializable {

	/**
	 * The fixed id keeps older serialized instances readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String catid;
	private String catname;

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
}
