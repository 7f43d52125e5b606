package com.daldator.utils;

/** Session-wide values shared by the screens. */
public class AppData {
	public static String UID = "";
	public static String LAT = "";
	public static String LOG = "";
	public static String identityAuth = "";
	public static String isPW = "";
	public static String isDians = "0";
	public static String ACC = "";
	public static String check = "";
}
