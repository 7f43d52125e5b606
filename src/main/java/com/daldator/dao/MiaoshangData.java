/*
 * Mutable record of six String fields: avatar and nickname, a rank, the dz value, and two ids.
 * Because rank is stored as text, sorting it as a String puts "10" before "9"; parse it first to
 * get numeric order.
 */
package com.daldator.dao;

/**
 * 苗商排行
 */
public class MiaoshangData {
	private String avatar;
	private String dz;
	private String ms_id;
	private String nickname;
	private String rank;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public void setMs_id(String ms_id) {
		this.ms_id = ms_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
