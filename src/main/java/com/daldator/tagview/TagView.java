/*
 * A TextView inflated from view_tag for each tag; TagListView shows a tag's checked flag as this
 * view's selected state.
 */
package com.daldator.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** 一个标签 (layout view_tag), 选中状态即 selected */
public class TagView extends TextView {

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
