/*
 * Plain bean holding one review's fields, all kept as strings, with a getter and setter for each
 * field and no checks or conversion in any of them.
 */
package com.welrito.buytime.http.model;

public class UserReview {

	private String id;
	private String title;
	private String avatar;
	private String sex;
	private String addDate;
	private String content;
	/**
	 * The rating is kept as text, so callers that need a number must parse it and cope with null
	 * or non-numeric values themselves.
	 */
	private String star;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
}
