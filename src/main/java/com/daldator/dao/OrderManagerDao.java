/*
 * Mutable record of eight String fields: a desc, an avatar and nickname, a status, and the bid_id,
 * request_id, request_uid and user_id ids. Despite the class name, it does no data access; it only
 * holds values, each null until set and returned unchanged.
 */
package com.daldator.dao;

/**
 * 收藏的需求
 */
public class OrderManagerDao {
	private String avatar;
	private String bid_id;
	private String desc;
	private String nickname;
	private String request_id;
	private String request_uid;
	private String status;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public void setRequest_uid(String request_uid) {
		this.request_uid = request_uid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
