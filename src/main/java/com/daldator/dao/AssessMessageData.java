/*
 * Holds one rating notice: the sender's avatar, nickname and user id, plus the text, the grade and
 * the creation time, all stored as plain strings.
 */
package com.daldator.dao;

/**
 * 评价消息
 */
public class AssessMessageData {
	private String avatar;
	private String content;
	private String create_time;
	/**
	 * Kept as a string, so any numeric use needs parsing by the caller.
	 */
	private String grade;
	private String nickname;
	private String user_id;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGrade() {
		return grade;
	}

	public String getNickname() {
		return nickname;
	}
}
