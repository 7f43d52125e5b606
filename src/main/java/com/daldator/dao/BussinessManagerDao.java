/*
 * Holds one posted request in the trade management list: its id, state, description, amount,
 * payment, times, place fields and bid count as strings, plus a list of AppraiseDao entries.
 * Values go in and come out as set, with no parsing or checks.
 */
package com.daldator.dao;

import java.util.ArrayList;

/**
 * 交易管理 我发布的需求
 */
public class BussinessManagerDao {
	private ArrayList<AppraiseDao> appraise;
	/**
	 * The count, amount and time fields are all text, so sorting or arithmetic needs parsing
	 * first.
	 */
	private String bid_num;
	private String city;
	private String create_time;
	private String desc;
	private String district;
	private String intention_money;
	private String location;
	private String over_time;
	private String payment;
	private String province;
	private String request_id;
	/**
	 * Raw state text; any mapping to a label or a filter is done by the caller.
	 */
	private String state;

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<AppraiseDao> getAppraise() {
		return appraise;
	}

	public void setAppraise(ArrayList<AppraiseDao> appraise) {
		this.appraise = appraise;
	}

	public String getBid_num() {
		return bid_num;
	}

	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getIntention_money() {
		return intention_money;
	}

	public void setIntention_money(String intention_money) {
		this.intention_money = intention_money;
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

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
