/*
 * Carries the detail of one supply entry: address, phone, nickname, avatar, four *_auth values, a
 * share URL, an urgent value and the images as an org.json JSONArray. Every field has a setter,
 * but address_auth and supply_id have no getter in this class.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 供应详情
 */
public class SupplyListDao {
	private String address;
	/**
	 * The four *_auth fields (address_auth, identity_auth, license_auth, permit_auth) are plain
	 * Strings. What their values mean is decided wholly by the code that fills and reads them.
	 */
	private String address_auth;
	private String avatar;
	private String create_time;
	private String desc;
	private String identity_auth;
	/**
	 * setImg keeps the JSONArray it is handed, not a copy, so edits made to that array afterwards
	 * are visible through getImg. The field is null until setImg runs, so readers should check for
	 * null before looping.
	 */
	private JSONArray img;
	private String license_auth;
	private String nickname;
	private String permit_auth;
	private String phone;
	/**
	 * shareurl is stored apart from the images and the address, exactly as given.
	 */
	private String shareurl;
	private String supply_id;
	private String urgent;
	private String user_id;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress_auth(String address_auth) {
		this.address_auth = address_auth;
	}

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

	public String getIdentity_auth() {
		return identity_auth;
	}

	public void setIdentity_auth(String identity_auth) {
		this.identity_auth = identity_auth;
	}

	public JSONArray getImg() {
		return img;
	}

	public void setImg(JSONArray img) {
		this.img = img;
	}

	public String getLicense_auth() {
		return license_auth;
	}

	public void setLicense_auth(String license_auth) {
		this.license_auth = license_auth;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPermit_auth() {
		return permit_auth;
	}

	public void setPermit_auth(String permit_auth) {
		this.permit_auth = permit_auth;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
