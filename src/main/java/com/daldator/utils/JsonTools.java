package com.daldator.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parses JSON text; bad input gives an empty array or object. */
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
