/*
 * Shows a title and an input field with a hint. Confirm calls OnEditSureListener, which can read
 * the input through getEdittextString, and then closes the dialog.
 */
package com.daldator.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvenia.R;

/** 输入对话框: 标题 + 输入框 (hint), 确定 / 取消 */
public class EditDialog extends Dialog {
	private OnEditSureListener mEditSureListener;
	private EditText mEditText;

	public EditDialog(Context context, String title, String hint) {
		this(context, title, hint, R.layout.dialog_edittext);
	}

	/**
	 * The layout passed in must hold title, edittext, confirmTV and cancelTV. SetPassword relies
	 * on this to supply its own layout.
	 */
	EditDialog(Context context, String title, String hint, int layout) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		mTitle.setVisibility(title.length() > 0 ? View.VISIBLE : View.GONE);
		mEditText = (EditText) findViewById(R.id.edittext);
		mEditText.setHint(hint);
		findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEditSureListener != null) {
					// The listener runs before dismiss, so the input is still readable inside its
					// onClick.
					mEditSureListener.onClick();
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

	public void setEditSureListener(OnEditSureListener listener) {
		mEditSureListener = listener;
	}

	public String getEdittextString() {
		// Leading and trailing spaces are trimmed, so input of only spaces comes back as "".
		return mEditText.getText().toString().trim();
	}

	public interface OnEditSureListener {
		void onClick();
	}
}
