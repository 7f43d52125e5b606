/*
 * Carries one demand search result shaped like the supply search result, but keyed by request_id
 * instead of supply_id. Each of its seven String fields has a plain getter and setter.
 */
package com.daldator.dao;

/**
 * 搜索需求
 */
public class SeasrchDemandData {
	private String avatar;
	private String create_time;
	private String desc;
	private String mobile;
	private String nickname;
	/**
	 * request_id stands where supply_id stands in the supply result, and the other fields match
	 * that class name for name.
	 */
	private String request_id;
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

	public String getRequest_id() {
		return request_id;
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
