/*
 * The constructor makes every instance indicator-only, so touches do not change the rating.
 */
package com.daldator.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** 评分条 (只显示) */
public class MyRatingBar extends RatingBar {

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIsIndicator(true);
	}
}
