/*
 * First-launch guide: a ViewPager shows each PAGES string as a centered text page. The skip button
 * stores the guide flag "1" through AppPreferences, opens the login screen and finishes, so
 * pressing back does not return here.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvenia.R;
import com.daldator.utils.AppPreferences;

/**
 * 首次启动引导页
 */
public class GuideActivity extends Activity {
	/**
	 * One entry per page, because getCount returns the array length; the line break separates the
	 * heading from the tagline.
	 */
	private static final String[] PAGES = { "发布需求\n苗木采购 报价直达", "供应广场\n苗商货源 一手掌握" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(GuideActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setText(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.jump_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is written before navigation, so it is already saved when the login
				// screen starts.
				AppPreferences.setGuide(GuideActivity.this, "1");
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
