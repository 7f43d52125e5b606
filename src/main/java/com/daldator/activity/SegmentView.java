package com.daldator.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 标题栏的分段选择 (两段), 点哪段选中哪段 */
public class SegmentView extends LinearLayout {

	public SegmentView(Context context, AttributeSet attrs) {
		this(context, attrs, "通知", "聊天");
	}

	SegmentView(Context context, AttributeSet attrs, String... titles) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < titles.length; i++) {
			TextView textView = new TextView(context);
			textView.setText(titles[i]);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(24, 8, 24, 8);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(v);
				}
			});
			addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		select(getChildAt(0));
	}

	private void select(View view) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView textView = (TextView) getChildAt(i);
			textView.setSelected(textView == view);
			textView.setTextColor(textView == view ? Color.parseColor("#2aae8c") : Color.WHITE);
			textView.setBackgroundColor(textView == view ? Color.WHITE : Color.TRANSPARENT);
		}
	}
}
