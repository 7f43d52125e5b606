/*
 * Holds one like as three Strings: avatar, nickname and user_id. Only nickname can be read back.
 */
package com.daldator.dao;

/**
 * 点赞
 */
public class ThumbUpData {
	private String avatar;
	private String nickname;
	private String user_id;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
