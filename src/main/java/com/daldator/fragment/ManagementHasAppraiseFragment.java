/*
 * Shows the current user's list of requests from the myList6 endpoint in a pull-to-refresh list,
 * with tapping a row opening its details and row buttons opening logistics and appraisal screens.
 * The first load runs from lazyLoad once the view exists and the fragment is visible; pull-down
 * and load-more go through AddItemToContainer to onGetData. onGetData posts on a shared Volley
 * queue and hands the "list" JSON to getListData. getListData parses it into RequestList6Data
 * items that MyAdapter renders from mDatas. mDatas and currentPage are shared by the loaders,
 * adapter and click handlers, and all of them run on the UI thread through Volley callbacks.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.AppraiseShow;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.activity.WuliuShow;
import com.daldator.dao.RequestList6Data;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagementHasAppraiseFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Set true only at the end of onCreateView so that lazyLoad does nothing before mListView and
	 * mAdapter exist.
	 */
	private boolean isPrepared;
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing list for MyAdapter; a LinkedList so that addItemTop can prepend with addFirst.
	 */
	private LinkedList<RequestList6Data> mDatas = new LinkedList<RequestList6Data>();
	/**
	 * Page last requested; it is 1 after a refresh and grows by one on each load-more, so the
	 * first load-more asks for page 2.
	 */
	private int currentPage = 1;
	private RequestQueue mRequestQueue;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UpTime upTime = new UpTime();
	private int mPosition1;
	private int mPosition2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transaction_management,
				container, false);

		// The same placeholder is shown while loading, for an empty URL and on failure; RGB_565
		// uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		mListView = (XListView) view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnable(true);
		// Both callbacks pre-increment currentPage. For a refresh, AddItemToContainer then resets
		// it to 1, so only load-more keeps the increment.
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				AddItemToContainer(++currentPage, 1);
			}

			public void onLoadMore() {
				AddItemToContainer(++currentPage, 2);
			}
		});

		// The flag must be set before lazyLoad, which returns early while it is false.
		isPrepared = true;
		lazyLoad();
		return view;

	}

	/**
	 * 显示图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void showImage(ImageView imageView, String url) {

		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener());

	}

	/**
	 * 下拉刷新
	 * 
	 * @param pageindex
	 * @param what
	 *            (1:下啦刷新，2：加载更多)
	 */
	private void AddItemToContainer(int pageindex, int what) {
		// Load-more sends flag 1 with currentPage as the page; the pageindex argument is not read,
		// but it holds the same value because the caller passed ++currentPage.
		if (what == 2) {
			onGetData(1, "http://203.0.113.10/api/Request/myList6", AppData.UID,
					String.valueOf(currentPage));
		} else {
			// Refresh empties the list at once and restarts at page 1 with flag 0, which sends no
			// page parameter.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Request/myList6", AppData.UID);
		}
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment; loading happens only when the view is built and the
		// fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		onGetData(0, "http://203.0.113.10/api/Request/myList6", AppData.UID);
	}

	@Override
	public void onDestroy() {
		// The queue is nulled after stopping so a later onGetData would build a fresh one rather
		// than add to a stopped queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * 网络请求获取数据 flag(0:初始化,1:加载更多)
	 * 
	 * @param flag
	 * @param pamars
	 */
	private void onGetData(final int flag, String... pamars) {
		// pamars[0] is the base URL, pamars[1] the user id and pamars[2] the page, which is read
		// only for flag 1.
		Map<String, String> params = new HashMap<String, String>();

		switch (flag) {
		case 0:
			params.put("user_id", pamars[1]);
			break;
		case 1:
			params.put("user_id", pamars[1]);
			params.put("page", pamars[2]);
			break;
		}

		final String url = AppNet.getEncryption(pamars[0], params);

		// One queue is created lazily and reused for every request this fragment makes.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue mSingleQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String message = "";
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								message = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A response is used only when errcode ends with the character "0". If
							// "list" was missing, message stays "", and getListData treats that as
							// no data.
							if (errcode != null && errcode.endsWith("0")) {
								// Flag 0 (initial load or refresh) replaces the list contents.
								getListData(message, true);
							}
							break;
						case 1:
							try {
								errcode = response.getString("errcode");
								message = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// Flag 1 (load-more) appends to the list.
								getListData(message, false);
							}
							break;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("kangte", error.getMessage() + "      //");
						// Both indicators are stopped on failure so the list does not stay in a
						// loading state; the toast appears only when the error carries a message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null)
							AppToast.show(getActivity(), "网络连接失败!");
					}
				}, AppNet.getMap(params));
		mSingleQueue.add(request);
	}

	/**
	 * 分析数据
	 * 
	 * @param JsonData
	 * @param whatrefresh
	 */
	private void getListData(String JsonData, boolean whatrefresh) {
		// A refresh clears old rows before parsing so that addItemTop below effectively replaces
		// the list instead of stacking on it.
		if (whatrefresh) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<RequestList6Data> mArrayList = new ArrayList<RequestList6Data>();

		// "", "null" and "[]" all count as no data.
		if (!JsonData.equals("") && !JsonData.equals("null")
				&& JsonData != null && !JsonData.equals("[]")) {
			JSONArray JsonArray = JsonTools.getJSONArray(JsonData);

			for (int i = 0; i < JsonArray.length(); i++) {
				RequestList6Data myData = new RequestList6Data();
				// If any field is missing, getString throws and the remaining fields stay unset,
				// but the partly filled item is still added below.
				try {
					myData.setRequest_id(JsonArray.getJSONObject(i).getString(
							"request_id"));
					myData.setPayment(JsonArray.getJSONObject(i).getString(
							"payment"));
					myData.setOver_time(JsonArray.getJSONObject(i).getString(
							"over_time"));
					myData.setDesc(JsonArray.getJSONObject(i).getString("desc"));
					myData.setLocation(JsonArray.getJSONObject(i).getString(
							"location"));
					myData.setIntention_money(JsonArray.getJSONObject(i)
							.getString("intention_money"));
					myData.setCreate_time(JsonArray.getJSONObject(i).getString(
							"create_time"));
					myData.setNickname(JsonArray.getJSONObject(i).getString(
							"nickname"));
					myData.setAvatar(JsonArray.getJSONObject(i).getString(
							"avatar"));
					myData.setMobile(JsonArray.getJSONObject(i).getString(
							"mobile"));
					myData.setMoney(JsonArray.getJSONObject(i).getString(
							"money"));
					myData.setContent(JsonArray.getJSONObject(i).getString(
							"content"));
					myData.setDriver(JsonArray.getJSONObject(i).getString(
							"driver"));
					myData.setCarnumber(JsonArray.getJSONObject(i).getString(
							"carnumber"));
					myData.setTel(JsonArray.getJSONObject(i).getString("tel"));
					myData.setContent2(JsonArray.getJSONObject(i).getString(
							"content2"));
				} catch (Exception m) {

				}
				mArrayList.add(myData);
			}
		} else {
			// An empty load-more shows a "no more" toast, and both cases stop the loading
			// indicators because no adapter add will do it.
			if (!whatrefresh) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// Adding rows also stops the matching indicator inside MyAdapter.
		if (mArrayList.size() != 0) {
			if (whatrefresh) {
				mAdapter.addItemTop(mArrayList);
			} else {
				mAdapter.addItemLast(mArrayList);
			}
		}
	}

	/**
	 * Reads rows directly from mDatas by position; getItem and getItemId are not used by this
	 * fragment's click handling.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<RequestList6Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<RequestList6Data> datas) {
			// Prepends from the last element to the first so the batch keeps its server order. For
			// example, [a, b] prepended to [c] gives [a, b, c].
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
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
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			// View-holder pattern: views are looked up once per inflated row and kept in the tag
			// for recycled rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage_f, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mcreatetime = (TextView) convertView
						.findViewById(R.id.createtime);
				viewCache.mText = (TextView) convertView
						.findViewById(R.id.text);
				viewCache.mTime = (TextView) convertView
						.findViewById(R.id.time);
				viewCache.mName = (TextView) convertView
						.findViewById(R.id.name);
				viewCache.mOrders = (TextView) convertView
						.findViewById(R.id.orders);
				viewCache.Mwl = (TextView) convertView.findViewById(R.id.wl);
				viewCache.Mpj = (TextView) convertView.findViewById(R.id.pj);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.Mcreatetime.setText("发布日期：" + mDatas.get(position).getCreate_time());
			viewCache.mText.setText("详情描述："
					+ mDatas.get(position).getDesc() + "\n" + "付款方式："
					+ mDatas.get(position).getPayment() + "\n" + "工　　地："
					+ mDatas.get(position).getLocation());
			viewCache.mTime.setText("验收日期："+mDatas.get(position).getCreate_time());
			viewCache.mName.setText("供应方："+mDatas.get(position).getNickname());
			viewCache.mOrders.setText("合计货款："+mDatas.get(position).getMoney()+"元\n已 付 款："+mDatas.get(position).getContent()+"元\n应付余款："+mDatas.get(position).getContent()+"元");
			// Listeners are reattached on every bind so a recycled row captures the position it
			// now shows.
			viewCache.Mwl.setOnClickListener(new View.OnClickListener() {//物流
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WuliuShow.class);
					intent.putExtra("bid_id", mDatas.get(position).getCreate_time());
					intent.putExtra("name", mDatas.get(position).getNickname());
					intent.putExtra("avatar", mDatas.get(position).getAvatar());
					startActivityForResult(intent, 1);
				}
			});
			viewCache.Mpj.setOnClickListener(new View.OnClickListener() {//评价
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							AppraiseShow.class);
					intent.putExtra("name", mDatas.get(position).getNickname());
					intent.putExtra("content2", mDatas.get(position).getContent2());
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

	}

	private static class ItemViewCache {
		public TextView Mcreatetime,mText, mTime, mName, mOrders, Mwl, Mpj;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
		// Subtracts one because the list view's position 0 is not a data row here, so position 1
		// maps to mDatas index 0.
		intent.putExtra("request_id", mDatas.get(position - 1).getRequest_id());
		intent.putExtra("select_string", "0");
		startActivity(intent);
	}

	/**
	 * Expects a string of at least 12 characters shaped like "yyyy-MM-dd HH…", taking year, month
	 * and day by fixed offsets and returning them joined with 年, 月 and 日. Shorter input throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getTimeString(String time) {
		String mYear = time.substring(0, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		String mHours = time.substring(10, 12);
		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
		return mTime;
	}

	/**
	 * Trims the URL before loading because surrounding whitespace would make it a different URI;
	 * the loading and progress callbacks do nothing.
	 */
	private void setImage(final ImageView imageView, String url) {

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
}
