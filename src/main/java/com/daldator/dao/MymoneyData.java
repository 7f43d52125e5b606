/*
 * Mutable record of four Strings: a money_order amount, a balance, a type and a create_time. type
 * is matched as text, so callers must compare it with the exact strings the data supplies.
 */
package com.daldator.dao;

/**
 * 保证金 意向金明细
 */
public class MymoneyData {
	private String balance;
	private String create_time;
	private String money_order;
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
