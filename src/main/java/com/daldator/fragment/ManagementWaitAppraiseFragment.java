/*
 * Loads the myList5 request list for AppData.UID into a pull-to-refresh XListView, where each row
 * can open a details screen or an appraisal screen. onCreateView builds the list and adapter, then
 * lazyLoad sends the first request once the view is prepared and visible. Pull gestures call
 * AddItemToContainer, which either starts again at page 1 or asks for the next page. onGetData
 * posts through one shared Volley queue and passes the JSON list string to getListData, which
 * parses rows into mDatas and stops the list's indicators. mDatas is the one backing list that the
 * adapter, row clicks and row buttons all read.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.daldator.activity.Appraise;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.dao.RequestList5Data;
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

public class ManagementWaitAppraiseFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing list for the adapter; a LinkedList so that first-page results can be pushed onto the
	 * front with addFirst.
	 */
	private LinkedList<RequestList5Data> mDatas = new LinkedList<RequestList5Data>();
	/**
	 * Page counter; it is reset to 1 on refresh and sent as the page parameter when more rows are
	 * loaded.
	 */
	private int currentPage = 1;
	/**
	 * Set only at the end of onCreateView, so lazyLoad does nothing before the list and adapter
	 * exist.
	 */
	private boolean isPrepared;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int mPosition1;
	private int mPosition2;
	/**
	 * Created on first use in onGetData and reused for later requests; onDestroy stops it and
	 * clears it.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transaction_management,
				container, false);

		// Every row image uses the default_error drawable while loading, for an empty URI and on
		// failure, is cached in memory and on disk, and is decoded as RGB_565.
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

		// 设置可以加载数据
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			// 下拉刷新数据
			@Override
			public void onRefresh() {
				// 添加数据到适配器中
				AddItemToContainer(++currentPage, 1);
			}

			// 上拉加载更多
			@Override
			public void onLoadMore() {
				// 添加数据到适配器中
				AddItemToContainer(++currentPage, 2);
			}
		});
		
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void showImage(ImageView holderView, String imageURL) {
		// 加载图片
		imageLoader.displayImage(imageURL, holderView, options,
				new SimpleImageLoadingListener());
	}

	/**
	 * 添加数据到适配器中
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 keeps the current rows and fetches the page held in currentPage. Any other type
		// clears the list, shows it empty, and reloads page 1 without a page parameter.
		if (type == 2) {
			onGetData(1, "http://203.0.113.10/api/Request/myList5", AppData.UID, String.valueOf(currentPage));
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Request/myList5", AppData.UID);
		}

	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment; both flags must be true, so this call may do nothing
		// until the fragment is shown.
		if (!isPrepared || !isVisible) {
			return;
		}
		onGetData(0, "http://203.0.113.10/api/Request/myList5", AppData.UID);
		
	}	

	@Override
	public void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}
	
	// flag 0: first page, 1: next page; params: url, user id[, page]
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", params[1]);
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("page", params[2]);
			break;
		}
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue queue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String ErrorCode = null;
						String list = "";
						switch (flag) {
						case 0:
							try {
								ErrorCode = response.getString("errcode");
								list = response.getString("list");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The response counts as success when errcode ends with "0". If either
							// key is missing, the JSONException leaves ErrorCode null or list as
							// an empty string.
							if (ErrorCode != null && ErrorCode.endsWith("0")) {
								getListData(list, true);
							}
							break;
						case 1:
							try {
								ErrorCode = response.getString("errcode");
								list = response.getString("list");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (ErrorCode != null && ErrorCode.endsWith("0")) {
								getListData(list, false);

							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error both indicators are stopped, so the pull gesture does
						// not stay stuck; the toast appears only when the error has a message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}

					}
				}, AppNet.getMap(map));
		queue.add(request);
	}

	private void getListData(String list, boolean isfirst) {
		// For a first page the old rows are cleared before parsing, so a refresh replaces the list
		// instead of adding to it.
		if (isfirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<RequestList5Data> mData = new ArrayList<RequestList5Data>();
		if (list.equals("") || list.equals("null") || list == null
				|| list.equals("[]")) {
			// An empty, "null" or "[]" list adds nothing. The "no more" toast appears only for
			// later pages; for a first page the indicators are just stopped.
			if (!isfirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray array = JsonTools.getJSONArray(list);
			for (int i = 0; i < array.length(); i++) {
				RequestList5Data data = new RequestList5Data();
				try {
					data.setRequest_id(array.getJSONObject(i).getString(
							"request_id"));
					data.setBid_id(array.getJSONObject(i).getString("bid_id"));
					data.setPayment(array.getJSONObject(i).getString("payment"));
					data.setOver_time(array.getJSONObject(i).getString(
							"over_time"));
					data.setDesc(array.getJSONObject(i).getString("desc"));
					data.setLocation(array.getJSONObject(i).getString("location"));
					data.setUser_id(array.getJSONObject(i).getString("user_id"));
					data.setNickname(array.getJSONObject(i).getString(
							"nickname"));
					data.setAvatar(array.getJSONObject(i).getString("avatar"));
					data.setMobile(array.getJSONObject(i).getString("mobile"));
					data.setMoney(array.getJSONObject(i).getString("money"));
					data.setContent(array.getJSONObject(i).getString("content"));
					data.setDriver(array.getJSONObject(i).getString("driver"));
					data.setCarnumber(array.getJSONObject(i).getString(
							"carnumber"));
					data.setTel(array.getJSONObject(i).getString("tel"));
				} catch (Exception e) {

				}
				mData.add(data);
			}

		}
		// addItemTop and addItemLast also stop the indicator they belong to, so a non-empty result
		// needs no separate stop call.
		if (mData.size() != 0) {
			if (isfirst) {
				mAdapter.addItemTop(mData);
			} else {
				mAdapter.addItemLast(mData);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
		// Subtracts one from the click position to get the mDatas index, so the row at position 1
		// opens mDatas.get(0).
		intent.putExtra("request_id", mDatas.get(position - 1).getRequest_id());
		intent.putExtra("select_string", "0");
		startActivity(intent);
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<RequestList5Data> datas) {

			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<RequestList5Data> datas) {
			// Walking backwards while calling addFirst keeps the original order: for [A, B, C] it
			// adds C, then B, then A, which leaves A, B, C at the front.
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();

		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mDatas by position, so getItem and getItemId return
			// placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are inflated only when none is recycled; the ItemViewCache stored in the tag
			// saves repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage4, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mgongdi = (TextView) convertView
						.findViewById(R.id.gongdi);
				viewCache.Mtext = (TextView) convertView.findViewById(R.id.text);
				viewCache.mBids = (TextView) convertView.findViewById(R.id.bids);
				viewCache.mTime = (TextView) convertView.findViewById(R.id.time);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mButton = (TextView) convertView
						.findViewById(R.id.button);
				convertView.setTag(viewCache);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			cache.Mgongdi.setText("工　　地："
					+ mDatas.get(position).getLocation());
			cache.Mtext.setText("详情描述：" + mDatas.get(position).getDesc()
					+ "\n付款方式：" + mDatas.get(position).getPayment());
			cache.mBids.setText("合计价格：" + mDatas.get(position).getMoney()
					+ "元\n已 付 款："+mDatas.get(position).getContent()+"元\n应付余款："+mDatas.get(position).getContent()+"元");
			cache.mName.setText("供应方：" + mDatas.get(position).getNickname());
			cache.mTime.setText("验收日期：" + mDatas.get(position).getCreate_time());
			// A new listener is set on each bind, so a recycled row's button always acts on its
			// current position. It starts Appraise with request code 1, passing the bid id, the
			// user id as receive_id, and the nickname.
			cache.mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), Appraise.class);
					intent.putExtra("bid_id", mDatas.get(position).getBid_id());
					intent.putExtra("receive_id", mDatas.get(position)
							.getUser_id());
					intent.putExtra("name", mDatas.get(position)
							.getNickname());
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the six TextViews of one item_manage4 row and is kept in that row's tag.
	 */
	private static class ItemViewCache {
		public TextView Mgongdi;
		public TextView Mtext;
		public TextView mBids;
		public TextView mButton;
		public TextView mName;
		public TextView mTime;
	}
	
	private void setImage(final ImageView keyPic, String PicURL) {
		// The URL is trimmed before loading; the start, complete and progress callbacks are all
		// empty.
		imageLoader.displayImage(PicURL.trim(), keyPic,
				options, new SimpleImageLoadingListener() {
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
	
	private String getTimeString(String str) {
		// expects a string starting with yyyy-MM-dd
		String mYear = str.substring(0, 4);
		String mMoth = str.substring(5, 7);
		String mDay = str.substring(8, 10);
		String mh = str.substring(10, 12);
		return mYear + "年" + mMoth + "月" + mDay + "日";
	}	

}
