/*
 * payV2 does not use money, appid or sign. It calls setAlipayData only when sTestPaid is true and
 * the activity is a MyMoneyCZ2, and otherwise shows a 支付未完成 toast.
 */
package com.daldator.lc.alipay;

import android.app.Activity;

import com.daldator.activity.MyMoneyCZ2;
import com.daldator.utils.AppToast;

/** 支付宝支付的替身: 这里不真正付款, 除非测试设了 sTestPaid, 否则都回答未支付 */
public class Alipay {
	/** 只由测试设置: 为 true 时支付宝回答"已支付" */
	public static boolean sTestPaid;
	private Activity mActivity;

	public Alipay(Activity activity) {
		mActivity = activity;
	}

	public void payV2(String money, String appid, String sign) {
		if (sTestPaid && mActivity instanceof MyMoneyCZ2) {
			((MyMoneyCZ2) mActivity).setAlipayData();
		} else {
			AppToast.show(mActivity, "支付未完成");
		}
	}
}
