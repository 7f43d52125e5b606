/*
 * Plain holder for one order row: demand, order and demand-owner ids, time description and
 * deadline, take and deal times, payment with paid and remaining parts, commission, location,
 * nickname, content and a reminder flag. All are Strings stored and returned unchanged, and no
 * link between them is enforced. For example, paid_money and balance_money are not checked to add
 * up to payment.
 */
package com.daldator.dao;

/**
 * 我的订单 待发货
 */
public class Mybid2Data {

	// 需求id
	private String request_id;

	// 订单id
	private String bid_id;

	// 需求人id
	private String request_uid;
	// 时间描述
	private String desc;

	// 结束时间
	private String over_time;
	// 接单时间
	private String jiedan_time;

	// 支付金额
	private String payment;

	// 地址
	private String location;

	// 昵称
	private String nickname;

	// 描述
	private String content;

	// 提成钱
	private String money;

	// 已支付金额
	private String paid_money;
	// 剩余支付
	private String balance_money;
	// 成交时间
	private String chengjiao_time;
	// 是否提醒发货
	private String remind_fahuo;

	/**
	 * Kept as text; whatever flag value the setter receives is passed through as is.
	 */
	public String getRemind_fahuo() {
		return remind_fahuo;
	}

	public void setRemind_fahuo(String remind_fahuo) {
		this.remind_fahuo = remind_fahuo;
	}

	/**
	 * Null until set. Setters accept any value, including empty strings and null.
	 */
	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getRequest_uid() {
		return request_uid;
	}

	public void setRequest_uid(String request_uid) {
		this.request_uid = request_uid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getJiedan_time() {
		return jiedan_time;
	}

	public void setJiedan_time(String jiedan_time) {
		this.jiedan_time = jiedan_time;
	}

	/**
	 * Amounts stay as text, such as "30" and "70"; nothing here parses or adds them.
	 */
	public String getPaid_money() {
		return paid_money;
	}

	public void setPaid_money(String paid_money) {
		this.paid_money = paid_money;
	}

	public String getBalance_money() {
		return balance_money;
	}

	public void setBalance_money(String balance_money) {
		this.balance_money = balance_money;
	}

	public String getChengjiao_time() {
		return chengjiao_time;
	}

	public void setChengjiao_time(String chengjiao_time) {
		this.chengjiao_time = chengjiao_time;
	}

}
