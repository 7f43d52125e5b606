/*
 * Plain holder for one money record: a title, strings named pay, money, money2 and mym, a creation
 * time and actions. Each has a getter and setter that store and return the value unchanged.
 */
package com.daldator.dao;

public class MoneyDate {
	private String title;
	private String pay;
	private String money2;
	private String money;
	private String mym;
	private String create_time;
	private String actions;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getMym() {
		return mym;
	}

	public void setMym(String mym) {
		this.mym = mym;
	}

	/**
	 * Returns null until setMoney is called. Values stay text, so any sum or comparison needs
	 * parsing first.
	 */
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}

	public String getMoney2() {
		return money2;
	}

	public void setMoney2(String money2) {
		this.money2 = money2;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

}
