/*
 * Builds request pieces from a parameter map: getEncryption returns the URL as passed, getMap
 * returns a new HashMap copy, and getJson writes the map as a JSON object string.
 */
package com.daldator.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 接口请求的组装: 地址、表单参数、JSON 参数 */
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
