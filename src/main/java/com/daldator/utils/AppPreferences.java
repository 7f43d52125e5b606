/*
 * Keeps login, guide, settings and cached user data in one private SharedPreferences file named
 * daldator. Every public getter and setter goes through four private helpers with a fixed key.
 * Each write commits before returning, so a read right after it sees the new value. Each string
 * getter supplies its own default, and boolean switches read as true until one is stored.
 */
package com.daldator.utils;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地保存的数据 (登录、引导、设置、缓存的用户信息) */
public class AppPreferences {

	private static SharedPreferences sp(Context c) {
		return c.getSharedPreferences("daldator", Context.MODE_PRIVATE);
	}

	private static String get(Context c, String key, String def) {
		return sp(c).getString(key, def);
	}

	private static void put(Context c, String key, String value) {
		// commit writes on the calling thread and blocks until the file is written, unlike apply.
		sp(c).edit().putString(key, value).commit();
	}

	private static boolean on(Context c, String key) {
		// A missing key reads as true, so reminders, vibration and ring stay on until the user
		// turns them off.
		return sp(c).getBoolean(key, true);
	}

	private static void on(Context c, String key, boolean value) {
		sp(c).edit().putBoolean(key, value).commit();
	}

	public static String getUid(Context c) {
		return get(c, "uid", "");
	}

	public static void setUid(Context c, String uid) {
		put(c, "uid", uid);
	}

	public static String getGuide(Context c) {
		return get(c, "guide", "");
	}

	public static void setGuide(Context c, String guide) {
		put(c, "guide", guide);
	}

	// "1": 还要显示卖家须知
	public static String getIntoSeller(Context c) {
		return get(c, "into_seller", "1");
	}

	public static void setIntoSeller(Context c, String value) {
		put(c, "into_seller", value);
	}

	public static void setIsValid(Context c, String value) {
		put(c, "is_valid", value);
	}

	public static boolean getMessageRemind(Context c) {
		return on(c, "msg_remind");
	}

	public static void setMessageRemind(Context c, boolean value) {
		on(c, "msg_remind", value);
	}

	public static boolean getMessageShock(Context c) {
		return on(c, "msg_shock");
	}

	public static void setMessageShock(Context c, boolean value) {
		on(c, "msg_shock", value);
	}

	public static boolean getMessageRing(Context c) {
		return on(c, "msg_ring");
	}

	public static void setMessageRing(Context c, boolean value) {
		on(c, "msg_ring", value);
	}

	public static void setUserData(Context c, String json) {
		put(c, "user_data", json);
	}

	public static String getUserData(Context c) {
		return get(c, "user_data", "");
	}

	public static String getUserData(Context c, String key) {
		// The cached JSON is parsed on every call; an empty or unparsable cache gives an empty
		// object, and optString then returns an empty string for any key.
		return JsonTools.getJsonObject(getUserData(c)).optString(key);
	}
}
