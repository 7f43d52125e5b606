/*
 * Shows the user's own transaction requests in a pull-to-refresh list, filtered by the tab index
 * held in ManagementActivity.currIndex. onCreateView calls onGetData, which builds the request
 * parameters, sends a Volley POST and passes the response's list text to getListData. getListData
 * parses each entry and its nested appraise array into BussinessManagerDao and AppraiseDao
 * objects. Parsed rows are put at the front or back of the shared mDatas list. MyAdapter draws
 * each row and gives it a nested MyListViewAdapter that lists that row's appraisal entries by
 * nickname; the request queue is created lazily and stopped in onDestroy.
 */
package com.daldator.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.ManagementActivity;
import com.daldator.dao.AppraiseDao;
import com.daldator.dao.BussinessManagerDao;
import com.daldator.mine.view.MyListView;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易管理
 */
public class ManagementFragment extends BaseFragment {

	private XListView mListView;
	/**
	 * Backing list for both adapters: a refresh (isFirst true) puts its rows at the front, a
	 * load-more appends them at the back.
	 */
	private LinkedList<BussinessManagerDao> mDatas = new LinkedList<BussinessManagerDao>();
	private MyAdapter mAdapter;
	/**
	 * Created on the first request and reused after that; onDestroy stops it and sets it back to
	 * null.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_transaction_management, container, false);
		mListView = (XListView) view.findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// Initial load uses flag 0, so no page parameter is sent; params[0] is the base URL and
		// params[1] the user id.
		onGetData(0, "http://203.0.113.10/api/Request/myList", AppData.UID);
		return view;
	}

	/**
	 * 获取数据
	 */
	private void onGetData(final int flag, String... params) {

		Log.e("kangte", ManagementActivity.currIndex + "                  mnmn");
		Map<String, String> map = new HashMap<String, String>();
		// The tab index picks the state filter: 0 all, 1 wait_bid, 2 wait_confirm, 3
		// wait_appraise, 4 has_appraise; any other index leaves the map empty. In each branch a
		// non-zero flag also reads params[2] as the page number.
		switch (ManagementActivity.currIndex) {
		case 0:
			if (flag == 0) {
				map.put("user_id", params[1]);
				map.put("state", "all");
			} else {
				map.put("user_id", params[1]);
				map.put("page", params[2]);
				map.put("state", "all");
			}
			break;
		case 1:
			if (flag == 0) {
				map.put("user_id", params[1]);
				map.put("state", "wait_bid");
			} else {
				map.put("user_id", params[1]);
				map.put("page", params[2]);
				map.put("state", "wait_bid");
			}
			break;
		case 2:
			if (flag == 0) {
				map.put("user_id", params[1]);
				map.put("state", "wait_confirm");
			} else {
				map.put("user_id", params[1]);
				map.put("page", params[2]);
				map.put("state", "wait_confirm");
			}
			break;
		case 3:
			if (flag == 0) {
				map.put("user_id", params[1]);
				map.put("state", "wait_appraise");
			} else {
				map.put("user_id", params[1]);
				map.put("page", params[2]);
				map.put("state", "wait_appraise");
			}
			break;
		case 4:
			if (flag == 0) {
				map.put("user_id", params[1]);
				map.put("state", "has_appraise");
			} else {
				map.put("user_id", params[1]);
				map.put("page", params[2]);
				map.put("state", "has_appraise");
			}
			break;
		}
		// The same map is used twice: AppNet.getEncryption builds the request URL from it and the
		// base address, and AppNet.getMap turns it into the POST body further down.
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> volleyRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// If either field is missing, errcode stays null or list stays empty, so the
				// success check below skips any list update.
				String errcode = null;
				String list = "";
				switch (flag) {
				case 0:
					// 下拉刷新
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Any errcode whose text ends in "0" counts as success. Flag 0 sends the rows
					// to the top of the list and flag 1 appends them.
					if (errcode != null && errcode.endsWith("0")) {
						getListData(list, true);
					}
					break;
				case 1:
					// 上拉加载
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
				Log.e("kangte", error.getMessage() + "      //");
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// Both list indicators are stopped on every error, but the toast is shown only
				// when Volley supplies a message.
				if (error.getMessage() != null) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(volleyRequest);
	}

	/**
	 * 数据整合
	 */
	private void getListData(String list, boolean isFirst) {
		ArrayList<BussinessManagerDao> data = new ArrayList<BussinessManagerDao>();
		// Empty text, the literal "null" and "[]" all mean no rows, and the else branch then only
		// ends the loading indicators.
		if (!list.equals("") && !list.equals("null") && list != null && !list.equals("[]")) {
			JSONArray arr = JsonTools.getJSONArray(list);
			for (int i = 0; i < arr.length(); i++) {
			    BussinessManagerDao dao=new BussinessManagerDao();
			    // A missing key or bad element in one entry throws; continue then skips just that
			    // entry and leaves the rest of the page intact.
			    try {
			        dao.setDesc(arr.getJSONObject(i).getString("desc"));
			        dao.setRequest_id(arr.getJSONObject(i).getString("request_id"));
			        dao.setState(arr.getJSONObject(i).getString("state"));
                    dao.setBid_num(arr.getJSONObject(i).getString("bid_num"));
                    String appraise = arr.getJSONObject(i).getString("appraise");
                    dao.setCreate_time(arr.getJSONObject(i).getString("create_time"));
                    ArrayList<AppraiseDao> aData = new ArrayList<AppraiseDao>();
                    // 评价数据
                    if (!appraise.equals("") && !appraise.equals("null") && appraise != null && !appraise.equals("[]")) {
                    	JSONArray appraiseArray = JsonTools.getJSONArray(appraise);
                    	for (int j = 0; j < appraiseArray.length(); j++) {
                    		AppraiseDao appraiseDao=new AppraiseDao();
                    		appraiseDao.setNickname(appraiseArray.getJSONObject(j).getString("nickname"));
                    		appraiseDao.setIs_appraise(appraiseArray.getJSONObject(j).getString("is_appraise"));
                    		appraiseDao.setAvatar(appraiseArray.getJSONObject(j).getString("avatar"));
                    		appraiseDao.setIs_p_appraise(appraiseArray.getJSONObject(j).getString("is_p_appraise"));
                    		aData.add(appraiseDao);
                    	}
                    }
                    dao.setAppraise(aData);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                data.add(dao);
			}
		} else {
			// Only a load-more that returns nothing tells the user there is no more data; an empty
			// refresh just ends the indicators.
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// When every entry failed to parse, the adapter is left alone, and neither indicator is
		// stopped on this path.
		if (data.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(data);
			} else {
				mAdapter.addItemLast(data);
			}
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * Appends in server order and ends the load-more indicator; the pull-down indicator is
		 * left to addItemTop.
		 */
		public void addItemLast(List<BussinessManagerDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<BussinessManagerDao> data) {
			// Walking backwards while adding to the front keeps server order: for [A, B, C] it
			// adds C, then B, then A, giving A, B, C ahead of the old rows.
			for (int i = data.size() - 1; i > -1; i--) {
				mDatas.addFirst(data.get(i));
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused. The holder is built only when a new view is inflated and read
			// back from the tag otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_management, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mListView = (MyListView) convertView.findViewById(R.id.list);
				viewCache.mOrders = (TextView) convertView.findViewById(R.id.orders);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.mText.setText(mDatas.get(position).getDesc());
			// Only the two waiting states show the status text. Any other state hides it, so a
			// reused view does not keep text from an earlier row.
			if (mDatas.get(position).getState().endsWith("wait_bid")) {
				viewCache.mOrders.setText("没有接单消息");
				viewCache.mOrders.setVisibility(View.VISIBLE);
			} else if (mDatas.get(position).getState().endsWith("wait_confirm")) {
				viewCache.mOrders.setText("已有人接单");
				viewCache.mOrders.setVisibility(View.VISIBLE);
			} else {
				viewCache.mOrders.setVisibility(View.GONE);
			}
			// A new nested adapter is set on every bind, so the inner list always shows the
			// appraisals of the row now at this position.
			viewCache.mListView.setAdapter(new MyListViewAdapter(position));
			return convertView;
		}

	}

	/**
	 * One holder type serves both adapters: rows fill mText, mOrders and mListView, and appraisal
	 * items fill mName, mHeadView and both buttons.
	 */
	private static class ItemViewCache {
		public ImageView mHeadView;
		public TextView mText;
		public TextView mName;
		public TextView mButton1;
		public TextView mButton2;
		public TextView mOrders;
		public TextView mStatus;
		public MyListView mListView;
	}

	private class MyListViewAdapter extends BaseAdapter {

		/**
		 * Index into mDatas, not a copy of the row: each call reads whatever row is at this
		 * position when it runs.
		 */
		int mPosition;

		public MyListViewAdapter(int position) {
			this.mPosition = position;
		}

		@Override
		public int getCount() {
			// Never throws for a parsed row, because getListData always sets an appraise list,
			// even an empty one.
			return mDatas.get(mPosition).getAppraise().size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_management_item, null);

				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mHeadView = (ImageView) convertView.findViewById(R.id.head_view);
				viewCache.mButton1 = (TextView) convertView.findViewById(R.id.button1);
				viewCache.mButton2 = (TextView) convertView.findViewById(R.id.button2);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			// Only the nickname is bound. The avatar, flags and buttons found above are not filled
			// here.
			viewCache.mName.setText(mDatas.get(mPosition).getAppraise().get(position).getNickname());
			return convertView;
		}
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		// Stopping the queue ends its dispatch threads, and the null reset lets a later onGetData
		// create a new queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}
}
