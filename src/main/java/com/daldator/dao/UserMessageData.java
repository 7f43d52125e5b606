/*
 * Holds a user's profile as eighteen String fields: contact details, company and job, buyer and
 * seller grades, two money amounts, four *_auth values, creation time and user_id. address,
 * create_time, intention_money, job, phone and user_id are set-only in this class.
 */
package com.daldator.dao;

/**
 * 用户信息
 */
public class UserMessageData {
	private String address;
	/**
	 * address_auth, identity_auth, license_auth and permit_auth all have getters. Their values are
	 * stored as text without interpretation.
	 */
	private String address_auth;
	private String avatar;
	/**
	 * buyer_grade and seller_grade are separate Strings, so one user can carry a different grade
	 * for each role. Callers must parse them before comparing.
	 */
	private String buyer_grade;
	private String company;
	private String company_desc;
	private String create_time;
	private String identity_auth;
	private String intention_money;
	/**
	 * intention_money and margin_money are amounts kept as text. Only margin_money can be read
	 * back here, and neither is parsed or checked for sign.
	 */
	private String job;
	private String license_auth;
	private String margin_money;
	/**
	 * mobile and phone are two distinct fields. mobile can be read back, while phone is set-only
	 * here.
	 */
	private String mobile;
	private String nickname;
	private String permit_auth;
	private String phone;
	private String seller_grade;
	private String user_id;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress_auth() {
		return address_auth;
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

	public String getBuyer_grade() {
		return buyer_grade;
	}

	public void setBuyer_grade(String buyer_grade) {
		this.buyer_grade = buyer_grade;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany_desc() {
		return company_desc;
	}

	public void setCompany_desc(String company_desc) {
		this.company_desc = company_desc;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIdentity_auth() {
		return identity_auth;
	}

	public void setIdentity_auth(String identity_auth) {
		this.identity_auth = identity_auth;
	}

	public void setIntention_money(String intention_money) {
		this.intention_money = intention_money;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getLicense_auth() {
		return license_auth;
	}

	public void setLicense_auth(String license_auth) {
		this.license_auth = license_auth;
	}

	public String getMargin_money() {
		return margin_money;
	}

	public void setMargin_money(String margin_money) {
		this.margin_money = margin_money;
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

	public String getPermit_auth() {
		return permit_auth;
	}

	public void setPermit_auth(String permit_auth) {
		this.permit_auth = permit_auth;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSeller_grade() {
		return seller_grade;
	}

	public void setSeller_grade(String seller_grade) {
		this.seller_grade = seller_grade;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
