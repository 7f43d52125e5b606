/*
 * Keeps at most one non-cancelable wait dialog in a static field. showLoading first closes any
 * earlier dialog, and removeLoddingDialog closes it and clears the field.
 */
package com.daldator.mine.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lorvenia.R;

/** 上传等待框 */
public class UploadWaitDialog {
	/**
	 * The static dialog holds its Context, so it should be removed before that Activity finishes.
	 */
	private static Dialog sDialog;

	public static void showLoading(Context context) {
		removeLoddingDialog();
		sDialog = new Dialog(context);
		sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sDialog.setContentView(R.layout.dialog_upload);
		sDialog.setCancelable(false);
		sDialog.show();
	}

	public static void removeLoddingDialog() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}
}
