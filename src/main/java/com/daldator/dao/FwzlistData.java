/*
 * Mutable record of one entry's contact, location and image data, filled in field by field through
 * setters and read back through getters. Apart from img, which holds an org.json JSONArray, every
 * field is a String. Values such as lat, lng and count therefore get no numeric check or parsing
 * here. Nothing is computed, and a field stays null until its setter is called.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 服务站
 */
public class FwzlistData {
	private String address;
	private String area;
	private String company;
	private String count;
	private String id;
	/**
	 * Holds whatever array reference setImg receives without copying it, so later changes made to
	 * that array show through here.
	 */
	private JSONArray img;
	private String lat;
	private String lng;
	private String name;
	private String tel;
	private String user_id;
	private String zipcode;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(JSONArray img) {
		this.img = img;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
