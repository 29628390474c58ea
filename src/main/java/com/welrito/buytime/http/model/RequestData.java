/*
 * Groups a module string, an action string and one RequestParam; it has no logic of its own.
 */
package com.welrito.buytime.http.model;

public class RequestData {

	private String module;
	private String action;
	/**
	 * null until setParam is called; the param object is kept by reference, so later changes to it
	 * show up here.
	 */
	private RequestParam param;

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public RequestParam getParam() {
		return param;
	}

	public void setParam(RequestParam param) {
		this.param = param;
	}
}
