/*
 * Holds one chat record: its text, its creation time, a record id and two user ids, all as plain
 * strings.
 */
package com.daldator.dao;

/**
 * 聊天记录
 */
public class ChatListDate {
	private String content;
	private String create_time;
	private String info_id;
	/**
	 * user_id and user2_id are set on their own; nothing here says which side sent the text.
	 */
	private String user2_id;
	private String user_id;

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

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getUser2_id() {
		return user2_id;
	}

	public void setUser2_id(String user2_id) {
		this.user2_id = user2_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
