/*
 * Carries one supply search result as Strings: avatar, nickname, mobile, supply_id, description,
 * creation time and user_id. Each field has a plain getter and setter, with no validation.
 */
package com.daldator.dao;

/**
 * 搜索供应
 */
public class SearchMerchantsData {
	private String avatar;
	private String create_time;
	private String desc;
	private String mobile;
	private String nickname;
	private String supply_id;
	/**
	 * create_time is plain text, so any ordering by time is left to whoever parses it.
	 */
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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
