/*
 * Mutable holder of a single url string, null until setUrl runs.
 */
package com.daldator.dao;

/**
 * 图片
 */
public class ImgData {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
