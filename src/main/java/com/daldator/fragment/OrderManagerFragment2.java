/*
 * Shows the current user's bid records as a paged list with pull-to-refresh and load-more, fetched
 * by Volley POST requests to a fixed endpoint. onStart and refresh request the first page, which
 * replaces the list. Load-more increments currentPage, requests that page and appends the result.
 * Responses are parsed by setData into Mybid2Data items held in mDatas, which MyAdapter renders.
 * Each row can open a shipping screen for that bid or the buyer's profile.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.BidFahuo;
import com.daldator.activity.BuyerMessageActivity;
import com.daldator.dao.Mybid2Data;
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

public class OrderManagerFragment2 extends BaseFragment {

	/**
	 * Page number sent with load-more requests: reset to 1 on start and refresh, incremented
	 * before a load-more request, and decremented again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Backing list read by MyAdapter; a LinkedList so addItemTop can use addFirst.
	 */
	private LinkedList<Mybid2Data> mDatas = new LinkedList<Mybid2Data>();
	private MyAdapter mAdapter;
	private XListView mListView;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UpTime upTime = new UpTime();
	/**
	 * Created lazily in onGetData and stopped and cleared in onDestroy, so a later onGetData call
	 * builds a new queue.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transaction_management,
				container, false);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_error) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mAdapter = new MyAdapter();
		mListView = (XListView) view.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		// Enables the footer that triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The pre-increment does not last, because AddItemToContainer with flag 1 resets
				// currentPage to 1 before refetching.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Page is advanced before the request, so from page 1 the request asks for page 2;
				// AddItemToContainer reads currentPage itself.
				AddItemToContainer(++currentPage, 2);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, so returning to it reloads the first page and
		// replaces the list.
		currentPage = 1;
		// 初始化数据
		onGetData(0, "http://203.0.113.1/api/Mybid/myList", AppData.UID);
	}

	/**
	 * Left empty; loading is started from onStart instead.
	 */
	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers; nulling it lets onGetData create a fresh queue if called
		// again.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	/**
	 * 初始化数据
	 */
	private void onGetData(final int flag, String... parms) {
		Map<String, String> params = new HashMap<String, String>();
		// parms[0] is the base URL and parms[1] the user id; flag 0 sends no page, flag 1 adds
		// parms[2] as the page. Any other flag leaves params empty.
		switch (flag) {
		case 0:
			params.put("user_id", parms[1]);
			params.put("type", "two");
			break;
		case 1:
			params.put("user_id", parms[1]);
			params.put("type", "two");
			params.put("page", parms[2]);
			break;
		}
		// The same params build the request URL here and are passed again as the POST body through
		// AppNet.getMap.
		String finalUrl = AppNet.getEncryption(parms[0], params);
		if (mRequestQueue == null) {
			// Built from the application context, so the queue does not hold the activity.
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(finalUrl,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String msg = null, list = "";
						// Mirrors the request flag: 0 replaces the list, 1 appends to it.
						switch (flag) {
						// 刚开始和刷新
						case 0:
							// If either key is missing, msg can stay null and setData is skipped
							// for this response.
							try {
								msg = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only the last character of errcode is checked: "0" and "10" both
							// pass, "1" does not.
							if (msg != null && msg.endsWith("0")) {
								setData(list, true);
								Log.e("kangte", list);
							}
							break;
						// 加载更多
						case 1:
							try {
								msg = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (msg != null && msg.endsWith("0")) {
								setData(list, false);
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("kangte", error.getMessage() + "      //");
						if (error.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
						// Rolls back the increment made by onLoadMore, so after page 3 fails
						// currentPage is 2 and the next load-more asks for page 3 again.
						if (flag == 1) {
							currentPage--;
						}
						// Both indicators are stopped because the same handler serves refresh and
						// load-more.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(params));
		requestQueue.add(request);
	}

	/**
	 * first=true replaces the list with the parsed items; first=false appends them after the
	 * existing ones.
	 */
	private void setData(String list, boolean first) {
		// Clearing happens before parsing, so a first page with no items leaves the list empty.
		if (first) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<Mybid2Data> mDaos = new ArrayList<Mybid2Data>();
		// An empty string, "null" and "[]" all count as no data and take the else branch.
		if (!list.equals("") && !list.equals("null") && list != null && !list.equals("[]")) {
			JSONArray qJsonArray = JsonTools.getJSONArray(list);
			// Each array element becomes one item in the same order as the response.
			for (int i = 0; i < qJsonArray.length(); i++) {
				Mybid2Data item = new Mybid2Data();
				// If a key is missing, getString throws, the rest of that item's fields stay
				// unset, and the item is still added below.
				try {
					item.setRequest_id(qJsonArray.getJSONObject(i).getString(
							"request_id"));
					item.setBid_id(qJsonArray.getJSONObject(i).getString("bid_id"));
					item.setRequest_uid(qJsonArray.getJSONObject(i).getString(
							"request_uid"));
					item.setDesc(qJsonArray.getJSONObject(i).getString("desc"));
					item.setOver_time(qJsonArray.getJSONObject(i).getString(
							"over_time"));
					item.setPayment(qJsonArray.getJSONObject(i).getString(
							"payment"));
					item.setLocation(qJsonArray.getJSONObject(i).getString(
							"location"));
					item.setNickname(qJsonArray.getJSONObject(i).getString(
							"nickname"));
					item.setContent(qJsonArray.getJSONObject(i).getString(
							"content"));
					item.setMoney(qJsonArray.getJSONObject(i).getString(
							"money"));
					item.setJiedan_time(qJsonArray.getJSONObject(i).getString(
							"jiedan_time"));
					item.setPaid_money(qJsonArray.getJSONObject(i).getString(
							"paid_money"));
					item.setBalance_money(qJsonArray.getJSONObject(i).getString(
							"balance_money"));
					item.setChengjiao_time(qJsonArray.getJSONObject(i).getString(
							"chengjiao_time"));
					item.setRemind_fahuo(qJsonArray.getJSONObject(i).getString("remind_fahuo"));
				} catch (Exception e) {
				}
				mDaos.add(item);
			}
		} else {
			// An empty load-more result shows a "no more" toast; either way both indicators are
			// stopped here because no adapter call follows.
			if (!first) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// Only a non-empty batch reaches the adapter, whose add methods stop the matching
		// indicator.
		if (mDaos.size() != 0) {
			if (first) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}
		}
	}

	/**
	 * 
	 * @param pageindex
	 * @param falg
	 *            1下拉 2上拉
	 */
	private void AddItemToContainer(int pageindex, int falg) {
		// falg 2 is load-more, using the currentPage the caller already advanced; any other value
		// is treated as a pull-down refresh.
		if (falg == 2) {
			onGetData(1, "http://203.0.113.1/api/Mybid/myList", AppData.UID, currentPage + "");
		} else {
			// Clears the visible list at once and resets paging before asking again for the first
			// page.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.1/api/Mybid/myList", AppData.UID);
		}
	}

	/**
	 * Row views looked up once per inflated row and kept as the row's tag for reuse.
	 */
	private static class ItemViewCache {
		public TextView Mtext, mName, mOrders, Mbtn_fahuo, Mchengjiao_time;
		public LinearLayout Minfo;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * Appends the batch and ends the load-more indicator.
		 */
		public void addItemLast(List<Mybid2Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walking the batch backwards keeps its order with addFirst: for [A, B, C], C goes first,
		 * then B, then A, leaving A, B, C at the front.
		 */
		public void addItemTop(ArrayList<Mybid2Data> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates and caches views only when there is no recycled row to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_order_manager_b, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mtext = (TextView) convertView.findViewById(R.id.text);
				viewCache.mOrders = (TextView) convertView
						.findViewById(R.id.orders);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.Mbtn_fahuo = (TextView) convertView.findViewById(R.id.btn_fahuo);
				viewCache.Mchengjiao_time = (TextView) convertView.findViewById(R.id.chengjiao_time);
				viewCache.Minfo = (LinearLayout) convertView.findViewById(R.id.info);
				convertView.setTag(viewCache);
			}
			// Every text on a reused row is rewritten below, so values from its previous item are
			// replaced.
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.mName.setText("采购方："
					+ mDatas.get(position).getNickname());
			viewCache.Mtext.setText("采购描述：" + mDatas.get(position).getDesc()
					+ "\n付款方式：" + mDatas.get(position).getPayment()
					+ "\n工　　地：" + mDatas.get(position).getLocation());
			viewCache.mOrders.setText("接单日期："
					+ mDatas.get(position).getJiedan_time() + "\n合计货款："
					+ mDatas.get(position).getMoney() + "\n已 收 款："
					+ mDatas.get(position).getPaid_money() + "\n余　　款："
					+ mDatas.get(position).getBalance_money() + "\n接单说明："
					+ mDatas.get(position).getContent());
			if("0".equals(mDatas.get(position).getRemind_fahuo())){
				viewCache.Mchengjiao_time.setText("成交日期："
						+ mDatas.get(position).getChengjiao_time());
			}else{
				viewCache.Mchengjiao_time.setText("成交日期："
						+ mDatas.get(position).getChengjiao_time());
			}
			// Listeners are set on every bind and capture the current position, so a recycled row
			// acts on the item it now shows.
			viewCache.Mbtn_fahuo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), BidFahuo.class);
					intent.putExtra("request_id", mDatas.get(position).getRequest_id());
					intent.putExtra("bid_id", mDatas.get(position).getBid_id());
					intent.putExtra("location", mDatas.get(position).getLocation());
					// Passes this bid's request id, bid id and location to the shipping screen,
					// with request code 1.
					startActivityForResult(intent, 1);
				}
			});
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), BuyerMessageActivity.class);
					// Opens the buyer's profile using request_uid, the purchaser's user id.
					intent.putExtra("user_id", mDatas.get(position).getRequest_uid());
					intent.putExtra("title", "采购商");
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Loads the URL into the view with the options built in onCreateView; progress callbacks are
	 * received and ignored.
	 */
	private void showImage(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}
}
