/*
 * Shows the user's favourited requests as a paged, pull-to-refresh list, and lets the user open or
 * un-favourite each one. onCreateView builds the adapter and sends the first request. onGetData
 * posts a form request through a lazily created Volley queue and routes the JSON reply by its
 * flag. setData turns a reply's list into OrderManagerDao rows that the adapter either places at
 * the top (first page) or appends (later pages), all held in the shared mDatas. Deleting removes
 * the row at the tapped position only after the server confirms.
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
import com.daldator.activity.DemandDetailsActivity2;
import com.daldator.dao.OrderManagerDao;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.view.MyListView;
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

public class OrderManagerFragment6 extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Last page requested; it starts at 1, and each pull gesture increments it before
	 * AddItemToContainer reads it.
	 */
	private int currentPage = 1;
	/**
	 * Backing list for MyAdapter; it is a LinkedList so addItemTop can push rows with addFirst.
	 */
	private LinkedList<OrderManagerDao> mDatas = new LinkedList<OrderManagerDao>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Created on the first request and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragmentview = inflater.inflate(
				R.layout.fragment_transaction_management, container, false);
		// Every showImage call uses these options: one placeholder drawable covers loading, empty
		// URI and failure, and RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_error)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Sets up the singleton loader with default settings each time the view is created; this
		// must happen before any showImage call from getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		mAdapter = new MyAdapter();
		mListView = (XListView) fragmentview.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		// Flag 0 loads page one for the current user; its reply goes through setData with isFirst
		// true, which replaces the list.
		onGetData(0, "http://203.0.113.1/api/Bid/manage", AppData.UID);
		mListView.setPullLoadEnable(true);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh increments currentPage, but AddItemToContainer with flag 1 then resets
				// it to 1 and reloads from scratch.
				AddItemToContainer(++currentPage, 1);
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the next page: from currentPage 1 this sends page "2" and
				// appends the result.
				AddItemToContainer(++currentPage, 2);
			}
		});
		return fragmentview;
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		// Stops the queue's dispatchers; setting the field to null lets onGetData build a new
		// queue if it runs again.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void onGetData(final int flag, final String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", params[1]);
			map.put("state", "fav");
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("state", "fav");
			map.put("page", params[2]);
			break;
		case 2:
			map.put("request_id", params[1]);
			map.put("user_id", params[2]);
			break;
		default:
			break;
		}
		// The request URL is derived from both the base URL and the parameter map.
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		final Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// list defaults to empty, so a reply with an errcode but no list key
						// reaches setData's empty branch, which only stops the indicators.
						String errcode = null, list = "";
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Any errcode ending in "0" counts as success; otherwise both pull
							// indicators are stopped so the list does not keep spinning.
							if (errcode != null && errcode.endsWith("0")) {
								setData(list, true);
							} else {
								mListView.stopRefresh();
								mListView.stopLoadMore();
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
								setData(list, false);
							} else {
								mListView.stopRefresh();
								mListView.stopLoadMore();
							}
							break;
						case 2:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								Log.e("kangte", params[3] + "                //");
								// params[3] is the position captured when the delete button was
								// bound. It is parsed back to an int so that remove(int) drops
								// that index rather than searching for an equal object.
								mDatas.remove(Integer.parseInt(params[3]));
								mAdapter.notifyDataSetChanged();
								AppToast.show(getActivity(), "删除成功!");
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure stops both indicators; the toast appears only
						// when Volley supplies a message.
						Log.e("kangte", error.getMessage() + "      //");
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null)
							AppToast.show(getActivity(), "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * With isFirst true the list is cleared before parsing, so a first page replaces the old rows.
	 */
	private void setData(String data, boolean isFirst) {
		if (isFirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<OrderManagerDao> mDaos = new ArrayList<OrderManagerDao>();
		// An empty, "null" or "[]" reply only stops the indicators, and shows a no-more toast when
		// it answers a later page.
		if (data.equals("") || data.equals("null") || data == null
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
			JSONArray array = JsonTools.getJSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				OrderManagerDao dao = new OrderManagerDao();
				// If a key is missing, getString throws, the remaining setters are skipped, and
				// the partly filled dao is still added.
				try {
					dao.setBid_id(array.getJSONObject(i).getString("bid_id"));
					dao.setUser_id(array.getJSONObject(i).getString("user_id"));
					dao.setRequest_id(array.getJSONObject(i).getString(
							"request_id"));
					dao.setRequest_uid(array.getJSONObject(i).getString(
							"request_uid"));
					dao.setDesc(array.getJSONObject(i).getString("desc"));
					dao.setStatus(array.getJSONObject(i).getString("status"));

					dao.setNickname(array.getJSONObject(i).getString("nickname"));
					dao.setAvatar(array.getJSONObject(i).getString("avatar"));
				} catch (Exception e) {
				}
				mDaos.add(dao);
			}
		}
		// When no rows were parsed the adapter is not called; the empty branch above has already
		// stopped the indicators.
		if (mDaos.size() != 0)
			if (isFirst)
				mAdapter.addItemTop(mDaos);
			else
				mAdapter.addItemLast(mDaos);
	}

	/**
	 * The page sent is read from currentPage, which the listener has already incremented. Any flag
	 * other than 2 clears the list and restarts at page 1.
	 */
	private void AddItemToContainer(int pageindex, int flag) {
		if (flag == 2) {
			onGetData(1, "http://203.0.113.1/api/Bid/manage", AppData.UID, currentPage + "");
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.1/api/Bid/manage", AppData.UID);
		}
	}

	/**
	 * Loads the avatar asynchronously into the view with the shared options; the progress callback
	 * does nothing.
	 */
	private void showImage(ImageView imageView, String uri) {
		imageLoader.displayImage(uri, imageView, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	/**
	 * Adapter over mDatas; its add methods also stop the matching XListView indicator once the
	 * rows are in.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		public void addItemLast(List<OrderManagerDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walks the batch backwards with addFirst so it keeps its order at the head. For A,B,C it
		 * pushes C, then B, then A, giving A,B,C ahead of the existing rows.
		 */
		public void addItemTop(ArrayList<OrderManagerDao> datas) {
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
			// Each row is inflated once and its child views are cached in the tag; recycled rows
			// reuse them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_collect, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mHeadView = (ImageView) convertView
						.findViewById(R.id.head_view);
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mStatus = (TextView) convertView
						.findViewById(R.id.state);
				viewCache.mButton1 = (TextView) convertView
						.findViewById(R.id.button1);
				viewCache.mButton2 = (TextView) convertView
						.findViewById(R.id.button2);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.mButton2.setText("删除收藏");
			viewCache.mStatus.setText("收藏中");
			viewCache.mButton1.setText("查看详情");
			viewCache.mName.setText(mDatas.get(position).getNickname());
			viewCache.mText.setText(mDatas.get(position).getDesc());
			showImage(viewCache.mHeadView, mDatas.get(position).getAvatar());
			// Listeners are reattached on each bind so that they capture this row's position, not
			// the one the recycled view showed last.
			viewCache.mButton1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							DemandDetailsActivity2.class);
					intent.putExtra("request_id", mDatas.get(position)
							.getRequest_id());
					startActivity(intent);
				}
			});
			viewCache.mButton2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The cancel request is sent only after the dialog's confirm, with the row's
					// request id, the user id and the position as a string.
					CommonDialog commonDialog = new CommonDialog(
							getActivity(), "提示：", "确定取消收藏?");
					commonDialog.show();
					commonDialog.setSureListener(new CommonDialog.OnSureListener() {

						@Override
						public void onClick() {
							onGetData(2, "http://203.0.113.1/api/Fav/cancelRequest", mDatas.get(
									position).getRequest_id(), AppData.UID, position + "");
						}
					});
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the looked-up child views of one row so getView avoids repeated findViewById calls.
	 */
	private static class ItemViewCache {
		public MyListView mListView;
		public ImageView mHeadView;
		public TextView mText;
		public TextView mName;
		public TextView mStatus;
		public TextView mButton1;
		public TextView mButton2;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DemandDetailsActivity2.class);
		// the list view's header takes position 0
		intent.putExtra("request_id", mDatas.get(position - 1).getRequest_id());
		startActivity(intent);
	}
}
