/*
 * Sets up the app's main screen: a four-page swipeable pager under a bottom tab bar, plus an extra
 * tab that opens the add-demand screen. onCreate starts a Baidu location fix, initialises JPush
 * and a broadcast receiver, then sends four user requests (tags, identity, notice count, login
 * log) and a version check through one shared Volley queue. Responses write into AppData's static
 * fields, refresh the message dot, and set the JPush alias and tags. The public static sHandler
 * lets other code post codes that finish this screen, show the dot, re-query tags or switch
 * identity.
 */
package com.daldator.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvenia.R;
import com.daldator.adapter.FragmentAdapter;
import com.daldator.application.DaldaTorApplication;
import com.daldator.dao.UserTagsData;
import com.daldator.fragment.MerchantsSquareFragment;
import com.daldator.fragment.MessageNotification;
import com.daldator.fragment.PersonalCenterFragment;
import com.daldator.fragment.SquareFragment;
import com.daldator.jpush.ExampleUtil;
import com.daldator.mine.view.MyViewPager;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 四个Fragment的切换
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The four pages in pager order 0 to 3; the field and image suffixes 0, 1, 3, 4 skip 2 because
	 * tab_layout2 opens an activity instead of a page.
	 */
	private SquareFragment mTabFragment0;
	private MerchantsSquareFragment mTabFragment1;
	private MessageNotification mTabFragment3;
	private PersonalCenterFragment mTabFragment4;

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Mirrors the pager position 0 to 3; written both on tab click and on swipe.
	 */
	private int currentIndex;

	private FragmentAdapter mFragmentAdapter;
	private ImageView mTabImage0;
	private ImageView mTabImage1;
	private ImageView mTabImage3;
	private ImageView mTabImage4;
	private MyViewPager mPageVp;
	private LinearLayout mTabLayout0;
	private LinearLayout mTabLayout1;
	private LinearLayout mTabLayout2;
	private LinearLayout mTabLayout3;
	private LinearLayout mTabLayout4;

	// 双击退出
	private long exitTime = 0;
	/**
	 * Raw "count" string from the notice-count response, copied into AppData.isDians on success.
	 */
	String isDians = null;

	private int screenWidth; // 屏幕的宽度
	/**
	 * Unread-message dot, shown when the count is exactly "1" or when handler message 1 arrives.
	 */
	private ImageView mDianImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_botton);

		// The client must exist before getLocation starts it and before onDestroy unregisters the
		// listener.
		mLocationClient = new LocationClient(getApplicationContext());
		mBDLocationListener = new MyBDLocationListener();
		mLocationClient.registerLocationListener(mBDLocationListener);

		// Must run before the handler and init2, which read mDianImg, mPageVp and mTabImage0.
		findById();

		// Built on the main thread in onCreate, so every code runs on the UI thread: 0 finishes, 1
		// shows the dot and a toast, 2 re-sends the tag query, 4 clears login preferences and
		// opens LoginActivity.
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finish();
					break;
				case 1:
					mDianImg.setVisibility(View.VISIBLE);
					Toast.makeText(MainActivity.this, "有消息", Toast.LENGTH_LONG).show();
					break;
				case 2: // 查询是否有新标签
					onGetData(1, "http://203.0.113.10/api/Tag/my", AppData.UID);
					break;
				case 4:
					sHandler.sendEmptyMessage(0);
					// 切换身份，清除uid
					AppPreferences.setUid(MainActivity.this, "");
					// Along with the cleared uid and validity, these preference and s_tag values
					// are what the login screen sees after an identity switch.
					AppPreferences.setIntoSeller(MainActivity.this, "1");
					AppPreferences.setIsValid(MainActivity.this, "");
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					DaldaTorApplication.s_tag = "1";
					finish();
					break;
				}
			}
		};

		// init only initialises JPush; init2 repeats that call, then builds the pager.
		init();

		// 注册接收推送
		init2();
		registerMessageReceiver();

		getLocation();
		// Each call's flag picks both the request body and the response branch in onGetData; all
		// four send AppData.UID as user_id.
		onGetData(1, "http://203.0.113.10/api/Tag/my", AppData.UID);
		onGetData(2, "http://203.0.113.10/api/User/que", AppData.UID);
		onGetData(3, "http://203.0.113.10/api/Notice/numbers", AppData.UID);
		onGetData(4, "http://203.0.113.10/api/Userlogin/logadd", AppData.UID);
		// Version check; the second argument becomes the "platform" field.
		onGetdata2("http://203.0.113.10/api/App/update", "android");

	}

	// 请求定位信息
	public void getLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		// 5 * 1000 = 5000 ms between fixes, but MyBDLocationListener stops the client after the
		// first non-null location, so a repeat only happens while fixes come back null.
		int span = 5 * 1000;
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setNeedDeviceDirect(true);// 可选，设置是否需要设备方向结果
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Extra keys read from MESSAGE_RECEIVED_ACTION broadcasts by MessageReceiver.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private LocationClient mLocationClient;
	private BDLocationListener mBDLocationListener;

	/**
	 * Reassigned on each onCreate, so posts go to the newest instance's handler.
	 */
	public static Handler sHandler;

	/**
	 * Re-finds the views and re-attaches the tab click listeners after the activity comes back
	 * from stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		findById();
	}

	/**
	 * Changes only the translucent-status bit: on ORs it into flags, off ANDs with its complement,
	 * so the other window flags are kept.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * * 找到各个控件
	 */
	private void findById() {

		mDianImg = (ImageView) findViewById(R.id.dian_img);
		mTabImage0 = (ImageView) findViewById(R.id.tab_image0);
		mTabImage1 = (ImageView) findViewById(R.id.tab_image1);
		mTabImage3 = (ImageView) findViewById(R.id.tab_image3);
		mTabImage4 = (ImageView) findViewById(R.id.tab_image4);

		mPageVp = (MyViewPager) findViewById(R.id.id_page_vp);

		mTabLayout0 = (LinearLayout) findViewById(R.id.tab_layout0);
		mTabLayout1 = (LinearLayout) findViewById(R.id.tab_layout1);
		mTabLayout2 = (LinearLayout) findViewById(R.id.tab_layout2);
		mTabLayout3 = (LinearLayout) findViewById(R.id.tab_layout3);
		mTabLayout4 = (LinearLayout) findViewById(R.id.tab_layout4);

		// 设置五个选项卡的点击事件
		mTabLayout0.setOnClickListener(this);
		mTabLayout1.setOnClickListener(this);
		mTabLayout2.setOnClickListener(this);
		mTabLayout3.setOnClickListener(this);
		mTabLayout4.setOnClickListener(this);

	}

	private void init2() {

		JPushInterface.init(getApplicationContext()); // 初始化 JPush

		// AppData.isDians must be non-null here, because equals is called on it; the dot starts
		// visible only for "1".
		if (AppData.isDians.equals("1")) {
			mDianImg.setVisibility(View.VISIBLE);
		} else {
			mDianImg.setVisibility(View.GONE);
		}
		mTabFragment0 = new SquareFragment();
		mTabFragment1 = new MerchantsSquareFragment();
		mTabFragment3 = new MessageNotification();
		mTabFragment4 = new PersonalCenterFragment();

		mFragmentList.add(mTabFragment0);
		mFragmentList.add(mTabFragment1);
		mFragmentList.add(mTabFragment3);
		mFragmentList.add(mTabFragment4);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		// A limit of 4 covers all other pages from any position, so all four fragments stay alive
		// while switching.
		mPageVp.setOffscreenPageLimit(4);
		mPageVp.setAdapter(mFragmentAdapter);
		// The page listener is attached below, after this call, so the first tab's pressed icon is
		// set by hand here.
		mPageVp.setCurrentItem(0);
		mTabImage0.setImageResource(R.drawable.bottom_demand_btn_down);

		// 监听滑动
		mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Resets all icons to the released state, then marks the selected one; position 2 maps
			// to mTabImage3 and 3 to mTabImage4.
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					mTabImage0.setImageResource(R.drawable.bottom_demand_btn_down);
					break;

				case 1:
					mTabImage1.setImageResource(R.drawable.bottom_merchant_btn_down);
					break;

				case 2:
					mTabImage3.setImageResource(R.drawable.bottom_new_btn_down);
					break;
				case 3:
					mTabImage4.setImageResource(R.drawable.bottom_my_btn_down);
					break;
				}

				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void resetTextView() {
		mTabImage0.setImageResource(R.drawable.bottom_demand_btn_up);
		mTabImage1.setImageResource(R.drawable.bottom_merchant_btn_up);
		mTabImage3.setImageResource(R.drawable.bottom_new_btn_up);
		mTabImage4.setImageResource(R.drawable.bottom_my_btn_up);
	}

	// 切换图片方法
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tab_layout0:
			currentIndex = 0;
			mPageVp.setCurrentItem(0, false);
			break;

		case R.id.tab_layout1:
			currentIndex = 1;
			mPageVp.setCurrentItem(1, false);
			break;

		case R.id.tab_layout3:
			currentIndex = 2;
			mPageVp.setCurrentItem(2,false);
			break;
		case R.id.tab_layout4:
			currentIndex = 3;
			mPageVp.setCurrentItem(3, false);
			break;

		case R.id.tab_layout2:
			UIHelper.GoAddDemandActivity(this);
			break;

		}
	}

	/**
	 * 连按两次后退退出程序
	 */

	public void onBackPressed() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序!", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();

		}
	}

	private RequestQueue mRequestQueue;

	// 复用同一个请求队列
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	// 按flag发送对应的请求并处理返回数据
	private void onGetData(final int flag, String... params) {

		Map<String, String> map = new HashMap<String, String>();

		switch (flag) {
		case 1: // 查询是否有新标签
			map.put("user_id", params[1]); // 用户id
			break;
		case 2:
			map.put("user_id", params[1]);
			break;
		case 3:
			map.put("user_id", params[1]); // 用户id
			break;
		case 4: // 日志
			map.put("user_id", params[1]); // 用户ID
			break;
		}

		String url = AppNet.getEncryption(params[0], map);
		RequestQueue requestQueue = getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {

						String errcode = null;

						switch (flag) {
						case 1: // 功能1请求返回数据成功
							// 获取数据
							String list = null;

							try {
								errcode = response.getString("errcode");// 错误代码
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Parses the list into mTagList, then sets the JPush alias to the UID
							// and the tags to the set of tag values; duplicate values collapse in
							// the HashSet.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list);
								Set<String> tagSet = new HashSet<String>();
								for (int i = 0; i < mTagList.size(); i++) {
									tagSet.add(mTagList.get(i).getValue());
								}
								JPushInterface.setAliasAndTags(
										MainActivity.this, AppData.UID,
										tagSet, new tagAliasCallback());
							}
							break;
						case 2: // 身份认证
							String identity_auth = null;
							String ps = null;
							try {

								errcode = response.getString("errcode");// 错误代码
								identity_auth = response
										.getString("identity_auth");
								ps = response.getString("password");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// identityAuth takes the server value as is; isPW becomes "" for an
							// empty password and "1" otherwise.
							if (errcode != null && errcode.endsWith("0")) {
								AppData.identityAuth = identity_auth;

								if (ps.equals("")) {
									AppData.isPW = "";
								} else {
									AppData.isPW = "1";
								}
							}
							
							break;
						case 3: // 提示有消息
							try {
								errcode = response.getString("errcode");// 错误代码
								isDians = response.getString("count");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								AppData.isDians = isDians;
								Log.i("chu", AppData.isDians);
								// Only the exact string "1" shows the dot; "0" or "2" hide it.
								if (isDians.equals("1")) {
									mDianImg.setVisibility(View.VISIBLE);
								} else {
									mDianImg.setVisibility(View.GONE);
								}
								Log.i("chu", AppData.isDians);
							}
							break;
						case 4: // 日志
							try {
								errcode = response.getString("errcode");// 错误代码
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								AppToast.show(MainActivity.this, "成功!");
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// A failure whose message is null shows no toast.
						if (error.getMessage() != null) {
							AppToast.show(MainActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * params[0] is the endpoint and params[1] the platform. Here success needs errcode to equal
	 * "0" exactly, unlike onGetData's endsWith test.
	 */
	public void onGetdata2(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("platform", params[1]);// 平台，Android或ios

		String url = AppNet.getEncryption(params[0], map);
		RequestQueue requestQueue = getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					public void onResponse(final JSONObject response) {

						try {
							String errcode = response.getString("errcode");
							if (errcode.equals("0")) {
								// A dialog appears only when the installed versionCode is below
								// the server's; for example 5 against "6". Only JSONException is
								// caught, so a non-numeric version is not handled here.
								if (versioncode() < Integer.parseInt(response
										.getString("version"))) {
									AlertDialog.Builder dialog = new AlertDialog.Builder(
											MainActivity.this);
									dialog.setTitle("更新通知");
									dialog.setMessage(response
											.getString("log"));

									dialog.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													try {
														// download_url is read from the captured response
														// when the button is pressed, not when the dialog is
														// built.
														Uri uri = Uri.parse(response.getString("download_url"));
														Intent intent = new Intent(Intent.ACTION_VIEW, uri);
														startActivity(intent);
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}
											});
									dialog.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

												}
											});
									dialog.show();
									// Set only when the update dialog is shown.
									DaldaTorApplication.s_tag = "0";
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(MainActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Filled by getData and read by the tag branch of onGetData.
	 */
	ArrayList<UserTagsData> mTagList = new ArrayList<UserTagsData>();

	// 解析用户标签列表
	public void getData(String data) {
		if (data == null || data.equals("") || data.equals("null")
				|| data.equals("[]")) {
			return;
		}
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mTagList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {

			try {

				UserTagsData mUserTag = new UserTagsData();
				mUserTag.setTag_id(jsonArray.getJSONObject(i).getString(
						"tag_id"));
				mUserTag.setUser_id(jsonArray.getJSONObject(i).getString(
						"user_id"));
				mUserTag.setValue(jsonArray.getJSONObject(i)
						.getString("value"));

				mTagList.add(mUserTag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// Static flag that is true only while this activity is between onResume and onPause; the
		// JPush lifecycle calls are paired with it.
		isForeground = true;
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes registerMessageReceiver from onCreate; stopping the queue halts its dispatchers,
		// and clearing the field makes getRequestQueue build a new one.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mBDLocationListener);
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	private void init() {
		JPushInterface.init(getApplicationContext()); // 初始化 JPush
	}

	private MessageReceiver mMessageReceiver;
	/**
	 * Broadcasts must use exactly this action string to reach MessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static boolean isForeground = false;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordering among receivers of ordered broadcasts.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Accepts only MESSAGE_RECEIVED_ACTION; builds a "message : ..." line and adds an "extras :
	 * ..." line only when extras are non-empty.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * Titles "a" and "b" show a toast; every item then goes to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals("a")) {
			Toast.makeText(this, "您选择了:" + item.getTitle(), Toast.LENGTH_SHORT)
					.show();
		} else if (item.getTitle().equals("b")) {
			Toast.makeText(this, "您选择了:" + item.getTitle(), Toast.LENGTH_SHORT)
					.show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the installed package's versionCode for the update comparison in onGetdata2.
	 */
	public int versioncode() {
		PackageInfo info = null;
		PackageManager manager = getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionCode;

	}

	/**
	 * A non-null fix stores longitude and latitude as strings in AppData.LOG and AppData.LAT, then
	 * stops the client; a null fix changes nothing and leaves it scanning every 5000 ms.
	 */
	private class MyBDLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 非空判断
			if (location != null) {

				double longitude = location.getLongitude(); // 获得经度：
				double latitude = location.getLatitude(); // 获得纬度：
				String address = location.getAddrStr();

				AppData.LOG = longitude + "";
				AppData.LAT = latitude + "";

				Log.i("首页信息", "address:" + address + " latitude:" + AppData.LAT
						+ " longitude:" + AppData.LOG + "---");
				if (mLocationClient.isStarted()) {
					mLocationClient.stop();
				}
			}
		}
	}
}
