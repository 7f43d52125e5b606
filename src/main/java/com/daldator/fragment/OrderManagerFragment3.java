/*
 * Shows a paged list of the user's bid records (request type "three") loaded from a server, and
 * lets the user act on each row. onStart resets paging and calls onGetData, which posts through a
 * lazily created Volley queue; successful list responses go to setData, which parses the JSON into
 * Mybid3Data items and hands them to the adapter. mDatas is the single list shared by the fragment
 * and MyAdapter, so every change to it is followed by notifyDataSetChanged. Confirming or changing
 * a balance from a row posts a separate request and, on success, reloads from page one.
 */
package com.daldator.fragment;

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
import com.daldator.activity.WuliuShow;
import com.daldator.dao.Mybid3Data;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.dialog.EditDialog;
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

public class OrderManagerFragment3 extends BaseFragment {
	private XListView mListView;
	private MyAdapter mAdapter;
	private DisplayImageOptions options;
	/**
	 * Page number of the most recent list request; it starts at 1, and load-more increments it
	 * before sending, so the first load-more asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Rows backing the adapter; a LinkedList so a refreshed batch can be pushed onto the front
	 * with addFirst.
	 */
	private LinkedList<Mybid3Data> mDatas = new LinkedList<Mybid3Data>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UpTime upTime = new UpTime();
	/**
	 * Created on the first request and stopped in onDestroy; after that a new call creates a fresh
	 * queue.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_transaction_management,
				container, false);
		// Rows get a placeholder for loading, empty and failed images, are cached in memory and on
		// disk, and are decoded as RGB_565 to halve the bytes per pixel compared with ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared ImageLoader is initialised with default settings each time the view is
		// created, before showImage can use it.
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		mAdapter = new MyAdapter();
		mListView = (XListView) v.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setSelector(new ColorDrawable(0));
		mListView
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh increments the page, but type 1 makes AddItemToContainer
						// reset it to 1 and reload the first page.
						OrderManagerFragment3.this.AddItemToContainer(
								++currentPage, 1);
					}

					@Override
					public void onLoadMore() {
						// The pre-increment advances the page, so the request asks for the next
						// page after the last one loaded.
						OrderManagerFragment3.this.AddItemToContainer(
								++currentPage, 2);
					}

				});
		return v;
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paging restarts each time the fragment becomes visible, and only the first page is
		// requested; older rows are cleared when that response arrives.
		currentPage = 1;
		onGetData(0, "http://203.0.113.1/api/Mybid/myList", AppData.UID);
	}

	@Override
	public void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	// flag: 0 first page, 1 next page, 2 confirm balance received, 3 change balance;
	// url[0] is the endpoint, the rest are the request parameters
	private void onGetData(final int flag, final String... url) {
		// Parameters depend on flag, and url must hold enough values for it: 2 for flag 0, 3 for
		// flag 1, and 4 for flags 2 and 3, or indexing throws.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", url[1]);
			map.put("type", "three");
			break;
		case 1:
			map.put("user_id", url[1]);
			map.put("type", "three");
			map.put("page", url[2]);
			break;
		case 2:
			map.put("request_id", url[1]);
			map.put("bid_id", url[2]);
			map.put("deal_id", url[3]);
			break;
		case 3:
			map.put("user_id", url[1]);
			map.put("balance_money", url[2]);
			map.put("deal_id", url[3]);
			break;
		default:
			break;
		}
		// The request URL comes from AppNet.getEncryption applied to the endpoint and the
		// parameter map; the same map also goes to NormalPostRequest through AppNet.getMap.
		String requurl = AppNet.getEncryption(url[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(requurl,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// If reading "list" throws, mList stays empty while errcode is already
						// set, so setData takes its empty branch and only stops the refresh and
						// load-more indicators.
						String mList = "";
						String errcode = null;
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								mList = response.getString("list");

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Success is judged by the last character of errcode, so "0" passes,
							// as does any other code ending in 0.
							if (errcode != null && errcode.endsWith("0")) {
								setData(mList, true);
								Log.e("kangte", mList);
							}

							break;
						case 1:
							try {
								errcode = response.getString("errcode");
								mList = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								setData(mList, false);
							}
							break;
						case 2:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (errcode != null && errcode.endsWith("0")) {
								// The balance change is not applied locally; AddItemToContainer
								// with type 1 clears the rows and reloads page one to show the
								// server's values.
								mAdapter.notifyDataSetChanged();
								AppToast.show(getActivity(), "确认收到余款成功!");
								AddItemToContainer(++currentPage, 1);
							}

							break;
						case 3:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (errcode != null && errcode.endsWith("0")) {
								mAdapter.notifyDataSetChanged();
								AppToast.show(getActivity(), "余款修改成功!");
								AddItemToContainer(++currentPage, 1);
							}
							break;
						default:
							break;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Both indicators are stopped, since the failing request may have come
						// from either a refresh or a load-more.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Log.e("kangte", error.getMessage() + "      //");
						// A toast appears only when the error carries a message; errors without
						// one just stop the indicators.
						if ((error.getMessage()) != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * With isFirst true the old rows are cleared first, and the parsed batch is then added at the
	 * front; otherwise it is appended after the existing rows.
	 */
	private void setData(String data, boolean isFirst) {
		if (isFirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		JSONArray array = null;
		ArrayList<Mybid3Data> mDaos = new ArrayList<Mybid3Data>();
		Mybid3Data myData;
		if (data.equals("") || data.equals("null") || data == null
				|| data.equals("[]")) {
			// An empty page from a load-more shows a "no more" toast; an empty first page silently
			// stops the indicators.
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			array = JsonTools.getJSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				myData = new Mybid3Data();
				// All fields are read with getString, so a missing key throws; the exception is
				// ignored and the item is still added with the fields set before the failure.
				try {
					myData.setRequest_id(array.getJSONObject(i).getString(
							"request_id"));
					myData.setBid_id(array.getJSONObject(i).getString("bid_id"));
					myData.setRequest_uid(array.getJSONObject(i).getString(
							"request_uid"));
					myData.setDesc(array.getJSONObject(i).getString("desc"));
					myData.setOver_time(array.getJSONObject(i).getString(
							"over_time"));
					myData.setPayment(array.getJSONObject(i)
							.getString("payment"));
					myData.setLocation(array.getJSONObject(i).getString(
							"location"));
					myData.setNickname(array.getJSONObject(i).getString(
							"nickname"));
					myData.setContent(array.getJSONObject(i)
							.getString("content"));
					myData.setMoney(array.getJSONObject(i).getString("money"));
					myData.setJiedan_time(array.getJSONObject(i).getString(
							"jiedan_time"));
					myData.setPaid_money(array.getJSONObject(i).getString(
							"paid_money"));
					myData.setBalance_money(array.getJSONObject(i).getString(
							"balance_money"));
					myData.setChengjiao_time(array.getJSONObject(i).getString(
							"chengjiao_time"));
					myData.setThegoods_id(array.getJSONObject(i).getString(
							"thegoods_id"));
					myData.setRemind(array.getJSONObject(i).getString("remind"));
					myData.setFahuo_time(array.getJSONObject(i).getString(
							"fahuo_time"));
					myData.setDeal_id(array.getJSONObject(i).getString(
							"deal_id"));
					myData.setIs_change(array.getJSONObject(i).getString(
							"is_change"));
				} catch (Exception e) {
				}
				mDaos.add(myData);
			}

		}
		// Adding through the adapter also stops the matching indicator: addItemTop stops refresh
		// and addItemLast stops load-more.
		if (mDaos.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mDaos);
			} else {
				mAdapter.addItemLast(mDaos);
			}
		}
	}

	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 pages forward using currentPage, which the caller has already incremented; any
		// other type clears the rows, resets to page 1 and reloads.
		if (type == 2) {
			onGetData(1, "http://203.0.113.1/api/Mybid/myList", AppData.UID, currentPage + "");
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.1/api/Mybid/myList", AppData.UID);

		}

	}

	/**
	 * Reads rows straight from mDatas; getItem and getItemId return placeholders, so callers
	 * should use positions rather than items or ids.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<Mybid3Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<Mybid3Data> datas) {

			// Walking the batch backwards while calling addFirst keeps its order: for [A, B, C] it
			// adds C, then B, then A, giving [A, B, C, ...old rows].
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}

			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewCache viewCache;
			// Views are looked up only when a row is first inflated; reused rows get their cached
			// views from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_order_manager_c, null);
				viewCache = new ItemViewCache();
				viewCache.Mtext = (TextView) convertView.findViewById(R.id.text);
				viewCache.mBids = (TextView) convertView.findViewById(R.id.bids);
				viewCache.mRemind = (ImageView) convertView
						.findViewById(R.id.remind);
				viewCache.Myk = (ImageView) convertView.findViewById(R.id.yk);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.Mfahuo_time = (TextView) convertView
						.findViewById(R.id.fahuo_time);
				viewCache.Mbiaoshi = (TextView) convertView
						.findViewById(R.id.biaoshi);
				viewCache.Mwl = (TextView) convertView.findViewById(R.id.wl);
				viewCache.Mqz = (TextView) convertView.findViewById(R.id.qz);
				viewCache.Minfo = (LinearLayout) convertView
						.findViewById(R.id.info);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ItemViewCache) convertView.getTag();
			}
			viewCache.mName
					.setText("采购方：" + mDatas.get(position).getNickname());
			viewCache.Mtext.setText("采购描述："
					+ mDatas.get(position).getDesc() + "\n付款方式："
					+ mDatas.get(position).getPayment() + "\n工　　地："
					+ mDatas.get(position).getLocation());
			viewCache.mBids.setText("接单日期："
					+ mDatas.get(position).getJiedan_time() + "\n合计货款："
					+ mDatas.get(position).getMoney() + "\n已 收 款："
					+ mDatas.get(position).getPaid_money() + "\n余　　款："
					+ mDatas.get(position).getBalance_money() + "\n接单备注："
					+ mDatas.get(position).getContent());
			viewCache.Mfahuo_time.setText("发货日期："
					+ mDatas.get(position).getFahuo_time());

			viewCache.Mbiaoshi.setText("　余额已修改");
			// remind and is_change must be integer strings, because parseInt throws on anything
			// else, including null.
			if (Integer.parseInt(mDatas.get(position).getRemind()) == 0) {
				viewCache.mRemind.setVisibility(View.GONE);

			} else {
				viewCache.mRemind.setVisibility(View.VISIBLE);
			}

			// An is_change of 0 shows the edit-balance icon and hides the "balance changed" label;
			// any other value does the opposite.
			if (Integer.parseInt(mDatas.get(position).getIs_change()) == 0) {
				viewCache.Myk.setVisibility(View.VISIBLE);
				viewCache.Mbiaoshi.setVisibility(View.GONE);

			} else {
				viewCache.Myk.setVisibility(View.GONE);
				viewCache.Mbiaoshi.setVisibility(View.VISIBLE);
			}
			// Click listeners are reset on every bind, so each one uses the position of the row it
			// is currently showing.
			viewCache.Mwl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), WuliuShow.class);
					intent.putExtra("thegoods_id",
							mDatas.get(position).getThegoods_id());
					startActivityForResult(intent, 1);
				}
			});

			viewCache.Mqz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CommonDialog commonDialog = new CommonDialog(getActivity(),
							"提示：", "确认收到余款?");
					commonDialog.show();
					// Only the sure button posts okBalance (flag 2) with this row's request, bid
					// and deal ids; the reload happens in the flag 2 response handler.
					commonDialog
							.setSureListener(new CommonDialog.OnSureListener() {

								@Override
								public void onClick() {
									// 确认收到余款接口（POST
									// /api/Mybid/okBalance）参数：request_id
									// bid_id deal_id
									onGetData(
											2,
											"http://203.0.113.1/api/Mybid/okBalance",
											mDatas.get(position).getRequest_id(),
											mDatas.get(position).getBid_id(),
											mDatas.get(position).getDeal_id());
								}
							});
				}
			});

			viewCache.Myk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					final EditDialog commonDialog = new EditDialog(
							getActivity(), "修改余款", "修改余款");
					commonDialog.show();
					// The typed amount is sent as entered, together with the user's id and this
					// row's deal id, as the balance change request (flag 3).
					commonDialog
							.setEditSureListener(new EditDialog.OnEditSureListener() {

								@Override
								public void onClick() {
									Log.e("kangte",
											commonDialog.getEdittextString());
									onGetData(
											3,
											"http://203.0.113.1/api/Mybid/balanceChange",
											AppData.UID,
											commonDialog.getEdittextString(),
											mDatas.get(position).getDeal_id());
								}

							});
				}
			});
			// Opens the purchaser's details using the row's request_uid as the user id.
			viewCache.Minfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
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
	 * Holds one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ItemViewCache {
		public TextView Mtext;
		public TextView mBids;
		public TextView Mbiaoshi;
		public TextView Mwl;
		public TextView Mqz;
		public TextView mName;
		public TextView Mfahuo_time;
		public ImageView Myk;
		public ImageView mRemind;
		public LinearLayout Minfo;
	}

	/**
	 * Shows imageurl in imageView using the placeholder and caching options built in onCreateView;
	 * the progress callback ignores updates.
	 */
	private void showImage(ImageView imageView, String imageurl) {
		imageLoader.displayImage(imageurl, imageView, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

}
