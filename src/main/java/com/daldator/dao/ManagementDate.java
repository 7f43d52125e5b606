/*
 * Mutable record of one message entry: title and content text, a type, an is_read flag string, a
 * create_time string, a count and several id strings. All eleven fields are Strings, so flags,
 * counts and times are kept exactly as given with no conversion. A field stays null until its
 * setter runs.
 */
package com.daldator.dao;

/**
 * 消息通知
 */
public class ManagementDate {
	private String content;
	private String count;
	/**
	 * Stored as received with no date parsing, so ordering by this field as a String only matches
	 * time order when every value shares one fixed-width format.
	 */
	private String create_time;
	private String extend_id;
	private String extend_uid;
	/**
	 * Compared as text by any reader, so "0" and "false" are distinct values here and readers must
	 * agree on the form the data uses.
	 */
	private String is_read;
	private String notice_id;
	private String request_uid;
	private String title;
	private String type;
	private String user_id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getExtend_id() {
		return extend_id;
	}

	public void setExtend_id(String extend_id) {
		this.extend_id = extend_id;
	}

	public void setExtend_uid(String extend_uid) {
		this.extend_uid = extend_uid;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}

	public String getRequest_uid() {
		return request_uid;
	}

	public void setRequest_uid(String request_uid) {
		this.request_uid = request_uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
