/*
 * Mutable record of eight String fields: avatar and nickname strings, a desc, the jl value, two
 * position strings (lat and log), and request and user ids. Nothing is parsed or validated, and
 * each field starts null until its setter is called.
 */
package com.daldator.dao;

/**
 * 周边需求
 */
public class LocationR {
	private String avatar;
	private String desc;
	private String jl;
	private String lat;
	/**
	 * Named log, not lng as in LocationU and FwzlistData, so code that switches between these
	 * classes must use getLog and setLog here.
	 */
	private String log;
	private String nickname;
	private String request_id;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setJl(String jl) {
		this.jl = jl;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
