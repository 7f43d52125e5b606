/*
 * Feeds a given fragment list to a ViewPager. The page count is the list size, and each position
 * returns the stored fragment, so list order sets page order and positions must stay within the
 * list.
 */
package com.daldator.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** ViewPager 的页面适配器: 页面即 fragment 列表 */
public class FragmentAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
