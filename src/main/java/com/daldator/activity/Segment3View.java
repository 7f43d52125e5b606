package com.daldator.activity;

import android.content.Context;
import android.util.AttributeSet;

/** 分段选择 (三段): 通知 / 聊天 / 系统 */
public class Segment3View extends SegmentView {

	public Segment3View(Context context, AttributeSet attrs) {
		super(context, attrs, "通知", "聊天", "系统");
	}
}
