/*
 * Full-screen image browser. A ViewPager pages through the URL list from the "list" extra, loading
 * each image with Universal Image Loader. It starts at the "position" extra and shows an n/total
 * counter plus an optional caption from "string". getLayout lets a subclass supply another layout,
 * which must contain the same view ids.
 */
package com.daldator.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 图片浏览(list, position, string)
 */
public class DemandPhotoActivity extends Activity {
	private ArrayList<String> mList;
	private TextView mIds;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the default icon while loading, for an empty URI and on failure; images are cached in
	 * memory and on disk and decoded as RGB_565, which uses two bytes per pixel instead of four
	 * for ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon).cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	protected int getLayout() {
		return R.layout.activity_photo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		// The loader singleton must be initialized before the pager calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mList = getIntent().getStringArrayListExtra("list");
		// A missing list becomes an empty one, so the pager shows no pages instead of failing.
		if (mList == null) {
			mList = new ArrayList<String>();
		}
		mIds = (TextView) findViewById(R.id.ids);
		String string = getIntent().getStringExtra("string");
		((TextView) findViewById(R.id.text)).setText(string == null ? "" : string);
		findViewById(R.id.photo_bt_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(DemandPhotoActivity.this);
				// URLs are trimmed first, so stray whitespace in the list does not break loading.
				imageLoader.displayImage(mList.get(position).trim(), image, options);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIds.setText((position + 1) + "/" + mList.size());
			}
		});
		// The position is zero-based, so position 2 of 5 images shows "3/5"; the counter is set
		// directly so it is correct even when no page change is reported for the starting item.
		int position = getIntent().getIntExtra("position", 0);
		mIds.setText((position + 1) + "/" + mList.size());
		pager.setCurrentItem(position);
	}
}
