/*
 * Hosts six fragment pages in a ViewPager beneath a row of six tab labels with a sliding underline
 * image, under a header with a back button and a fixed title. onCreate looks up the views, builds
 * the fragments and adapter, sizes the underline to one sixth of the screen width, wires the
 * header, then jumps to the page named by the "page" intent extra. Tab taps only move the pager.
 * The page-change listener then recolors the labels and slides the underline from the x of the
 * previous page, held in the static currIndex, to the x of the new one.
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
import com.daldator.fragment.ManagerFragment1;
import com.daldator.fragment.ManagerFragment2;
import com.daldator.fragment.ManagerFragment3;
import com.daldator.fragment.ManagerFragment4;
import com.daldator.fragment.ManagerFragment5;
import com.daldator.fragment.ManagerFragment6;

import java.util.ArrayList;
import java.util.List;

public class ManagementActivity extends FragmentActivity implements OnClickListener {
	private ImageView mTabLineIv;
	/**
	 * Static, so the last selected page index is shared by every instance and survives the
	 * activity being recreated; onPageSelected reads it as the underline's start point and then
	 * overwrites it.
	 */
	public static int currIndex = 0;
	private TextView toAllTv, mToPayTv, mToSendTv, mToGoodsTv, mToResultTv,
			mToAssessTv;
	private LinearLayout tab1, tab2, tab3, tab4, tab5, tab6;
	/**
	 * Left inset of the underline inside the first tab; with the line width set to screenWidth / 6
	 * it always computes to 0 (see initTabLineWidth).
	 */
	private int offset = 0;
	private int bottomLineWidth;
	/**
	 * Underline x offsets in pixels, each a multiple of one tab width: one to three are 1–3
	 * widths, six is 4 widths, four is 5 and five is 6; pages 4 and 5 therefore use position_six
	 * and position_four.
	 */
	private int position_one, position_two, position_three, position_four,
			position_five, position_six; 
	private int screenWidth;
	private RelativeLayout mBackButton;// 返回
	private TextView mBackTitle,mBackConfirm;// 标题
	private ViewPager mPageVp;
	/**
	 * List order defines the page index used by the pager and the tab listeners.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter; 
	   
	     

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_needs_manager);

		findById();
		// Must follow findById, since it uses mPageVp and toAllTv.
		init();
		// Must run before setCurrentItem below, because selecting a non-zero start page goes
		// through onPageSelected, which builds its animation from these positions.
		initTabLineWidth();
		setBackView();
		// Start page from the caller, 0 when the extra is absent; e.g. 2 opens the third page and
		// slides the underline from offset to position_two.
		int page = getIntent().getIntExtra("page", 0);
		mPageVp.setCurrentItem(page);
		// Keeps one page on each side of the current one alive.
		mPageVp.setOffscreenPageLimit(1);// 设置缓存数量
	}
	    
	private void setBackView() {

		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("采购记录");
		mBackButton.setOnClickListener(this);
		// The confirm view is routed to onClick too, but its id has no case there, so a tap on it
		// reaches default and does nothing.
		mBackConfirm.setOnClickListener(this);

	}
	
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id; each tab case clears all label colors, moves the pager and
		// highlights its own label.
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.all:
			resetTextView();
			mPageVp.setCurrentItem(0);
			toAllTv.setTextColor(this.getResources().getColor(R.color.app_color));
			break;

		case R.id.to_be_pay:
			resetTextView();
			mPageVp.setCurrentItem(1);
			mToPayTv.setTextColor(this.getResources().getColor(R.color.app_color));
			break;

		case R.id.to_be_send:
			resetTextView();
			mPageVp.setCurrentItem(2);
			mToSendTv.setTextColor(this.getResources().getColor(R.color.app_color));
			break;

		// The result tab maps to page 4 and the goods tab to page 3, matching the order of tab4
		// and tab5 in findById.
		case R.id.to_be_result:
			resetTextView();
			mPageVp.setCurrentItem(4);
			mToResultTv.setTextColor(this.getResources().getColor(R.color.app_color));
			break;

		case R.id.to_be_assess:
			resetTextView();
			mPageVp.setCurrentItem(5);
			mToAssessTv.setTextColor(this.getResources().getColor(R.color.app_color));
			break;

		case R.id.to_be_goods:
			resetTextView();
			mPageVp.setCurrentItem(3);
			mToGoodsTv.setTextColor(this.getResources().getColor(R.color.app_color));
			break;
   
		default:
			break;
   
		}

	}  

	private void findById() {
		toAllTv = (TextView) this.findViewById(R.id.all_tv);
		mToPayTv = (TextView) this.findViewById(R.id.to_be_pay_tv);
		mToSendTv = (TextView) this.findViewById(R.id.to_be_sen_tv);
		mToGoodsTv = (TextView) this.findViewById(R.id.to_be_goods_tv);
		mToResultTv = (TextView) this.findViewById(R.id.to_be_result_tv);
		mToAssessTv = (TextView) this.findViewById(R.id.to_be_assess_tv);
		mTabLineIv = (ImageView) this.findViewById(R.id.id_tab_line_iv);
		mPageVp = (ViewPager) this.findViewById(R.id.id_page_vp);
		tab1 = (LinearLayout) this.findViewById(R.id.all);
		tab2 = (LinearLayout) this.findViewById(R.id.to_be_pay);
		tab3 = (LinearLayout) this.findViewById(R.id.to_be_send);
		tab4 = (LinearLayout) this.findViewById(R.id.to_be_goods);
		tab5 = (LinearLayout) this.findViewById(R.id.to_be_result);
		tab6 = (LinearLayout) this.findViewById(R.id.to_be_assess);
		// Overridden right after by init, which paints this label in app_color as the initially
		// selected tab.
		toAllTv.setTextColor(getResources().getColor(R.color.black));
		// Each tab only changes the pager page; recoloring and the underline slide happen in
		// onPageSelected.
		tab1.setOnClickListener(new OnTabClickListener(0));
		tab2.setOnClickListener(new OnTabClickListener(1));
		tab3.setOnClickListener(new OnTabClickListener(2));
		tab4.setOnClickListener(new OnTabClickListener(3));
		tab5.setOnClickListener(new OnTabClickListener(4));
		tab6.setOnClickListener(new OnTabClickListener(5));
	}

	/**
	 * Builds the six fragments in tab order, so a list index equals the index given to
	 * OnTabClickListener, then attaches the adapter and the page-change listener.
	 */
	private void init() {
		mFragmentList.add(new ManagerFragment1());
		mFragmentList.add(new ManagerFragment2());
		mFragmentList.add(new ManagerFragment3());
		mFragmentList.add(new ManagerFragment4());
		mFragmentList.add(new ManagerFragment5());
		mFragmentList.add(new ManagerFragment6());
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mPageVp.setAdapter(mFragmentAdapter);
		toAllTv.setTextColor(getResources().getColor(R.color.app_color));
		mPageVp.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Clears every label first so only the label of the new page is highlighted after
				// the switch.
				resetTextView();
				// Stays null when arg0 equals currIndex, since no branch matches; then no
				// animation starts and the line keeps its last fill-after position.
				Animation animation = null;
				// Each case picks the start x from currIndex and ends at the x of arg0; e.g. on a
				// 1080px screen, going from page 1 to page 4 translates from position_one 180 to
				// position_six 720.
				switch (arg0) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(position_one, 0, 0,
								0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two, 0, 0,
								0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three, 0,
								0, 0);
					} else if (currIndex == 4) {
						// From page 4 the line sits at position_six, and from page 5 at
						// position_four.
						animation = new TranslateAnimation(position_six, 0, 0,
								0);
					} else if (currIndex == 5) {
						animation = new TranslateAnimation(position_four, 0, 0,
								0);
					} else if (currIndex == 6) {
						animation = new TranslateAnimation(position_five, 0, 0,
								0);
					}
					toAllTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_one, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_one, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_six,
								position_one, 0, 0);
					} else if (currIndex == 5) {
						animation = new TranslateAnimation(position_four,
								position_one, 0, 0);
					} else if (currIndex == 6) {
						animation = new TranslateAnimation(position_five,
								position_one, 0, 0);
					}
					mToPayTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_two, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_two, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_six,
								position_two, 0, 0);
					} else if (currIndex == 5) {
						animation = new TranslateAnimation(position_four,
								position_two, 0, 0);
					} else if (currIndex == 6) {
						animation = new TranslateAnimation(position_five,
								position_two, 0, 0);
					}
					mToSendTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				case 3:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_three, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_three, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_three, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_six,
								position_three, 0, 0);
					} else if (currIndex == 5) {
						animation = new TranslateAnimation(position_four,
								position_three, 0, 0);
					} else if (currIndex == 6) {
						animation = new TranslateAnimation(position_five,
								position_three, 0, 0);
					}
					mToGoodsTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				case 4:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_six, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_six, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_six, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_six, 0, 0);
					} else if (currIndex == 5) {
						animation = new TranslateAnimation(position_four,
								position_six, 0, 0);
					} else if (currIndex == 6) {
						animation = new TranslateAnimation(position_five,
								position_six, 0, 0);
					}
					mToResultTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				case 5:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_four, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_four, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_four, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_four, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_six,
								position_four, 0, 0);
					} else if (currIndex == 6) {
						animation = new TranslateAnimation(position_five,
								position_four, 0, 0);
					}
					mToAssessTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				case 6:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset,
								position_five, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(position_one,
								position_five, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(position_two,
								position_five, 0, 0);
					} else if (currIndex == 3) {
						animation = new TranslateAnimation(position_three,
								position_five, 0, 0);
					} else if (currIndex == 4) {
						animation = new TranslateAnimation(position_six,
								position_five, 0, 0);
					} else if (currIndex == 5) {
						animation = new TranslateAnimation(position_four,
								position_five, 0, 0);
					}
					mToAssessTv.setTextColor(getResources().getColor(
							R.color.app_color));
					break;
				}
				// Updated before the animation starts so the next selection measures from this
				// page.
				currIndex = arg0;
				if (animation != null) {
					// TranslateAnimation moves only the drawn image, not its layout position, so
					// fill-after keeps it at the target and every from/to x is measured from the
					// first tab's left edge.
					animation.setFillAfter(true);
					animation.setDuration(300);
					mTabLineIv.startAnimation(animation);
				}
			}
		});
	}

	// 初始化下划线宽度及各标签的动画位置
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		// Full display width in pixels; the tab geometry assumes six equal tabs spanning it.
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// Integer division; e.g. both 1080 and 1081 give 180.
		lp.width = screenWidth / 6;
		mTabLineIv.setLayoutParams(lp);
		bottomLineWidth = mTabLineIv.getLayoutParams().width;
		// The exact sixth minus the truncated one is under 1px and half of it is under 0.5, so the
		// int cast yields 0; e.g. 1081: (180.17 − 180) / 2 = 0.08, which becomes 0.
		offset = (int) (((screenWidth / 6.0) - bottomLineWidth) / 2);
		// Truncates the double sixth, so it equals bottomLineWidth.
		position_one = (int) (screenWidth / 6.0);
		position_two = position_one * 2;
		position_three = position_one * 3;
		position_six = position_one * 4;
		position_four = position_one * 5;
		position_five = position_one * 6;
	}

	/**
	 * Holds a fixed page index and moves the pager there; choosing the page already shown brings
	 * no page change, so the labels and the underline stay as they are.
	 */
	public class OnTabClickListener implements OnClickListener {
		private int index = 0;

		public OnTabClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPageVp.setCurrentItem(index);
		}
	}

	/**
	 * Sets every label to plain black; callers then color the selected one with app_color.
	 */
	private void resetTextView() {
		toAllTv.setTextColor(Color.BLACK);
		mToPayTv.setTextColor(Color.BLACK);
		mToSendTv.setTextColor(Color.BLACK);
		mToGoodsTv.setTextColor(Color.BLACK);
		mToResultTv.setTextColor(Color.BLACK);
		mToAssessTv.setTextColor(Color.BLACK);
	}

}
