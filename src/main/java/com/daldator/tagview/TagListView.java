/*
 * Lays out tag views left to right and wraps to a new line when the next one would pass the right
 * padding. setTags and addTag inflate one TagView per Tag, copy the title and checked state into
 * it, and store the Tag as the view's tag object so removeTag can find it. Clicks go to the
 * listener. onMeasure and onLayout share one pass, place: the measure call sizes each child, and
 * the layout call positions children using those sizes.
 */
package com.daldator.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvenia.R;

import java.util.ArrayList;

/** 标签流式布局: 一行放不下就换行 */
public class TagListView extends ViewGroup {
	private OnTagClickListener mOnTagClickListener;
	private int mSpacing;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap is 8dp and is used both between tags on a line and between lines.
		mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setTags(ArrayList<Tag> tags) {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			addTag(tags.get(i));
		}
	}

	public void addTag(final Tag tag) {
		// The view is inflated with this as parent but not attached, so its layout params come
		// from the layout file; addView attaches it.
		final TagView tagView = (TagView) LayoutInflater.from(getContext()).inflate(R.layout.view_tag, this, false);
		tagView.setText(tag.getTitle());
		tagView.setSelected(tag.isChecked());
		// The Tag object is the key removeTag looks up with findViewWithTag, which compares by
		// equals; Tag does not override equals, so the lookup needs the same instance.
		tagView.setTag(tag);
		tagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after the tags were added still
				// gets their clicks; with none set, clicks do nothing.
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onTagClick(tagView, tag);
				}
			}
		});
		addView(tagView);
	}

	public void removeTag(Tag tag) {
		View view = findViewWithTag(tag);
		if (view != null) {
			removeView(view);
		}
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width always takes the spec's size; the height is the content height from place,
		// adjusted by resolveSize to the parent's height spec.
		setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are positioned with the sizes from the last measure pass; r - l is this view's
		// width.
		place(r - l, true);
	}

	// 测量 (layout 为 false) 或摆放子 View, 返回所需高度
	private int place(int width, boolean layout) {
		// right is the x limit: a tag that would end past it starts a new line.
		int right = width - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!layout) {
				// Each child may be at most the inner width wide and as tall as it wants.
				child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - getPaddingLeft()), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A tag that is first on its line never wraps, so a tag wider than the row still gets
			// a line of its own. Example: width 300, no padding, spacing 16, tags 120 and 200
			// wide: the second would start at 136 and end at 336, past 300, so it moves down by
			// the first line's height plus 16.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		// With no children lineHeight stays 0, so the result is just the top and bottom padding.
		return y + lineHeight + getPaddingBottom();
	}

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}
}
