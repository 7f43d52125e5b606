package com.daldator.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Builds what a backend call sends: its url, its form fields, a JSON field. */
public class AppNet {

	public static String getEncryption(String url, Map<String, String> params) {
		return url;
	}

	public static Map<String, String> getMap(Map<String, String> params) {
		return new HashMap<String, String>(params);
	}

	public static String getJson(Map<String, String> params) {
		return new JSONObject(params).toString();
	}
}
