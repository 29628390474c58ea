/*
 * Gathers 53 optional request values in one object; every field starts as null and changes only
 * through its setter. Nothing here checks format, range or which fields a given request needs, so
 * callers fill only the values they want and leave the rest null.
 */
package com.welrito.buytime.http.model;

public class RequestParam {

	/**
	 * All fields except the five Integer ones (fee, order, page, sex, type) are strings stored
	 * exactly as given.
	 */
	private String account;
	private String accountname;
	private String address;
	private String age;
	/**
	 * amount, money and price are text, so no rounding or number parsing happens in this class.
	 */
	private String amount;
	private String areaid;
	private String areaname;
	private String avatar;
	private String bankcard;
	private String bankid;
	private String bankname;
	private String bankzone;
	private String catid;
	private String channel;
	private String content;
	private String credit;
	private String description;
	private String email;
	/**
	 * Boxed Integer, so it stays null until set, unlike a primitive that would read 0.
	 */
	private Integer fee;
	private String fuserid;
	private String hour;
	private String id;
	private String interests;
	private String keywords;
	/**
	 * lat and lon are strings; no range or number check is made here.
	 */
	private String lat;
	private String lon;
	private String mobile;
	private String money;
	private String myuserid;
	private String newpassword;
	/**
	 * Boxed Integer; null until setOrder is called.
	 */
	private Integer order;
	private String orderid;
	private String ordersn;
	/**
	 * Boxed Integer; null until setPage is called.
	 */
	private Integer page;
	/**
	 * Kept as a plain string like every other field; nothing here transforms it.
	 */
	private String password;
	private String picurls;
	private String price;
	private String realname;
	private String remoteip;
	private String school;
	/**
	 * Boxed Integer; null until setSex is called.
	 */
	private Integer sex;
	private String sign;
	private String skill;
	private String star;
	/**
	 * startdate is text; nothing parses or validates it as a date.
	 */
	private String startdate;
	private String timeno;
	private String title;
	/**
	 * Boxed Integer; null until setType is called.
	 */
	private Integer type;
	private String typename;
	private String userid;
	private String username;
	private String verifycode;
	private String workplace;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankzone() {
		return bankzone;
	}

	public void setBankzone(String bankzone) {
		this.bankzone = bankzone;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * May return null when fee was never set; unboxing that into an int throws
	 * NullPointerException.
	 */
	public Integer getFee() {
		return fee;
	}

	/**
	 * Takes a primitive int that is autoboxed, so once fee is set this setter cannot return it to
	 * null.
	 */
	public void setFee(int fee) {
		this.fee = fee;
	}

	public String getFuserid() {
		return fuserid;
	}

	public void setFuserid(String fuserid) {
		this.fuserid = fuserid;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMyuserid() {
		return myuserid;
	}

	public void setMyuserid(String myuserid) {
		this.myuserid = myuserid;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	/**
	 * Returns null when order was never set; assigning that to an int throws NullPointerException.
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * Takes an int, so after the first call order can no longer be cleared to null through this
	 * setter.
	 */
	public void setOrder(int order) {
		this.order = order;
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

	/**
	 * Returns null when page was never set; an int caller unboxing it would throw
	 * NullPointerException.
	 */
	public Integer getPage() {
		return page;
	}

	/**
	 * Autoboxes the int; any number, including 0 or a negative value, is stored without checks.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPicurls() {
		return picurls;
	}

	public void setPicurls(String picurls) {
		this.picurls = picurls;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRemoteip() {
		return remoteip;
	}

	public void setRemoteip(String remoteip) {
		this.remoteip = remoteip;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	/**
	 * Returns null when sex was never set, so check before unboxing.
	 */
	public Integer getSex() {
		return sex;
	}

	/**
	 * Autoboxes the int; no range of allowed values is enforced here.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getTimeno() {
		return timeno;
	}

	public void setTimeno(String timeno) {
		this.timeno = timeno;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns null when type was never set, so check before unboxing.
	 */
	public Integer getType() {
		return type;
	}

	/**
	 * Autoboxes the int; once set, type cannot be cleared to null through this setter.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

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

	public String getVerifycode() {
		return verifycode;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getWorkplace() {
		return workplace;
	}

	public void setWorkplace(String workplace) {
		this.workplace = workplace;
	}
}
