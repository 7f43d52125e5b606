/*
 * Shows another user's merchant profile and the paged message thread between the current user
 * (AppData.UID) and that user, and lets the viewer call, text or post a message. onCreate reads
 * the profile owner's id from the intent extras and fires two Volley requests through onGetData:
 * flag 1 fills mUserMessageData, which setBuyerView renders into the list header, and flag 2 loads
 * the first message page. getData parses each page's JSON into ChatListDate rows and hands them to
 * ListAdapter, which owns the display of mMerchantsList. Pull-to-refresh, load-more and a
 * successful post all feed back into onGetData, sharing currentPage, mMerchantsList and one lazily
 * created request queue.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.dao.ChatListDate;
import com.daldator.dao.UserMessageData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述: 商家主页
 * 
 * @Title: MerchantsMessageActivity.java
 */
public class MerchantsMessageActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Header widgets filled from the profile response; mPhoneTV is hidden but holds the mobile
	 * number that the call and SMS buttons read back.
	 */
	private TextView Mmoney2_txt, Mmoney3_txt, mBzj, mPhoneTV, mName,
			mWhoHomepageTV;
	private ImageView mPhoneImg, mMessageImg, mLicense1, mLicense2, mLicense3,
			mBakcImg, mIdentityAuthenticationImg,
			mBusinessLicenseAuthenticationImg, mAddressAuthenticationImg,
			mMerchantD, mMerchantE, mMerchantF, mImage, sendImg;
	private RoundedImageView mHeadImg;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private GridView mGridView;
	private XListView mListView;
	private EditText replyET;
	private LinearLayout mNullAssessLayout;
	private ListAdapter mAdapter;
	/**
	 * Filled field by field by the flag 1 response, then read by setBuyerView and by the
	 * merchant_f click handler.
	 */
	UserMessageData mUserMessageData = new UserMessageData();
	/**
	 * Backing list for ListAdapter; getData adds pages to it and the refresh paths clear it, so
	 * every change must be followed by notifyDataSetChanged.
	 */
	private LinkedList<ChatListDate> mMerchantsList = new LinkedList<ChatListDate>();
	/**
	 * Page number for the message list; load-more increments it before requesting, and a refresh
	 * puts it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Id of the user whose page this is, sent as user2_id with the current user's AppData.UID as
	 * user_id.
	 */
	private String UserId = "";
	private String Title = "";
	private String Desc = "";
	/**
	 * Set only once the profile has loaded, so it stays empty if merchant_f is tapped earlier.
	 */
	private String Nickname="";
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchants_message);
		setImagView();
		Intent intent = getIntent();
		UserId = intent.getExtras().getString("user_id");
		Title = intent.getExtras().getString("title");
		Desc = intent.getExtras().getString("company_desc");
		// Both requests are sent before setViews binds the widgets; their responses arrive later
		// through Volley callbacks on the main thread, by which time onCreate has finished.
		onGetData(1, "http://203.0.113.10/api/User/que", UserId);
		// 接口2 留言列表
		onGetData(2, "http://203.0.113.10/api/Chat/lists", AppData.UID, UserId);
		setViews();
	}

	@Override
	protected void onDestroy() {
		// Stopping the shared queue halts its dispatchers so no further requests are processed
		// once the activity is gone.
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * Binds the main layout and the inflated header, then wires the header into the list so
	 * profile and messages scroll together; this must run before any list response is handled,
	 * since getData uses mListView and mAdapter.
	 */
	private void setViews() {
		mListView = (XListView) findViewById(R.id.listview);
		mPhoneImg = (ImageView) findViewById(R.id.phone_img);
		mMessageImg = (ImageView) findViewById(R.id.message_img);
		mPhoneTV = (TextView) findViewById(R.id.phone_textview);
		mPhoneTV.setVisibility(View.GONE);
		sendImg = (ImageView) findViewById(R.id.sendImg);
		replyET = (EditText) findViewById(R.id.replyET);
		mNullAssessLayout = (LinearLayout) findViewById(R.id.null_assess_layout);
		View mMerchantsHead = getLayoutInflater().inflate(
				R.layout.activity_merchants_message_head, null);
		mMerchantD = (ImageView) mMerchantsHead.findViewById(R.id.merchant_d);
		mMerchantE = (ImageView) mMerchantsHead.findViewById(R.id.merchant_e);
		mMerchantF = (ImageView) mMerchantsHead.findViewById(R.id.merchant_f);
		mBakcImg = (ImageView) mMerchantsHead.findViewById(R.id.back_img);
		mHeadImg = (RoundedImageView) mMerchantsHead
				.findViewById(R.id.head_view);
		mIdentityAuthenticationImg = (ImageView) mMerchantsHead
				.findViewById(R.id.identity_authentication_img);
		mBusinessLicenseAuthenticationImg = (ImageView) mMerchantsHead
				.findViewById(R.id.business_license_authentication_img);
		mAddressAuthenticationImg = (ImageView) mMerchantsHead
				.findViewById(R.id.address_authentication_img);
		Mmoney2_txt = (TextView) mMerchantsHead.findViewById(R.id.money2_txt);
		Mmoney3_txt = (TextView) mMerchantsHead.findViewById(R.id.money3_txt);
		mLicense1 = (ImageView) mMerchantsHead.findViewById(R.id.license1);
		mLicense2 = (ImageView) mMerchantsHead.findViewById(R.id.license2);
		mLicense3 = (ImageView) mMerchantsHead.findViewById(R.id.license3);
		mMerchantD.setOnClickListener(this);
		mMerchantE.setOnClickListener(this);
		mMerchantF.setOnClickListener(this);
		mWhoHomepageTV = (TextView) mMerchantsHead
				.findViewById(R.id.who_homepage_textview);
		mName = (TextView) mMerchantsHead.findViewById(R.id.name);
		mBzj = (TextView) mMerchantsHead.findViewById(R.id.bzj);
		// 留言列表
		mListView.addHeaderView(mMerchantsHead);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mPhoneImg.setOnClickListener(this);
		mMessageImg.setOnClickListener(this);
		mBakcImg.setOnClickListener(this);
		sendImg.setOnClickListener(this);
	}

	/**
	 * 
	 * 功能描述: 写入其他人的数据
	 * 
	 */
	public void setBuyerView() {
		// Seller grade is on a 0–5 scale and shown as a percentage, e.g. "4" gives 4/5*100 = 80.0
		// and the text "80.0%"; exactly 0 shows the no-trades text instead.
		float grade = Float.parseFloat(mUserMessageData.getSeller_grade());
		mWhoHomepageTV.setText(Title);
		mName.setText(mUserMessageData.getNickname());
		Nickname =mUserMessageData.getNickname();
		Mmoney2_txt.setText(mUserMessageData.getMargin_money() + "元");
		if (grade == 0f) {
			Mmoney3_txt.setText("暂无交易");
		} else {
			Mmoney3_txt.setText(grade / 5 * 100 + "%");
		}
		mBzj.setText(mUserMessageData.getCompany());
		setImage(mHeadImg, mUserMessageData.getAvatar());
		// License and address flags switch between two icon pairs; any value other than "1" shows
		// the unverified icon.
		if ("1".equals(mUserMessageData.getLicense_auth())) {
			mBusinessLicenseAuthenticationImg
					.setImageResource(R.drawable.user_4_mesicon);
		} else {
			mBusinessLicenseAuthenticationImg
					.setImageResource(R.drawable.user_mesicon_icon);
		}
		if ("1".equals(mUserMessageData.getAddress_auth())) {
			mAddressAuthenticationImg
					.setImageResource(R.drawable.user_4_phoicon);
		} else {
			mAddressAuthenticationImg
					.setImageResource(R.drawable.user_phoicon_icon);
		}
		// These badges change only when the flag is 1; otherwise the layout's own drawable stays.
		// Integer.parseInt needs each flag to be a numeric string.
		if (Integer.parseInt(mUserMessageData.getLicense_auth()) == 1) {
			mLicense1.setImageResource(R.drawable.rz_b_b);
		}
		if (Integer.parseInt(mUserMessageData.getIdentity_auth()) == 1) {
			mLicense2.setImageResource(R.drawable.rz_a_b);
		}
		if (Integer.parseInt(mUserMessageData.getPermit_auth()) == 1) {
			mLicense3.setImageResource(R.drawable.rz_d_b);
		}
		// Stored in the hidden TextView so the call and SMS handlers can build their URIs from it.
		mPhoneTV.setText(mUserMessageData.getMobile());
	}

	/**
	 * 
	 * 功能描述: 图片初始化
	 * 
	 */
	public void setImagView() {
		// Every image shows default_icon while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Any exception from initialising the global loader is swallowed, so a repeated init does
		// not stop the screen.
		try {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		// Dials directly with ACTION_CALL using the number loaded by setBuyerView; before the
		// profile arrives the number is empty.
		case R.id.phone_img:// 打电话
			Intent PhoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ mPhoneTV.getText().toString()));
			startActivity(PhoneIntent);
			break;
		case R.id.message_img:// 发短信
			Intent MessageIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + mPhoneTV.getText().toString()));
			startActivity(MessageIntent);
			break;
		case R.id.merchant_d:
			Intent intent = new Intent(this, SupplyList.class);
			intent.putExtra("user_id", UserId);
			startActivity(intent);
			break;
		case R.id.merchant_e:
			Intent intent2 = new Intent(this, AppraiseLists.class);
			intent2.putExtra("user_id", UserId);
			startActivity(intent2);
			break;
		case R.id.merchant_f:
			Intent intent3 = new Intent(this, AboutUs.class);
			// AboutUs receives the profile owner under the key user2_id, unlike the other two
			// screens, which get user_id.
			intent3.putExtra("user2_id", UserId);
			intent3.putExtra("nickname", Nickname);
			intent3.putExtra("company_desc", mUserMessageData.getCompany_desc());
			startActivity(intent3);
			break;
		case R.id.sendImg:// 发送按钮
			// Text that is empty, literally "null" or "[]" counts as no message and only shows a
			// toast.
			if (!replyET.getText().toString().equals("")&&!replyET.getText().toString().equals("null")&&replyET.getText().toString()!= null&&!replyET.getText().toString().equals("[]")) {
				onGetData(4, "http://203.0.113.10/api/Chat/add", AppData.UID, UserId, replyET.getText()
						.toString());
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard right after sending, without waiting for the server's reply.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				Toast.makeText(this, "留言为空", Toast.LENGTH_LONG).show();
				return;
			}
		}
	}

	private void setImage(ImageView icon, String url) {

		// The URL is trimmed before loading, so url must not be null; the listeners do nothing.
		imageLoader.displayImage((url.trim()), icon, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	// 接口
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			// 1获取用户信息接口
			map.put("user_id", params[1]);
			break;
		case 2:
			// 2留言列表
			map.put("user_id", params[1]);
			map.put("user2_id", params[2]);
			map.put("page", "1");
			map.put("type", "seller");
			break;
		case 3:
			// 3留言列表（翻页）
			map.put("user_id", params[1]);
			map.put("user2_id", params[2]);
			map.put("page", params[3]);
			map.put("type", "seller");
			break;
		case 4:
			//4发表留言接口
			map.put("user_id", params[1]);
			map.put("user2_id", params[2]);
			map.put("content", params[3]);
			break;
		case 5:
			map.put("user_id", params[1]);
			break;
		}
		String url = AppNet.getEncryption(params[0], map);
		// One queue is created on first use and reused by every later request until onDestroy
		// stops it.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = null;
						switch (flag) {
						case 1:
							// 1获取用户信息接口
							try {
								// Every field is read with getString, so a single missing key
								// aborts the whole profile and the view is not updated.
								errcode = response.getString("errcode");
								mUserMessageData.setUser_id(response
										.getString("user_id"));
								mUserMessageData.setMobile(response
										.getString("mobile"));
								mUserMessageData.setNickname(response
										.getString("nickname"));
								mUserMessageData.setAvatar(response
										.getString("avatar"));
								mUserMessageData.setCompany(response
										.getString("company"));
								mUserMessageData.setCompany_desc(response
										.getString("company_desc"));
								mUserMessageData.setJob(response
										.getString("job"));
								mUserMessageData.setPhone(response
										.getString("phone"));
								mUserMessageData.setLicense_auth(response
										.getString("license_auth"));
								mUserMessageData.setIdentity_auth(response
										.getString("identity_auth"));
								mUserMessageData.setAddress_auth(response
										.getString("address_auth"));
								mUserMessageData.setPermit_auth(response
										.getString("permit_auth"));
								mUserMessageData.setBuyer_grade(response
										.getString("buyer_grade"));
								mUserMessageData.setSeller_grade(response
										.getString("seller_grade"));
								mUserMessageData.setCreate_time(response
										.getString("create_time"));
								mUserMessageData.setAddress(response
										.getString("address"));
								mUserMessageData.setMargin_money(response
										.getString("margin_money"));
							} catch (JSONException e1) {
								e1.getMessage();
								return;
							}
							// A response counts as a success when errcode ends in the character 0.
							if (errcode != null && errcode.endsWith("0")) {
								setBuyerView();
							}
							break;
						case 2:
							// 2留言列表
							try {
								errcode = response.getString("errcode");
								// On a parse failure errcode stays null and the page is ignored;
								// the empty-list panel is shown only when the list stays empty
								// after a successful page.
								list = response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
								if (mMerchantsList.size() == 0) {
									mNullAssessLayout.setVisibility(View.VISIBLE);
								} else {
									mNullAssessLayout.setVisibility(View.GONE);
								}
							}
							break;
						case 3:
							// 3留言列表（翻页）
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// Load-more pages go to the end of the list; getData shows the
								// no-more toast when the page is empty.
								getData(list, false);
								if (mMerchantsList.size() == 0) {
									mNullAssessLayout.setVisibility(View.VISIBLE);
								} else {
									mNullAssessLayout.setVisibility(View.GONE);
								}
							}
							break;
						case 4:
							try {
								// 4发表留言接口
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// After a successful post the input and list are cleared and page
								// 1 is fetched again, so the new message appears from the server's
								// copy.
								replyET.setText("");
								mMerchantsList.clear();
								mAdapter.notifyDataSetChanged();
								onGetData(2, "http://203.0.113.10/api/Chat/lists", AppData.UID, UserId);
							}
							// Code 3001 closes the screen and tells the user the target no longer
							// exists.
							if (errcode.equals("3001")) {
								finish();
								Toast.makeText(MerchantsMessageActivity.this, "不存在或已被删除", Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network failure ends both refresh and load-more spinners so the list
						// does not stay stuck; the toast appears only when Volley gives an error
						// message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null) {
							AppToast.show(MerchantsMessageActivity.this,
									"网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Turns the list JSON string into ChatListDate rows; isFirst true puts them at the top (first
	 * page or refresh), false appends them (load-more). Null, "", "null" or "[]" count as no data:
	 * they only stop the spinners, plus a "no more" toast when paging.
	 */
	public void getData(String data, boolean isFirst) {
		JSONArray jsonArray = null;
		ArrayList<ChatListDate> mAssessList = new ArrayList<ChatListDate>();
		if (data!= null&&!data.equals("")&&!data.equals("null")&&!data.equals("[]")) {
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Text that is not valid JSON becomes an empty array, so nothing is added but the
				// adapter is still refreshed below.
				jsonArray = new JSONArray();
			}
			mAssessList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					ChatListDate mAssessMessageData = new ChatListDate();
					mAssessMessageData.setInfo_id(jsonArray.getJSONObject(i)
							.getString("info_id"));
					mAssessMessageData.setUser_id(jsonArray.getJSONObject(i)
							.getString("user_id"));
					mAssessMessageData.setUser2_id(jsonArray.getJSONObject(i)
							.getString("user2_id"));
					mAssessMessageData.setContent(jsonArray.getJSONObject(i)
							.getString("content"));
					mAssessMessageData.setCreate_time(jsonArray
							.getJSONObject(i).getString("create_time"));
					mAssessList.add(mAssessMessageData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!isFirst) {
				AppToast.show(MerchantsMessageActivity.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		}

		if (mAssessList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mAssessList);
			} else {
				mAdapter.addItemLast(mAssessList);
			}
		}

		mAdapter.notifyDataSetChanged();
	}


	
	// 添加到数据
		private void AddItemToContainer(int pageindex, int type) {
			// Type 2 asks for the page already in currentPage; any other type empties the list,
			// sets currentPage back to 1 and reloads the first page.
			if (type == 2) {
				onGetData(3, "http://203.0.113.10/api/Chat/lists", AppData.UID, UserId,
						String.valueOf(currentPage));
			} else {
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(2, "http://203.0.113.10/api/Chat/lists", AppData.UID, UserId);
			}
		}
	
	// 下拉刷新
		@Override
		public void onRefresh() {
			// The increment is undone at once because a refresh resets currentPage to 1.
			AddItemToContainer(++currentPage, 1);
		}

		// 上拉加载更多
		@Override
		public void onLoadMore() {
			// From the start currentPage goes 1 to 2, so the first load-more requests page 2.
			AddItemToContainer(++currentPage, 2);
		}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMerchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mMerchantsList in getView, so item and id lookups are
			// not used by the row rendering.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Appends a page and ends the load-more spinner.
		 */
		public void addItemLast(List<ChatListDate> datas) {
			mMerchantsList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<ChatListDate> datas) {
			// Inserts from last to first so the page keeps its order at the head, e.g. [a,b,c]
			// becomes a,b,c followed by the old rows.
			for (int i = datas.size() - 1; i > -1; i--) {
				mMerchantsList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MerchantsMessageActivity.this)
						.inflate(R.layout.item_chatlist, null);
				viewHolder.mTime = (TextView) convertView.findViewById(R.id.time);
				viewHolder.mOther = (TextView) convertView
						.findViewById(R.id.txt_other);
				viewHolder.mMy = (TextView) convertView.findViewById(R.id.txt_my);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both bubbles get the same text; the sender check below shows the right-hand one for
			// the current user's messages and the left-hand one for everyone else's.
			viewHolder.mTime.setText(mMerchantsList.get(position).getCreate_time());
			viewHolder.mOther.setText(mMerchantsList.get(position).getContent());
			viewHolder.mMy.setText(mMerchantsList.get(position).getContent());
			String uid = mMerchantsList.get(position).getUser_id();
			// TextUtils.equals treats two nulls as equal, so a row with no user_id matches only
			// when AppData.UID is null too.
			if (!TextUtils.equals(uid, AppData.UID)) {
				viewHolder.mOther.setVisibility(View.VISIBLE);
				viewHolder.mMy.setVisibility(View.GONE);
			} else {
				viewHolder.mOther.setVisibility(View.GONE);
				viewHolder.mMy.setVisibility(View.VISIBLE);

			}
			return convertView;
		}
	}

	/**
	 * Caches a recycled row's three text views in its tag so getView skips findViewById on reuse.
	 */
	public final class ViewHolder {
		TextView mTime;
		TextView mOther;
		TextView mMy;

	}

}
