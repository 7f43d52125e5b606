/*
 * Shows the signed-in user's bid rows fetched with type "one" from a list endpoint, with
 * pull-to-refresh, paging and per-row deletion. onStart, the list listeners and the delete dialog
 * all call onGetData, which sends a Volley POST and, on success, passes the JSON "list" string to
 * setData. setData parses it into MybidData rows and hands them to the adapter, which adds them to
 * the shared mDatas and stops the list's indicators. currentPage and mDatas are the shared state:
 * a full reload clears mDatas and resets the page to 1, and load-more appends the next page.
 */
package com.daldator.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.daldator.activity.BuyerMessageActivity;
import com.daldator.activity.QuetoListActivity;
import com.daldator.dao.MybidData;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.view.MyListView;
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

/**
 * 订单管理-待接单
 */
@SuppressLint("ResourceAsColor")
public class OrderManagerFragment1 extends BaseFragment {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Page last requested. onStart and every full reload reset it to 1, and load-more increments
	 * it before sending, so the first load-more asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Backing list that the adapter reads by position; a LinkedList so that addItemTop can prepend
	 * with addFirst.
	 */
	private LinkedList<MybidData> mDatas = new LinkedList<MybidData>();
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UpTime upTime = new UpTime();
	/**
	 * Created lazily by onGetData and discarded in onDestroy, so a later request builds a fresh
	 * queue.
	 */
	private RequestQueue mRequestQueue;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_transaction_management,
				container, false);
		// Loading, empty-URI and failure cases all show default_error; RGB_565 uses two bytes per
		// pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		mAdapter = new MyAdapter();
		mListView = (XListView) v.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		// A transparent selector hides the pressed-row highlight.
		mListView.setSelector(new ColorDrawable(0));
		// Both callbacks go through AddItemToContainer. The increment in onRefresh has no lasting
		// effect, because that path resets currentPage to 1.
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				AddItemToContainer(++currentPage, 2);
			}
		});
		return v;
	}

	@SuppressLint("HandlerLeak")

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads from page 1 with flag 0, and setData then clears any rows already
		// shown before adding the new ones.
		currentPage = 1;
		onGetData(0, "http://203.0.113.10/api/Mybid/myList", AppData.UID);
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onDestroy() {
		// Stopping the queue halts dispatch of its pending requests.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	// 0：初次加载 1：加载更多 2：删除
	private void onGetData(final int flag, String... bundle) {
		Map<String, String> param = new HashMap<String, String>();
		// bundle[0] is the endpoint, bundle[1] the user id, and bundle[2] is the page number for
		// flag 1 or the bid id for flag 2.
		switch (flag) {
		case 0:
			param.put("user_id", bundle[1]);
			param.put("type", "one");
			break;
		case 1:
			param.put("user_id", bundle[1]);
			param.put("type", "one");
			param.put("page", bundle[2]);
			break;
		case 2:
			param.put("user_id", bundle[1]);
			param.put("bid_id", bundle[2]);
			break;
		}
		// The same param map goes to AppNet.getEncryption for the URL and to AppNet.getMap for the
		// POST body.
		String urlData = AppNet.getEncryption(bundle[0], param);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity()
					.getApplicationContext());
		}
		RequestQueue mQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(urlData,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// list starts as "" so that, if reading "list" fails after errcode
						// succeeds, setData takes its empty branch.
						String errcode = null, tag_id = null, list = "";
						switch (flag) {
						case 0:
							try {
								// getString throws when a key is absent. If errcode is missing it
								// stays null, and the response is ignored.
								errcode = jsonObject.getString("errcode");
								list = jsonObject.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Success is tested on the last character only: "0" passes, "1" does
							// not.
							if (errcode != null && errcode.endsWith("0")) {
								// 初次加载完成
								setData(list, true);
							}
							break;
						case 1:
							try {
								errcode = jsonObject.getString("errcode");
								list = jsonObject.getString("list");
								tag_id = jsonObject.getString("tag_id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// 加载更多完成
								setData(list, false);

							}
							break;
						case 2:
							try {
								errcode = jsonObject.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// After a successful delete the whole list is reloaded from page 1.
							// Passing from 1 clears mDatas and resets currentPage, so the deleted
							// row drops out.
							if (errcode != null && errcode.endsWith("0")) {
								mAdapter.notifyDataSetChanged();
								AppToast.show(getActivity(), "删除成功!");
								AddItemToContainer(++currentPage, 1);
							}
							break;
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Any failed request, whatever its flag, stops both indicators; the toast
						// shows only when the error carries a message.
						Log.e("xiaoming", volleyError.getMessage() + "      //");
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (volleyError.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
					}
				}, AppNet.getMap(param));
		mQueue.add(request);
	}

	// 显示数据
	private void setData(String list, boolean in) {
		// A first load or refresh empties the list before parsing, so an empty response leaves no
		// rows on screen.
		if (in) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MybidData> mDaos = new ArrayList<MybidData>();
		// "", "null" and "[]" all count as no data. Both indicators are stopped, and only a
		// load-more also shows the "no more" toast.
		if (list.equals("") || list.equals("null") || list == null
				|| list.equals("[]")) {
			if (!in) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray jsonArray = JsonTools.getJSONArray(list);
			for (int i = 0; i < jsonArray.length(); i++) {
				MybidData data = new MybidData();
				// A missing field throws and leaves the remaining setters uncalled, but the partly
				// filled row is still added.
				try {
					data.setRequest_id(jsonArray.getJSONObject(i).getString(
							"request_id"));
					data.setBid_id(jsonArray.getJSONObject(i).getString(
							"bid_id"));
					data.setRequest_uid(jsonArray.getJSONObject(i).getString(
							"request_uid"));
					data.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					data.setOver_time(jsonArray.getJSONObject(i).getString(
							"over_time"));
					data.setPayment(jsonArray.getJSONObject(i).getString(
							"payment"));
					data.setLocation(jsonArray.getJSONObject(i).getString(
							"location"));
					data.setNickname(jsonArray.getJSONObject(i).getString(
							"nickname"));
					data.setContent(jsonArray.getJSONObject(i).getString(
							"content"));
					data.setMoney(jsonArray.getJSONObject(i).getString("money"));
					data.setJiedan_time(jsonArray.getJSONObject(i).getString(
							"jiedan_time"));
				} catch (Exception e) {
				}
				mDaos.add(data);
				Log.e("李华", mDaos + "      //");
			}
		}
		// The adapter's add methods also stop the matching indicator, so non-empty results need no
		// separate stop call here.
		if (mDaos.size() != 0) {
			if (in) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}
		}
	}

	/**
	 * from 2 fetches page currentPage with flag 1; any other value does a full reload with flag 0.
	 * The pageindex argument is not read.
	 */
	private void AddItemToContainer(int pageindex, int from) {
		if (from == 2) {
			// 加载更多
			onGetData(1, "http://203.0.113.10/api/Mybid/myList", AppData.UID,
					currentPage + "");
		} else {
			// 初次加载
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Mybid/myList", AppData.UID);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * Appends a page at the end of mDatas and stops the load-more indicator.
		 */
		public void addItemLast(List<MybidData> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walks backwards so that prepending keeps server order: for [A, B, C] it adds C, then B,
		 * then A, leaving A, B, C at the head.
		 */
		public void addItemTop(ArrayList<MybidData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		/**
		 * getItem and getItemId return placeholders; rows are read straight from mDatas by
		 * position.
		 */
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
			// Views are inflated only when no recycled row is given, and their child views are
			// cached in the tag to skip repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				convertView = inflater.inflate(
						R.layout.item_order_manager_a, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mStatus = (TextView) convertView
						.findViewById(R.id.state);
				viewCache.mButton1 = (TextView) convertView
						.findViewById(R.id.button1);
				viewCache.Mbtn_del = (TextView) convertView
						.findViewById(R.id.btn_del);
				viewCache.mOrders = (TextView) convertView
						.findViewById(R.id.orders);
				viewCache.Minfo = (LinearLayout) convertView
						.findViewById(R.id.info);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			// Text is rebound on every call because a recycled view may still show another row's
			// data.
			viewCache.mName.setText("采购方："
					+ mDatas.get(position).getNickname());
			viewCache.mText.setText("截止日期："
					+ mDatas.get(position).getOver_time() + "\n采购描述："
					+ mDatas.get(position).getDesc() + "\n付款方式："
					+ mDatas.get(position).getPayment() + "\n工　　地："
					+ mDatas.get(position).getLocation());
			viewCache.mOrders.setText("接单日期："
					+ mDatas.get(position).getJiedan_time() + "\n合计货款："
					+ mDatas.get(position).getMoney() + "\n接单说明："
					+ mDatas.get(position).getContent());
			// Listeners are replaced on each bind, so each captures the current position rather
			// than the one the view was first made for.
			viewCache.mButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							QuetoListActivity.class);
					intent.putExtra("detail", mDatas.get(position).getDesc());
					intent.putExtra("request_id", mDatas.get(position)
							.getRequest_id());
					intent.putExtra("first", false);
					getActivity().startActivity(intent);
				}
			});
			viewCache.Mbtn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion runs only after the user confirms in the dialog.
					CommonDialog builder = new CommonDialog(getActivity(),
							"提示：", "确定删除?");
					builder.show();
					builder.setSureListener(new CommonDialog.OnSureListener() {
						@Override
						public void onClick() {
							// Sends the row's bid_id with flag 2, and the response handler then
							// triggers a full reload.
							onGetData(2, "http://203.0.113.10/api/Mybid/bidDel", AppData.UID,
									mDatas.get(position).getBid_id());
						}
					});
				}
			});
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the buyer's profile using the row's request_uid.
					Intent intent = new Intent(getActivity(),
							BuyerMessageActivity.class);
					intent.putExtra("user_id", mDatas.get(position)
							.getRequest_uid());
					intent.putExtra("title", "采购商");
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Per-row holder kept in the view tag; getView fills every field except mStatus and mListView.
	 */
	private static class ItemViewCache {
		public TextView mText, mName, mStatus, mButton1, mOrders, Mbtn_del;
		public LinearLayout Minfo;
		public MyListView mListView;
	}

	/**
	 * Loads url into imageView with the shared options; the progress callback does nothing.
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
