/*
 * Shows text in a short-duration Toast; the call needs a thread with a Looper, normally the main
 * thread.
 */
package com.daldator.utils;

import android.content.Context;
import android.widget.Toast;

/** 短提示 */
public class AppToast {
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
