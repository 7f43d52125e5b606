/*
 * Mutable static strings shared by all screens for the session; nothing here is persisted, so they
 * reset when the process restarts.
 */
package com.daldator.utils;

/** 各页面共用的登录期间数据 */
public class AppData {
	public static String UID = "";
	public static String LAT = "";
	public static String LOG = "";
	public static String identityAuth = "";
	public static String isPW = "";
	public static String isDians = "0";
	public static String ACC = "";
}
