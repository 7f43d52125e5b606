/*
 * Holds one quote: its id, the request id, the user id, the amount, the text, the time, the
 * location and coordinates as strings, plus images kept as a JSONArray.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 报价信息
 */
public class BidData {
	private String bid_id;
	private String content;
	private String create_time;
	/**
	 * The org.json array is kept as passed in; getImg returns that same object, not a copy.
	 */
	private JSONArray img;
	private String lat;
	private String location;
	private String log;
	private String money;
	private String request_id;
	private String user_id;

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public JSONArray getImg() {
		return img;
	}

	public void setImg(JSONArray img) {
		this.img = img;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
