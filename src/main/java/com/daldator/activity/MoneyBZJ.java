/*
 * Shows a balance handed over by the launching intent, a second balance fetched from the server,
 * and a paged, pull-to-refresh list of money records. Each onStart resets paging and sends two
 * requests on one shared Volley queue. The first is the record list (page 1, filtered by types);
 * the second is a user query whose "margin_money" fills mMoney and the Money field. List responses
 * go through getData, which parses MymoneyData rows into mList and replaces or extends it through
 * the adapter; XListView pulls are routed through AddItemToContainer. The Money value decides what
 * the transfer-out button does in onClick.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.MymoneyData;
import com.daldator.dao.UserMoneyDataDao;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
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

public class MoneyBZJ extends Activity implements View.OnClickListener,XListView.IXListViewListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private ImageView Mhelp;
	private TextView Mbalance_money;
	private TextView mZr, mZc, mMoney;

	/**
	 * Holds the margin value that getData2 parses from the user query before it is put into the
	 * view.
	 */
	private UserMoneyDataDao mUserData = new UserMoneyDataDao();

	private ImageView Mczs;
	
	
	// 列表
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	
	
	private int currentPage = 1;

	/**
	 * Last margin_money string from the user query. It is null until that response arrives, and
	 * onClick compares it with "0".
	 */
	private String Money;

	/**
	 * Sent as the "types" field of every list request.
	 */
	private String types = "2";

	private LinkedList<MymoneyData> mList = new LinkedList<MymoneyData>();
	private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_bzj);
		mMoney = (TextView) findViewById(R.id.my_money);
		mZr = (TextView) findViewById(R.id.id_zr);
		mZc = (TextView) findViewById(R.id.id_zc);
		mZr.setOnClickListener(this);
		mZc.setOnClickListener(this);
		setBackView();
		setInte();
	}

	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
		// Runs each time the screen becomes visible again, so the list and margin balance are
		// reloaded after any screen opened from onClick closes.
		onGetData(1, "http://203.0.113.10/api/Mymoney/lists", AppData.UID, types);
		onGetData2("http://203.0.113.10/api/User/que", AppData.UID);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("保证金");
		mBackButton.setOnClickListener(this);
		Mhelp = (ImageView) findViewById(R.id.button_help);
		Mhelp.setOnClickListener(this);
		Mbalance_money = (TextView) findViewById(R.id.balance_money);
		Mczs = (ImageView) findViewById(R.id.czs);
		
		Mczs.setOnClickListener(this);
		
		Intent intent1 = getIntent();
		// The launching intent must carry extras; if getExtras() returns null, this line throws.
		Mbalance_money.setText(intent1.getExtras().getString("balance_money"));
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_help:
			Intent intent2 = new Intent(this, MyHelpList.class);
			intent2.putExtra("title", "保证金");
			intent2.putExtra("type", "7");
			startActivity(intent2);
			break;
		case R.id.czs:
			Intent intent3 = new Intent(this, MyMoney.class);
			startActivity(intent3);
			break;
		case R.id.id_zr:
			startActivity(new Intent(this, MoneyBZJzr.class));
			break;
		case R.id.id_zc:
			// Until the user query responds Money is null, so the transfer screen opens. When
			// Money is "0", the view is made unclickable and a toast is shown instead.
			if ("0".equals(Money)) {
				mZc.setClickable(false);
				AppToast.show(MoneyBZJ.this, "保证金金额为0，无法转出!");
			} else {
				startActivity(new Intent(this, MoneyBZJzc.class));
			}
			break;
		default:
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
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the shared queue's dispatchers when the screen is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	
	/**
	 * params[0] is the URL, params[1] the user id and params[2] the types value; flag 2 also sends
	 * params[3] as "page". Flag 1 replaces the list with the response and flag 2 appends to it.
	 * The map goes to AppNet.getEncryption along with the URL and is also sent as the POST body.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			map.put("types", params[2]);
			break;
		case 2:
			map.put("user_id", params[1]);
			map.put("types", params[2]);
			map.put("page", params[3]);
			break;
		}
		String url = AppNet.getEncryption(params[0], map);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = null;
						switch (flag) {
						case 1:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
								Log.e("lisi", list);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Any errcode ending in "0" counts as success, for example "0" or
							// "20".
							if (errcode != null && errcode.endsWith("0")) {

								getData(list, true);
							}
							break;
						case 2:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
								Log.e("lisi", list);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, false);
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(MoneyBZJ.this, "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(map));

		requestQueue.add(request);
	}

	/**
	 * Turns the "list" JSON array string into MymoneyData rows with type, money_order, balance and
	 * create_time. With isFirst set, mList is cleared and the rows go in at the top; otherwise
	 * they are appended. The strings "", "null" and "[]" mean no rows. A load-more then shows a
	 * "no more" toast, and either way the indicators are stopped here because neither adapter add
	 * method runs.
	 */
	public void getData(String data, boolean isFirst) {
		if (isFirst) {
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MymoneyData> mScheduleList = new ArrayList<MymoneyData>();
		if (data != null && !data.equals("") && !data.equals("null")
				&& !data.equals("[]")) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				MymoneyData mData;
				try {
					mData = new MymoneyData();
					mData.setType(jsonArray.getJSONObject(i).getString("type"));
				
					mData.setMoney_order(jsonArray.getJSONObject(i).getString("money_order"));
					
					mData.setBalance(jsonArray.getJSONObject(i).getString("balance"));
					
					mData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			if (!isFirst) {
				AppToast.show(MoneyBZJ.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		if (mScheduleList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}

	}

	@Override
	public void onRefresh() {
		// The increment does not last: type 1 sets currentPage back to 1 before requesting.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Starting from page 1, this requests page 2, then 3, and so on.
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * The load-more request sends the currentPage field as its page parameter; refresh clears
	 * mList, sets currentPage to 1 and reloads page 1.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Mymoney/lists", AppData.UID,
					types, currentPage + "");
		} else {
			mList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Mymoney/lists", AppData.UID,
					types);
		}
	}
	
	

	/**
	 * params[0] is the URL and params[1] the user id. On a success errcode the whole response
	 * object is passed to getData2 as a string, not just one field. Failures only show a toast and
	 * never touch the list indicators.
	 */
	private void onGetData2(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);

		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;

						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							getData2(response.toString());

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("张三", error.getMessage() + "      //");
						if (error.getMessage() != null) {
							AppToast.show(MoneyBZJ.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	private void getData2(String data) {

		if (!data.equals("") && !data.equals("null") && data != null
				&& !data.equals("[]")) {

			// The parsed response is saved in AppPreferences as the user data; then margin_money
			// is shown in mMoney and kept in Money for the transfer-out check.
			JSONObject response = JsonTools.getJsonObject(data);
			AppPreferences.setUserData(MoneyBZJ.this, response.toString());
			try {
				mUserData.setMargin_money(response.getString("margin_money"));

			} catch (Exception e) {
				Log.e("张三", e.getMessage() + "           //");
			}

			mMoney.setText(mUserData.getMargin_money());
			Money = mUserData.getMargin_money();
		}

	}
	
	/**
	 * Binds mList rows to item_bzj views, reading each row by position because getItem returns
	 * null and getItemId returns 0.
	 */
	public class MessageNotificationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return (String) null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<MymoneyData> datas) {
			mList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * A reverse loop with addFirst keeps the batch in order at the front: [a, b] added onto
		 * [x] gives [a, b, x].
		 */
		public void addItemTop(ArrayList<MymoneyData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		/**
		 * Inflates item_bzj only when no view is recycled and caches its four TextViews in a
		 * ViewHolder tag. Each bind fills in the time, the type, the balance after a fixed label,
		 * and the order amount.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MoneyBZJ.this).inflate(
						R.layout.item_bzj, null);
				viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time);
				viewHolder.mCzTV = (TextView) convertView.findViewById(R.id.cz);
				viewHolder.mMoneyTV = (TextView) convertView.findViewById(R.id.money);
				viewHolder.mMoney2TV = (TextView) convertView.findViewById(R.id.money2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mTimeTV.setText(mList.get(position).getCreate_time());
			viewHolder.mCzTV.setText(mList.get(position).getType());
			viewHolder.mMoneyTV.setText("余额："+mList.get(position).getBalance());
			viewHolder.mMoney2TV.setText(mList.get(position).getMoney_order());
			return convertView;
		}

	}
	
	/**
	 * Holds one row's four TextViews and is stored as that row view's tag.
	 */
	public final class ViewHolder {

		TextView mTimeTV,mCzTV,mMoneyTV,mMoney2TV;
	}

}
