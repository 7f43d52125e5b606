/*
 * Shows a paged feed of supply posts fetched as JSON over Volley POST requests, with
 * pull-to-refresh, load-more, a two-tab source switch, an optional advert image, and per-row like,
 * share, chat and photo-gallery actions. onGetData and onGetData2 build each request from a
 * numeric flag, and the same flag later picks how the response is handled. List responses go to
 * getData or getData2, which parse them into MerchantsSquareData objects and either replace or
 * extend mMerchantsList, the single list that ListAdapter renders. The fields num and currentPage
 * carry the chosen source and page between the tab listeners, the XListView listener and
 * AddItemToContainer.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.activity.BusinessLocation;
import com.daldator.activity.DemandPhotoActivity;
import com.daldator.activity.Fwzlist;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.Miaoshang5;
import com.daldator.activity.PostProvide;
import com.daldator.activity.SearchActivity2;
import com.daldator.activity.SupplyDetailsActivity2;
import com.daldator.dao.AdData;
import com.daldator.dao.MerchantsSquareData;
import com.daldator.dao.ThumbUpData;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.daldator.xlistview.XListView;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the feed state; every row view reads its data by position from mMerchantsList,
 * so that list must change only on the main thread, followed by notifyDataSetChanged.
 */
public class MerchantsSquareFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Created once in setViews and reused by both request paths; addItemTop and addItemLast on it
	 * are the only places that add rows.
	 */
	private ListAdapter mAdapter;
	private XListView mListView;
	/**
	 * A LinkedList because addItemTop inserts with addFirst; cleared on refresh and on tab switch.
	 */
	private LinkedList<MerchantsSquareData> mMerchantsList = new LinkedList<MerchantsSquareData>();
	/**
	 * Stays null until the first grid cell is inflated in GridAdapter.getView, which builds it;
	 * setImage and showImage then reuse the same instance.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView mPicBackImg;
	private LinearLayout mNav1;
	private LinearLayout mNav2;
	private TextView mNavtitle3;
	private TextView mNavtitle4;
	private ImageView mImageQt;
	private ImageView mConfirmImg;
	private UpTime upTime = new UpTime();// 时间
	private String userName;// 当前用户昵称
	/**
	 * Filled by joining nicknames from mThumList with commas, e.g. entries A, B, C give "A,B,C".
	 */
	private String ThumbUpName = null;// 点赞的名字拼接
	private ImageView Mad;// 广告图
	/**
	 * Page number sent as "page" on load-more; the list listener increments it before each call
	 * and refresh or a tab switch puts it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Starts at 2, so the first load in onCreateView goes through onGetData2; getView also reads
	 * it to decide whether to show the distance label.
	 */
	private int num = 2;// 0为附近1为精华2为供求
	/**
	 * Set to the row last tapped in the row click handler.
	 */
	private int mPosition = -1;
	/**
	 * Scratch value holding the formatted distance of the row being bound.
	 */
	private String juli = null;
	private ImageView mSend;
	private AdData mAdData = new AdData();
	/**
	 * One shared list that getThumbUPData refills for each row as getView binds it.
	 */
	ArrayList<ThumbUpData> mThumList = new ArrayList<ThumbUpData>();
	/**
	 * Used only in onActivityResult to hand sign-on results to the social SDK.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Created on first use by getRequestQueue and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square, container, false);
		// Asks for the user's nickname (flag 5, kept in userName for likes) and the advert (flag 6
		// with ad_id "2"). Volley delivers responses on the main thread, so their handlers run
		// only after this method returns, by which time setViews has created Mad and mAdapter.
		onGetData(5, "http://203.0.113.10/api/User/que", AppData.UID);
		onGetData(6, "http://203.0.113.10/api/App/adnews", AppData.UID, "2");
		setBackView(view);
		setViews(view);
		// First page of the default source; flag 1 appends through getData2(list, false), which
		// matches the starting num of 2.
		onGetData2(1, "http://203.0.113.10/api/Supply/index", AppData.UID);

		return view;
	}

	/**
	 * Binds the advert image and the XListView and connects both list gestures to
	 * AddItemToContainer.
	 */
	private void setViews(View view) {
		Mad = (ImageView) view.findViewById(R.id.ad);
		// Hidden until getData3 receives an advert.
		Mad.setVisibility(View.GONE);
		mListView = (XListView) view.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// Both callbacks increment currentPage first. For load-more the new value is the page
		// requested, e.g. after page 1 the next request sends page 2; for refresh
		// AddItemToContainer resets it to 1.
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Type 1 means refresh: clear the list and reload page 1.
				AddItemToContainer(++currentPage, 1);

			}

			@Override
			public void onLoadMore() {
				// Type 2 means load-more: append the next page.
				AddItemToContainer(++currentPage, 2);

			}
		});
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		Mad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Miaoshang5.class);
				getActivity().startActivity(intent);

			}
		});

	}

	/**
	 * Sets up the top bar: the location, search and post buttons open other screens, and the two
	 * segment titles switch the feed source.
	 */
	private void setBackView(View view) {
		mPicBackImg = (ImageView) view.findViewById(R.id.pic_back);
		mPicBackImg.setImageResource(R.drawable.zhoubian);
		mNav1 = (LinearLayout) view.findViewById(R.id.nav1);
		mNav2 = (LinearLayout) view.findViewById(R.id.nav2);
		// Only nav1 is hidden here; nav2 is looked up but left as the layout defines it.
		mNav1.setVisibility(View.GONE);
		mNavtitle3 = (TextView) view.findViewById(R.id.nav_title3);
		mNavtitle4 = (TextView) view.findViewById(R.id.nav_title4);
		mNavtitle3.setBackgroundResource(R.drawable.seg_left);
		mNavtitle4.setBackgroundResource(R.drawable.seg_right);
		mNavtitle3.setSelected(true);
		mNavtitle3.setTextColor(Color.parseColor("#2aae8c"));
		mNavtitle4.setSelected(false);
		mNavtitle4.setTextColor(Color.parseColor("#ffffff"));
		mImageQt = (ImageView) view.findViewById(R.id.image_qt);
		mImageQt.setImageResource(R.drawable.search1);
		mConfirmImg = (ImageView) view.findViewById(R.id.image_confirm);
		mConfirmImg.setImageResource(R.drawable.add);
		mSend = (ImageView) view.findViewById(R.id.id_send);
		mSend.setVisibility(View.VISIBLE);
		mPicBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BusinessLocation.class);
				getActivity().startActivity(intent);
			}
		});

		mConfirmImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PostProvide.class);
				getActivity().startActivity(intent);
			}
		});
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PostProvide.class);
				getActivity().startActivity(intent);
			}
		});

		mImageQt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity2.class);
				getActivity().startActivity(intent);
			}
		});
		// Switches to source 0: resets paging, empties the list at once so no old rows stay
		// visible, then sends a flag 3 request with the user's coordinates whose handler replaces
		// the list.
		mNavtitle3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				num = 0;
				currentPage = 1;
				mNavtitle3.setSelected(true);
				mNavtitle3.setTextColor(Color.parseColor("#2aae8c"));
				mNavtitle4.setSelected(false);
				mNavtitle4.setTextColor(Color.parseColor("#ffffff"));
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				onGetData(3, "http://203.0.113.10/api/Supply/index123", AppData.UID, AppData.LOG, AppData.LAT);
				Log.e("kangte", "" + num);

			}
		});
		// Same as the other tab, but sets num to 1 and uses the ji123 endpoint, so later refresh
		// and load-more calls in AddItemToContainer follow that source.
		mNavtitle4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				num = 1;
				currentPage = 1;
				mNavtitle3.setSelected(false);
				mNavtitle3.setTextColor(Color.parseColor("#ffffff"));
				mNavtitle4.setSelected(true);
				mNavtitle4.setTextColor(Color.parseColor("#2aae8c"));
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				onGetData(3, "http://203.0.113.10/api/Supply/ji123", AppData.UID, AppData.LOG, AppData.LAT);
				Log.e("kangte", "" + num);

			}
		});

	}

	/**
	 * Left empty; all loading starts from onCreateView and from user actions.
	 */
	@Override
	protected void lazyLoad() {

	}

	/**
	 * str must not be null because it is trimmed before use; the attached listeners do nothing, so
	 * the image loader's own placeholders from options are all the feedback shown.
	 */
	private void setImage(ImageView img, String str) {
		imageLoader.displayImage((str).trim(), img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		});
	}

	// str[0] 为接口地址，其余为请求参数
	private void onGetData(final int flag, String... str) {
		// Flag to parameters: 1 user_id; 2 user_id and supply_id (like); 3 user_id, log, lat and
		// page "1"; 4 the same with page from str[4]; 5 user_id; 6 user_id and ad_id. Callers must
		// pass enough varargs for their flag, or indexing str throws.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {

		case 1:
			map.put("user_id", str[1]);
			break;
		case 2:
			map.put("user_id", str[1]);
			map.put("supply_id", str[2]);
			break;
		case 3:
			map.put("user_id", str[1]);
			map.put("log", str[2]);
			map.put("lat", str[3]);
			map.put("page", "1");
			break;
		case 4:
			map.put("user_id", str[1]);
			map.put("log", str[2]);
			map.put("lat", str[3]);
			map.put("page", str[4]);
			break;
		case 5:
			map.put("user_id", str[1]);
			break;
		case 6:
			map.put("user_id", str[1]);
			map.put("ad_id", str[2]);
			break;
		default:
			break;
		}
		// The final URL comes from AppNet using the endpoint and the map, and the same map is also
		// sent as the POST body through AppNet.getMap.
		String url = AppNet.getEncryption(str[0], map);
		RequestQueue requestQueue = getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
				// flag is final, so the handler reacts in the same mode the request was built for.
				switch (flag) {
				case 1:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success is tested by the errcode string ending in "0", e.g. "0"; on anything
					// else the response is ignored, which can leave the list's spinner running.
					if (errcode != null && errcode.endsWith("0")) {
						getData(list, false);
						Log.e("kangte", mMerchantsList.size() + "---------" + "王小明在此" + "----------");
					}
					break;
				case 2:
					try {
						errcode = response.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A like only logs here; the click handler has already updated the row on
					// screen and in the model without waiting for this reply.
					if (errcode != null && errcode.endsWith("0")) {
						Log.e("kangte", mMerchantsList.size() + "---------" + "王小明在此" + "--------");

					}
					break;
				case 3:// 刷新
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Flag 3 is a refresh, so getData clears the list before inserting.
					if (errcode != null && errcode.endsWith("0")) {
						getData(list, true);
						Log.e("kangte", list + "---------" + "王小明在此" + "--------");
					}
					break;
				case 4:// 加载
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData(list, false);
					}
					break;
				case 5:
					try {
						errcode = response.getString("errcode");
						// nickname is read before errcode is checked, so userName is set whenever
						// the key is present, whatever the errcode; if it is missing, getString
						// throws and userName keeps its old value.
						userName = response.getString("nickname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {

					}
					break;
				case 6:
					try {
						errcode = response.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						// The whole response object is passed as text, because the advert fields
						// sit at its top level rather than under "list".
						getData3(response.toString());
					}
					break;
				default:
					break;
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("kangte", error.getMessage() + "      //");
				// Both indicators are stopped because the failed request may have come from either
				// gesture; the toast appears only when Volley supplies a message.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (error.getMessage() != null) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * flag true replaces the list (clear, then addItemTop) and false appends; an empty, "null" or
	 * "[]" payload only stops the indicators, and just the append case shows a "no more" toast.
	 */
	public void getData(String str, boolean flag) {

		if (flag) {
			mMerchantsList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MerchantsSquareData> mScheduleList = new ArrayList<MerchantsSquareData>();
		String temp = str;
		if (temp == null || temp.equals("") || temp.equals("null") || temp.equals("[]")) {
			if (!flag) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
			return;
		}

		MerchantsSquareData mMerchantsSquareData;
		// 首先将Json字符串转换为JSONArray对象，再添加到集合中
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(temp);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mScheduleList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {

				// Every key below is read with getString, which throws when a key is missing, so
				// such an element is skipped by the catch while the others are still added; this
				// path also requires "juli".
				mMerchantsSquareData = new MerchantsSquareData();
				mMerchantsSquareData.setCompany(jsonArray.getJSONObject(i).getString("company"));
				mMerchantsSquareData.setAddress(jsonArray.getJSONObject(i).getString("address"));
				mMerchantsSquareData.setRenzhen1(jsonArray.getJSONObject(i).getString("identity_auth"));
				mMerchantsSquareData.setRenzhen2(jsonArray.getJSONObject(i).getString("license_auth"));
				mMerchantsSquareData.setRenzhen3(jsonArray.getJSONObject(i).getString("permit_auth"));
				mMerchantsSquareData.setFwz_auth(jsonArray.getJSONObject(i).getString("fwz_auth"));
				mMerchantsSquareData.setSell(jsonArray.getJSONObject(i).getString("urgent"));
				mMerchantsSquareData.setSupply_id(jsonArray.getJSONObject(i).getString("supply_id"));
				mMerchantsSquareData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
				mMerchantsSquareData.setDesc(jsonArray.getJSONObject(i).getString("desc"));
				mMerchantsSquareData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
				mMerchantsSquareData.setJuli(jsonArray.getJSONObject(i).getString("juli"));
				mMerchantsSquareData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
				mMerchantsSquareData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
				// getString turns a nested array into its JSON text, so "img" parses here whether
				// the server sends an array or a string holding one.
				mMerchantsSquareData.setImg(new JSONArray(jsonArray.getJSONObject(i).getString("img")));
				mMerchantsSquareData.setLike_list(jsonArray.getJSONObject(i).getString("like_list"));
				mMerchantsSquareData.setLike_num(jsonArray.getJSONObject(i).getString("like_num"));
				mMerchantsSquareData.setIs_like(jsonArray.getJSONObject(i).getString("is_like"));
				mMerchantsSquareData.setShareurl(jsonArray.getJSONObject(i).getString("url"));
				Log.i("kangte", mMerchantsSquareData.getCreate_time() + "---00-00000--------");
				mScheduleList.add(mMerchantsSquareData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Nothing is added when every element failed to parse; in replace mode the list is then
		// already empty.
		if (mScheduleList.size() != 0) {
			if (flag) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}

		}

	}

	/********************************************** 数据处理和适配器 ***********************************************/
	private class ListAdapter extends BaseAdapter {

		/**
		 * getItem and getItemId below return placeholders; every lookup uses the position directly
		 * against mMerchantsList.
		 */
		@Override
		public int getCount() {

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

		/*********************** 添加APP列表的项 ***************************/
		// 添加元素--尾部
		public void addItemLast(List<MerchantsSquareData> datas) {

			// Also stops the load-more indicator, so callers don't need to stop it themselves
			// after a successful page.
			mMerchantsList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		// 添加元素--头部
		public void addItemTop(ArrayList<MerchantsSquareData> datas) {
			// Walking backwards with addFirst keeps server order, e.g. list [C] with datas [A, B]:
			// i=1 gives [B, C], then i=0 gives [A, B, C].
			for (int i = datas.size() - 1; i > -1; i--) {
				mMerchantsList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_merchants_square, null);
				viewHolder.mItemHeadView = (RoundedImageView) view.findViewById(R.id.head_view);
				viewHolder.mTranspondImg = (ImageView) view.findViewById(R.id.transpond_img);
				viewHolder.mCollectImg = (ImageView) view.findViewById(R.id.collect_img);

				viewHolder.mName = (TextView) view.findViewById(R.id.name);
				viewHolder.mDesc = (TextView) view.findViewById(R.id.desc);
				viewHolder.mChandi = (TextView) view.findViewById(R.id.chandi);
				viewHolder.mCollectNumberTV = (TextView) view.findViewById(R.id.collect_number_textview);
				viewHolder.mTime = (TextView) view.findViewById(R.id.time);
				viewHolder.mGridView = (GridView) view.findViewById(R.id.grid);
				viewHolder.mCollectLayout = (LinearLayout) view.findViewById(R.id.collect_layout);
				viewHolder.mTranspondLayout = (LinearLayout) view.findViewById(R.id.transpond_layout);
				viewHolder.mRenzhen1 = (ImageView) view.findViewById(R.id.renzhen1);
				viewHolder.mRenzhen2 = (ImageView) view.findViewById(R.id.renzhen2);
				viewHolder.mRenzhen3 = (ImageView) view.findViewById(R.id.renzhen3);
				viewHolder.mSell = (LinearLayout) view.findViewById(R.id.sell);
				viewHolder.mTalk = (LinearLayout) view.findViewById(R.id.id_talk);
				viewHolder.mMi = (TextView) view.findViewById(R.id.mi);
				viewHolder.mMerchantsLayout = (LinearLayout) view.findViewById(R.id.merchants_layout);
				viewHolder.mChand = (ImageView) view.findViewById(R.id.chand);
				viewHolder.Mfwz = (ImageView) view.findViewById(R.id.fwz);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final String SupplyUserId = mMerchantsList.get(position).getUser_id();// 供应信息发布人
			final String SupplyId = mMerchantsList.get(position).getSupply_id();// 供应信息id
			Log.i("kangte供应信息", SupplyUserId + "----供应信息----" + SupplyId);
			viewHolder.mMerchantsLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mPosition = position;
					Intent intent2 = new Intent(getActivity(), SupplyDetailsActivity2.class);
					intent2.putExtra("supply_id", SupplyId);
					getActivity().startActivity(intent2);

				}
			});

			final String userId = mMerchantsList.get(position).getUser_id();
			// A user's own posts still get a listener that does nothing, replacing any listener a
			// recycled row kept from someone else's post.
			if (!AppData.UID.equals(userId)) {
				viewHolder.mItemHeadView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent2 = new Intent(getActivity(), MerchantsMessageActivity.class);
						intent2.putExtra("title", "商户信息");
						intent2.putExtra("user_id", userId);
						getActivity().startActivity(intent2);
					}
				});
			} else {
				viewHolder.mItemHeadView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
			}
			// The badge appears for any fwz_auth other than "0"; tapping it opens the same list
			// screen for every row.
			if (mMerchantsList.get(position).getFwz_auth().equals("0")) {
				viewHolder.Mfwz.setVisibility(View.GONE);
			} else {
				viewHolder.Mfwz.setVisibility(View.VISIBLE);
			}
			viewHolder.Mfwz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), Fwzlist.class));
				}
			});
			viewHolder.mTalk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent2 = new Intent(getActivity(), MerchantsMessageActivity.class);
					intent2.putExtra("user_id", userId);
					getActivity().startActivity(intent2);
				}
			});
			// 转发
			viewHolder.mTranspondLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Share URL and text are read when tapped, not at bind time, so they reflect
					// the model at that moment.
					String mUrl = mMerchantsList.get(position).getShareurl();
					String mDesc = mMerchantsList.get(position).getDesc();
					String mStyle = "【苗如意】供应信息";
					Share mShar = new Share();
					mShar.getPopupWindow(getActivity(), arg0, mUrl, mDesc, mStyle);

				}
			});

			Log.i("kangte", mMerchantsList.size() + "----hkjh----");
			// 商铺头像
			setImage(viewHolder.mItemHeadView, mMerchantsList.get(position).getAvatar());
			viewHolder.mName.setText(mMerchantsList.get(position).getNickname());
			viewHolder.mDesc.setText(mMerchantsList.get(position).getDesc());
			// getAddress must not be null; an empty address hides the location icon and clears the
			// text left by a recycled row.
			if (mMerchantsList.get(position).getAddress().equals("")) {
				viewHolder.mChand.setVisibility(View.GONE);
				viewHolder.mChandi.setText("");
			} else {
				viewHolder.mChand.setVisibility(View.VISIBLE);
				viewHolder.mChandi.setText(mMerchantsList.get(position).getAddress());
			}
			// Distance is shown unless num is 2, the mode served by getData2, which does not set
			// juli. It is whole metres: 850 gives "850m", and 2500 gives 2500/1000 = 2, so "2km",
			// because integer division drops the remainder.
			if (num == 2) {
				viewHolder.mMi.setVisibility(View.GONE);
			} else {
				viewHolder.mMi.setVisibility(View.VISIBLE);
				int jl = Integer.parseInt(mMerchantsList.get(position).getJuli());
				if (jl < 1000) {
					juli = mMerchantsList.get(position).getJuli() + "m";
				} else {
					juli = (jl / 1000) + "km";
				}
				viewHolder.mMi.setText(juli);
			}
			// 时间
			viewHolder.mTime.setText(upTime.getUpTime(mMerchantsList.get(position).getCreate_time().equals("null") ? ""
					: mMerchantsList.get(position).getCreate_time()));
			viewHolder.mCollectNumberTV.setText(mMerchantsList.get(position).getLike_num());// 点赞人数

			// Refills the shared mThumList from this row's like_list; it returns early for an
			// empty or "[]" list without touching mThumList.
			getThumbUPData(mMerchantsList.get(position).getLike_list());
			ThumbUpName = "";
			// 认证状态
			if (mMerchantsList.get(position).getRenzhen1().equals("0")) {
				viewHolder.mRenzhen1.setImageResource(R.drawable.identity_a);
			} else {
				viewHolder.mRenzhen1.setImageResource(R.drawable.identity_b);
			}
			if (mMerchantsList.get(position).getRenzhen2().equals("0")) {
				viewHolder.mRenzhen2.setImageResource(R.drawable.license_a);
			} else {
				viewHolder.mRenzhen2.setImageResource(R.drawable.license_b);
			}
			if (mMerchantsList.get(position).getRenzhen3().equals("0")) {
				viewHolder.mRenzhen3.setImageResource(R.drawable.permit_a);
			} else {
				viewHolder.mRenzhen3.setImageResource(R.drawable.permit_b);
			}
			// 是否包含急售
			if (mMerchantsList.get(position).getSell().equals("1")) {
				viewHolder.mSell.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mSell.setVisibility(View.GONE);
			}

			// Joined only when like_num is not "0"; the empty string set above is the starting
			// value.
			if (!mMerchantsList.get(position).getLike_num().equals("0")) {
				for (int i = 0; i < mThumList.size(); i++) {
					if (i == 0) {
						ThumbUpName = mThumList.get(i).getNickname();
					} else {
						String jj = "," + mThumList.get(i).getNickname();
						ThumbUpName = ThumbUpName + jj;

					}
				}
			}
			final ImageView collectImg = viewHolder.mCollectImg;
			final TextView collectnumber = viewHolder.mCollectNumberTV;
			// is_like "0" shows the not-yet-liked icon and accepts one like; any other value only
			// shows the liked icon.
			if ("0".equals(mMerchantsList.get(position).getIs_like())) {
				// 未点赞
				viewHolder.mCollectImg.setImageResource(R.drawable.like_a);
				viewHolder.mCollectImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Sends the like (flag 2), then updates the row at once: like_num "4"
						// becomes "5" on screen and in the model, and is_like becomes "1", so the
						// next bind shows the liked state.
						onGetData(2, "http://203.0.113.10/api/Supply/like", AppData.UID, SupplyId);
						ThumbUpName = "";

						if (!mMerchantsList.get(position).getLike_num().equals("0")) {
							for (int i = 0; i < mThumList.size(); i++) {
								Log.i("kangte", "--------------3---------" + i + mThumList.get(i).getNickname());
								if (i == 0) {
									ThumbUpName = mThumList.get(i).getNickname();
								} else {
									String jj = "," + mThumList.get(i).getNickname();
									ThumbUpName = ThumbUpName + jj;

								}
							}
						}
						collectImg.setImageResource(R.drawable.like_b);
						int i = Integer.parseInt(mMerchantsList.get(position).getLike_num()) + 1;
						collectnumber.setText(i + "");
						mMerchantsList.get(position).setLike_num(i + "");
						mMerchantsList.get(position).setIs_like("1");
						// The current user's nickname goes first, e.g. "A,B" becomes userName +
						// ",A,B"; with no earlier likers it is just userName.
						if (ThumbUpName.equals(null) || ThumbUpName.equals("")) {
							ThumbUpName = userName;

						} else {
							ThumbUpName = userName + "," + ThumbUpName;

						}

					}
				});

			} else {
				// 已点赞
				collectImg.setImageResource(R.drawable.like_b);
			}

			viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					// Collects the "url" of each image object, skipping entries that fail, and
					// opens the viewer at the tapped cell index arg2 along with the description
					// and supply id.
					JSONArray imgArry = mMerchantsList.get(position).getImg();
					List<String> imgList = new ArrayList<String>();
					for (int i = 0; i < imgArry.length(); i++) {
						try {
							String url = imgArry.getJSONObject(i).getString("url");
							imgList.add(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(getActivity(), DemandPhotoActivity.class);
					intent.putStringArrayListExtra("list", (ArrayList<String>) imgList);
					intent.putExtra("position", arg2);
					intent.putExtra("string", mMerchantsList.get(position).getDesc());
					intent.putExtra("isUser", true);
					intent.putExtra("id", mMerchantsList.get(position).getSupply_id());
					startActivity(intent);
				}
			});

			// A new GridAdapter per bind, fixed to this row's position, so the grid never shows
			// another row's images.
			viewHolder.mGridView.setAdapter(new GridAdapter(position));
			return view;
		}
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ViewHolder {
		RoundedImageView mItemHeadView;
		ImageView mTranspondImg;
		ImageView mCollectImg;
		TextView mName;
		TextView mDesc;
		TextView mChandi;
		TextView mCollectNumberTV;// 点赞人数
		TextView mTime;
		GridView mGridView;
		LinearLayout mCollectLayout;
		LinearLayout mTranspondLayout;
		ImageView mRenzhen1;// 认证状态
		ImageView mRenzhen2;
		ImageView mRenzhen3;
		LinearLayout mSell;// 急售图片
		LinearLayout mTalk;// 聊天
		TextView mMi;// 距离
		LinearLayout mMerchantsLayout;
		ImageView mChand;
		ImageView Mfwz;

	}

	/**
	 * Grid of one post's images; the constructor argument is the row position in mMerchantsList,
	 * and the cell count is that row's img array length.
	 */
	private class GridAdapter extends BaseAdapter {

		private int count;

		public GridAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return mMerchantsList.get(count).getImg().length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			GridImg gridImg;

			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_square_grid, null);
				gridImg = new GridImg();
				// options is built each time a new cell is inflated and stored in the shared field
				// that setImage and showImage also read.
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon) // 设置图片下载期间显示的图片
						.showImageForEmptyUri(R.drawable.default_icon) // 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.default_icon) // 设置图片加载/解码过程中错误时候显示的图片
						.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
						.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.bitmapConfig(Bitmap.Config.RGB_565). // 设置图片的解码类型
						build(); // 构建完成

				// 初始化imageLoader
				try {
					// Exceptions from initialising the image loader are ignored, so a failure here
					// does not stop the cell from being returned.
					ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
					imageLoader.init(config);
				} catch (Exception e) {

				}

				gridImg.mImage = (ImageView) view.findViewById(R.id.image);
			
				view.setTag(gridImg);
			} else {
				gridImg = (GridImg) view.getTag();
			}

			JSONArray imgArry = mMerchantsList.get(count).getImg();
			List<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgArry.length(); i++) {
				try {
					String url = imgArry.getJSONObject(position).getString("url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// imgList gets one entry per element of img, so position, which is below getCount, is
			// always a valid index.
			if (imgList.size() != 0) {
				setImage(gridImg.mImage, imgList.get(position));
			}

			return view;
		}
	}

	/**
	 * Holder for a grid cell's single image view.
	 */
	private static class GridImg {
		public ImageView mImage;
	}

	/**
	 * Reads picurl, linkurl and title from the advert response; if a key is missing the error is
	 * logged, the fields already set are kept, and the image is still shown.
	 */
	private void getData3(String str) {

		String temp = str;
		if (temp == null || temp.equals("") || temp.equals("null") || temp.equals("[]")) {
			return;
		}
		JSONObject response = JsonTools.getJsonObject(temp);
		try {
			mAdData.setPicurl(response.getString("picurl"));
			mAdData.setLinkurl(response.getString("linkurl"));
			mAdData.setTitle(response.getString("title"));
		} catch (Exception e) {
			Log.e("kangte", e.getMessage() + "//");
		}
		Mad.setVisibility(View.VISIBLE);
		showImage(Mad, mAdData.getPicurl());

	}

	/**
	 * Left empty; taps on a row are handled by the mMerchantsLayout listener in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Unlike setImage, the URL is not trimmed and no progress listener is attached.
	 */
	private void showImage(ImageView img, String str) {

		imageLoader.displayImage(str, img, options, new SimpleImageLoadingListener());
	}

	/**
	 * num picks the source (0 index123, 2 the default endpoint through onGetData2, anything else
	 * ji123). Type 2 appends the page held in currentPage; any other type clears the list, resets
	 * currentPage to 1 and requests page 1 with the replace flag (3 for onGetData, 2 for
	 * onGetData2).
	 */
	private void AddItemToContainer(final int pageindex, int type) {
		if (num == 0) {// 附近
			if (type == 2) {
				onGetData(4, "http://203.0.113.10/api/Supply/index123", AppData.UID, AppData.LOG, AppData.LAT,
						currentPage + "");
			} else {
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(3, "http://203.0.113.10/api/Supply/index123", AppData.UID, AppData.LOG, AppData.LAT);
			}
		} else if (num == 2) {// 供求
			if (type == 2) {
				onGetData2(3, "http://203.0.113.10/api/Supply/index", AppData.UID, currentPage + "");
			} else {
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData2(2, "http://203.0.113.10/api/Supply/index", AppData.UID);
			}
		} else {// 精华
			if (type == 2) {
				onGetData(4, "http://203.0.113.10/api/Supply/ji123", AppData.UID, AppData.LOG, AppData.LAT,
						currentPage + "");
			} else {
				mMerchantsList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage = 1;
				onGetData(3, "http://203.0.113.10/api/Supply/ji123", AppData.UID, AppData.LOG, AppData.LAT);
			}
		}
	}

	/**
	 * Turns a like_list JSON array into ThumbUpData entries in mThumList; elements missing
	 * user_id, nickname or avatar are skipped.
	 */
	public void getThumbUPData(String str) {

		String temp = str;
		if (temp == null || temp.equals("") || temp.equals("null") || temp.equals("[]")) {
			return;
		}

		ThumbUpData mThumbUpData;
		// 首先将Json字符串转换为JSONArray对象，再添加到集合中
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(temp);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		mThumList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {

				mThumbUpData = new ThumbUpData();
				mThumbUpData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
				mThumbUpData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
				mThumbUpData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
				mThumList.add(mThumbUpData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// str[0] 为接口地址，其余为请求参数
	private void onGetData2(final int flag, String... str) {
		// Flag to parameters: 1 user_id only (first load, append); 2 user_id with page "1"
		// (refresh, replace); 3 user_id with page from str[2] (load-more, append).
		Map<String, String> map = new HashMap<String, String>();

		switch (flag) {
		case 1:
			map.put("user_id", str[1]);
			break;
		case 2:
			map.put("user_id", str[1]);
			map.put("page", "1");
			break;
		case 3:
			map.put("user_id", str[1]);
			map.put("page", str[2]);
			break;
		default:
			break;
		}
		String url = AppNet.getEncryption(str[0], map);
		RequestQueue requestQueue = getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
				switch (flag) {
				case 1:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData2(list, false);
						Log.e("kangte", mMerchantsList.size() + "---------" + "王小明在此" + "----------");
					}
					break;
				case 2:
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
				case 3:// 加载
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData2(list, false);
					}
					break;
				default:
					break;
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("kangte", error.getMessage() + "      //");
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (error.getMessage() != null) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Works like getData, with the same replace, append and empty-payload rules, but does not read
	 * "juli", so elements from this source need no distance field.
	 */
	public void getData2(String str, boolean flag) {

		if (flag) {
			mMerchantsList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MerchantsSquareData> mScheduleList = new ArrayList<MerchantsSquareData>();
		String temp = str;
		if (temp == null || temp.equals("") || temp.equals("null") || temp.equals("[]")) {
			if (!flag) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
			return;
		}

		MerchantsSquareData mMerchantsSquareData;
		// 首先将Json字符串转换为JSONArray对象，再添加到集合中
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(temp);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mScheduleList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {

				mMerchantsSquareData = new MerchantsSquareData();
				mMerchantsSquareData.setCompany(jsonArray.getJSONObject(i).getString("company"));
				mMerchantsSquareData.setAddress(jsonArray.getJSONObject(i).getString("address"));
				mMerchantsSquareData.setRenzhen1(jsonArray.getJSONObject(i).getString("identity_auth"));
				mMerchantsSquareData.setRenzhen2(jsonArray.getJSONObject(i).getString("license_auth"));
				mMerchantsSquareData.setRenzhen3(jsonArray.getJSONObject(i).getString("permit_auth"));
				mMerchantsSquareData.setFwz_auth(jsonArray.getJSONObject(i).getString("fwz_auth"));
				mMerchantsSquareData.setSell(jsonArray.getJSONObject(i).getString("urgent"));
				mMerchantsSquareData.setSupply_id(jsonArray.getJSONObject(i).getString("supply_id"));
				mMerchantsSquareData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
				mMerchantsSquareData.setDesc(jsonArray.getJSONObject(i).getString("desc"));
				mMerchantsSquareData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
				mMerchantsSquareData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
				mMerchantsSquareData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
				mMerchantsSquareData.setImg(new JSONArray(jsonArray.getJSONObject(i).getString("img")));
				mMerchantsSquareData.setLike_list(jsonArray.getJSONObject(i).getString("like_list"));
				mMerchantsSquareData.setLike_num(jsonArray.getJSONObject(i).getString("like_num"));
				mMerchantsSquareData.setIs_like(jsonArray.getJSONObject(i).getString("is_like"));
				mMerchantsSquareData.setShareurl(jsonArray.getJSONObject(i).getString("url"));
				Log.i("kangte", mMerchantsSquareData.getCreate_time() + "---00-00000--------");
				mScheduleList.add(mMerchantsSquareData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mScheduleList.size() != 0) {
			if (flag) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}

		}

	}

	/**
	 * One queue per fragment, created when first needed; after onDestroy clears it, the next call
	 * makes a new one.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		return mRequestQueue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			// Stopping the queue ends its dispatchers; the field is nulled so nothing reuses the
			// stopped queue.
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
