/*
 * Serializable holder for a category id and name plus its list of CategoryInfo entries. Its
 * toString returns the fastjson text of these fields.
 */
package com.welrito.buytime.http.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类对应的Model ...<br>
 * Model Member Start<br>
 * --cat(分类)--<br>
 * Model Member End<br>
 */
public class AllCategoryInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String catid;
	private String catname;
	/**
	 * Starts as an empty list, so getCat returns non-null until setCat is given null.
	 */
	private List<CategoryInfo> cat = new ArrayList<CategoryInfo>();
	
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public List<CategoryInfo> getCat() {
		return cat;
	}
	public void setCat(List<CategoryInfo> cat) {
		this.cat = cat;
	}
	
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	
}
