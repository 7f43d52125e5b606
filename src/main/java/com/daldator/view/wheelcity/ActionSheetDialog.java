/*
 * Builds a bottom sheet menu. builder must run first: it inflates the layout and creates the
 * Dialog that every other method uses. addSheetItem appends a full-width 45dp row and numbers it
 * by position, and on click it passes that number to the listener and then closes the dialog. The
 * cancel row only closes the dialog. The setters return this, so calls can chain from builder
 * through to show.
 */
package com.daldator.view.wheelcity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.R;

/** 底部弹出的选项菜单 (拍照 / 相册 等), 选项从 1 开始编号 */
public class ActionSheetDialog {
	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mContent;

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		// The layout is inflated with a null parent because setContentView gives it the dialog
		// window as parent.
		View view = LayoutInflater.from(mContext).inflate(R.layout.toast_view_actionsheet, null);
		mContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
		mDialog.setContentView(view);
		// The window is pinned to the bottom edge and stretched to full width; its height wraps
		// the rows.
		mDialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The number is one more than the rows already in the content layout and is fixed when the
		// row is added; with two rows present, the new row gets 3.
		final int which = mContent.getChildCount() + 1;
		TextView textView = new TextView(mContext);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor(color.mColor));
		textView.setBackgroundColor(Color.WHITE);
		float density = mContext.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density));
		// Rows after the first get a 1 pixel top margin that separates them from the row above;
		// the first row has none.
		params.topMargin = which > 1 ? 1 : 0;
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(which);
				}
				// The dialog closes after the listener runs, and also when no listener was given.
				mDialog.dismiss();
			}
		});
		mContent.addView(textView, params);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private String mColor;

		SheetItemColor(String color) {
			mColor = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
