/*
 * Shows six order-list fragments in a ViewPager under a row of six tabs, with an underline image
 * that slides to the chosen tab. onCreate finds the views, then builds the pager and its listener,
 * then sizes the underline, and each step relies on the one before. Tab taps and swipes both end
 * in onPageSelected, which recolors the labels and animates the underline from currIndex to the
 * new page. The start page comes from the "page" int extra and defaults to 0.
 */
package com.daldator.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.adapter.FragmentAdapter;
import com.daldator.fragment.OrderManagerFragment1;
import com.daldator.fragment.OrderManagerFragment2;
import com.daldator.fragment.OrderManagerFragment3;
import com.daldator.fragment.OrderManagerFragment4;
import com.daldator.fragment.OrderManagerFragment5;
import com.daldator.fragment.OrderManagerFragment6;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理(卖家)：与采购记录 ManagementActivity 相同的六个页签
 */
public class OrdersManagement extends FragmentActivity implements OnClickListener {
	/**
	 * Index i here, in TAB_TVS and in the fragment list built by init all mean the same page, so
	 * the three must keep one order and a length of six, the size of mTabTvs.
	 */
	private static final int[] TABS = { R.id.all, R.id.to_be_pay, R.id.to_be_send, R.id.to_be_goods,
			R.id.to_be_result, R.id.to_be_assess };
	private static final int[] TAB_TVS = { R.id.all_tv, R.id.to_be_pay_tv, R.id.to_be_sen_tv, R.id.to_be_goods_tv,
			R.id.to_be_result_tv, R.id.to_be_assess_tv };
	/**
	 * Page the underline sits under now; onPageSelected reads it as the animation start, then
	 * overwrites it.
	 */
	private int currIndex = 0;
	private ImageView mTabLineIv;
	private TextView[] mTabTvs = new TextView[6];
	/**
	 * One sixth of the screen width in pixels, used both as the underline width and as the x step
	 * per tab index.
	 */
	private int position_one;
	private RelativeLayout mBackButton;// 返回
	private TextView mBackTitle;// 标题
	private ViewPager mPageVp;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);

		findById();
		init();
		initTabLineWidth();
		setBackView();
		// Runs after initTabLineWidth, so position_one is already set if this page change fires
		// onPageSelected.
		int page = getIntent().getIntExtra("page", 0);
		mPageVp.setCurrentItem(page);
		mPageVp.setOffscreenPageLimit(1);// 设置缓存数量
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("订单管理");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_back) {
			onBackPressed();
		}
	}

	private void findById() {
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		mPageVp = (ViewPager) findViewById(R.id.id_page_vp);
		for (int i = 0; i < TABS.length; i++) {
			mTabTvs[i] = (TextView) findViewById(TAB_TVS[i]);
			final int index = i;
			findViewById(TABS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPageVp.setCurrentItem(index);
				}
			});
		}
	}

	private void init() {
		mFragmentList.add(new OrderManagerFragment1());
		mFragmentList.add(new OrderManagerFragment2());
		mFragmentList.add(new OrderManagerFragment3());
		mFragmentList.add(new OrderManagerFragment4());
		mFragmentList.add(new OrderManagerFragment5());
		mFragmentList.add(new OrderManagerFragment6());
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		resetTextView();
		// Only tab 0 is highlighted here; a non-zero "page" extra moves the highlight later, when
		// setCurrentItem in onCreate fires onPageSelected.
		mTabTvs[0].setTextColor(getResources().getColor(R.color.app_color));
		mPageVp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				resetTextView();
				mTabTvs[arg0].setTextColor(getResources().getColor(R.color.app_color));
				// Offsets are absolute tab positions: with a 1080-pixel-wide screen position_one
				// is 180, so moving from tab 1 to tab 3 slides the line from x=180 to x=540.
				Animation animation = new TranslateAnimation(position_one * currIndex, position_one * arg0, 0, 0);
				currIndex = arg0;
				// The animation doesn't move the view's layout, so fillAfter keeps the line drawn
				// at its end offset until the next animation starts from currIndex.
				animation.setFillAfter(true);
				animation.setDuration(300);
				mTabLineIv.startAnimation(animation);
			}
		});
	}

	// 初始化下划线宽度及各标签的动画位置
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		// Integer division drops the remainder: 1080/6 gives 180, but 1000/6 gives 166 and leaves
		// 4 pixels past the last tab.
		position_one = dpMetrics.widthPixels / 6;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		lp.width = position_one;
		mTabLineIv.setLayoutParams(lp);
	}

	private void resetTextView() {
		// Every slot of mTabTvs must have been filled by findById before this runs.
		for (TextView tv : mTabTvs) {
			tv.setTextColor(Color.BLACK);
		}
	}
}
