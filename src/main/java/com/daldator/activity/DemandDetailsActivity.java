/*
 * Shows one demand record and the offer, reply and overview tabs beneath it. onCreate reads
 * request_id, select_string and an optional notice_id from the intent, sends a notice-read request
 * when notice_id is present, and sends a detail request. It then binds the title bar and detail
 * views and selects the starting tab. onGetData builds a parameter map per flag and posts it
 * through Volley. The detail response fills the shared mDemandInfo and calls setDemand, which
 * writes it to the views and builds the image grid. Favourite toggles use flags 5 and 6 and
 * re-fetch the detail when they succeed.
 */
package com.daldator.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.DemandInfo;
import com.daldator.fragment.AllOfferListFragment;
import com.daldator.fragment.AllReplyFragment;
import com.daldator.fragment.AllSquareFragment;
import com.daldator.fragment.SquareFragment;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back button, the share layout and the quote image.
 */
public class DemandDetailsActivity extends FragmentActivity implements View.OnClickListener {
	/** 头布局 */
	private RelativeLayout mBackButton;// 返回按钮
	private TextView mBackTitle;// 标题
	private ImageView mPicBackImg;
	private TextView mBackConfirm;
	private ImageView mConfirmImg;
	private ImageView mCollectImg;// 收藏
	private LinearLayout mTranspondLayout;// 转发
	private LinearLayout mCollectLayout;// 收藏布局

	/** 详情 */
	private TextView mName;
	private TextView mAddress;
	private TextView mDate;
	private TextView mPayFunction;
	private TextView mDetail;
	private TextView mNum;
	private TextView mTime;
	private TextView mCollectNumTV;
	private ImageView mQuoteImg;// 报价
	private ImageView mHeadView, mPhotoImg, mTranspondImg;
	private GridAdapter mGridAdapter;
	private GridView mGridView;

	// fragment
	private ImageView mCursor;// 动画图片
	private int mCurrIndex = 0;// 当前页卡的编号
	private int mBmpW;// 动画图片宽度
	private RadioButton possessButton; // 已申请按钮
	private RadioButton ransomButton;// 待采用按钮
	private RadioButton aButton;// 所有按钮
	private RadioGroup radioGroup;

	// 上下文
	private Context mContext;

	/**
	 * Filled in place by each detail response (flag 1). setDemand, onClick, the grid adapter and
	 * the grid and favourite listeners all read from it.
	 */
	DemandInfo mDemandInfo = new DemandInfo();// 实体集合
	private UpTime upTime = new UpTime();

	/**
	 * Taken from the request_id extra. It is handed to each tab fragment as "rid" and reused when
	 * a favourite change re-fetches the detail.
	 */
	private String DemandRequestId = "";

	private Fragment mAllSquare;
	private Fragment mAllReply;
	private Fragment mAllOfferList;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Picks the first tab: "0" checks radio1, "1" checks radio2, and anything else checks radio.
	 * onCreate calls equals on it, so the extra must be present.
	 */
	private String selectString = null;
	private String notice_id = null;// 消息id
	
	/**
	 * Used only in onActivityResult, to hand single-sign-on results back to the social SDK.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_details);
		/** 获取Id */
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the starting intent must carry an extras
		// bundle.
		DemandRequestId = intent.getExtras().getString("request_id");
		selectString = intent.getExtras().getString("select_string");
		// The notice is marked read before the detail is requested. The flag 7 response only reads
		// errcode and changes nothing on screen.
		if (intent.getExtras().getString("notice_id") != null) {
			notice_id = intent.getExtras().getString("notice_id");
			// onGetData reads params[0] as the base URL, params[1] as the user id and params[2] as
			// the notice or request id.
			onGetData(7, "http://203.0.113.10/api/Notice/read", AppData.UID, notice_id);
		}
		/** 初始化控件 */
		onGetData(1, "http://203.0.113.10/api/Request/detail", AppData.UID, DemandRequestId);
		// These only bind views. The detail response arrives later on the main thread, so these
		// views exist by the time setDemand writes to them.
		setBackView();
		setHeadView();
		/** fragment */
		mCursor = (ImageView) findViewById(R.id.cursor);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		possessButton = (RadioButton) findViewById(R.id.radio1);
		ransomButton = (RadioButton) findViewById(R.id.radio2);
		aButton = (RadioButton) findViewById(R.id.radio);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						// arr holds the cursor's x offset for each of the three slots. On a
						// 1080-pixel-wide screen mBmpW is 360, so arr is {0, 360, 720}.
						int two = 2 * mBmpW;// 页卡1 -> 页卡3 偏移量
						int[] arr = new int[] { 0, mBmpW, two };
						Animation ran = null;
						Bundle bundles = new Bundle();
						bundles.putString("rid", DemandRequestId);// 请求的单号
						Log.i("zhangsan",
								"详情页头部获取到的需求ID-------------:"
										+ DemandRequestId);
						FragmentTransaction ft = getSupportFragmentManager()
								.beginTransaction();
						// id maps the checked button to 0, 1 or 2 only to choose a default slide
						// direction against mCurrIndex. Each case below calls setCustomAnimations
						// again, and the last call is the one the transaction uses.
						int id = 0;
							if (arg1 == R.id.radio1) {
								id = 0;
							} else if (arg1 == R.id.radio2) {
								id = 1;
							} else if (arg1 == R.id.radio) {
								id = 2;
							}

							if (id < mCurrIndex) {
								ft.setCustomAnimations(R.anim.slide_in_left,
										R.anim.slide_out_right,
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							} else {
								ft.setCustomAnimations(R.anim.slide_in_right,
										R.anim.slide_out_left,
										R.anim.slide_in_left,
										R.anim.slide_out_right);
							}
							// Each case moves the cursor to its slot and records it in mCurrIndex:
							// radio1 goes to slot 1, radio2 to slot 2 and radio to slot 0.
							switch (arg1) {
							case R.id.radio1:
								// Example: from slot 0 the cursor slides from arr[0] = 0 to arr[1]
								// = 360 pixels.
								ran = new TranslateAnimation(arr[mCurrIndex],
										arr[1], 0, 0);
								ft.setCustomAnimations(R.anim.slide_in_left,
										R.anim.slide_out_right,
										R.anim.slide_in_right,
										R.anim.slide_out_left);
								mCurrIndex = 1;
								System.out.println("fragment out "
										+ mAllReply);
								// Each fragment is created once with the rid bundle and then
								// reused. The isAdded check skips the replace when the fragment is
								// already showing, and every replace is pushed onto the back
								// stack.
								if (mAllReply == null) {
									mAllReply = Fragment.instantiate(
											DemandDetailsActivity.this,
											AllReplyFragment.class.getName(),
											bundles);
									System.out.println("fragment done "
											+ mAllReply);
								}
								if (!mAllReply.isAdded()) {
									ft.replace(R.id.fragmentcontent, mAllReply);
									ft.addToBackStack(null);
								}
								break;
							case R.id.radio2:
								ran = new TranslateAnimation(arr[mCurrIndex],
										arr[2], 0, 0);
								ft.setCustomAnimations(R.anim.slide_in_right,
										R.anim.slide_out_left,
										R.anim.slide_in_left,
										R.anim.slide_out_right);
								mCurrIndex = 2;
								if (mAllOfferList == null) {
									mAllOfferList = Fragment.instantiate(
											DemandDetailsActivity.this,
											AllOfferListFragment.class
													.getName(), bundles);
								}
								if (!mAllOfferList.isAdded()) {
									ft.replace(R.id.fragmentcontent,
											mAllOfferList);
									ft.addToBackStack(null);
								}
								break;
							case R.id.radio:
								// id is always 2 in this case, so the cursor always animates from
								// its current slot back to offset 0.
								if (id != 0) {
									ran = new TranslateAnimation(arr[mCurrIndex],
											0, 0, 0);
								}
								ft.setCustomAnimations(R.anim.slide_in_left,
										R.anim.slide_out_right,
										R.anim.slide_in_right,
										R.anim.slide_out_left);
								mCurrIndex = 0;
								System.out.println("fragment out "
										+ mAllSquare);
								if (mAllSquare == null) {
									mAllSquare = Fragment.instantiate(
											DemandDetailsActivity.this,
											AllSquareFragment.class.getName(),
											bundles);
									System.out.println("fragment done "
											+ mAllSquare);
								}
								if (!mAllSquare.isAdded()) {
									ft.replace(R.id.fragmentcontent, mAllSquare);
									ft.addToBackStack(null);
								}
								break;
							}
						
						// The cursor keeps its end position after the 300 ms slide. ran stays null
						// only when the checked id matches none of the three buttons.
						if (ran != null) {
							ran.setFillAfter(true);// true:图片停在动画结束位置
							ran.setDuration(300);
							mCursor.startAnimation(ran);
						}
						// The transaction is committed even when no replace was added to it.
						ft.commit();
					}
				});

		// mBmpW must be set before radioGroup.check fires the listener, because the cursor offsets
		// are computed from it.
		InitImageView(0);
		if (selectString.equals("0")) {
			radioGroup.check(R.id.radio1);
		} else if (selectString.equals("1")) {
			radioGroup.check(R.id.radio2);
		} else {
			radioGroup.check(R.id.radio);
		}
	}

	/** 初始化需求页头布局 */
	private void setBackView() {

		mBackButton = (RelativeLayout) findViewById(R.id.button_back); // 返回
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mConfirmImg = (ImageView) findViewById(R.id.image_confirm);

		// The header title is fixed text and does not come from the demand data.
		mBackTitle.setText("需求详情..");
		mPicBackImg.setImageResource(R.drawable.arrow_icon);
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	/**
	 * Handles the back button, the share layout and the quote image by view id; clicks from any
	 * other view do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.transpond_layout: // 需求转发
			// 分享
			String mUrl = this.mDemandInfo.getShareurl();
			String mDesc = mDemandInfo.getmDesc();
			new Share().getPopupWindow(this,
					v, mUrl, mDesc,"【苗如意】需求信息");
			
			break;

		case R.id.quote_img:// 点击报价跳转
			// Status "0" opens the quote list as a first quote (first=true) and status "1" opens
			// it to edit an existing quote (first=false). Any other status, such as "-1" or "2",
			// opens nothing.
			if ("0".equals(mDemandInfo.getmStatus())) {// 0为首次报价
				Intent intent = new Intent(DemandDetailsActivity.this,
						QuetoListActivity.class);
				intent.putExtra("detail", mDemandInfo.getmDesc());
				intent.putExtra("request_id", mDemandInfo.getmRequestId());
				intent.putExtra("first", true);
				startActivity(intent);
			}
			if ("1".equals(mDemandInfo.getmStatus())) {// 1已报价，修改报价
				Intent intent = new Intent(DemandDetailsActivity.this,
						QuetoListActivity.class);
				intent.putExtra("detail", mDemandInfo.getmDesc());
				intent.putExtra("request_id", mDemandInfo.getmRequestId());
				intent.putExtra("first", false);
				startActivity(intent);
			}
			break;
		}
	}

	/** 返回控件实现 */
	public void onBackPressed() {
		// super pops a fragment transaction if the back stack has one, but finish then closes the
		// screen on this same press.
		super.onBackPressed();
		this.finish();
	}

	/** 底部线颜色条适配方法 */

	// 初始化动画
	private void InitImageView(int id) {
		// The cursor is one third of the screen width. Its image matrix is shifted by mBmpW * id,
		// so with id 0 it starts at the left edge.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		mBmpW = screenW / 3;// 获取图片宽度
		ViewGroup.LayoutParams cl = mCursor.getLayoutParams();
		cl.width = mBmpW;
		cl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mCursor.setLayoutParams(cl);

		Matrix matrix = new Matrix();
		matrix.postTranslate(mBmpW * id, 0);// 将动画图片滑动到初始位置
		mCursor.setImageMatrix(matrix);// 设置动画初始位置

	}

	/** 批量加载图片 */
	private void setImage(final ImageView imageView, String uri) {
		// uri is trimmed, so it must not be null. Both listeners are empty, so loading proceeds
		// with the options held in the options field.
		imageLoader.displayImage(uri.trim(), imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				}, new ImageLoadingProgressListener() {
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	/** 需求详情Adapter */
	private class GridAdapter extends BaseAdapter {
		/**
		 * Set from the length of the img array, so the grid shows one cell per image. getItem and
		 * getItemId are not used by the grid click handler, which rebuilds the URL list itself.
		 */
		private int count;

		public GridAdapter(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("lisi", "---------------------------");
			GridImg gridImg = null;
			// A new cell inflates its layout and stores a GridImg holder as its tag. A recycled
			// cell reuses its holder, so findViewById runs only once per cell view.
			if (convertView == null) {
				// 获取布局文件 转换成view对象
				convertView = LayoutInflater.from(DemandDetailsActivity.this).inflate(
						R.layout.item_square_grid, null);
				gridImg = new GridImg();
				
				// The shared options field is rebuilt for each newly inflated cell. It uses the
				// same default icon for loading, empty and failed images, and caches images in
				// memory and on disc.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon)
						.showImageForEmptyUri(R.drawable.default_icon)
						.showImageOnFail(R.drawable.default_icon)
						.cacheInMemory(true).cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// Any exception thrown by init is ignored.
				try {
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(DemandDetailsActivity.this));
				} catch (Exception e) {
				}
				
				gridImg.mImage = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(gridImg);
			} else {
				// convertView !=null 从集合取出 不用在重新获取
				gridImg = (GridImg) convertView.getTag();
			}

			// For any position the value shown is the "url" of img element position. With an empty
			// array nothing is loaded into the cell.
			JSONArray imgArry = mDemandInfo.getmImgArray();
			List<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgArry.length(); i++) {
				try {
					JSONObject item = imgArry.getJSONObject(position);
					String url = item.getString("url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (imgList.size() != 0) {
				setImage(gridImg.mImage, imgList.get(position));
			}
			
			return convertView;
		}
	}

	/**
	 * View holder stored as the cell's tag, so a recycled cell can reach its image view without
	 * searching.
	 */
	private static class GridImg {
		public ImageView mImage;
	}

	/** 加载头布局控件 */
	public void setHeadView() {
		// Only the share layout gets its click listener here. The favourite layout's listener is
		// attached in setDemand once the favourite state and auth flag are known.
		mName = (TextView) findViewById(R.id.name_textview);
		mAddress = (TextView) findViewById(R.id.site_textview);
		mDate = (TextView) findViewById(R.id.date_textview);
		mPayFunction = (TextView) findViewById(R.id.payment_method_textview);
		mDetail = (TextView) findViewById(R.id.content_textview);
		mNum = (TextView) findViewById(R.id.quote_number_textview);
		mTime = (TextView) findViewById(R.id.time_textview);
		mCollectNumTV = (TextView) findViewById(R.id.collect_number_textview);
		mQuoteImg = (ImageView) findViewById(R.id.quote_img);
		mHeadView = (ImageView) findViewById(R.id.head_view);
		mPhotoImg = (ImageView) findViewById(R.id.phone_img);
		mTranspondImg = (ImageView) findViewById(R.id.transpond_img);
		mCollectImg = (ImageView) findViewById(R.id.collect_img);
		mTranspondLayout = (LinearLayout) findViewById(R.id.transpond_layout);
		mCollectLayout = (LinearLayout) findViewById(R.id.collect_layout);
		mGridView = (GridView) findViewById(R.id.grid);
		mTranspondLayout.setOnClickListener(this);
	}

	/** 截去日期年月日和时间点 */
	private String getTimeString(String time) {

		// Expects a text of at least 12 characters, or the last substring throws. Positions 0-3,
		// 5-6 and 8-9 are taken as year, month and day, so "YYYY-MM-DD hh:mm" becomes
		// "YYYY年MM月DD日".
		String mYear = time.substring(0, 4);// 年
		String mMoth = time.substring(5, 7);// 月
		String mDay = time.substring(8, 10);// 日
		String mTime = time.substring(10, 12);// 时间点

		time = mYear + "年" + mMoth + "月" + mDay + "日";

		return time;
	}

	/** 需求数据业务处理 */
	public void setDemand() {
		// Runs only from the flag 1 response, after errcode has been checked. Every getter used
		// here must return non-null values.
		Log.i("zhangsan",
				mDemandInfo.getmNickname() + "------" + "");
		Log.i("zhangsan", mDemandInfo.getmImgArray() + "-----.."
				+ mDemandInfo.getmImgArray().length());
		setImage(mHeadView, mDemandInfo.getmAvatar()); // 用户头像
		mName.setText(mDemandInfo.getmNickname()); // 用户昵称
		String location = mDemandInfo.getmLocation(); // 需求地址
		// The pieces are joined with no separator. This full address is shown only when location
		// is the empty string.
		String fullAddress = mDemandInfo.getmProvince() + mDemandInfo.getmCity()
				+ mDemandInfo.getmDdistrict() + mDemandInfo.getmAddress();
		if (location.equals("")) {
			mAddress.setText("工地：" + fullAddress);
		} else {
			mAddress.setText("工地：" + location);
		}
		String time = mDemandInfo.getmOverTime(); // 需求的过期时间
		mDate.setText("截止日期：" + getTimeString(time));
		mPayFunction.setText("付款方式：" + mDemandInfo.getmPayment()); // 支付方式
		mDetail.setText("详情描述：" + mDemandInfo.getmDesc()); // 需求的描述
		mNum.setText("已有" + mDemandInfo.getmBid_num() + "人接单"); // 报价次数
		String createTime = "";
		// The literal text "null" is turned into an empty string before UpTime formats the
		// creation time.
		if (mDemandInfo.getmCreateTime().equals("null")) {
			createTime = "";
		} else {
			createTime = mDemandInfo.getmCreateTime();
		}
		mTime.setText(upTime.getUpTime(createTime));
		/** 报价图标状态 */
		if ("-1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.INVISIBLE);// 状态为不显示时
		}
		if ("0".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_1_btn);// 0为立即报价
		}
		if ("1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_xg_1_btn);// 1为修改报价
		}

		if ("2".equals(mDemandInfo.getmStatus())) {// 2为已对接
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_3_btn);
		}

		/** 是否收藏状态 */
		if (mDemandInfo.getmIsfaved().equals("0")) {
			mCollectImg.setImageResource(R.drawable.home_collection_btn_up);// 未收藏
		}
		if (mDemandInfo.getmIsfaved().equals("1")) {
			mCollectImg.setImageResource(R.drawable.home_collection_btn_down);// 已收藏
		}
		/** 收藏与取消收藏 */
		if ("1".equals(AppData.identityAuth)) {
			mCollectLayout.setVisibility(View.VISIBLE);
			mCollectLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The current isfaved decides between adding a favourite (flag 5) and removing
					// one (flag 6). On success both re-fetch the detail, which refreshes isfaved
					// for the next tap.
					if ("0".equals(mDemandInfo.getmIsfaved())) {// 如果未收藏就执行收藏操作
						onGetData(5, "http://203.0.113.10/api/Fav/favRequest",
								AppData.UID, mDemandInfo.getmRequestId());
					} else {// 如果已收藏就取消收藏
						onGetData(6, "http://203.0.113.10/api/Fav/cancelRequest",
								AppData.UID, mDemandInfo.getmRequestId());
					}
				}
			});
		} else {
			mCollectLayout.setVisibility(View.GONE);
		}
		/** 详情图片加载GridView */

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every image URL is passed along with the tapped position, so the photo screen
				// can open at that image. isUser is false.
				JSONArray imgArry = mDemandInfo.getmImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						JSONObject item = imgArry.getJSONObject(i);
						String url = item.getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(DemandDetailsActivity.this,
						DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", position);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
		});
		// setDemand runs again after each favourite re-fetch, so the adapter is rebuilt with the
		// current image count each time.
		mGridAdapter = new GridAdapter(mDemandInfo.getmImgArray().length());
		mGridView.setAdapter(mGridAdapter);
	}

	/** 联网操作方法 */
	private void onGetData(final int flag, final String... params) {
		
		// Flags 1, 5 and 6 send user_id and request_id; flag 7 sends user_id and notice_id. Any
		// other flag sends an empty map.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 5:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 6:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 7:
			map.put("user_id", params[1]);
			map.put("notice_id", params[2]);
			break;

		}

		// The request goes to whatever AppNet.getEncryption builds from the base URL and the map.
		// The same map is also passed to the request through AppNet.getMap.
		String url = AppNet.getEncryption(params[0], map);

		// A new request queue is created on each call.
		RequestQueue requestQueue = Volley
				.newRequestQueue(DemandDetailsActivity.this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						switch (flag) {
						case 1:
							try {
								// Fields are read in order, so a missing key throws at that key.
								// Setters before it have already been applied, and later fields
								// keep their old values.
								errcode = response.getString("errcode");// 获取错误码
								mDemandInfo.setmRequestId(response
										.getString("request_id")); // 需求编号
								mDemandInfo.setmUserId(response
										.getString("user_id"));// 用户编号
								mDemandInfo.setmConsignee(response
										.getString("consignee"));// 收货人名
								mDemandInfo.setmMobile(response
										.getString("mobile"));// 收货人电话
								mDemandInfo.setmProvince(response
										.getString("province")); // 省
								mDemandInfo.setmCity(response.getString("city")); // 市
								mDemandInfo.setmDdistrict(response
										.getString("district")); // 县
								mDemandInfo.setmAddress(response
										.getString("address")); // 地址
								mDemandInfo.setmLocation(response
										.getString("location")); // 收货地点
								mDemandInfo.setmDesc(response.getString("desc")); // 苗木描述
								mDemandInfo.setmOverTime(response
										.getString("over_time")); // 到期时间
								mDemandInfo.setmCreateTime(response
										.getString("create_time")); // 需求创建时间
								mDemandInfo.setmPayment(response
										.getString("payment")); // 付款方式
								mDemandInfo.setmBid_num(response
										.getString("bid_num")); // 报价次数
								mDemandInfo.setmStatus(response
										.getString("status")); // 报价状态标志
								mDemandInfo.setmAvatar(response
										.getString("avatar")); // 头像
								mDemandInfo.setmNickname(response
										.getString("nickname")); // 昵称
								mDemandInfo.setmIsfaved(response
										.getString("isfaved")); // 是否被收藏
								mDemandInfo.setShareurl(response
										.getString("url"));    //分享连接
										
								mDemandInfo
										.setmImgArray(new JSONArray(response
												.getString("img")));

							} catch (JSONException e) {
								// 捕获错误信息
								e.getMessage();
							}

							// The test passes for any code ending in "0", for example "0" or "10".
							if (errcode.endsWith("0")) {
								setDemand();
							}
							break;
						case 5:// 收藏
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// On success the detail is re-fetched to refresh mDemandInfo, and the
							// icon switches right away without waiting for that response.
							// SquareFragment's handler, if set, gets message 1.
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Request/detail",
										AppData.UID, DemandRequestId);
                                
								mCollectImg
										.setImageResource(R.drawable.home_collection_btn_down);// 已收藏
								if (SquareFragment.sHandler != null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;
						case 6:// 取消收藏
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Same steps as adding a favourite, but the icon switches to the empty
							// one.
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Request/detail",
										AppData.UID, DemandRequestId);
                                
								mCollectImg
										.setImageResource(R.drawable.home_collection_btn_up);// 未收藏
								if (SquareFragment.sHandler != null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;

						// The read-notice result is fetched but not acted on.
						case 7:// 消息已读
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						}
					}
				}, new Response.ErrorListener() {

					// A toast appears only when the error carries a message; other failures are
					// silent.
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(DemandDetailsActivity.this,
									"网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
