/*
 * Mutable record of one money entry: a money_order amount, a balance, a no_order number, a
 * pay_path, a state, a types_info label and a create_time. Every field is a String, so no amount
 * or time is parsed here.
 */
package com.daldator.dao;

/**
 * 资金明细
 */
public class MyOrder {
	/**
	 * Text, not a number, so summing entries means parsing each one. For example, "12.50" plus
	 * "3.00" gives 15.50, and a value that fails to parse throws at that point, not here.
	 */
	private String balance;
	private String create_time;
	private String money_order;
	private String no_order;
	private String pay_path;
	private String state;
	private String types_info;

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getMoney_order() {
		return money_order;
	}

	public void setMoney_order(String money_order) {
		this.money_order = money_order;
	}

	public String getNo_order() {
		return no_order;
	}

	public void setNo_order(String no_order) {
		this.no_order = no_order;
	}

	public String getPay_path() {
		return pay_path;
	}

	public void setPay_path(String pay_path) {
		this.pay_path = pay_path;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTypes_info() {
		return types_info;
	}

	public void setTypes_info(String types_info) {
		this.types_info = types_info;
	}
}
