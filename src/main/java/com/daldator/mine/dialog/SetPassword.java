/*
 * Reuses EditDialog with the dialog_setpassword layout and the fixed hint 6位数字密码. The input is
 * read with getEdittextString.
 */
package com.daldator.mine.dialog;

import android.content.Context;

import com.lorvenia.R;

/** 支付密码输入对话框 (layout dialog_setpassword); 监听器即 OnEditSureListener */
public class SetPassword extends EditDialog {

	public SetPassword(Context context, String title) {
		super(context, title, "6位数字密码", R.layout.dialog_setpassword);
	}
}
