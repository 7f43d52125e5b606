/*
 * Mutable record for one listing: avatar, nickname and company strings, a desc and address, the
 * juli value, like data, three renzhen strings, a share url, images and ids. Every field except
 * img is a String, so flags such as is_like and counts such as like_num are neither parsed nor
 * checked here. Nothing is derived, and each getter returns exactly what its setter last stored,
 * or null.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 商家广场 供应信息
 */
public class MerchantsSquareData {
	private String address;
	private String avatar;
	private String company;
	private String create_time;
	private String desc;
	private String fwz_auth;
	/**
	 * Holds the JSONArray reference passed to setImg without copying it, so getImg hands back that
	 * same object and edits made through either side are shared.
	 */
	private JSONArray img;
	/**
	 * Kept as text beside like_num and like_list; nothing here keeps them consistent, so updating
	 * one leaves the others as they were.
	 */
	private String is_like;
	private String juli;
	/**
	 * A single String rather than a list, so any structure inside it is left to callers to parse.
	 */
	private String like_list;
	/**
	 * Held as text, so incrementing it means parsing "9" to 9, adding 1, and storing "10" back.
	 */
	private String like_num;
	private String nickname;
	/**
	 * renzhen1 to renzhen3 are three separate strings with no shared logic, and each must be set
	 * on its own.
	 */
	private String renzhen1;
	private String renzhen2;
	private String renzhen3;
	private String sell;
	private String shareurl;
	private String supply_id;
	private String user_id;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCompany(String company) {
		this.company = company;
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

	public String getFwz_auth() {
		return fwz_auth;
	}

	public void setFwz_auth(String fwz_auth) {
		this.fwz_auth = fwz_auth;
	}

	public JSONArray getImg() {
		return img;
	}

	public void setImg(JSONArray img) {
		this.img = img;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getLike_list() {
		return like_list;
	}

	public void setLike_list(String like_list) {
		this.like_list = like_list;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRenzhen1() {
		return renzhen1;
	}

	public void setRenzhen1(String renzhen1) {
		this.renzhen1 = renzhen1;
	}

	public String getRenzhen2() {
		return renzhen2;
	}

	public void setRenzhen2(String renzhen2) {
		this.renzhen2 = renzhen2;
	}

	public String getRenzhen3() {
		return renzhen3;
	}

	public void setRenzhen3(String renzhen3) {
		this.renzhen3 = renzhen3;
	}

	public String getSell() {
		return sell;
	}

	public void setSell(String sell) {
		this.sell = sell;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getSupply_id() {
		return supply_id;
	}

	public void setSupply_id(String supply_id) {
		this.supply_id = supply_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
