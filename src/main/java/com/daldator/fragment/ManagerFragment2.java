/*
 * Shows a second request list for the current user, fetched with type "two", in a pull-to-refresh
 * list, and opens a details screen when an entry is tapped. onStart and refresh fetch page one,
 * and load-more fetches the next page. onGetData queues a Volley POST, and getListData parses the
 * returned JSON array into Myrequest2Data objects for the adapter. The adapter keeps them in the
 * shared mDatas list, stops the matching list indicator and renders each row, including the bid
 * count from bid_num.
 */
package com.daldator.fragment;

import android.content.Intent;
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
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.dao.Myrequest2Data;
import com.daldator.mine.view.MyListView;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.daldator.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerFragment2 extends BaseFragment implements AdapterView.OnItemClickListener{
private MyAdapter mAdapter;
private XListView mListView;
/**
 * Backing list for the adapter. It is prepended to with addFirst on first-page loads and appended
 * to on load-more, and onItemClick indexes into it.
 */
private LinkedList<Myrequest2Data> mDatas=new LinkedList<Myrequest2Data>();
/**
 * Number of the last page requested. It is reset to 1 on every first-page load and sent as "page"
 * on load-more.
 */
private int currentPage=1;
private UpTime upTime=new UpTime();
private RequestQueue mRequestQueue;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View  view=inflater.inflate(R.layout.fragment_transaction_management,container,false);
		mListView=(XListView) view.findViewById(R.id.listview);
		// The fragment itself handles row taps through onItemClick.
		mListView.setOnItemClickListener(this);
		mAdapter=new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// The refresh path in AddItemToContainer resets currentPage to 1 before
				// requesting, so this increment does not change what is fetched.
				currentPage++;
				AddItemToContainer(currentPage, 1);
			}
			
			@Override
			public void onLoadMore() {
				// The page is bumped before requesting. For example, after page 1 is shown this
				// sends page=2.
				currentPage++;
				AddItemToContainer(currentPage, 2);
			}
		});
		return view;
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Every start reloads page one, replacing the current entries.
		currentPage = 1;
		onGetData(0,"http://203.0.113.10/api/Myrequest/myList",AppData.UID);
	}
	
	@Override
	public void onDestroy() {
		// The queue is stopped after super.onDestroy and nulled, so a later onGetData would create
		// a new one.
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}


	@Override
	protected void lazyLoad() {
		
	}
	
	/**
	 * The page argument is not read; the request uses currentPage. A what of 2 appends the next
	 * page. Any other value clears the list, resets to page 1 and reloads.
	 */
	private void AddItemToContainer(int page, int what) {
		if (what == 2) {// 加载更多
			onGetData(1,"http://203.0.113.10/api/Myrequest/myList",AppData.UID,currentPage+"");
		} else {// 刷新
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0,"http://203.0.113.10/api/Myrequest/myList",AppData.UID);
		}
	}
	
	/**
	 * params[0] is the endpoint, params[1] the user id, and params[2] the page, which flag 1
	 * requires. Only flags 0 and 1 add parameters, and type "two" is sent with both.
	 */
	private void onGetData(final int flag, String... params) {// 0初次加载 1加载更多
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", params[1]);
			map.put("type", "two");
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("page", params[2]);
			map.put("type", "two");
			break;
		}
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						switch (flag) {
						case 0:
							String list = "";
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// An errcode ending in "0", such as "0", is treated as success.
							// Otherwise the response is dropped without stopping the indicators.
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list, true);
							}
							break;
						case 1:
							String list1 = "";
							try {
								errcode = response.getString("errcode");
								list1 = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getListData(list1, false);
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both indicators are stopped before logging. A toast appears only when
						// the error has a message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Log.e("devlog", error.getMessage() + "      //");
						if (error.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
	
	/**
	 * When bool is true the list is replaced; when false it is appended. After the clear, the
	 * adapter is notified only in the empty branch or by addItemTop.
	 */
	private void getListData(String list, boolean bool) {
		if (bool) {
			mDatas.clear();
		}
		ArrayList<Myrequest2Data> mList = new ArrayList<Myrequest2Data>();
		if (list.equals("") || list.equals("null") || list == null
				|| list.equals("[]")) {
			if (bool) {
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		} else {
			JSONArray jsonArray = JsonTools.getJSONArray(list);
			for (int i = 0; i < jsonArray.length(); i++) {
				Myrequest2Data data = new Myrequest2Data();
				// Fields are read in order with the exception swallowed. A missing key skips the
				// rest, including bid_num, but the object is still added.
				try {
					data.setRequest_id(jsonArray.getJSONObject(i).getString(
							"request_id"));
					data.setUser_id(jsonArray.getJSONObject(i).getString(
							"user_id"));
					data.setOver_time(jsonArray.getJSONObject(i).getString(
							"over_time"));
					data.setFabu_time(jsonArray.getJSONObject(i).getString(
							"fabu_time"));
					data.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					data.setPayment(jsonArray.getJSONObject(i).getString(
							"payment"));
					data.setLocation(jsonArray.getJSONObject(i).getString(
							"location"));
					data.setYxj(jsonArray.getJSONObject(i).getString(
							"yxj"));
					data.setBid_num(jsonArray.getJSONObject(i).getString(
							"bid_num"));
				} catch (Exception e) {
				}
				mList.add(data);
			}
		}
		if (mList.size() != 0) {
			if (bool) {
				mAdapter.addItemTop(mList);
			} else {
				mAdapter.addItemLast(mList);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Passes this entry's request_id and a select_string of "1" to DemandDetailsActivity.
		Intent intent=new Intent(getActivity(), DemandDetailsActivity.class);
		// position is offset by one for the list header
		intent.putExtra("request_id", mDatas.get(arg2-1).getRequest_id());
		intent.putExtra("select_string", "1");
		startActivity(intent);
	}
	
	/**
	 * View holder stored in each row's tag; getView fills it only when a row is first inflated.
	 */
	private static class ItemViewCache {
		public TextView Mendtime;
		public TextView mTime;
		public TextView mText;
		public TextView mYXJ;
		public TextView mName;
		public TextView mOrders;
		public TextView mStatus;
		public MyListView mListView;
		public ImageView mHeadView;
		public ImageView Mjt;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}
		
		public void addItemLast(List<Myrequest2Data> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}
		
		/**
		 * Prepends in reverse so the batch keeps its order. For [a, b, c] it adds c, then b, then
		 * a, giving a, b, c at the head.
		 */
		public void addItemTop(ArrayList<Myrequest2Data> datas) {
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
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse the holder from their tag; new rows inflate item_manage_b.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_manage_b, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mendtime = (TextView) convertView
						.findViewById(R.id.endtime);
				viewCache.mText = (TextView) convertView.findViewById(R.id.text);
				viewCache.mTime = (TextView) convertView.findViewById(R.id.time);
				viewCache.mYXJ = (TextView) convertView.findViewById(R.id.yxj);
				viewCache.mListView = (MyListView) convertView
						.findViewById(R.id.list);
				viewCache.mOrders = (TextView) convertView
						.findViewById(R.id.orders);
				viewCache.Mjt = (ImageView) convertView.findViewById(R.id.jt);
				convertView.setTag(viewCache);
			}
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			cache.mTime.setText("发布日期："+mDatas.get(position).getFabu_time());
			cache.mYXJ.setText("意向金："+mDatas.get(position).getYxj()+"元");
			// Hides the deposit line when the amount string is exactly "0", and shows it again
			// otherwise for recycled rows.
			if (mDatas.get(position).getYxj().equals("0")) {
				cache.mYXJ.setVisibility(View.GONE);
			} else {
				cache.mYXJ.setVisibility(View.VISIBLE);
			}
			cache.Mendtime.setText("截止日期："+mDatas.get(position).getOver_time());
			cache.mText.setText("详情描述："+mDatas.get(position).getDesc()
					+ "\n"+"付款方式："+mDatas.get(position).getPayment()
					+ "\n"+"工　　地："+mDatas.get(position).getLocation());
		    // Shows the bid count exactly as the server string was stored.
		    cache.mOrders.setText("已有接单人数 :"
		    		+mDatas.get(position).getBid_num()+"人");
			return convertView;
		}

	}

}
