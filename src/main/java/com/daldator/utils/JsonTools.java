/*
 * Parses text into a JSONArray or JSONObject; any failure gives an empty one instead, so callers
 * get neither null nor an exception.
 */
package com.daldator.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON 解析, 解析失败时返回空数组或空对象 */
public class JsonTools {

	public static JSONArray getJSONArray(String text) {
		try {
			return new JSONArray(text);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static JSONObject getJsonObject(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
