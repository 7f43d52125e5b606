/*
 * wxPay does not use the amount. It calls setAlipayData only when sTestPaid is true and the
 * activity is a MyMoneyCZ2, and otherwise shows a 支付未完成 toast.
 */
package com.daldator.lc.wxtool;

import android.app.Activity;

import com.daldator.activity.MyMoneyCZ2;
import com.daldator.utils.AppToast;

/** 微信支付的替身: 这里不真正付款, 除非测试设了 sTestPaid, 否则都回答未支付 */
public class WxPayTool {
	/** 只由测试设置: 为 true 时微信支付回答"已支付" */
	public static boolean sTestPaid;
	private Activity mActivity;

	public WxPayTool(Activity activity) {
		mActivity = activity;
	}

	public void wxPay(String money) {
		if (sTestPaid && mActivity instanceof MyMoneyCZ2) {
			((MyMoneyCZ2) mActivity).setAlipayData();
		} else {
			AppToast.show(mActivity, "支付未完成");
		}
	}
}
