/*
 * Shows the collection screen: a ViewPager filled through FragmentAdapter with one
 * OrderManagerFragment6, under a back bar that finishes the activity. onCreate must bind the pager
 * (findById) and attach the adapter (init) before it selects the starting page from the "page"
 * extra, which defaults to 0.
 */
package com.daldator.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.adapter.FragmentAdapter;
import com.daldator.fragment.OrderManagerFragment6;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends FragmentActivity implements
		View.OnClickListener {

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private ViewPager mPageVp;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		setBackView();
		findById();
		init();
		// Passing false skips the smooth scroll, so the screen opens directly on the chosen page.
		mPageVp.setCurrentItem(getIntent().getIntExtra("page", 0), false);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("我的收藏");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	private void findById() {
		mPageVp = (ViewPager) findViewById(R.id.id_page_vp);
	}

	private void init() {
		mFragmentList.add(new OrderManagerFragment6());

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
	}

	/**
	 * Click listener bound to a fixed page index; a click moves the pager to that index.
	 */
	public class OnTabClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTabClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			mPageVp.setCurrentItem(index);
		}

	}
}
