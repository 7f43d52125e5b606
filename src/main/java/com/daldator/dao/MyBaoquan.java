/*
 * Mutable record of one file entry: a baoquan_id, a file_type, a url, a create_time, and a
 * user_name with an id_no. All six fields are Strings returned exactly as set. file_type and
 * create_time get no enum or date checking, so comparisons on them are plain text comparisons.
 */
package com.daldator.dao;

/**
 * 保全文件
 */
public class MyBaoquan {
	private String baoquan_id;
	private String create_time;
	private String file_type;
	private String id_no;
	private String url;
	private String user_name;

	public String getBaoquan_id() {
		return baoquan_id;
	}

	public void setBaoquan_id(String baoquan_id) {
		this.baoquan_id = baoquan_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public String getId_no() {
		return id_no;
	}

	public void setId_no(String id_no) {
		this.id_no = id_no;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
