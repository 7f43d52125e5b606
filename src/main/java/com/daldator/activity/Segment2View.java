/*
 * Plain LinearLayout for XML layouts; it has only the inflation constructor and adds no behavior.
 */
package com.daldator.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 标题栏的分段选择 */
public class Segment2View extends LinearLayout {

	public Segment2View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
