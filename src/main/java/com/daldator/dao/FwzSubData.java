/*
 * Mutable holder of two strings, name and tel, both null until their setters run.
 */
package com.daldator.dao;

/**
 * 服务站 子站
 */
public class FwzSubData {
	private String name;
	private String tel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
