package com.daldator.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class AppToast {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
