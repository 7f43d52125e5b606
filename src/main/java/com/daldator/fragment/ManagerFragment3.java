/*
 * Shows the current user's transaction list (requested with type "three") in a pull-to-refresh
 * list, loaded page by page from a remote API. From each row the user can remind the supplier to
 * ship, view logistics, confirm acceptance or open the supplier's info. onStart and the list
 * listeners call AddItemToContainer or onGetData, which sends a request through a lazily created
 * Volley queue. onResponse branches on the same flag and passes list JSON to getListData, which
 * fills mDatas for MyAdapter to render. mDatas and currentPage are shared by all these paths, and
 * successful remind or accept actions reload the first page.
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
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.WuliuShow;
import com.daldator.dao.Myrequest3Data;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.dialog.TextDialog;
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

public class ManagerFragment3 extends BaseFragment {
	/**
	 * Rows behind the adapter: cleared on a first-page load, appended to on load-more, and read by
	 * position in getView and its click handlers.
	 */
	private LinkedList<Myrequest3Data> mDatas = new LinkedList<Myrequest3Data>();
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Page last requested; page 1 is fetched without a page parameter, and later pages send this
	 * value as "page".
	 */
	private int currentPage = 1;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UpTime upTime = new UpTime();
	private int mPosition1,mPosition2;
	/**
	 * Built on first use in onGetData and stopped and cleared in onDestroy, so a later call
	 * creates a fresh queue.
	 */
	private RequestQueue mRequestQueue;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater
				.inflate(R.layout.fragment_transaction_management, container, false);
		// The same default drawable covers loading, empty URI and failure; RGB_565 decodes at two
		// bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_error) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_error) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_error) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 　是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
		.build(); // 构建完成
		// The shared ImageLoader singleton must be initialized before displayImage is used.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mListView = (XListView) view.findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Enables the footer that triggers onLoadMore when the user scrolls past the last row.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				
				// The increment does not last: mode 1 makes AddItemToContainer reset currentPage
				// to 1 and reload the first page.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Advances before requesting, so after the first page currentPage goes from 1 to 2
				// and page "2" is requested, with results appended.
				AddItemToContainer(++currentPage, 2);
			}
		});

		return view;
	}
	
	private void showImage(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener());
	}

	/**
	 * 加载数据
	 * 
	 * @param pageindex
	 *            加载的页数
	 */
	private void AddItemToContainer(int pageindex, int s) {
		// Mode 2 requests currentPage, which the caller has already incremented and so equals
		// pageindex. Any other mode empties the rows and restarts at page 1.
		if (s == 2) {
			onGetData(1, "http://203.0.113.10/api/Myrequest/myList", AppData.UID,(currentPage)+"");
		} else {
			mDatas.clear();
			// Notifies right after clearing so the ListView stops showing rows that no longer
			// exist while the request is pending.
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Myrequest/myList", AppData.UID);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, the list restarts at page 1; the old rows are dropped
		// when the response reaches getListData.
		currentPage = 1;
		onGetData(0, "http://203.0.113.10/api/Myrequest/myList", AppData.UID);
	}

	/**
	 * Renders mDatas directly; getItem and getItemId are not used for lookups, since handlers read
	 * mDatas by position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * 将后台返回的数据，添加到容器的末尾
		 * 
		 * @param msgs
		 *            刷新的数据
		 */
		public void addItemLast(List<Myrequest3Data> msgs) {
			// Used for load-more pages; stopLoadMore ends the footer's loading state once the rows
			// are shown.
			mDatas.addAll(msgs);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * 将后台返回的数据，添加到容器的顶部
		 * 
		 * @param msgs
		 *            刷新的数据
		 */
		public void addItemTop(ArrayList<Myrequest3Data> msgs) {
			// Walks backwards so the batch keeps its order at the head: for [a, b, c] it adds c,
			// then b, then a, giving a, b, c first.
			for (int i = msgs.size() - 1; i > -1; i--) {
				mDatas.addFirst(msgs.get(i));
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
		public View getView(final int position, View convertView, ViewGroup p) {
			ItemViewCache viewCache = null;

			// A new row view caches its child views in the tag once; a recycled view reuses that
			// cache instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage_c, null);
				viewCache = new ItemViewCache();
				viewCache.Mgongdi = (TextView) convertView
						.findViewById(R.id.gongdi);
				viewCache.mText = (TextView) convertView
						.findViewById(R.id.text);
				viewCache.mName = (TextView) convertView
						.findViewById(R.id.name);
				viewCache.mOrders = (TextView) convertView
						.findViewById(R.id.orders);
				viewCache.Mtypes = (TextView) convertView
						.findViewById(R.id.types);
				viewCache.Mwl = (TextView) convertView.findViewById(R.id.wl);
				viewCache.Mys = (TextView) convertView.findViewById(R.id.ys);
				viewCache.Mtx = (TextView) convertView.findViewById(R.id.tx);
				viewCache.Mbiaoshi = (TextView) convertView.findViewById(R.id.biaoshi);
				viewCache.Minfo = (LinearLayout) convertView.findViewById(R.id.info);
				viewCache.Mtx1 = (ImageView) convertView.findViewById(R.id.tx1);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
			viewCache.Mgongdi.setText("工　　地："
					+ mDatas.get(position).getLocation());
			viewCache.mText.setText("详情描述："
					+ mDatas.get(position).getDesc() + "\n付款方式："
					+ mDatas.get(position).getPayment());
			viewCache.mName.setText("供应方："
					+ mDatas.get(position).getNickname());
			viewCache.mOrders.setText("成交日期："
					+ mDatas.get(position).getChengjiao_time() + "\n合计货款："
					+ mDatas.get(position).getMoney() + "元\n已  付  款："
					+ mDatas.get(position).getPaid_money() + "元\n应付余款："
					+ mDatas.get(position).getBalance_money() + "元\n接单说明："
					+ mDatas.get(position).getContent());
			// thegoods_id "0" marks an unshipped order, which hides the logistics and accept
			// controls and shows the remind control.
			if (mDatas.get(position).getThegoods_id().equals("0")) {
				viewCache.Mtypes.setText("未发货");
				viewCache.Mtypes.setTextColor(0xff868686);
				viewCache.Mwl.setVisibility(View.GONE);
				viewCache.Mys.setVisibility(View.GONE);
				viewCache.Mtx.setVisibility(View.VISIBLE);
				// remind_fahuo "0" means no reminder has been sent yet; any other value hides the
				// remind control and shows Mtx1 with the already-reminded label.
				if ("0".equals(mDatas.get(position).getRemind_fahuo())) {
					viewCache.Mtx.setVisibility(View.VISIBLE);
					viewCache.Mtx1.setVisibility(View.GONE);
				}else{
					viewCache.Mtx.setVisibility(View.GONE);
					viewCache.Mtypes.setText("未发货--已提醒");
					viewCache.Mtx1.setVisibility(View.VISIBLE);
				}
				
			} else {
				viewCache.Mtypes.setText("已发货");
				viewCache.Mwl.setVisibility(View.VISIBLE);
				viewCache.Mys.setVisibility(View.VISIBLE);
				viewCache.Mtx.setVisibility(View.GONE);
			}
			// Handlers are reattached on every bind because a recycled view may now show a
			// different position, and each handler captures position.
			viewCache.Mtx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final CommonDialog commonDialog = new CommonDialog(getActivity(), "提示","确定提醒发货?");
					commonDialog.show();
					commonDialog.setSureListener(new CommonDialog.OnSureListener() {
					
					@Override
					public void onClick() {
						// Flag 2 sends request_id and bid_id; on success the list reloads from
						// page 1 so the row's new remind state appears.
						onGetData(2, "http://203.0.113.10/api/Myrequest/remind_fahuo",
								mDatas.get(position).getRequest_id(), mDatas
								.get(position).getBid_id());
					}
					});
				}
			});
			viewCache.Mwl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), WuliuShow.class);
					intent.putExtra("thegoods_id", mDatas.get(position)
							.getThegoods_id());
					startActivityForResult(intent, 1);
				}
			});
			viewCache.Mys.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final TextDialog commonDialog = new TextDialog(getActivity(), "确认验收", "是否确认验收?");
					commonDialog.show();
					commonDialog.setSureListener(new CommonDialog.OnSureListener() {
						
						@Override
						public void onClick() {
							// Flag 3 also sends the current user's id as user_id.
							onGetData(3, "http://203.0.113.10/api/Myrequest/accept", mDatas.get(position).getRequest_id(), mDatas
									.get(position).getBid_id(), AppData.UID);
						}
					});
				}
			});
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(),MerchantsMessageActivity.class);
					intent.putExtra("user_id", mDatas.get(position).getUser_bid());
					intent.putExtra("title", "商户信息");
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView can rebind data without searching the view tree.
	 */
	private static class ItemViewCache {
		public TextView Mgongdi;
		public TextView mText;
		public TextView mName;
		public TextView mOrders;
		public TextView Mtypes;
		public TextView Mwl;
		public TextView Mys;
		public TextView Mtx;
		public TextView Mbiaoshi;
		public LinearLayout Minfo;
		public ImageView Mtx1;
	}

	@Override
	protected void lazyLoad() {

	}

	/** 加载图片 */
	private void setImage(ImageView imageView, String url) {
		// Trims the URL first, so surrounding whitespace does not change the image address.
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

	// params[0] is the request address, the rest are the request values
	private void onGetData(final int flag, String... params) {
		// Each flag reads its values from params starting at index 1. Flags 0 and 1 take user_id,
		// with flag 1 adding page; flags 2 and 3 take request_id and bid_id, with flag 3 adding
		// user_id.
		Map<String, String> param = new HashMap<String, String>();
		switch (flag) {
		case 0:
			param.put("user_id", params[1]);
			param.put("type", "three");
			break;
		case 1:
			param.put("user_id", params[1]);
			param.put("type", "three");
			param.put("page", params[2]);
			break;
		case 2:
			param.put("request_id", params[1]);
			param.put("bid_id", params[2]);
			break;
		case 3:
			param.put("request_id", params[1]);
			param.put("bid_id", params[2]);
			param.put("user_id", params[3]);
			break;
		}
		// The request URL is built by AppNet.getEncryption from the base address and the same
		// parameter map that becomes the request body below.
		String url = AppNet.getEncryption(params[0], param);
		// Reuses one queue per fragment instance; the application context keeps the queue from
		// holding the activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String  errcode = null;
						String  list = "";
						// Volley delivers this callback on the main thread, so the adapter and
						// list view can be updated here directly.
						switch (flag) {
						case 0:
							try {
								errcode=jsonObject.getString("errcode");
								list=jsonObject.getString("list");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							// Success is judged by the last character of errcode: "0" passes. If
							// either key is missing, errcode stays null or list stays "", and
							// nothing is loaded.
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list, true);
								// Logs the raw first-page list JSON.
								Log.e("33232", list);
							}
							break;
						case 1:
							try {
								errcode=jsonObject.getString("errcode");
								list=jsonObject.getString("list");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list, false);
							}
							break;
						case 2:
							try {
								errcode=jsonObject.getString("errcode");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								mAdapter.notifyDataSetChanged();
								AppToast.show(getActivity(), "提醒成功!");
								// Reloads from page 1 after a successful remind; the increment is
								// overwritten by the refresh path.
								AddItemToContainer(++currentPage, 1);
							}
							break;
						case 3:
							try {
								errcode=jsonObject.getString("errcode");
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								mAdapter.notifyDataSetChanged();
								AppToast.show(getActivity(), "验收成功!");
								AddItemToContainer(++currentPage, 1);
							}
							break;

						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A toast is shown only when the error has a message, but both loading
						// indicators always stop so the list is not left spinning.
						if (volleyError.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(param));
		requestQueue.add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers; clearing the field makes any later onGetData
		// build a new queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	private void getListData(String jsonString, boolean s) {
		// For a first-page load the old rows are dropped before parsing, so the addItemTop call
		// below ends up replacing the whole list.
		if (s) {
			mDatas.clear();
		}
		ArrayList<Myrequest3Data> list = new ArrayList<Myrequest3Data>();
		// An empty string, the text "null" or an empty array all count as no data. On load-more
		// this shows a no-more toast; on a first-page load it redraws the now empty list.
		if (jsonString.equals("") || jsonString.equals("null")
				|| jsonString == null || jsonString.equals("[]")) {
			if(!s){
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else {
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			Myrequest3Data myData;

			// Each element becomes one Myrequest3Data, with every field read as a string.
			JSONArray jsonArray = JsonTools.getJSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				myData = new Myrequest3Data();
				// getString throws on a missing key, which ends the filling of that row at that
				// key. The row is still added, with the fields after it left unset.
				try {
					myData.setRequest_id(jsonArray.getJSONObject(i)
							.getString("request_id"));
					myData.setUser_id(jsonArray.getJSONObject(i)
							.getString("user_id"));
					myData.setOver_time(jsonArray.getJSONObject(i)
							.getString("over_time"));
					myData.setFabu_time(jsonArray.getJSONObject(i)
							.getString("fabu_time"));
					myData.setDesc(jsonArray.getJSONObject(i)
							.getString("desc"));
					myData.setPayment(jsonArray.getJSONObject(i)
							.getString("payment"));
					myData.setLocation(jsonArray.getJSONObject(i)
							.getString("location"));
					myData.setYxj(jsonArray.getJSONObject(i)
							.getString("yxj"));
					myData.setNickname(jsonArray.getJSONObject(i)
							.getString("nickname"));
					myData.setChengjiao_time(jsonArray.getJSONObject(i)
							.getString("chengjiao_time"));
					myData.setMoney(jsonArray.getJSONObject(i)
							.getString("money"));
					myData.setPaid_money(jsonArray.getJSONObject(i)
							.getString("paid_money"));
					myData.setBalance_money(jsonArray.getJSONObject(i)
							.getString("balance_money"));
					myData.setContent(jsonArray.getJSONObject(i)
							.getString("content"));
					myData.setThegoods_id(jsonArray.getJSONObject(i)
							.getString("thegoods_id"));
					myData.setRemind_fahuo(jsonArray.getJSONObject(i)
							.getString("remind_fahuo"));
					myData.setBid_id(jsonArray.getJSONObject(i).getString(
							"bid_id"));
					myData.setIs_change(jsonArray.getJSONObject(i).getString(
							"is_change"));
					myData.setUser_bid(jsonArray.getJSONObject(i).getString(
							"user_bid"));
				} catch (Exception e) {
				}
				list.add(myData);
			}
		}

		// Nothing is added for an empty batch; on a first-page load the list was already cleared
		// and redrawn above.
		if (list.size() != 0) {
			// First-page results go to addItemTop, which calls stopRefresh; later pages go to
			// addItemLast, which calls stopLoadMore.
			if (s) {
				mAdapter.addItemTop(list);
			} else {
				mAdapter.addItemLast(list);
			}
		}
	}
}
