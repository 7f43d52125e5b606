/*
 * Mutable record of sixteen String fields matching RequestList4Data, except that bid_id is absent
 * and content2 is added. Each value is stored and returned exactly as given, with no parsing.
 */
package com.daldator.dao;

/**
 * 交易管理 已评价
 */
public class RequestList6Data {
	private String avatar;
	private String carnumber;
	private String content;
	/**
	 * A second text field independent of content; setting one does not change the other, and
	 * either may be null while the other is set.
	 */
	private String content2;
	private String create_time;
	private String desc;
	/**
	 * driver, carnumber and tel are set separately and nothing requires them together, so any of
	 * them may remain null.
	 */
	private String driver;
	/**
	 * Held as text beside money; nothing computes or checks one against the other, so "200" and
	 * "50" stay strings until a caller parses them.
	 */
	private String intention_money;
	private String location;
	/**
	 * Separate from tel; each has its own setter and neither copies the other.
	 */
	private String mobile;
	private String money;
	private String nickname;
	/**
	 * over_time and create_time are raw Strings, so ordering records by them needs a shared format
	 * or parsing; as text "9" sorts after "10".
	 */
	private String over_time;
	private String payment;
	private String request_id;
	private String tel;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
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

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setIntention_money(String intention_money) {
		this.intention_money = intention_money;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
