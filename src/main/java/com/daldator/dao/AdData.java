/*
 * Holds one ad entry's link URL, picture URL and title as plain strings, with no parsing or
 * checks.
 */
package com.daldator.dao;

/**
 * 广告
 */
public class AdData {
	private String linkurl;
	private String picurl;
	private String title;

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
