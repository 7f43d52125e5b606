// Stands in for the LianLian pay SDK's PayOrder: the order's non-empty fields, sorted by name.
package com.yintong.pay.utils;

import java.util.Map;
import java.util.TreeMap;

public class PayOrder {
	private final Map<String, String> mFields = new TreeMap<String, String>();

	Map<String, String> getFields() {
		return mFields;
	}

	private void set(String name, String value) {
		if (value == null || value.isEmpty()) {
			mFields.remove(name);
		} else {
			mFields.put(name, value);
		}
	}

	public void setAcct_name(String acct_name) {
		set("acct_name", acct_name);
	}

	public void setBusi_partner(String busi_partner) {
		set("busi_partner", busi_partner);
	}

	public void setDt_order(String dt_order) {
		set("dt_order", dt_order);
	}

	public void setId_no(String id_no) {
		set("id_no", id_no);
	}

	public void setMoney_order(String money_order) {
		set("money_order", money_order);
	}

	public void setName_goods(String name_goods) {
		set("name_goods", name_goods);
	}

	public void setNo_order(String no_order) {
		set("no_order", no_order);
	}

	public void setNotify_url(String notify_url) {
		set("notify_url", notify_url);
	}

	public void setOid_partner(String oid_partner) {
		set("oid_partner", oid_partner);
	}

	public void setRisk_item(String risk_item) {
		set("risk_item", risk_item);
	}

	public void setSign(String sign) {
		set("sign", sign);
	}

	public void setSign_type(String sign_type) {
		set("sign_type", sign_type);
	}

	public void setUser_id(String user_id) {
		set("user_id", user_id);
	}

	public void setValid_order(String valid_order) {
		set("valid_order", valid_order);
	}
}
