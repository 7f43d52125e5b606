/*
 * Shows a paged list of the current user's records of type "five" in a pull-to-refresh XListView,
 * loaded with Volley POST requests. The view listener and lazyLoad call AddItemToContainer or
 * onGetData, which build parameters and an encrypted URL through AppNet and queue a
 * NormalPostRequest. A successful response's "list" string goes to getListData, which parses
 * Myrequest5Data items and hands them to MyAdapter to prepend or append. mDatas and currentPage
 * are shared by the listener, the request callbacks and the adapter. Each row's button opens
 * Appraise and its info area opens MerchantsMessageActivity.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.daldator.activity.Appraise;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.dao.Myrequest5Data;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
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

public class ManagerFragment5 extends BaseFragment{
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing list of the adapter; a LinkedList so addItemTop can use addFirst.
	 */
	private LinkedList<Myrequest5Data> mDatas = new LinkedList<Myrequest5Data>();
	private int currentPage = 1;// 上拉加载
	/**
	 * Set true only after the views exist, so lazyLoad cannot run onGetData before mListView and
	 * mAdapter are assigned.
	 */
	private boolean isPrepared;
	private int mPosition1;
	private int mPosition2;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_transaction_management,
				container, false);
		// Every image state (loading, empty URI, failed) uses the same default_error drawable;
		// RGB_565 uses less memory per pixel than ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 配置图片加载类
		imageLoader.init(ImageLoaderConfiguration.createDefault(this
				.getActivity()));
		mListView = (XListView) v.findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Enables the pull-up footer that fires onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// currentPage is incremented here, but the refresh path in AddItemToContainer
				// resets it to 1 anyway.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Moves to the next page before the request, e.g. page 1 becomes 2 and "2" is
				// sent; the error callback undoes this on failure.
				AddItemToContainer(++currentPage, 2);// 上拉加载更多
			}

		});

		isPrepared = true;
		lazyLoad();
		return v;
	}
     
	/**
	 * Loads the URL asynchronously into img with the shared placeholder and cache options.
	 */
	private void showImage(ImageView img, String string) {
		// 使用imageLoader异步加载并且显示图片
		imageLoader.displayImage(string, img, options,
				new SimpleImageLoadingListener());
	}
	// i为2时加载下一页，否则从第一页重新加载
	private void AddItemToContainer(int currentPage2, int i) {
		// Load-more sends the field currentPage as the "page" argument; flag 1 makes the response
		// append rather than replace.
		if (i == 2) {
			onGetData(1,
					"http://203.0.113.10/api/Myrequest/myList",
					AppData.UID,currentPage+"");
		} else {
			// Refresh empties the list at once and restarts paging from 1, then requests the first
			// page without a page parameter.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(
					0,
					"http://203.0.113.10/api/Myrequest/myList",
					AppData.UID);
		}
	}
	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment; both conditions must hold, so data loads only once
		// the view is built and the fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		onGetData(
				0,
				"http://203.0.113.10/api/Myrequest/myList",
				AppData.UID);

	}

	@Override
	public void onDestroy() {
		// Stops pending requests and drops the queue so a later onGetData creates a fresh one.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * args are positional: args[0] the URL, args[1] the user id, args[2] the page number (needed
	 * only when flag is 1); flag also decides how the response is handled.
	 */
	private void onGetData(final int flag, String... args) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", args[1]);
			map.put("type","five");
			break;
		case 1:
			map.put("user_id", args[1]);
			map.put("type","five");
			map.put("page", args[2]);
			break;
		case 2:
			break;
		}
		// The endpoint URL is transformed by AppNet.getEncryption from the base URL and
		// parameters, and the same map is also sent as the POST body below.
		String url = AppNet.getEncryption(args[0], map);

		// The queue is created lazily on the application context and reused by later calls until
		// onDestroy.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		RequestQueue requestQueue = mRequestQueue;
		// 参数依次为请求地址、请求成功后回调、错误信息回调、请求参数
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = "";
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only an errcode ending in "0" counts as success; otherwise
							// getListData is not called and nothing stops the refresh or load-more
							// indicator.
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list, true);
							}

							break;
						case 1:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// false means append to the existing rows instead of clearing
								// them.
								getListData(list, false);
							}
							break;
						case 2:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Both indicators are stopped because the same callback serves refresh and
						// load-more.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (flag == 1) {
							// Rolls back the page increment from onLoadMore so the next load-more
							// asks for the same page again.
							currentPage--;
						}
						if (arg0.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}

					}
				}, AppNet.getMap(map));
		// add到队列里开启
		requestQueue.add(request);
	}
	// 解析json集
		private void getListData(String args, boolean isFirst) {
			// A first-page response replaces everything, so old rows are removed before the new
			// ones are added.
			if (isFirst == true) {
				mDatas.clear();
				mAdapter.notifyDataSetChanged();
			}
			ArrayList<Myrequest5Data> list = new ArrayList<Myrequest5Data>();
			// An empty, "null" or "[]" list adds nothing; only a load-more result shows the "no
			// more" toast, and both paths stop the indicators.
			if (args.equals("") || args.equals("null") || args == null
					|| args.equals("[]")) {
				if (isFirst == false) {
					AppToast.show(getActivity(), "没有更多!");
					mListView.stopLoadMore();
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
					mListView.stopRefresh();
				}
			} else {
				JSONArray array = JsonTools.getJSONArray(args);
				for (int i = 0; i < array.length(); i++) {
					Myrequest5Data data = new Myrequest5Data();
					// Fields are read in order; if one is missing, the exception stops the
					// remaining setters but the partly filled item is still added below.
					try {
						data.setRequest_id(array.getJSONObject(i)
								.getString("request_id"));
						data.setUser_id(array.getJSONObject(i)
								.getString("user_id"));
						data.setOver_time(array.getJSONObject(i)
								.getString("over_time"));
						data.setFabu_time(array.getJSONObject(i)
								.getString("fabu_time"));
						data.setDesc(array.getJSONObject(i).getString("desc"));
						data.setPayment(array.getJSONObject(i)
								.getString("payment"));
						data.setLocation(array.getJSONObject(i)
								.getString("location"));
						data.setYxj(array.getJSONObject(i).getString("yxj"));
						data.setBid_uid(array.getJSONObject(i).getString("bid_uid"));
						data.setNickname(array.getJSONObject(i).getString("nickname"));
						data.setChengjiao_time(array.getJSONObject(i)
								.getString("chengjiao_time"));
						data.setMoney(array.getJSONObject(i).getString("money"));
						data.setPaid_money(array.getJSONObject(i)
								.getString("paid_money"));
						data.setBalance_money(array.getJSONObject(i)
								.getString("balance_money"));
						data.setContent(array.getJSONObject(i)
								.getString("content"));
						data.setBid_id(array.getJSONObject(i).getString("bid_id"));
						data.setYanshou_time(array.getJSONObject(i).getString("yanshou_time"));
						data.setEnd_time(array.getJSONObject(i).getString("end_time"));
						data.setUser_bid(array.getJSONObject(i).getString("user_bid"));
						
					} catch (Exception e) {

					}
					list.add(data);
				}
			}
			// An empty result changes nothing here, and the indicators were already stopped above.
			if (list.size() != 0) {
				if (isFirst) {
					mAdapter.addItemTop(list);
				} else {
					mAdapter.addItemLast(list);
				}
			}
		}
		// listview适配器
		private class MyAdapter extends BaseAdapter {

			public int getCount() {
				return mDatas.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}
			
			// 在末尾添加一组元素
			public void addItemLast(List<Myrequest5Data> datas) {
				mDatas.addAll(datas);
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}

			/**
			 * Iterates backwards with addFirst so the original order is kept, e.g. [a, b, c] is
			 * inserted as c, then b, then a, giving [a, b, c] at the head.
			 */
			public void addItemTop(ArrayList<Myrequest5Data> datas) {
				for (int i = datas.size() - 1; i > -1; i--) {
					mDatas.addFirst(datas.get(i));
				}
				mAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
		

			/**
			 * Rows reuse recycled views through an ItemViewCache stored in the view's tag, so
			 * findViewById runs only when a row is first inflated.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				ItemViewCache viewCache = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.item_manage4, null);
					viewCache = new ItemViewCache();
					viewCache.Mgongdi = (TextView) convertView
							.findViewById(R.id.gongdi);
					viewCache.Mtext = (TextView) convertView
							.findViewById(R.id.text);
					viewCache.mBids = (TextView) convertView
							.findViewById(R.id.bids);
					viewCache.mName = (TextView) convertView
							.findViewById(R.id.name);
					viewCache.Mend_time = (TextView) 
							  convertView.findViewById(R.id.end_time);
					viewCache.mButton = (TextView) 
							  convertView.findViewById(R.id.button);
					viewCache.Minfo = (LinearLayout) convertView
							.findViewById(R.id.info);
					convertView.setTag(viewCache);

				} else {
					viewCache = (ItemViewCache) convertView.getTag();
				}

				viewCache.Mgongdi.setText("工　　地："
						+ mDatas.get(position).getLocation());
				viewCache.Mtext.setText("验收日期："
						+ mDatas.get(position).getYanshou_time()
						+ "\n详情描述：" + mDatas.get(position).getDesc()
						+ "\n付款方式：" + mDatas.get(position).getPayment());
				viewCache.mBids.setText("合计价格："
						+ mDatas.get(position).getMoney()
						+ "元\n已  付  款："
						+ mDatas.get(position).getPaid_money()
						+ "元\n应付余款："
						+ mDatas.get(position).getBalance_money() + "元");
				viewCache.mName.setText("供应方："
						+ mDatas.get(position).getNickname());
				viewCache.Mend_time.setText("结清余款日期："
						  + mDatas.get(position).getEnd_time());
			
				// Listeners are set again on every bind so that a recycled row's clicks use its
				// current position, not the one it was first built for.
				viewCache.mButton.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								Appraise.class);
						intent.putExtra("bid_id",mDatas.get(position).getBid_id());	
						intent.putExtra("bid_uid",mDatas.get(position).getBid_uid());	
						intent.putExtra("type","1");	
						intent.putExtra("name",mDatas.get(position).getNickname());	
						// Started for a result with request code 1; type is fixed to "1" and the
						// bid id, bidder id and nickname come from this row.
						startActivityForResult(intent, 1);
					}
				});
				viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								MerchantsMessageActivity.class);
						// The merchant page receives the row's user_bid as its user_id.
						intent.putExtra("user_id",mDatas.get(position).getUser_bid());	
						intent.putExtra("title","商户信息");			
			            startActivity(intent);
					}
				});
				return convertView;
			}

		}

		/**
		 * Static holder for one row's child views, filled once per inflated row.
		 */
		private static class ItemViewCache {
			public TextView Mgongdi;
			public TextView Mtext;
			public TextView mBids;
			public TextView mName;
			public TextView Mend_time;
			public TextView mButton;
			public LinearLayout Minfo;
		}

		private void setImage(ImageView img, String string) {
			// Unlike showImage, the URL is trimmed first, and the loading and progress callbacks
			// are empty.
			imageLoader.displayImage(string.trim(), img, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {

						}
					});
		}
	
}
