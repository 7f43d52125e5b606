/*
 * Fetches the current user's request records of type "six" from a server as paged JSON and shows
 * them in a pull-to-refresh, load-more list. onStart and pull-to-refresh request the first page
 * through onGetData, while load-more requests the next page number. The Volley response is checked
 * by its errcode and handed to getListData, which parses each array entry into a Myrequest6Data
 * and either replaces the rows or appends to them. The shared LinkedList mDatas backs MyAdapter,
 * and each change to it is followed by notifyDataSetChanged. Row buttons open logistics, appraisal
 * and merchant screens for the tapped record.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.daldator.activity.AppraiseShow;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.WuliuShow;
import com.daldator.dao.Myrequest6Data;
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

public class ManagerFragment6 extends BaseFragment {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * The only backing store for MyAdapter; getCount and getView read it directly, so every change
	 * here must be followed by notifyDataSetChanged.
	 */
	private LinkedList<Myrequest6Data> mDatas = new LinkedList<Myrequest6Data>();
	/**
	 * Page number sent with load-more requests; it is reset to 1 on start and on refresh, so the
	 * next load-more asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Created lazily by onGetData and discarded in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UpTime upTime = new UpTime();
	private DisplayImageOptions options;
	private int mPosition1;
	private int mPosition2;
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(
				R.layout.fragment_transaction_management, container, false);
		// Every image state (loading, empty URI, failure) shows the same default_error drawable;
		// RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_error) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_error)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_error) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mListView = (XListView) view.findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Enables the footer that calls onLoadMore when the user scrolls to the end.
		mListView.setPullLoadEnable(true);
		/**
		 * 回调事件
		 */
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The pre-increment does not last, because type 1 takes the refresh branch, which
				// sets currentPage back to 1.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Increments before the call, so after a start or refresh at page 1 the first
				// load-more asks for page 2, the next for page 3, and so on.
				AddItemToContainer(++currentPage, 2);
			}
		});
		return view;
	};

	/**
	 * Loads the URL into the view with the shared options, so cached copies come from memory or
	 * disk.
	 */
	private void showImage(ImageView img, String urlString) {
		imageLoader.displayImage(urlString, img, options,
				new SimpleImageLoadingListener());
	}

	/**
	 * 填充数据
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 is load-more and sends the page; any other type clears the list first and reloads
		// without a page parameter.
		if (type == 2) {
			onGetData(1, "http://203.0.113.10/api/Myrequest/myList", AppData.UID, currentPage + "");
		} else {
			// Clearing and notifying before the request leaves the list empty until the response
			// arrives, and empty if the request fails.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Myrequest/myList", AppData.UID);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment is started again, for example when its activity returns to
		// the foreground, so the first page is reloaded each time.
		currentPage = 1;
		onGetData(0, "http://203.0.113.10/api/Myrequest/myList", AppData.UID);
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping halts pending dispatch; nulling the field makes a later onGetData build a fresh
		// queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param flag
	 *            请求标识
	 * @param url
	 *            网络地址及请求参数
	 */
	private void onGetData(final int flag, String... url) {
		Map<String, String> map = new HashMap<String, String>();
		// Flag 0 is the first page (URL, user id); flag 1 is a later page and also reads url[2] as
		// the page, so callers must pass three strings for it.
		switch (flag) {
		case 0:
			map.put("user_id", url[1]);
			map.put("type", "six");
			break;
		case 1:
			map.put("user_id", url[1]);
			map.put("type", "six");
			map.put("page", url[2]);
			break;
		default:
			break;
		}
		// The varargs array is reused: slot 0 is replaced by the URL that AppNet.getEncryption
		// builds from the base address and the parameter map.
		url[0] = AppNet.getEncryption(url[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url[0],
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = "";
						// The same flag decides whether the parsed list replaces the current rows
						// (0) or is appended to them (1).
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only a reply whose errcode string ends in "0" is treated as success.
							// If errcode is missing, the exception is printed and getListData,
							// which stops the indicators, is not called.
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list, true);
								Log.e("kangte", list);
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
								getListData(list, false);
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both indicators are stopped, since the request may have come from either
						// gesture; the toast appears only when Volley supplies a message.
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
	 * 获得数据
	 * 
	 * @param json
	 *            json数据
	 * @param isFirst
	 *            是否为第一次加载
	 */
	private void getListData(String json, boolean isFirst) {
		// On a first-page load the old rows are dropped before parsing, so an empty reply leaves
		// an empty list.
		if (isFirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<Myrequest6Data> mArrayList = new ArrayList<Myrequest6Data>();
		// Null, empty, the text "null" and "[]" all count as no data; for a later page the user is
		// told there is nothing more.
		if (json == null || json.equals("") || json.equals("null")
				|| json.equals("[]")) {
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray array = JsonTools.getJSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Myrequest6Data mData = new Myrequest6Data();
				// Fields are read in order. If a key is missing, the exception is swallowed and
				// the item is still added, with the fields read before it set and the rest left
				// unset.
				try {
					mData.setRequest_id(array.getJSONObject(i).getString("request_id"));
					mData.setUser_id(array.getJSONObject(i).getString("user_id"));
					mData.setOver_time(array.getJSONObject(i).getString("over_time"));
					mData.setFabu_time(array.getJSONObject(i).getString("fabu_time"));
					mData.setDesc(array.getJSONObject(i).getString("desc"));
					mData.setPayment(array.getJSONObject(i).getString("payment"));
					mData.setLocation(array.getJSONObject(i).getString("location"));
					mData.setYxj(array.getJSONObject(i).getString("yxj"));
					mData.setNickname(array.getJSONObject(i).getString("nickname"));
					mData.setMoney(array.getJSONObject(i).getString("money"));
					mData.setPaid_money(array.getJSONObject(i).getString("paid_money"));
					mData.setBalance_money(array.getJSONObject(i).getString("balance_money"));
					mData.setContent(array.getJSONObject(i).getString("content"));
					mData.setThegoods_id(array.getJSONObject(i).getString("thegoods_id"));
					mData.setBid_id(array.getJSONObject(i).getString("bid_id"));
					mData.setYanshou_time(array.getJSONObject(i).getString("yanshou_time"));
					mData.setAppraise_id(array.getJSONObject(i).getString("appraise_id"));
					mData.setEnd_time(array.getJSONObject(i).getString("end_time"));
					mData.setUser_bid(array.getJSONObject(i).getString("user_bid"));
				} catch (Exception e) {
				}
				mArrayList.add(mData);
			}
		}
		// Nothing is added for an empty batch; in the no-data case above the indicators were
		// already stopped.
		if (mArrayList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mArrayList);
			} else {
				mAdapter.addItemLast(mArrayList);
			}
		}
	}

	/**
	 * 适配器
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * Returns null and 0 for every position, so rows must be read from mDatas rather than
		 * through getItem.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<Myrequest6Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<Myrequest6Data> datas) {
			// Walking backwards with addFirst keeps the batch order: for [a, b, c], c is inserted
			// first, then b, then a, giving a, b, c ahead of any existing rows.
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage_f, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mcreatetime = (TextView) convertView
						.findViewById(R.id.createtime);
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mOrders = (TextView) convertView
						.findViewById(R.id.orders);
				viewCache.Mjieqing_time = (TextView) convertView
						.findViewById(R.id.jieqing_time);
				viewCache.Mwl = (TextView) convertView.findViewById(R.id.wl);
				viewCache.Mpj = (TextView) convertView.findViewById(R.id.pj);
				viewCache.Minfo = (LinearLayout) convertView
						.findViewById(R.id.info);
				convertView.setTag(viewCache);
			}

			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.Mcreatetime.setText("发布日期："
					+ mDatas.get(position).getFabu_time());
			viewCache.mText.setText("详情描述："
					+ mDatas.get(position).getDesc()
					+ "\n付款方式："
					+ mDatas.get(position).getPayment()
					+ "\n工\u3000\u3000地："
					+ mDatas.get(position).getLocation()
					);
			viewCache.mName.setText("供应方："
					+ mDatas.get(position).getNickname());
			viewCache.mOrders.setText("验收日期："
					+ mDatas.get(position).getYanshou_time()
					+ "\n合计货款："
					+ mDatas.get(position).getMoney()
					+ "元\n已 付 款："
					+ mDatas.get(position).getPaid_money()
					+ "元\n应付余款："
					+ mDatas.get(position).getBalance_money()
					+ "元");
			viewCache.Mjieqing_time.setText("结清余款日期："
					+ mDatas.get(position).getEnd_time());
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position rather than the one it was first created for.
			viewCache.Mwl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(getActivity(),
							WuliuShow.class);
					mIntent.putExtra("thegoods_id", mDatas.get(position).getThegoods_id());
					startActivityForResult(mIntent, 1);
				}
			});
			viewCache.Mpj.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(getActivity(),
							AppraiseShow.class);
					mIntent.putExtra("bid_id", mDatas.get(position).getBid_id());
					startActivityForResult(mIntent, 1);
				}
			});
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent mIntent = new Intent(getActivity(),
							MerchantsMessageActivity.class);
					// The merchant screen receives the record's user_bid under the key user_id.
					mIntent.putExtra("user_id", mDatas.get(position).getUser_bid());
					mIntent.putExtra("title", "商户信息");
					startActivity(mIntent);
				}
			});
			return convertView;
		}
	}

	private void setImage(ImageView img, String urlString) {
		// The URL is trimmed first, so a null urlString throws here; the empty callbacks add
		// nothing beyond the shared options.
		imageLoader.displayImage(urlString.trim(), img, options,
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
	 * Holds one row's views so getView can rebind them without searching the layout again.
	 */
	private static class ItemViewCache {
		public TextView Mcreatetime,mText,mName,mOrders,Mjieqing_time,Mwl,Mpj;
		public LinearLayout Minfo;
	}
}
