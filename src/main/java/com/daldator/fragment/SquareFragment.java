/*
 * Shows a pull-to-refresh, load-more list of demand rows fetched over HTTP with Volley, and lets
 * the user open, share, collect and quote on each row. The num field chooses the row source: 2,
 * its start value, is served by onGetData2 with just the user id, while 0 and 1 are set by the two
 * header titles and served by onGetData with coordinates from AppData. Each request method fills a
 * parameter map according to an integer flag, posts it through one lazily built queue, and handles
 * the reply by that same flag. List replies go to getData or getData2, which parse the JSON into
 * DemandInfo objects and make MyListAdapter replace or extend the shared mMerchantsList.
 * currentPage carries paging between onRefresh, onLoadMore and AddItemToContainer, and onStart
 * refreshes the auth status, the sign-in check and the current list, while row buttons start other
 * activities or send collect requests whose success reloads page 1.
 */
package com.daldator.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import com.lorvenia.R;
import com.daldator.activity.AddDemandActivity;
import com.daldator.activity.AuthenticationActivity;
import com.daldator.activity.BuyerMessageActivity;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.activity.DemandDetailsActivity2;
import com.daldator.activity.DemandPhotoActivity;
import com.daldator.activity.Fwzlist;
import com.daldator.activity.Mysign_in;
import com.daldator.activity.QuetoListActivity;
import com.daldator.activity.RimRequirementActivity;
import com.daldator.activity.SearchActivity;
import com.daldator.dao.DemandInfo;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener, so a pull down calls onRefresh and a pull up calls
 * onLoadMore; both go through AddItemToContainer.
 */
public class SquareFragment extends BaseFragment implements XListView.IXListViewListener {
	public static Handler sHandler;
	public static Handler sHandler2;
	private MyListAdapter mAdapter; // 适配器
	private XListView mListView; // 需求列表

	private LinearLayout mNav1, mNav2; // 两个标签布局
	private TextView mNavtitle1, mNavtitle2; // 两个标签

	private ImageView mPicBackImg; // 周边需求入口
	private ImageView mImageQt;
	private ImageView mConfirmImg;
	private ImageView Msign;
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 图片载入
	private DisplayImageOptions options; // 图片设置

	private UpTime upTime = new UpTime();// 时间处理类
	/**
	 * Shared backing list of all rows: getData and getData2 fill it, and MyListAdapter and
	 * GridAdapter read it by row index, so a row position stays meaningful only until the next
	 * clear.
	 */
	private LinkedList<DemandInfo> mMerchantsList = new LinkedList<DemandInfo>(); // 数据列表

	/**
	 * Page number sent by load-more; refresh, tab switches and onStart put it back to 1, and
	 * onLoadMore increments it before sending it as the page parameter.
	 */
	private int currentPage = 1; // 上拉页面变量
	private int mPosition = -1; // 当前点击的条目位置
	private int mQuetoPosition = -1; // 向他人报价时标识

	/**
	 * Latest identity_auth from a flag 6 reply; IsUserDialog branches on this field, while the
	 * same value is copied to AppData.identityAuth, which row binding and the quote button read.
	 */
	private String identity_auth = null;
	private RequestQueue mRequestQueue;
	/**
	 * Value of check from the flag 8 reply; "1" hides the Msign button and any other value shows
	 * it.
	 */
	private String check=null; 

	// 其他
	int orderid;
	private String jls;
	private String collects;

	private boolean isCollect;
	/**
	 * Selects the row source: 2 at start (onGetData2, user id only), 0 after tapping mNavtitle1, 1
	 * after tapping mNavtitle2 (both through onGetData with coordinates). getView also reads it to
	 * choose between the distance block and the time block and whether distance labels are shown.
	 */
	private int num = 2;;
	private IWXAPI wxApi;
	/**
	 * Social SDK service fetched by this descriptor string; onActivityResult passes SSO results to
	 * the handler found in its config.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	/**
	 * Inflates the layout, queues the first list request, then wires the views. Volley delivers
	 * the reply later on the main thread, after this method has returned and setViews has created
	 * mAdapter and mListView, which the reply path uses.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_square, container, false);
		orderid = 0;


			// Page 1 of source 2, matching num's start value, sent with only the user id.
			onGetData2(
					1,
					"http://203.0.113.10/api/Request/index",
					AppData.UID);


		setBackView(view);
		setViews(view);
		return view;
	}

	/**
	 * Runs on each start, so coming back from a detail, sign-in or verification screen refreshes
	 * the auth status (flag 6), the sign-in check (flag 8) and the current list.
	 */
	@Override
	public void onStart() {
		super.onStart();
//获取用户认证状态
		onGetData(
				6,
				"http://203.0.113.10/api/User/que",
				AppData.UID);
		onGetData(8, "http://203.0.113.10/api/Signin/check", AppData.UID);
		// Reset before reloading so that a later load-more asks for page 2 again rather than
		// continuing an old count.
		currentPage = 1;
		// 按当前选中的标签重新加载
		if (num == 2) {
			onGetData2(
					1,
					"http://203.0.113.10/api/Request/index",
					AppData.UID);
		} else {
			AddItemToContainer(1, 1);
		}


	}

	/**
	 * 基本设置
	 * 
	 * @param view
	 */
	private void setBackView(View view) {
		// Each header icon opens one activity; the two titles switch num and reload the list.
		mPicBackImg = (ImageView) view.findViewById(R.id.pic_back);
		mPicBackImg.setImageResource(R.drawable.zhoubian);
		mNav1 = (LinearLayout) view.findViewById(R.id.nav1);
		mNav2 = (LinearLayout) view.findViewById(R.id.nav2);
		mNav2.setVisibility(View.GONE);

		mNavtitle1 = (TextView) view.findViewById(R.id.nav_title1);
		mNavtitle2 = (TextView) view.findViewById(R.id.nav_title2);
		mNavtitle1.setBackgroundResource(R.drawable.seg_left);
		mNavtitle2.setBackgroundResource(R.drawable.seg_right);
		// Initial styling marks title2 as selected with green text and title1 as unselected with
		// white text; the title click handlers swap this styling.
		mNavtitle1.setSelected(false);
		mNavtitle1.setTextColor(Color.parseColor("#ffffff"));
		mNavtitle2.setSelected(true);
		mNavtitle2.setTextColor(Color.parseColor("#2aae8c"));
		mImageQt = (ImageView) view.findViewById(R.id.image_qt);
		mImageQt.setImageResource(R.drawable.search1);
		mConfirmImg = (ImageView) view.findViewById(R.id.image_confirm);
		mConfirmImg.setImageResource(R.drawable.add);
Msign=(ImageView)view.findViewById(R.id.sign_in);
// Opens the sign-in screen; whether this button is visible at all is decided by the flag 8 reply.
Msign.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent(getActivity(),Mysign_in.class);
		getActivity().startActivity(intent);
		
	}
});
		mPicBackImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RimRequirementActivity.class);
				getActivity().startActivity(intent);

			}
		});

		mConfirmImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddDemandActivity.class);
				getActivity().startActivity(intent);

			}
		});
		mImageQt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		mNavtitle1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to source 0: reset paging, swap the selected styling, and empty the
				// list at once so the old tab's rows are not shown while the page-1 request is in
				// flight.
				num = 0;
				currentPage = 1;
				mNavtitle1.setSelected(true);
				mNavtitle1.setTextColor(Color.parseColor("#2aae8c"));

				mNavtitle2.setSelected(false);
				mNavtitle2.setTextColor(Color.parseColor("#ffffff"));
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				// Flag 1 sends the user id plus the log and lat values from AppData with page
				// fixed to 1; the reply replaces the list through getData(list, true).
				onGetData(
						1,
						"http://203.0.113.10/api/Request/index123",
						AppData.UID, AppData.LOG, AppData.LAT);

				Log.e("NavTab", num + "");

			}
		});
		mNavtitle2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the other title but selects source 1, which uses its own list URL.
				num = 1;
				currentPage = 1;
				mNavtitle1.setSelected(false);
				mNavtitle1.setTextColor(Color.parseColor("#ffffff"));
				
				mNavtitle2.setSelected(true);
				mNavtitle2.setTextColor(Color.parseColor("#2aae8c"));
			
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				onGetData(
						1,
						"http://203.0.113.10/api/Request/index12",
						AppData.UID, AppData.LOG, AppData.LAT);

				Log.e("NavTab", num + "");

			}
		});
	}

	/**
	 * 设置界面
	 * 
	 * @param view
	 */
	private void setViews(View view) {
		mListView = (XListView) view.findViewById(R.id.list);
		// Both pull directions are enabled; the listener set next receives them as onRefresh and
		// onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);

	
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * Creates the Volley queue on first use from the application context and reuses it for every
	 * request; after onDestroy sets it to null, the next call builds a new one.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity()
					.getApplicationContext());
		}
		return mRequestQueue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers, so requests still waiting in it are not
		// processed after the fragment is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}


	/**
	 * Builds a webpage share message with a thumbnail decoded from the share_wx drawable and sends
	 * it through wxApi; flag 0 targets a chat session and any other value the timeline.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "这里填写链接url";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "这里填写标题";
		msg.description = "这里填写内容";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_wx);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction string that identifies this
		// request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	/**
	 * ImageLoader设置图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void setImage(ImageView imageView, String url) {
		// Trims the URL before loading, so url must not be null. It passes the shared options
		// field, which GridAdapter assigns when it inflates a cell; the attached listeners do
		// nothing.
		imageLoader.displayImage(url.trim(), imageView, options,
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

	/**
	 *  获取数据
	 * 
	 * @param flag
	 * @param params
	 */
	private void onGetData(final int flag, String... params) {
		// params[0] is the endpoint URL and params[1] the user id for every case; the flag decides
		// how many further params are read, so a call must pass at least as many as its case uses
		// (case 4 reads up to params[4]). The listener captures the same flag to choose how the
		// reply is handled.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {

		// First page with coordinates: params[2] and params[3] go out as log and lat, and page is
		// fixed to 1.
		case 1:
			map.put("user_id", params[1]);
			map.put("log", params[2]);
			map.put("lat", params[3]);
			map.put("page", "1");
			break;
		// Cases 2 and 3, sent from a row's collect button, carry the request id in params[2].
		case 2:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 3:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;

		// Next page for load-more: page comes from params[4], which AddItemToContainer sets to
		// currentPage.
		case 4:
			map.put("user_id", params[1]);
			map.put("log", params[2]);
			map.put("lat", params[3]);
			map.put("page", params[4]);
			break;
		// Page 1 with size 1; its reply is appended with getData(list, false) rather than
		// replacing the list.
		case 5:
			map.put("user_id", params[1]);
			map.put("log", params[2]);
			map.put("lat", params[3]);
			map.put("page", "1");
			map.put("size", "1");
			break;

		// Auth status query; only the user id is sent.
		case 6:
			map.put("user_id", params[1]);
			break;
		case 7:
			map.put("user_id", params[1]);
			map.put("page", "1");
			break;
		// Sign-in check; only the user id is sent.
		case 8:
			map.put("user_id", params[1]);
			break;

		// Any other flag sends the URL with an empty map, and its reply is ignored because no
		// response case matches.
		default:
			break;
		}

		// The request URL comes from AppNet.getEncryption with the endpoint and this map; the same
		// map is also handed to AppNet.getMap for the request's parameters below.
		String url = AppNet.getEncryption(params[0], map);
		RequestQueue requestQueue = getRequestQueue();
		// Volley calls either the listener or the error listener on the main thread, so the view
		// and toast calls inside both run there.
		Request<JSONObject> stringRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						switch (flag) {

						case 1:
							String list = null;
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Success needs errcode to have been read and to end with "0". If
							// errcode is missing nothing happens; if only list is missing, getData
							// receives null and treats it as an empty page.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
							}
							break;
						case 2:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {

								e.printStackTrace();

							}
							if (errcode != null && errcode.endsWith("0")) {
								// After a collect succeeds, page 1 of whichever source num selects
								// is reloaded, so every row's isfaved comes back from the server;
								// isCollect records the last action.
								if (num == 0) {
									onGetData(1,
											"http://203.0.113.10/api/Request/index123",
											AppData.UID, AppData.LOG,
											AppData.LAT);
									isCollect = true;
								} else if (num == 2) {
									onGetData2(1,
											"http://203.0.113.10/api/Request/index",
											AppData.UID);
									isCollect = true;
								} else {
									onGetData(1,
											"http://203.0.113.10/api/Request/index12",
											AppData.UID, AppData.LOG,
											AppData.LAT);
									isCollect = true;
								}
							}
							break;

						case 3:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								if (num == 0) {
									onGetData(1,
											"http://203.0.113.10/api/Request/index123",
											AppData.UID, AppData.LOG,
											AppData.LAT);
									isCollect = false;
								} else if (num == 2) {
									onGetData2(1,
											"http://203.0.113.10/api/Request/index",
											AppData.UID);
									isCollect = false;
								} else {
									onGetData(1,
											"http://203.0.113.10/api/Request/index12",
											AppData.UID, AppData.LOG,
											AppData.LAT);
									isCollect = false;
								}

							}
							break;

						// Load-more reply: parsed rows are appended to the end of the list.
						case 4:
							String list2 = null;
							try {
								errcode = response.getString("errcode");
								list2 = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list2, false);
							}
							break;

						case 5:
							String list5 = null;
							try {
								errcode = response.getString("errcode");
								list5 = response.getString("list");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list5, false);

							}
							break;

						// Stores the auth status in the field for IsUserDialog and in
						// AppData.identityAuth for row binding. If identity_auth is missing from a
						// successful reply, the field keeps its previous value and that value is
						// copied again.
						case 6:
							try {
								errcode = response.getString("errcode");
								identity_auth = response
										.getString("identity_auth");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								Log.i("AuthState",
										"------------------------更新用户状态---------------"
												+ identity_auth);
								AppData.identityAuth = identity_auth;
			
							}
							break;

						case 7:
							String list7 = null;
							try {
								errcode = response.getString("errcode");
								response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list7, false);
							}
							break;
						case 8:
							try {
								errcode = response.getString("errcode");
								check = response.getString("check");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// check "1" hides the sign-in entry and any other value shows it;
								// if check is missing from the reply, the field keeps its previous
								// value and that decides.
								if("1".equals(check)){
									Msign.setVisibility(View.GONE);
									
								}else{
									Msign.setVisibility(View.VISIBLE);
								}

							}
							break;
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logs the error message with a marker suffix; String.valueOf turns a null
						// message into the text null.
						Log.e("SquareLog",
								(new StringBuilder(String.valueOf(error
										.getMessage()))).append("      //")
										.toString());
						// A failed request ends any refresh or load-more in progress, so both
						// spinners are stopped here.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// Errors whose getMessage is null get no toast.
						if (error.getMessage() != null)
							AppToast.show(getActivity(), "网络连接失败!");
					}
				}, AppNet.getMap(map));
		// Queuing sends the request asynchronously; this method returns before any reply arrives.
		requestQueue.add(stringRequest);
	}
	/**
	 * 用户获取数据
	 * 
	 * @param flag
	 * @param params
	 */
	private void onGetData2(final int flag, String... params) {
		// Same request and reply flow as onGetData for source 2, but without coordinates: case 4
		// takes the page from params[2], and list replies go to getData2.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {

		case 1:
			map.put("user_id", params[1]);
			map.put("page", "1");
			break;
		case 2:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 3:
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;

		case 4:
			map.put("user_id", params[1]);
			map.put("page", params[2]);
			break;
		case 5:
			map.put("user_id", params[1]);
			map.put("page", "1");
			map.put("size", "1");
			break;

		case 6:
			map.put("user_id", params[1]);
			break;

		default:
			break;
		}

		String url = AppNet.getEncryption(params[0], map);
		RequestQueue requestQueue = getRequestQueue();
		Request<JSONObject> stringRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						switch (flag) {
						case 1:
							String list = null;
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData2(list, true);
							}
							break;
						case 2:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {

								e.printStackTrace();

							}
							if (errcode != null && errcode.endsWith("0")) {
								// Collect and uncollect replies here reload page 1 of source 2
								// regardless of num.
								onGetData2(
										1,
										"http://203.0.113.10/api/Request/index",
										AppData.UID);
								isCollect = true;

							}
							break;

						case 3:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								onGetData2(
										1,
										"http://203.0.113.10/api/Request/index",
										AppData.UID);
								isCollect = false;
							}
							break;

						case 4:
							String list2 = null;
							try {
								errcode = response.getString("errcode");
								list2 = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData2(list2, false);
							}
							break;

						case 5:
							String list5 = null;
							try {
								errcode = response.getString("errcode");
								list5 = response.getString("list");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData2(list5, false);

							}
							break;

						case 6:
							try {
								errcode = response.getString("errcode");
								identity_auth = response
										.getString("identity_auth");
							} catch (JSONException e) {

								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								Log.i("AuthState",
										"------------------------更新用户状态---------------"
												+ identity_auth);
								AppData.identityAuth = identity_auth;
						
							}
							break;
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("SquareLog",
								(new StringBuilder(String.valueOf(error
										.getMessage()))).append("      //")
										.toString());
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null)
							AppToast.show(getActivity(), "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 获取数据
	 * 
	 * @param data
	 *            列表数据
	 * @param isFirst
	 */
	public void getData2(String data, boolean isFirst) {
		// Parses a JSON array string of rows into DemandInfo objects and hands them to
		// MyListAdapter. isFirst true means a page-1 reply: the list is cleared first and rows go
		// to the top; false appends them. Unlike getData it reads no juli field, which fits
		// getView hiding the distance labels when num is 2.
		if (isFirst) {
			mMerchantsList.clear();
		}
		ArrayList<DemandInfo> mScheduleList = new ArrayList<DemandInfo>();
		// null, the empty string, the text null and [] all mean no rows; only a later page shows
		// the no-more toast, and both spinners are stopped in either case.
		if (data == null || data.equals("") || data.equals("null")
				|| data.equals("[]")) {
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			// Each row is parsed inside its own try, so a row missing any key makes getString
			// throw and that row is skipped while the rest are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					DemandInfo mDemandInfo = new DemandInfo();
					mDemandInfo.setmRequestId(jsonArray.getJSONObject(i)
							.getString("request_id"));
					mDemandInfo.setmUserId(jsonArray.getJSONObject(i)
							.getString("user_id"));
					mDemandInfo.setmConsignee(jsonArray.getJSONObject(i)
							.getString("consignee"));
					mDemandInfo.setmMobile(jsonArray.getJSONObject(i)
							.getString("mobile"));
					mDemandInfo.setmProvince(jsonArray.getJSONObject(i)
							.getString("province"));
					mDemandInfo.setmCity(jsonArray.getJSONObject(i).getString(
							"city"));
					mDemandInfo.setmDdistrict(jsonArray.getJSONObject(i)
							.getString("district"));
					mDemandInfo.setmAddress(jsonArray.getJSONObject(i)
							.getString("address"));
					mDemandInfo.setmDesc(jsonArray.getJSONObject(i).getString(
							"desc"));
					mDemandInfo.setmOverTime(jsonArray.getJSONObject(i)
							.getString("over_time"));
					mDemandInfo.setmPayment(jsonArray.getJSONObject(i)
							.getString("payment"));
					mDemandInfo.setmBid_num(jsonArray.getJSONObject(i)
							.getString("bid_num"));
					mDemandInfo.setmStatus(jsonArray.getJSONObject(i)
							.getString("status"));
					mDemandInfo.setmCreateTime(jsonArray.getJSONObject(i)
							.getString("create_time"));
					mDemandInfo.setmIsfaved(jsonArray.getJSONObject(i)
							.getString("isfaved"));
					mDemandInfo.setmNickname(jsonArray.getJSONObject(i)
							.getString("nickname"));
					mDemandInfo.setmAvatar(jsonArray.getJSONObject(i)
							.getString("avatar"));
					mDemandInfo
							.setShareurl(jsonArray.getJSONObject(i).getString("url"));
					// img is itself a JSON array string; it is parsed again into a JSONArray that
					// GridAdapter and the photo viewer read.
					mDemandInfo.setmImgArray(new JSONArray(jsonArray
							.getJSONObject(i).getString("img")));

					mDemandInfo.setmLocation(jsonArray.getJSONObject(i)
							.getString("location"));
					mDemandInfo.setmYxj(jsonArray.getJSONObject(i).getString("intention_money"));
					mDemandInfo.setmRenzhen1(jsonArray.getJSONObject(i).getString("identity_auth"));
					mDemandInfo.setmRenzhen2(jsonArray.getJSONObject(i).getString("license_auth"));
					mDemandInfo.setFwz_auth(jsonArray.getJSONObject(i).getString("fwz_auth"));
					
					mScheduleList.add(mDemandInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Nothing is handed over when no row parsed; notifyDataSetChanged still runs so a cleared
		// list shows as empty.
		if (mScheduleList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	

	public void getData(String data, boolean isFirst) 
	{
		// Same parsing as getData2, used for sources 0 and 1, with the juli distance field added,
		// which getView formats as metres or kilometres.
		if (isFirst)
		{  
			mMerchantsList.clear();
		}
		ArrayList<DemandInfo> mScheduleList = new ArrayList<DemandInfo>();
		if (data == null || data.equals("") || data.equals("null")
				|| data.equals("[]")) 
		{
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} 
		else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					DemandInfo mDemandInfo = new DemandInfo();
					mDemandInfo.setmRequestId(jsonArray.getJSONObject(i)
							.getString("request_id"));
					mDemandInfo.setmUserId(jsonArray.getJSONObject(i)
							.getString("user_id"));
					mDemandInfo.setmConsignee(jsonArray.getJSONObject(i)
							.getString("consignee"));
					mDemandInfo.setmMobile(jsonArray.getJSONObject(i)
							.getString("mobile"));
					mDemandInfo.setmProvince(jsonArray.getJSONObject(i)
							.getString("province"));
					mDemandInfo.setmCity(jsonArray.getJSONObject(i).getString(
							"city"));
					mDemandInfo.setmDdistrict(jsonArray.getJSONObject(i)
							.getString("district"));
					mDemandInfo.setmAddress(jsonArray.getJSONObject(i)
							.getString("address"));
					mDemandInfo.setmLocation(jsonArray.getJSONObject(i)
							.getString("location"));
					mDemandInfo.setmDesc(jsonArray.getJSONObject(i).getString(
							"desc"));
					mDemandInfo.setmOverTime(jsonArray.getJSONObject(i)
							.getString("over_time"));
					mDemandInfo.setmPayment(jsonArray.getJSONObject(i)
							.getString("payment"));
					mDemandInfo.setmBid_num(jsonArray.getJSONObject(i)
							.getString("bid_num"));
					mDemandInfo.setmStatus(jsonArray.getJSONObject(i)
							.getString("status"));
					mDemandInfo.setmCreateTime(jsonArray.getJSONObject(i)
							.getString("create_time"));
					mDemandInfo.setmIsfaved(jsonArray.getJSONObject(i)
							.getString("isfaved"));
					mDemandInfo.setmNickname(jsonArray.getJSONObject(i)
							.getString("nickname"));
					mDemandInfo.setmAvatar(jsonArray.getJSONObject(i)
							.getString("avatar"));
					mDemandInfo.setShareurl(jsonArray.getJSONObject(i)
							.getString("url"));
					mDemandInfo.setmImgArray(new JSONArray(jsonArray
							.getJSONObject(i).getString("img")));
					mDemandInfo.setmYxj(jsonArray.getJSONObject(i).getString("intention_money"));
					mDemandInfo.setmRenzhen1(jsonArray.getJSONObject(i).getString("identity_auth"));
					mDemandInfo.setmRenzhen2(jsonArray.getJSONObject(i).getString("license_auth"));
					mDemandInfo.setFwz_auth(jsonArray.getJSONObject(i).getString("fwz_auth"));
					// juli is read last, so a row without it is dropped by the per-row catch along
					// with all fields already set.
					mDemandInfo.setJuli(jsonArray.getJSONObject(i).getString("juli"));
					mScheduleList.add(mDemandInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (mScheduleList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// The increment does not survive: AddItemToContainer with type 1 resets currentPage to 1,
		// so a refresh from page 3 goes to 4 and then back to 1 before page 1 is requested.
		++currentPage;
		AddItemToContainer(currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Advances first so the request asks for the next page: after page 1, currentPage becomes
		// 2 and that value is sent.
		++currentPage;
		AddItemToContainer(currentPage, 2);
	}

	/**
	 * The page sent comes from the currentPage field. type 2 appends the next page through flag 4;
	 * any other type clears the list, resets to page 1 through flag 1 and also refreshes the auth
	 * status with flag 6.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (num == 0) {
			if (type == 2) {
				onGetData(
						4,
						"http://203.0.113.10/api/Request/index123",
						AppData.UID, AppData.LOG, AppData.LAT,
						String.valueOf(currentPage));
			} else {
				// Clearing and notifying before the request empties the visible list at once;
				// getData clears again when the first-page reply arrives.
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(1,
						"http://203.0.113.10/api/Request/index123",
						AppData.UID, AppData.LOG, AppData.LAT);
				onGetData(6, "http://203.0.113.10/api/User/que",
						AppData.UID);

			}
		} else if (num == 2) {
			if (type == 2) {
				onGetData2(4,
						"http://203.0.113.10/api/Request/index",
						AppData.UID, String.valueOf(currentPage));
			} else {
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData2(1,
						"http://203.0.113.10/api/Request/index",
						AppData.UID);
				onGetData(6, "http://203.0.113.10/api/User/que",
						AppData.UID);
			}
		} else {
			if (type == 2) {
				onGetData(
						4,
						"http://203.0.113.10/api/Request/index12",
						AppData.UID, AppData.LOG, AppData.LAT,
						String.valueOf(currentPage));
			} else {
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(1,
						"http://203.0.113.10/api/Request/index12",
						AppData.UID, AppData.LOG, AppData.LAT);
				onGetData(6, "http://203.0.113.10/api/User/que",
						AppData.UID);
			}
		}
	}



	// 友盟 SSO 授权回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the SSO handler the social SDK registered for this requestCode; results with
		// other request codes find none and are not forwarded.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Binds rows from mMerchantsList by position; getItem returns null and getItemId returns 0, so
	 * row data is read from the list directly.
	 */
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows mMerchantsList, so a clear followed by notifyDataSetChanged
			// empties the list view.
			return mMerchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * 加载更多，添加至底部
		 * 
		 * @param datas
		 */
		public void addItemLast(List<DemandInfo> datas) {
			// Appends a later page and stops the load-more spinner.
			mMerchantsList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * 刷新，添加至顶部
		 * 
		 * @param datas
		 */
		public void addItemTop(ArrayList<DemandInfo> datas) {
			// Walking backwards with addFirst keeps the batch's order at the front: with list [X]
			// and batch [A,B,C], C, then B, then A are inserted, giving [A,B,C,X].
			for (int i = datas.size() - 1; i > -1; i--) {
				mMerchantsList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			// Ends the pull-to-refresh spinner once the first page is in place.
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemViewCache viewCache;
			// Child views are found and cached only for a newly inflated row; a recycled
			// convertView carries its ItemViewCache as tag. Because rows are reused, the bindings
			// below are redone for each position.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_square, null);
				
				viewCache = new ItemViewCache();
				Log.e("SquareLog", "我来啦！！！");
				viewCache.mSquareLayout = (LinearLayout) convertView
						.findViewById(R.id.square_layout);
				viewCache.mForwarding = (LinearLayout) convertView
						.findViewById(R.id.forwarding);
				viewCache.mTalkLayout = (LinearLayout) convertView
						.findViewById(R.id.talk);
				viewCache.mCollectLayout = (LinearLayout) convertView
						.findViewById(R.id.collect);
				viewCache.mName = (TextView) convertView
						.findViewById(R.id.name);
				
				viewCache.mYXJIV=(ImageView)convertView.findViewById(R.id.yxj);
				viewCache.mYXJTV=(TextView)convertView.findViewById(R.id.my_yxj);
				viewCache.mRenzhen1=(ImageView)convertView.findViewById(R.id.renzhen1);
				viewCache.mRenzhen2=(ImageView)convertView.findViewById(R.id.renzhen2);
				viewCache.Mfwz=(ImageView)convertView.findViewById(R.id.fwz);
				
				viewCache.mAddress = (TextView) convertView
						.findViewById(R.id.address);
				viewCache.mDate = (TextView) convertView
						.findViewById(R.id.date);
				viewCache.mMi = (TextView) convertView.findViewById(R.id.mi);
				viewCache.mMi2 = (TextView) convertView.findViewById(R.id.mi2);
				viewCache.mTime = (TextView) convertView
						.findViewById(R.id.time);
				viewCache.mTime2 = (TextView) convertView
						.findViewById(R.id.time2);
				viewCache.mOrderMi = (LinearLayout) convertView
						.findViewById(R.id.order_mi);
				viewCache.mOrderTime = (LinearLayout) convertView
						.findViewById(R.id.order_time);
				viewCache.mGongdi = (TextView) convertView
						.findViewById(R.id.gongdi);
				viewCache.mDetail = (TextView) convertView
						.findViewById(R.id.detail);
				viewCache.mNum = (TextView) convertView.findViewById(R.id.num);
				viewCache.mPayFunction = (TextView) convertView
						.findViewById(R.id.pay_function);
				viewCache.mHeadView = (ImageView) convertView
						.findViewById(R.id.head_view);
				viewCache.mOk = (ImageView) convertView.findViewById(R.id.ok);
				viewCache.mCollectImg = (ImageView) convertView
						.findViewById(R.id.collect_img);
				viewCache.mGridView = (GridView) convertView
						.findViewById(R.id.grid);
				convertView.setTag(viewCache);

			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
			// Shares the row's share URL and description through the Share popup, anchored at the
			// tapped view.
			viewCache.mForwarding.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String mUrl = mMerchantsList.get(position).getShareurl();
					String mDesc = mMerchantsList.get(position).getmDesc();
					Share share = new Share();
					share.getPopupWindow(getActivity(), v, mUrl, mDesc,
							"【苗如意】需求信息");
				}
			});
			setImage(viewCache.mHeadView, mMerchantsList.get(position)
					.getmAvatar());
			viewCache.mName.setText(mMerchantsList.get(position).getmNickname());
			
			
			
			StyleSpan span = new StyleSpan(Typeface.BOLD_ITALIC); // 使用样式创建一个Span对象
		
			// fwz_auth "0" hides the badge; any other value shows it, and its click opens Fwzlist.
			if(mMerchantsList.get(position).getFwz_auth().equals("0")){
				viewCache.Mfwz.setVisibility(View.GONE);
				}else{
					viewCache.Mfwz.setVisibility(View.VISIBLE);
			}
			
			JSONArray imgArry = mMerchantsList.get(position).getmImgArray();
			List<String> imgList = new ArrayList<String>();
			
			// An intention money of "0" hides both the icon and the amount text.
			if(mMerchantsList.get(position).getmYxj().equals("0")){
				viewCache.mYXJTV.setVisibility(View.GONE);
				viewCache.mYXJIV.setVisibility(View.GONE);
			}else{
				viewCache.mYXJTV.setVisibility(View.VISIBLE);
				viewCache.mYXJIV.setVisibility(View.VISIBLE);
			}
			
			// Source 0 shows the distance block; sources 1 and 2 show the time block.
			if(num==0){
				viewCache.mOrderMi.setVisibility(View.VISIBLE);
				
				viewCache.mOrderTime.setVisibility(View.GONE);
				
			}else{
				viewCache.mOrderMi.setVisibility(View.GONE);
				viewCache.mOrderTime.setVisibility(View.VISIBLE);
			}
			
			viewCache.mYXJTV.setText("意向金："+mMerchantsList.get(position).getmYxj()+"元");
			if (mMerchantsList.get(position).getmRenzhen1().equals("0"))
			{
				viewCache.mRenzhen1.setImageResource(R.drawable.identity_a);
			}
			else
			{
				 viewCache.mRenzhen1.setImageResource(R.drawable.identity_b);
			}
			
			// getTimeString keeps only the date part of over_time.
			SpannableStringBuilder Adata = 
					new SpannableStringBuilder("截止日期：" + getTimeString(mMerchantsList.get(position).getmOverTime()));
			
			SpannableStringBuilder ApayFunction = 
					new SpannableStringBuilder("付款方式：" + mMerchantsList.get(position).getmPayment());
			
			SpannableStringBuilder Adetail= 
					new SpannableStringBuilder("详情描述：" + mMerchantsList.get(position).getmDesc());
			
			viewCache.mDate.setText(Adata);
			viewCache.mPayFunction.setText(ApayFunction);
			viewCache.mDetail.setText(Adetail);
		
			// An empty location falls back to province, city, district and address joined with no
			// separator.
			String location = mMerchantsList.get(position).getmLocation();
			String fullAddress = mMerchantsList.get(position).getmProvince()
					+ mMerchantsList.get(position).getmCity()
					+ mMerchantsList.get(position).getmDdistrict()
					+ mMerchantsList.get(position).getmAddress();
			if (location.equals("")) {
				viewCache.mGongdi.setText("工地：" + fullAddress);
			} else {
				viewCache.mGongdi.setText("工地：" + location);
			}
		
			viewCache.mNum.setText("已有"
					+ mMerchantsList.get(position).getmBid_num() + "人接单");
			// Source 2 rows carry no juli, so both distance labels are hidden.
			if (num == 2) {
				viewCache.mMi.setVisibility(View.GONE);
				viewCache.mMi2.setVisibility(View.GONE);
			} else {

				viewCache.mMi.setVisibility(View.VISIBLE);
				viewCache.mMi2.setVisibility(View.VISIBLE);
				// An unparsable juli leaves jl at 0, so the raw text is shown with an m suffix.
				int jl=0;
				try{
					 jl = Integer
							.parseInt(mMerchantsList.get(position).getJuli());
				}catch(NumberFormatException e){
					
				}
				String juli = "";
				// Below 1000 the raw value is shown in metres; from 1000 up it is whole kilometres
				// by integer division, so 850 gives 850m and 2600 gives 2km.
				if (jl < 1000) {
					juli = mMerchantsList.get(position).getJuli() + "m";
				} else {
					juli = (jl / 1000) + "km";
				}
				viewCache.mMi.setText(juli);
				viewCache.mMi2.setText(juli);
			}
			// A create_time equal to the text null is passed to UpTime as an empty string; mTime
			// and mTime2 get the same text.
			viewCache.mTime.setText(upTime.getUpTime(mMerchantsList
					.get(position).getmCreateTime().equals("null") ? ""
					: mMerchantsList.get(position).getmCreateTime()));
		
			viewCache.mTime2.setText(upTime.getUpTime(mMerchantsList
					.get(position).getmCreateTime().equals("null") ? ""
					: mMerchantsList.get(position).getmCreateTime()));
			// collect_a stands for isfaved "0" and collect_b for "1"; the collect click handler
			// switches between the same pair.
			if (mMerchantsList.get(position).getmIsfaved().equals("0")) {
				viewCache.mCollectImg.setImageResource(R.drawable.collect_a);
			}
			if (mMerchantsList.get(position).getmIsfaved().equals("1")) {
				viewCache.mCollectImg.setImageResource(R.drawable.collect_b);
			}
			// Copied to finals so the click listeners below keep this row's ids.
			final String DemandUserId = mMerchantsList.get(position)
					.getmUserId();
			final String DemandRequestId = mMerchantsList.get(position)
					.getmRequestId();

			
			if (mMerchantsList.get(position).getmRenzhen1().equals("0"))
			{
				viewCache.mRenzhen1.setImageResource(R.drawable.identity_a);
			}
			else
			{
				 viewCache.mRenzhen1.setImageResource(R.drawable.identity_b);
			}
			if (mMerchantsList.get(position).getmRenzhen2().equals("0"))
			{
				viewCache.mRenzhen2.setImageResource(R.drawable.license_a);
			}
			else
			{
				 viewCache.mRenzhen2.setImageResource(R.drawable.license_b);
			}
			// Tapping the row opens DemandDetailsActivity when the row belongs to the current
			// user, otherwise DemandDetailsActivity2; both receive the request id.
			viewCache.mSquareLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPosition = position;
					if (AppData.UID.equals(DemandUserId)) {

						Intent intent = new Intent(getActivity(),
								DemandDetailsActivity.class);
						intent.putExtra("request_id", DemandRequestId);
						intent.putExtra("select_string", "0");
						getActivity().startActivity(intent);
					} else {

						Intent intent2 = new Intent(getActivity(),
								DemandDetailsActivity2.class);
						intent2.putExtra("request_id", DemandRequestId);
						getActivity().startActivity(intent2);
					}
				}
			});
			final String userId=mMerchantsList.get(position).getmUserId();
			// The avatar opens the poster's profile only for rows posted by someone else.
			if (!AppData.UID.equals(userId)) {
				
				viewCache.mHeadView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								BuyerMessageActivity.class);
						intent.putExtra("title", "采购商");
						intent.putExtra("user_id", userId);
						getActivity().startActivity(intent);
					}
				});
			}

			// status picks the action button: -1 hides it, 0 shows the button that opens the quote
			// list with first=true, 1 a button that reopens it with first=false, and 2 a button
			// with no click action.
			if ("-1".equals(mMerchantsList.get(position).getmStatus())) {

				viewCache.mOk.setVisibility(View.INVISIBLE);
			}
			if ("0".equals(mMerchantsList.get(position).getmStatus())) {

				viewCache.mOk.setVisibility(View.VISIBLE);
				viewCache.mOk.setImageResource(R.drawable.home_orders_1_btn);
				viewCache.mOk.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mQuetoPosition = position;
						// Opening the quote list needs AppData.identityAuth "1"; otherwise
						// IsUserDialog offers the verification flow.
						if ("1".equals(AppData.identityAuth)) {
							Intent intent = new Intent(getActivity(),
									QuetoListActivity.class);
							intent.putExtra("detail", mMerchantsList.get(position)
									.getmDesc());
							intent.putExtra("request_id",
									mMerchantsList.get(position).getmRequestId());
							intent.putExtra("first", true);
							getActivity().startActivity(intent);
						} else {
							IsUserDialog();

						}
					}
				});
			}

			if ("1".equals(mMerchantsList.get(position).getmStatus())) {
				viewCache.mOk.setVisibility(View.VISIBLE);
				viewCache.mOk.setImageResource(R.drawable.home_xg_1_btn);
				viewCache.mOk
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										QuetoListActivity.class);
								intent.putExtra("detail", mMerchantsList
										.get(position).getmDesc());
								intent.putExtra("request_id", mMerchantsList
										.get(position).getmRequestId());
								intent.putExtra("first", false);
								getActivity().startActivity(intent);
							}
						});
			}
			if ("2".equals(mMerchantsList.get(position).getmStatus())) {
				viewCache.mOk.setVisibility(View.VISIBLE);
				viewCache.mOk.setImageResource(R.drawable.home_orders_3_btn);
				viewCache.mOk.setOnClickListener(null);
			}
			final ImageView collectImg = viewCache.mCollectImg;
			final String requestId = mMerchantsList.get(position).getmRequestId();
			// The collect control is shown only to users whose auth status is "1".
			if ("1".equals(AppData.identityAuth)) {
				viewCache.mCollectLayout.setVisibility(View.VISIBLE);
				viewCache.mCollectLayout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The icon switches at once; the flag 2 or 3 reply then reloads
								// page 1 of the current source, which brings back the server's
								// isfaved.
								if ("0".equals(mMerchantsList.get(position)
										.getmIsfaved())) {
									onGetData(
											2,
											"http://203.0.113.10/api/Fav/favRequest",
											AppData.UID, requestId);
									collectImg
											.setImageResource(R.drawable.collect_b);

								} else {
									onGetData(
											3,
											"http://203.0.113.10/api/Fav/cancelRequest",
											AppData.UID, requestId);
									collectImg
											.setImageResource(R.drawable.collect_a);

								}
							}
						});

			} else {
				viewCache.mCollectLayout.setVisibility(View.GONE);

			}
			
			viewCache.Mfwz.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), Fwzlist.class));

				}
			});
			viewCache.mTalkLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							BuyerMessageActivity.class);
					intent.putExtra("user_id", userId);
					getActivity().startActivity(intent);
				}

			});

			// Tapping an image gathers the url field of each object in the row's img array and
			// opens the photo viewer at the tapped index with isUser false; objects without url
			// are left out.
			viewCache.mGridView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position2, long arg3) {
							JSONArray imgArry = mMerchantsList.get(position)
									.getmImgArray();
							ArrayList<String> imgList = new ArrayList<String>();

							for (int i = 0; i < imgArry.length(); i++) {
								try {
									String url = imgArry.getJSONObject(i)
											.getString("url");
									imgList.add(url);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Intent intent = new Intent(getActivity(),
									DemandPhotoActivity.class);
							intent.putStringArrayListExtra("list", imgList);
							intent.putExtra("position", position2);
							intent.putExtra("isUser", false);
							startActivity(intent);
						}
					});
			
			// A new GridAdapter on each bind, given this row's position so it reads that row's
			// images.
			viewCache.mGridView.setAdapter(new GridAdapter(
					position));
			return convertView;
		}

	}

	/**
	 * Child views of one list row, found once on inflate and stored as the row's tag.
	 */
	private static class ItemViewCache {

		public ImageView mHeadView;
		public TextView mName;
		private ImageView mYXJIV;
		private TextView mYXJTV;
		public ImageView mRenzhen1;
		public ImageView mRenzhen2;
		private ImageView Mfwz;
		public TextView mAddress;
		public TextView mDate;
		public TextView mMi;
		public TextView mMi2;
		public TextView mTime;
		public TextView mTime2;
		private LinearLayout mOrderMi;
		private LinearLayout mOrderTime;
		public TextView mGongdi;
		public TextView mDetail;
		public TextView mNum;
		public TextView mPayFunction;
		public ImageView mOk;
		public GridView mGridView;
		public LinearLayout mSquareLayout;
		private LinearLayout mForwarding;
		private LinearLayout mTalkLayout;
		private LinearLayout mCollectLayout;
		private ImageView mCollectImg;
	}

	/**
	 * Image cells for one list row: count holds the row's index in mMerchantsList, and getCount
	 * returns the length of that row's img array.
	 */
	private class GridAdapter extends BaseAdapter {
		private int count;
		public GridAdapter(int count) {
			this.count = count;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return mMerchantsList.get(count).getmImgArray().length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridImg gridImg;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_square_grid, null);
				gridImg = new GridImg();
				
				// options is built here, when a cell view is inflated, and stored in the fragment
				// field that setImage passes to the loader: default_icon while loading, for empty
				// URIs and on failure, cached in memory and on disc, RGB_565 bitmaps.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon)
						.showImageForEmptyUri(R.drawable.default_icon)
						.showImageOnFail(R.drawable.default_icon)
						.cacheInMemory(true).cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// Initialises the global ImageLoader with the default configuration; any exception
				// from init is ignored.
				try {
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(getActivity()));
				} catch (Exception e) {
				}
				
				gridImg.mImage = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(gridImg);

			} else {
				gridImg = (GridImg) convertView.getTag();
			}
			JSONArray imgArry = mMerchantsList.get(count).getmImgArray();
			List<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgArry.length(); i++) {
				try {
					String url = imgArry.getJSONObject(position).getString(
							"url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// The cell shows the url of the img object at this cell's position; nothing is loaded
			// when the list is empty.
			if (imgList.size() != 0) {
				setImage(gridImg.mImage, imgList.get(position));
			}
			return convertView;
		}
	}
	
	/**
	 * Holder for a grid cell's image view, kept as the cell's tag.
	 */
	public static class GridImg {
		public ImageView mImage;
	}
	
	/**
	 * Turns a time string into year, month and day text; it needs at least 12 characters, with
	 * year at 0-4, month at 5-7 and day at 8-10, or substring throws.
	 */
	private String getTimeString(String time) {
		String mYear = time.substring(0, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		String mTime2 = time.substring(10, 12);
		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
		return mTime;
	}
	
	/**
	 * Shows a full-screen prompt to verify as a merchant; what confirm does depends on
	 * identity_auth from the last flag 6 reply.
	 */
	public void IsUserDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LinearLayout views = (LinearLayout) layoutInflater.inflate(
				R.layout.dialog_is_offer, null);
		dlg.setView(views);
		TextView title = (TextView) views.findViewById(R.id.title_textview);
		title.setText("商户才可以接单，是否认证商户");
		TextView cancelTV = (TextView) views.findViewById(R.id.cancelTV);
		TextView confirmTV = (TextView) views.findViewById(R.id.confirmTV);
		
		cancelTV
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});

		/** 确认按钮 **/
		confirmTV
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// "3" and "2" only show a toast, "1" does nothing, and "0", null or any
						// other value opens AuthenticationActivity; the dialog is closed in every
						// case.
						if ("3".equals(identity_auth)) {
							Toast.makeText(getActivity(), "您的资料已提交,请等待审核通过",
									Toast.LENGTH_SHORT).show();
						}else if("2".equals(identity_auth)){
							Toast.makeText(getActivity(), "审核失败",
									Toast.LENGTH_SHORT).show();
						}else if("1".equals(identity_auth)) {
							
						}else if("0".equals(identity_auth)){
							Intent intent = new Intent(getActivity(),
									AuthenticationActivity.class);
							getActivity().startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(),
									AuthenticationActivity.class);
							getActivity().startActivity(intent);
						}
						dlg.cancel();
					}
				});
		dlg.show();
	}



}
