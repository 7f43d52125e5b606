package com.daldator.lc.wxtool;

import android.app.Activity;

import com.daldator.activity.MyMoneyCZ2;
import com.daldator.utils.AppToast;

/** Stand-in for WeChat pay: billing is never done here, so it answers unpaid unless a test sets sTestPaid. */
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
