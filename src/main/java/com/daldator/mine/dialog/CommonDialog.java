/*
 * Builds a title-less dialog from a layout holding the ids title, content, confirmTV and cancelTV.
 * Confirm runs the OnSureListener if one is set and then closes; cancel only closes.
 */
package com.daldator.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvenia.R;

/** 提示对话框: 标题 + 内容, 确定 / 取消 */
public class CommonDialog extends Dialog {
	private OnSureListener mSureListener;

	public CommonDialog(Context context, String title, String msg) {
		this(context, title, msg, R.layout.dialog_common);
	}

	/**
	 * This constructor is package-private so TextDialog can pass its own layout. That layout must
	 * contain the same four ids, or findViewById returns null and the constructor throws.
	 */
	CommonDialog(Context context, String title, String msg, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		// An empty title hides the title view. The title must not be null, since its length is
		// read here.
		mTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.content)).setText(msg);
		findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSureListener != null) {
					mSureListener.onClick();
				}
				dismiss();
			}
		});
		findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setSureListener(OnSureListener listener) {
		mSureListener = listener;
	}

	public interface OnSureListener {
		void onClick();
	}
}
