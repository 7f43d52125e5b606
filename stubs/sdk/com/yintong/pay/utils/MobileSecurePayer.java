// Stands in for the LianLian pay SDK's MobileSecurePayer: payment is billing, so it answers unpaid unless a test calls setTestAnswerPaid(true).
package com.yintong.pay.utils;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a canned result to the handler at once; activity and isTestServer are ignored and nothing
 * is paid.
 */
public class MobileSecurePayer {
	private static volatile boolean sTestAnswerPaid;

	public static void setTestAnswerPaid(boolean paid) {
		sTestAnswerPaid = paid;
	}

	public boolean pay(String content, Handler handler, int what, Activity activity, boolean isTestServer) {
		JSONObject order = BaseHelper.string2JSON(content), ret = new JSONObject();
		try {
			for (String key : new String[] { "oid_partner", "dt_order", "no_order", "money_order" }) {
				ret.put(key, order.optString(key));
			}
			if (sTestAnswerPaid) {
				ret.put("ret_code", "0000").put("ret_msg", "交易成功").put("result_pay", "SUCCESS")
						.put("oid_paybill", "LL" + order.optString("no_order"));
			} else {
				ret.put("ret_code", "1006").put("ret_msg", "用户中途取消支付操作");
			}
		} catch (JSONException e) {
		}
		handler.obtainMessage(what, ret.toString()).sendToTarget();
		return true;
	}
}
