/*
 * Plain holder for one appraisal entry: appraisal, order and receiver ids, a nickname and avatar,
 * two appraisal status values and a mobile number. Every field is a String with a matching getter
 * and setter and no checks, so null and any text pass through unchanged.
 */
package com.daldator.dao;

/**
 * 评价字段
 */
public class AppraiseDao {
	// 评论id
	private String appraise_id;
	// 订单id
	private String bid_id;
	// 接收id
	private String receive_id;
	// 昵称
	private String nickname;
	// 头像
	private String avatar;
	// 评论状态
	private String is_appraise;
	// 评论状态（个人）
	private String is_p_appraise;
	/*
	 * 拨打电话需要
	 */
	private String mobile;

	/**
	 * Returns null until setMobile is called; nothing here validates the number.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAppraise_id() {
		return appraise_id;
	}

	public void setAppraise_id(String appraise_id) {
		this.appraise_id = appraise_id;
	}

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

	public String getReceive_id() {
		return receive_id;
	}

	public void setReceive_id(String receive_id) {
		this.receive_id = receive_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIs_appraise() {
		return is_appraise;
	}

	public void setIs_appraise(String is_appraise) {
		this.is_appraise = is_appraise;
	}

	public String getIs_p_appraise() {
		return is_p_appraise;
	}

	public void setIs_p_appraise(String is_p_appraise) {
		this.is_p_appraise = is_p_appraise;
	}

}
