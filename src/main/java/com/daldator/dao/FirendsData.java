/*
 * Holds one friend entry: avatar, nickname, company, firend_id and user_id, each kept as a plain
 * string.
 */
package com.daldator.dao;

/**
 * 好友
 */
public class FirendsData {
	private String avatar;
	private String company;
	/**
	 * Separate from user_id; the two are set on their own and never compared here.
	 */
	private String firend_id;
	private String nickname;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getFirend_id() {
		return firend_id;
	}

	public void setFirend_id(String firend_id) {
		this.firend_id = firend_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
