/*
 * Describes one item of a supply list: its description, creation time, urgent value, url and ids,
 * plus a list of image strings.
 */
package com.daldator.dao;

import java.util.ArrayList;

/**
 * 供应列表
 */
public class SupplyDao {
	private String avatar;
	private String create_time;
	private String desc;
	/**
	 * setImg stores the caller's ArrayList by reference, so later changes to that list show here
	 * too. A null list stays null.
	 */
	private ArrayList<String> img;
	private String supply_id;
	/**
	 * urgent is text rather than a boolean, so callers compare its String value.
	 */
	private String urgent;
	private String url;
	private String user_id;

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

	public ArrayList<String> getImg() {
		return img;
	}

	public void setImg(ArrayList<String> img) {
		this.img = img;
	}

	public String getSupply_id() {
		return supply_id;
	}

	public void setSupply_id(String supply_id) {
		this.supply_id = supply_id;
	}

	public String getUrgent() {
		return urgent;
	}

	public void setUrgent(String urgent) {
		this.urgent = urgent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
