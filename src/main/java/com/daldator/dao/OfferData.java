/*
 * Mutable record of one offer entry: avatar and nickname, a money string, content text, a
 * location, images and a create_time, with bid_id, request_id and user_id ids and the is_select
 * and is_appraise flag strings. Apart from img, every field is a String, so the flags are compared
 * as text and money is not parsed here.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 报价列表
 */
public class OfferData {
	private String avatar;
	private String bid_id;
	private String content;
	private String create_time;
	/**
	 * Stores the JSONArray reference given to setImg without copying it, so getImg returns the
	 * same object the caller passed in.
	 */
	private JSONArray img;
	private String is_appraise;
	/**
	 * A flag kept as text, so checking it means comparing against the exact string the data uses;
	 * "1" and "true" would not match each other.
	 */
	private String is_select;
	private String location;
	private String money;
	private String nickname;
	private String request_id;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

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

	public String getCreate_time() {
		return create_time;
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

	public void setIs_appraise(String is_appraise) {
		this.is_appraise = is_appraise;
	}

	public String getIs_select() {
		return is_select;
	}

	public void setIs_select(String is_select) {
		this.is_select = is_select;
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

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
