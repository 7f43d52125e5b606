/*
 * Mutable record of six String fields: an avatar, nickname and company, lat and lng position
 * strings, and a user_id. Every value is set and read back unchanged, and nothing is validated or
 * parsed.
 */
package com.daldator.dao;

/**
 * 周边商家
 */
public class LocationU {
	private String avatar;
	private String company;
	/**
	 * Kept as text, so comparing or sorting by position needs parsing first; a value like "30.5"
	 * is stored exactly as given.
	 */
	private String lat;
	private String lng;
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

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
