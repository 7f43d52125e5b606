/*
 * Mutable record of nineteen String fields. It joins request data (request_id, desc, location,
 * payment, yxj, fabu_time) with bid_id, user_bid, money, content and nickname, and adds further
 * ids and times such as thegoods_id, appraise_id, end_time and yanshou_time. It holds every field
 * of MyrequestData and adds eleven more, each stored and returned unchanged.
 */
package com.daldator.dao;

/**
 * 采购记录 已评价
 */
public class Myrequest6Data {
	private String appraise_id;
	/**
	 * Held independently of money and paid_money; no setter here derives one amount from the
	 * others, so any relation among the three is the caller's to maintain.
	 */
	private String balance_money;
	private String bid_id;
	private String content;
	private String desc;
	/**
	 * end_time, fabu_time, over_time and yanshou_time are all raw Strings, so sorting them as text
	 * only matches time order when they share one fixed-width format; as text "9" sorts after
	 * "10".
	 */
	private String end_time;
	private String fabu_time;
	private String location;
	private String money;
	private String nickname;
	private String over_time;
	private String paid_money;
	private String payment;
	private String request_id;
	private String thegoods_id;
	/**
	 * Separate from user_id; the two ids are set independently and nothing checks whether they
	 * match or differ.
	 */
	private String user_bid;
	private String user_id;
	private String yanshou_time;
	private String yxj;

	public void setAppraise_id(String appraise_id) {
		this.appraise_id = appraise_id;
	}

	public String getBalance_money() {
		return balance_money;
	}

	public void setBalance_money(String balance_money) {
		this.balance_money = balance_money;
	}

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getFabu_time() {
		return fabu_time;
	}

	public void setFabu_time(String fabu_time) {
		this.fabu_time = fabu_time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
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

	public String getPaid_money() {
		return paid_money;
	}

	public void setPaid_money(String paid_money) {
		this.paid_money = paid_money;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getThegoods_id() {
		return thegoods_id;
	}

	public void setThegoods_id(String thegoods_id) {
		this.thegoods_id = thegoods_id;
	}

	public String getUser_bid() {
		return user_bid;
	}

	public void setUser_bid(String user_bid) {
		this.user_bid = user_bid;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getYanshou_time() {
		return yanshou_time;
	}

	public void setYanshou_time(String yanshou_time) {
		this.yanshou_time = yanshou_time;
	}

	public void setYxj(String yxj) {
		this.yxj = yxj;
	}
}
