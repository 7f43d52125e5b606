/*
 * Mutable record of one request entry: request_id and user_id, a desc, location and payment, the
 * yxj value, a bid_num and two time strings. It has every field of MyrequestData plus bid_num, and
 * each value is stored and returned unchanged.
 */
package com.daldator.dao;

/**
 * 采购记录 已接单
 */
public class Myrequest2Data {
	/**
	 * Held as text, so numeric use needs parsing: Integer.parseInt("3") gives 3, while an empty or
	 * non-numeric value throws NumberFormatException.
	 */
	private String bid_num;
	private String desc;
	private String fabu_time;
	private String location;
	private String over_time;
	private String payment;
	private String request_id;
	private String user_id;
	private String yxj;

	public String getBid_num() {
		return bid_num;
	}

	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getYxj() {
		return yxj;
	}

	public void setYxj(String yxj) {
		this.yxj = yxj;
	}
}
