/*
 * Serializable value object for one nearby demand marker on a map: its coordinates, image id,
 * name, site text and request id, fixed at construction and read through getters.
 */
package com.daldator.activity;

import java.io.Serializable;

/** 周边需求在地图上的标注信息 */
public class InfoCope implements Serializable {
	private double latitude;
	private double longitude;
	private String imgId;
	private String name;
	private String gongdi;
	private String requestid;

	/**
	 * The boxed Double coordinates are unboxed into primitive fields, so a null latitude or
	 * longitude throws NullPointerException.
	 */
	public InfoCope(Double latitude, Double longitude, String imgId, String name, String gongdi, String distance, String requestid) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.imgId = imgId;
		this.name = name;
		this.gongdi = gongdi;
		this.requestid = requestid;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getImgId() {
		return imgId;
	}

	public String getName() {
		return name;
	}

	public String getGongdi() {
		return gongdi;
	}

	public String getRequestid() {
		return requestid;
	}
}
