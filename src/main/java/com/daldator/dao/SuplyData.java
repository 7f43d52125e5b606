/*
 * Holds one reply to a supply entry as Strings: reply_id, content, creation time, avatar, nickname
 * and user_id, plus pid, puid and p_nickname.
 */
package com.daldator.dao;

/**
 * 供应回复
 */
public class SuplyData {
	private String avatar;
	private String content;
	private String create_time;
	private String nickname;
	/**
	 * p_nickname and puid can be read back, but pid can only be set through this class.
	 */
	private String p_nickname;
	private String pid;
	private String puid;
	private String reply_id;
	/**
	 * supply_id has a setter and no getter here, so this object cannot report which supply it
	 * belongs to.
	 */
	private String supply_id;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getP_nickname() {
		return p_nickname;
	}

	public void setP_nickname(String p_nickname) {
		this.p_nickname = p_nickname;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getReply_id() {
		return reply_id;
	}

	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}

	public void setSupply_id(String supply_id) {
		this.supply_id = supply_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
