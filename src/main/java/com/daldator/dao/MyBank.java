/*
 * Mutable holder of three display strings, name, logo and info, each null until set and returned
 * unchanged by its getter.
 */
package com.daldator.dao;

/**
 * 银行限额
 */
public class MyBank {
	private String info;
	private String logo;
	private String name;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
