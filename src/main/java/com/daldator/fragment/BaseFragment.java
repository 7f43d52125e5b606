/*
 * Runs lazyLoad every time the host marks the fragment visible, not just the first time, so a
 * subclass that must load once needs its own flag.
 */
package com.daldator.fragment;

import android.support.v4.app.Fragment;

/** 懒加载的 Fragment: 页面可见时才调用 lazyLoad 加载数据 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisible) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
