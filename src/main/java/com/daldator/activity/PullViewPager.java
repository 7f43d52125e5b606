package com.daldator.activity;

import com.lorvenia.R;

/**
 * 供应图片浏览(list, position, string, id, isUser, UserId)
 */
public class PullViewPager extends DemandPhotoActivity {

	/**
	 * Only the layout differs from DemandPhotoActivity.
	 */
	@Override
	protected int getLayout() {
		return R.layout.activity_ptr_viewpager;
	}
}
