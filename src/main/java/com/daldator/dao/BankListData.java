/*
 * Holds one entry of a bank list: a name, an icon value and two separate ids, b_id and bank_id,
 * each set on its own as plain strings.
 */
package com.daldator.dao;

/**
 * 银行列表
 */
public class BankListData {
	private String b_id;
	private String bank_icon;
	private String bank_id;
	private String name;

	public String getB_id() {
		return b_id;
	}

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getBank_icon() {
		return bank_icon;
	}

	public void setBank_icon(String bank_icon) {
		this.bank_icon = bank_icon;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
