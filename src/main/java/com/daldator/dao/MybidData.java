/*
 * Mutable record that combines a bid_id with request data (request_id, request_uid, desc,
 * location, payment) plus content, money, nickname and two time strings, jiedan_time and
 * over_time. All eleven fields are Strings, so times and money are not parsed, and ordering or
 * arithmetic on them needs conversion by the caller.
 */
package com.daldator.dao;

/**
 * 我的订单 待接单
 */
public class MybidData {
	private String bid_id;
	private String content;
	private String desc;
	/**
	 * Stored as text like over_time; nothing checks that one comes before the other, so callers
	 * comparing them must parse both with the same format.
	 */
	private String jiedan_time;
	private String location;
	/**
	 * Kept as a String separate from payment; nothing here relates the two, so a change to one
	 * does not update the other.
	 */
	private String money;
	private String nickname;
	private String over_time;
	private String payment;
	private String request_id;
	private String request_uid;

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getContent() {
		return content;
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

	public String getJiedan_time() {
		return jiedan_time;
	}

	public void setJiedan_time(String jiedan_time) {
		this.jiedan_time = jiedan_time;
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

	public String getOver_time() {
		return over_time;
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

	public String getRequest_uid() {
		return request_uid;
	}

	public void setRequest_uid(String request_uid) {
		this.request_uid = request_uid;
	}
}
