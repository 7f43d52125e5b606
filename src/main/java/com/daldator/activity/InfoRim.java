/*
 * Serializable value object for one nearby merchant marker: its coordinates, image id, name, site
 * text and user id, all set at construction.
 */
package com.daldator.activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 周边商家在地图上的标注信息 */
public class InfoRim implements Serializable {
	/**
	 * A static list shared across the process; this class never fills or clears it, so its
	 * contents belong to whatever code uses it.
	 */
	public static List<InfoRim> infos = new ArrayList<InfoRim>();
	private double latitude;
	private double longitude;
	private String imgId;
	private String name;
	private String gongdi;
	private String userid;

	/**
	 * The boxed Double coordinates are unboxed here, so a null for either one throws
	 * NullPointerException.
	 */
	public InfoRim(Double latitude, Double longitude, String imgId, String name, String gongdi, String distance, String userid) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.imgId = imgId;
		this.name = name;
		this.gongdi = gongdi;
		this.userid = userid;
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

	public String getUserid() {
		return userid;
	}
}
