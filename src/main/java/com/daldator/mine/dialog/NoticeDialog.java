/*
 * Shows the dialog_notice layout with only a confirm button. When a listener is set, confirm calls
 * it and leaves closing the dialog to it; with no listener, confirm closes the dialog.
 */
package com.daldator.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lorvenia.R;

/** 认证须知对话框, 确定按钮交给 OnNoticeSureListener */
public class NoticeDialog extends Dialog {
	private OnNoticeSureListener mNoticeSureListener;

	public NoticeDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_notice);
		findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNoticeSureListener != null) {
					// Unlike CommonDialog, no dismiss follows the callback, so a listener that
					// wants the dialog gone must call dismiss itself.
					mNoticeSureListener.onClick();
				} else {
					dismiss();
				}
			}
		});
	}

	public void setNoticeSureListener(OnNoticeSureListener listener) {
		mNoticeSureListener = listener;
	}

	public interface OnNoticeSureListener {
		void onClick();
	}
}
