/*
 * Holds an area id and an area name as two strings, with plain accessors and no checks.
 */
package com.welrito.buytime.http.model;

import java.io.Serializable;

public class AreaInfo implements Serializable {

	/**
	 * The fixed id keeps older serialized instances readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String areaid;
	private String areaname;

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
}
