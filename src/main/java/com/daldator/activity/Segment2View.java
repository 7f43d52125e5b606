package com.daldator.activity;

import android.content.Context;
import android.util.AttributeSet;

/** 分段选择: 买家 / 卖家 */
public class Segment2View extends SegmentView {

	public Segment2View(Context context, AttributeSet attrs) {
		super(context, attrs, "买家", "卖家");
	}
}
