/*
 * Mutable record of sixteen String fields matching RequestList4Data, except that intention_money
 * is absent and user_id is added. Values are plain text returned unchanged, so amounts and times
 * need parsing before arithmetic or ordering.
 */
package com.daldator.dao;

/**
 * 交易管理 待评价
 */
public class RequestList5Data {
	private String avatar;
	/**
	 * bid_id, request_id and user_id are independent strings; nothing links or checks them, so a
	 * record may carry any mix of them set or null.
	 */
	private String bid_id;
	private String carnumber;
	private String content;
	private String create_time;
	private String desc;
	private String driver;
	private String location;
	private String mobile;
	/**
	 * Text, not a number, so a total over several records means parsing each one. For example,
	 * "120" and "80" give 200, and a blank value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private String money;
	private String nickname;
	/**
	 * Kept alongside create_time as raw text, so which one is earlier can only be found by parsing
	 * both with one format.
	 */
	private String over_time;
	private String payment;
	private String request_id;
	private String tel;
	private String user_id;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
