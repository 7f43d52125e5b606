package com.daldator.utils;

import android.content.Context;
import android.content.Intent;

import com.daldator.activity.AddDemandActivity;

/** Screen navigation shortcuts. */
public class UIHelper {
	public static void GoAddDemandActivity(Context context) {
		context.startActivity(new Intent(context, AddDemandActivity.class));
	}
}
