// Stands in for the LianLian pay SDK's BaseHelper.
package com.yintong.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Map;

import org.json.JSONObject;

public class BaseHelper {
	public static String toJSONString(PayOrder order) {
		return new JSONObject(order.getFields()).toString();
	}

	public static String sortParam(PayOrder order) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : order.getFields().entrySet()) {
			if (!"sign".equals(e.getKey())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}

	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static void showDialog(Activity context, String title, String msg, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton("确认", null).show();
	}
}
