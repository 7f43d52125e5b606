/*
 * Holds one entry of the 如意币 ledger as plain String fields with getters and setters. The values
 * are filled and read by code outside this class, and none of them is checked or converted here.
 */
package com.daldator.dao;

/**
 * 如意币明细
 */
public class RybData {
	private String create_time;
	private String desc;
	/**
	 * money and money2 are kept as text, so a caller that sums or compares them must parse them
	 * first and deal with a null or malformed value.
	 */
	private String money;
	private String money2;
	private String number_id;
	private String ryb_id;
	private String symbol;
	private String type;
	private String user_id;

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

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMoney2() {
		return money2;
	}

	public void setMoney2(String money2) {
		this.money2 = money2;
	}

	public void setNumber_id(String number_id) {
		this.number_id = number_id;
	}

	public void setRyb_id(String ryb_id) {
		this.ryb_id = ryb_id;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
