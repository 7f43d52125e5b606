/*
 * Holds one 物流 record: address, driver, tel and creation time as Strings, plus the images as a
 * JSONArray, each with a getter and setter.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 物流信息
 */
public class WuliuData {
	private String address;
	private String create_time;
	private String driver;
	/**
	 * setImgArray keeps the exact JSONArray passed in, so changes to that array after the call
	 * show through getImgArray.
	 */
	private JSONArray imgArray;
	private String tel;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public JSONArray getImgArray() {
		return imgArray;
	}

	public void setImgArray(JSONArray imgArray) {
		this.imgArray = imgArray;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
