/*
 * A ListView whose header grows as the user drags down at the top of the list and whose footer row
 * loads more when tapped. onTouchEvent grows the header by the damped drag distance. Releasing
 * past 60dp starts a refresh: the header is held at 60dp and onRefresh is called; otherwise the
 * header collapses. mRefreshing and mLoading block a second refresh or load until the owner calls
 * stopRefresh or stopLoadMore, which restore the hints and hide the progress views. Every event
 * still goes on to ListView for normal scrolling and clicks.
 */
package com.daldator.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvenia.R;

/** 下拉刷新、点底部加载更多的 ListView */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mFooterHint;
	private int mHeaderHeight;
	/**
	 * -1 means there is no last Y, so the next event's Y becomes the starting point.
	 */
	private float mLastY = -1;
	/**
	 * Pull to refresh is on by default; load more starts off, with its footer content hidden until
	 * setPullLoadEnable(true).
	 */
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// 60dp is both the release threshold and the header's height while refreshing.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header starts collapsed to zero height and hidden.
		setHeaderHeight(0);
		// Header and footer are added as not selectable.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while loading is disabled, while a load is running, or with no
				// listener, so onLoadMore runs only once until stopLoadMore.
				if (mLoadEnable && !mLoading && mListener != null) {
					mLoading = true;
					mFooterProgress.setVisibility(View.VISIBLE);
					mFooterHint.setText(R.string.xlistview_header_hint_loading);
					mListener.onLoadMore();
				}
			}
		});
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		// This hides only the footer's content view; the footer itself stays in the list.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		// The header collapses at once, without animation.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Heights below zero clamp to zero, and a zero height also hides the content.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		mHeaderContent.setVisibility(lp.height > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header's current height is the drag state; there is no separate offset field.
		int height = mHeaderContent.getLayoutParams().height;
		// If no ACTION_DOWN was seen (mLastY is -1), the first event seeds mLastY, so the first
		// move has a dy of zero.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || mLastY == -1) {
			mLastY = ev.getRawY();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Dragging up shrinks the header only while it is already open; dragging down opens it
			// only when the list shows its first row.
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				// The drag is damped: the header grows by the finger distance divided by 1.8.
				// Example: a 180px pull adds 100px; at density 2 the threshold is 120px, which
				// needs a 216px pull.
				height += (int) (dy / 1.8f);
				setHeaderHeight(height);
				mHeaderHint.setText(height > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list at the top so that the drag opens the header instead of scrolling
				// the rows.
				setSelection(0);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			mLastY = -1;
			// A refresh starts only when the height is strictly above 60dp; a release at exactly
			// 60dp collapses the header.
			if (!mRefreshing && mRefreshEnable && height > mHeaderHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
		}
		// ListView still gets every event, so scrolling, flinging and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
