/*
 * Holds one delivery address as plain strings: the recipient, a phone number, province, city,
 * district, a street address, a location value, an id and a default flag. Setters store values as
 * given, so a null from the source stays null.
 */
package com.daldator.dao;

/**
 * 收货地址
 */
public class AddressDao {
	private String address;
	private String address_id;
	private String city;
	private String consignee;
	private String district;
	private String is_default;
	private String location;
	private String mobile;
	private String province;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * Kept as raw text; nothing here interprets it, so callers decide which value means default.
	 */
	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
