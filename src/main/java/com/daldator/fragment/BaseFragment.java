package com.daldator.fragment;

import android.support.v4.app.Fragment;

/** A fragment that loads its data when the user sees it (ViewPager pages); see lazyLoad. */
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
