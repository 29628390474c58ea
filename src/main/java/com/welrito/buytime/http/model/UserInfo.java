/*
 * Holds a user's profile, balances and bank details in one Serializable object, with JSON output
 * from toString. Most fields are strings; sex, star and withdraws are primitive ints, so they read
 * 0 when unset instead of null. Because every field is a String or an int, default Java
 * serialization covers the whole object. Nothing here validates or converts any value.
 */
package com.welrito.buytime.http.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * The fixed id keeps older serialized instances readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;
	private String username;
	private String avatar;
	/**
	 * sex is an int here, while TimeInfo, TrendInfo and UserOrderInfo keep sex as a string; moving
	 * a value between them needs a conversion.
	 */
	private int sex;
	/**
	 * age is text, not a number, so any comparison must parse it first.
	 */
	private String age;
	private String realname;
	/**
	 * mobile and email are stored as given, with no format check.
	 */
	private String mobile;
	private String email;
	private String sign;
	private String workplace;
	private String skill;
	private String school;
	private String interests;
	private String description;
	/**
	 * credit and timeno are strings; nothing parses them.
	 */
	private String credit;
	private String timeno;
	/**
	 * A primitive int; an unset star reads 0, and no range is enforced.
	 */
	private int star;
	private String talktitle;
	/**
	 * money, lockmoney and amount are separate text values; nothing here keeps any sum or relation
	 * between them or parses them.
	 */
	private String money;
	private String lockmoney;
	private String amount;
	/**
	 * A primitive int, so it reads 0 when unset.
	 */
	private int withdraws;
	/**
	 * The bank fields are stored independently; setting bankid does not fill bankname or any other
	 * bank field.
	 */
	private String bankid;
	private String bankintro;
	private String accountname;
	private String bankcard;
	private String bankzone;
	private String bankname;
	/**
	 * ordertime is kept as text with no date parsing.
	 */
	private String ordertime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getTimeno() {
		return timeno;
	}

	public void setTimeno(String timeno) {
		this.timeno = timeno;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getTalktitle() {
		return talktitle;
	}

	public void setTalktitle(String talktitle) {
		this.talktitle = talktitle;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getLockmoney() {
		return lockmoney;
	}

	public void setLockmoney(String lockmoney) {
		this.lockmoney = lockmoney;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getWithdraws() {
		return withdraws;
	}

	public void setWithdraws(int withdraws) {
		this.withdraws = withdraws;
	}

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getBankintro() {
		return bankintro;
	}

	public void setBankintro(String bankintro) {
		this.bankintro = bankintro;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getBankzone() {
		return bankzone;
	}

	public void setBankzone(String bankzone) {
		this.bankzone = bankzone;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	/**
	 * fastjson writes the values from the getters; null strings are omitted by default, but sex,
	 * star and withdraws always appear because primitives are never null, so a fresh instance
	 * prints those three as 0.
	 */
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
