/*
 * Reuses CommonDialog with the dialog_text layout, which must hold the title, content, confirmTV
 * and cancelTV ids.
 */
package com.daldator.mine.dialog;

import android.content.Context;

import com.lorvenia.R;

/** 文字确认对话框 (layout dialog_text), 用 CommonDialog.OnSureListener */
public class TextDialog extends CommonDialog {

	public TextDialog(Context context, String title, String msg) {
		super(context, title, msg, R.layout.dialog_text);
	}
}
