/*
 * Mutable record of six String fields for one card entry: bank name, icon and code, a card_no and
 * card_type, and no_agree. Values pass through unchanged. getCard_no returns card_no exactly as
 * stored, so any masking or grouping for display must happen in the caller.
 */
package com.daldator.dao;

/**
 * 我的银行卡
 */
public class MyBankcardData {
	private String bank_code;
	private String bank_icon;
	private String bank_name;
	private String card_no;
	private String card_type;
	private String no_agree;

	public void setBank_code(String bank_code) {
		this.bank_code = bank_code;
	}

	public String getBank_icon() {
		return bank_icon;
	}

	public void setBank_icon(String bank_icon) {
		this.bank_icon = bank_icon;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getNo_agree() {
		return no_agree;
	}

	public void setNo_agree(String no_agree) {
		this.no_agree = no_agree;
	}
}
