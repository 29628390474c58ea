/*
 * Holds an optional error with an int code and an info string, next to a result string; both parts
 * are null until set.
 */
package com.welrito.buytime.http.model;

public class ResponseData {

	/**
	 * Inside this file, Error names the nested class below, not java.lang.Error.
	 */
	private Error error;
	/**
	 * result is a plain string; nothing here converts it.
	 */
	private String result;

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public static class Error {

		/**
		 * A primitive int, so an Error built without setCode reads code 0.
		 */
		private int code;
		private String info;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}
}
