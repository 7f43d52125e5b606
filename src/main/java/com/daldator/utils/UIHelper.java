/*
 * Opens AddDemandActivity from the caller's context using an Intent that carries no extras.
 */
package com.daldator.utils;

import android.content.Context;
import android.content.Intent;

import com.daldator.activity.AddDemandActivity;

/** 页面跳转 */
public class UIHelper {
	public static void GoAddDemandActivity(Context context) {
		context.startActivity(new Intent(context, AddDemandActivity.class));
	}
}
