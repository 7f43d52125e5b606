/*
 * Shows the user's transaction records in a paged pull-to-refresh list. Each load posts user_id to
 * the deal_list endpoint, with a page number for load-more. getData parses the returned list into
 * MyOrder objects. A first-page load clears mMoneyList and fills it from the top, and a later page
 * appends to the end. The inner adapter binds each record to a row. Tapping a row's layout opens
 * MyMoneyListDetail with the record's fields as extras. One RequestQueue is created on first use,
 * shared by all requests and stopped when the activity is destroyed.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.MyOrder;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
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

public class MyMoneyList extends Activity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	/**
	 * Backing list for the adapter: a refresh clears it and refills it at the front, a load-more
	 * appends at the end.
	 */
	private LinkedList<MyOrder> mMoneyList = new LinkedList<MyOrder>();
	/**
	 * Page of the last request; onStart and refresh reset it to 1 and each load-more increments it
	 * before sending, so the first load-more asks for page 2, the next for page 3.
	 */
	private int currentPage = 1;
	/**
	 * Created lazily by the first onGetData and reused for every later request.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money_list);
		setBackView();
		setInte();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on first display and on each return to this screen, so page 1 is reloaded
		// every time through flag 1, which sends no page parameter.
		currentPage = 1;
		onGetData(1, "http://203.0.113.10/api/Lianlian/deal_list", AppData.UID);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("交易明细记录列表");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}

	private void setInte() {
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		setResult(1, intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		 
	}

	@Override
	protected void onDestroy() {
		// Still null if no request was ever made.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * 
	 * @param paras
	 *            为可变参数, 主要应用到多个接口多个flag的情况下
	 */
	private void onGetData(final int flag, final String... paras) {
		Map<String, String> map = new HashMap<String, String>();
		// Flag 1 fetches the first page (user_id only) and flag 2 a later page (user_id and page);
		// any other flag sends an empty map.
		switch (flag) {
		case 1:
			map.put("user_id", paras[1]);
			break;
		case 2:
			map.put("user_id", paras[1]);
			map.put("page", paras[2]);
			break;
		default:
			break;
		}
		String url = AppNet.getEncryption(paras[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
				// Both cases read errcode and list the same way and differ only in whether getData
				// replaces the list (true) or appends to it (false).
				switch (flag) {
				case 1:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData(list,true);
					}
					break;
				case 2:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData(list,false);
					}
					break;
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Both loading indicators are stopped on error so the pull gestures work again.
				if (error.getMessage() != null) {
					AppToast.show(MyMoneyList.this, "网络连接失败!");
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	public void getData(String list,boolean flag) {
		JSONArray jsonArray = null;
		ArrayList<MyOrder> mScheduleList = new ArrayList<MyOrder>();
		// On a first-page load the list is emptied before parsing, so an empty first page leaves
		// the screen blank.
		if(flag){
			mMoneyList.clear();
			mAdapter.notifyDataSetChanged();
		}
		if (list != null && !list.equals("") && !list.equals("null") && !list.equals("[]")) {

			try {
				jsonArray = new JSONArray(list);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			// Each record is parsed on its own: one missing any of the seven keys throws inside
			// the try and is skipped, and the rest are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					MyOrder mData = new MyOrder();
					mData.setNo_order(jsonArray.getJSONObject(i).getString("no_order"));
					mData.setMoney_order(jsonArray.getJSONObject(i).getString("money_order"));
					mData.setPay_path(jsonArray.getJSONObject(i).getString("pay_path"));
					mData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mData.setBalance(jsonArray.getJSONObject(i).getString("balance"));
					mData.setTypes_info(jsonArray.getJSONObject(i).getString("types_info"));
					mData.setState(jsonArray.getJSONObject(i).getString("state"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		} else {
			// An empty page stops both indicators; only a load-more (flag false) also tells the
			// user there is nothing more.
			if (!flag) {
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		}
		// Nothing is added when no record parsed; otherwise the add methods notify the adapter and
		// stop the matching indicator.
		if (mScheduleList.size() != 0) {
			if (flag) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}

	public class MessageNotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMoneyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<MyOrder> datas) {
			mMoneyList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();

		}

		/**
		 * Inserts from the last element backwards with addFirst, so the batch keeps its order at
		 * the head: [a,b,c] is added as c, b, a, giving a,b,c before any existing rows.
		 */
		public void addItemTop(ArrayList<MyOrder> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mMoneyList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses them from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyMoneyList.this).inflate(R.layout.item_money, null);
				viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time);
				viewHolder.mCzTV = (TextView) convertView.findViewById(R.id.cz);
				viewHolder.mMoneyTV = (TextView) convertView.findViewById(R.id.money);
				viewHolder.mMoney2TV = (TextView) convertView.findViewById(R.id.money2);
				viewHolder.Mstate = (TextView) convertView.findViewById(R.id.state);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mTimeTV.setText(mMoneyList.get(position).getCreate_time());
			viewHolder.mCzTV.setText(mMoneyList.get(position).getTypes_info());
			viewHolder.mMoneyTV.setText("余额：" + mMoneyList.get(position).getBalance());
			viewHolder.mMoney2TV.setText(mMoneyList.get(position).getMoney_order());
			// The row layout is looked up on every bind rather than kept with the other views, and
			// its click listener is replaced each time.
			viewHolder.mItemBankLayout = (LinearLayout) convertView.findViewById(R.id.item_bank_layout);
			// State "0" shows the state label and any other value hides it, which also resets the
			// visibility of recycled rows.
			if (mMoneyList.get(position).getState().toString().equals("0")) {
				viewHolder.Mstate.setVisibility(View.VISIBLE);
			} else {
				viewHolder.Mstate.setVisibility(View.GONE);
			}
			// Sends the record's seven fields as string extras under the keys MyMoneyListDetail
			// reads; position is the one captured when this row was bound.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyMoneyList.this, MyMoneyListDetail.class);
					intent.putExtra("no_order", mMoneyList.get(position).getNo_order());
					intent.putExtra("money_order", mMoneyList.get(position).getMoney_order());
					intent.putExtra("pay_path", mMoneyList.get(position).getPay_path());
					intent.putExtra("create_time", mMoneyList.get(position).getCreate_time());
					intent.putExtra("balance", mMoneyList.get(position).getBalance());
					intent.putExtra("types_info", mMoneyList.get(position).getTypes_info());
					intent.putExtra("state", mMoneyList.get(position).getState());
					startActivity(intent);

				}
			});
			return convertView;

		}
	}

	public final class ViewHolder {

		TextView mCzTV;
		TextView mTimeTV;
		TextView mMoneyTV;
		TextView mMoney2TV;
		TextView Mstate;
		LinearLayout mItemBankLayout;
	}

	@Override
	public void onRefresh() {
		// 刷新

		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * pageindex is not read, and the page sent comes from currentPage, already incremented by the
	 * caller; type 2 loads that page, and any other type clears the list and reloads page 1.
	 */
	private void AddItemToContainer(final int pageindex, final int type) {

		if (type == 2) {

			onGetData(2, "http://203.0.113.10/api/Lianlian/deal_list", AppData.UID, currentPage + "");

		} else {

			mMoneyList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;

			onGetData(1, "http://203.0.113.10/api/Lianlian/deal_list", AppData.UID);

		}
	}
}
