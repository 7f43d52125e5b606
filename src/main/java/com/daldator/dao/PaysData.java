/*
 * Mutable holder of three Strings, appid, md5key and sign, stored and returned exactly as given
 * with no hashing or checking here.
 */
package com.daldator.dao;

/**
 * 支付参数
 */
public class PaysData {
	private String appid;
	private String md5key;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMd5key() {
		return md5key;
	}

	public void setMd5key(String md5key) {
		this.md5key = md5key;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
