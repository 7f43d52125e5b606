/*
 * Shows the user's intention-money ledger as a paged, pull-to-refresh list, with the current
 * intention-money amount above it. onStart asks for page 1 of the ledger, filtered by types "3",
 * and separately for the user record. A ledger response whose errcode ends in "0" has its "list"
 * array parsed by getData into mList. On a first load or refresh that list is replaced, and on
 * load-more the parsed rows are appended. A user-record response is stored by getData2 and shown
 * in mMymoney. Both requests share one Volley queue, created on first use and stopped in
 * onDestroy.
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

public class MoneyYXJ extends Activity implements View.OnClickListener,XListView.IXListViewListener{

	private TextView mMymoney;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private ImageView Mhelp;
	
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	/**
	 * Holds only the intention_money value parsed in getData2, which is read straight back to fill
	 * mMymoney.
	 */
	private UserMoneyDataDao mUserData = new UserMoneyDataDao();

	/**
	 * Backing store for the adapter, which reads it by position. getData, AddItemToContainer and
	 * the adapter's add methods change it, all from Volley listeners or list callbacks on the main
	 * thread.
	 */
	private LinkedList<MymoneyData> mList = new LinkedList<MymoneyData>();
	/**
	 * Page number of the last load-more request. onStart and refresh set it back to 1, and
	 * onLoadMore raises it before each request.
	 */
	private int currentPage = 1;// 当前页数，初识为第一页
	/**
	 * Sent as the "types" parameter with every ledger request, so only records of this kind are
	 * listed.
	 */
	private String types = "3";
	/**
	 * Stays null until the first onGetData or onGetData2 call creates it. After that it is shared
	 * by both.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_yxj);
		mMymoney = (TextView) findViewById(R.id.my_money);
		setBackView();
		setInte();
		
	}
	@Override
	public void onStart(){
		super.onStart();
		// onStart runs each time the screen returns to the foreground, so the ledger is reloaded
		// from page 1. Flag 1 makes getData clear mList first, so rows are not duplicated.
		currentPage=1;
		onGetData(1,"http://203.0.113.10/api/Mymoney/lists",AppData.UID,types);
		onGetData2("http://203.0.113.10/api/User/que",AppData.UID);
	}

	private void setBackView(){
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("意向金");
		mBackButton.setOnClickListener(this);
		Mhelp = (ImageView) findViewById(R.id.button_help);
		Mhelp.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_help:
			// The help list screen gets this screen's title and the type value "6" as extras.
			Intent intes = new Intent(this,MyHelpList.class);
			intes.putExtra("title", "意向金");
			intes.putExtra("type", "6");
			startActivity(intes);
			break;
		default:
			break;
		}
	}

	private void setInte(){
		mListView = (XListView) findViewById(R.id.listview);
		// Both gestures are enabled, so XListView calls onRefresh on a pull down and onLoadMore on
		// a pull up.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onResume(){
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// The queue is null if no request was ever made, so it is stopped only when it exists.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * strings[0] is the base URL, strings[1] the user id and strings[2] the types value. Flag 2
	 * also reads strings[3] as the page. For example, onGetData(2, url, uid, "3", "2") posts
	 * user_id, types=3 and page=2, and the rows are appended. Flag 1 sends no page and replaces
	 * the list.
	 */
	private void onGetData(final int flag, String... strings) {
		// 创建hashMap对象
		Map<String, String> map = new HashMap<String, String>();
		// 将参数放进去
		switch (flag) {
		case 1:
			map.put("user_id", strings[1]);
			map.put("types", strings[2]);
			break;

		case 2:
			map.put("user_id",strings[1]);
			map.put("types", strings[2]);
			map.put("page", strings[3]);// 查询页数
			break;

		default:
			break;
		}
		// The same map is used twice: AppNet.getEncryption turns it into the request URL, and
		// AppNet.getMap turns it into the POST parameters.
		String url = AppNet.getEncryption(strings[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;// 返回的错误代码
						String list = null;
						// 数据
						switch (flag) {
						case 1:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// An errcode whose last character is '0' counts as success. Otherwise,
							// or if "errcode" or "list" is missing, the response is dropped
							// without calling getData.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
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
								getData(list, false);
							}
							break;

						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both indicators are stopped, so a failed request does not leave the list
						// spinning. The toast appears only when the error has a message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if(error.getMessage()!=null)
							AppToast.show(MoneyYXJ.this, "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * TorF true means a first load or refresh, so mList is emptied and the parsed rows go to the
	 * top. False means load-more, so they go at the end. Each array element becomes one
	 * MymoneyData built from its type, money_order, balance and create_time strings.
	 */
	public void getData(String data,boolean TorF){
		if(TorF){
			mList.clear();//如果是刷新首先要清空list
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MymoneyData> mScheduleList = new ArrayList<MymoneyData>();
		
		// An empty string, "null" or "[]" counts as no rows. In that case both indicators stop,
		// and only a load-more also shows the "no more" toast.
		if(!data.equals("") && !data.equals("null") && data !=null &&!data.equals("[]")){
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			for(int i = 0;i < jsonArray.length();i++){
				try {
					MymoneyData mData = new MymoneyData();
					mData.setType(jsonArray.getJSONObject(i).getString("type"));
					mData.setMoney_order(jsonArray.getJSONObject(i).getString("money_order"));
					mData.setBalance(jsonArray.getJSONObject(i).getString("balance"));
					mData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			if(TorF == false){
				AppToast.show(MoneyYXJ.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}

		// An empty batch reaches neither add method. The indicators were already stopped in the
		// branch above.
		if(mScheduleList.size() != 0){
			if(TorF){
				mAdapter.addItemTop(mScheduleList);
			}else{
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}



	/**
	 * Reads mList directly for its count and rows. getItem and getItemId return fixed values, so
	 * rows are always looked up through mList.
	 */
	public class MessageNotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}


		@Override
		public Object getItem(int position) {
			return null;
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
		 * Walking the batch from last to first with addFirst keeps the server's order at the top.
		 * For example, [a, b, c] is inserted as c, then b, then a, giving a, b, c before any older
		 * rows.
		 */
		public void addItemTop(ArrayList<MymoneyData> datas) { 
			for (int i = datas.size() - 1; i > -1; i--) { 
				mList.addFirst(datas.get(i)); 
			} 
			mAdapter.notifyDataSetChanged(); 
			mListView.stopRefresh(); 
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			ViewHolder viewHolder;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MoneyYXJ.this).inflate(
						R.layout.item_bzj, null);
				viewHolder.mTimeTV = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.mCzTV = (TextView) convertView
						.findViewById(R.id.cz);
				viewHolder.mMoneyTV = (TextView) convertView
						.findViewById(R.id.money);
				viewHolder.mMoney2TV  = (TextView) convertView
						.findViewById(R.id.money2); 
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Each row shows the creation time, the record type, the balance after a label prefix,
			// and the order amount.
			viewHolder.mTimeTV.setText(mList.get(position).getCreate_time());
			viewHolder.mCzTV.setText(mList.get(position).getType());
			viewHolder.mMoneyTV.setText("余额："+mList.get(position).getBalance());
			viewHolder.mMoney2TV.setText(mList.get(position).getMoney_order());

			return convertView;		
		}
	}

	public final class ViewHolder {
		TextView mTimeTV;
		TextView mCzTV;
		TextView mMoneyTV;
		TextView mMoney2TV;

	}

	@Override
	public void onRefresh() {
		// currentPage is raised here, but AddItemToContainer's refresh branch sets it back to 1
		// before the request.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// currentPage is raised before the request and is the page sent. After the first load at
		// page 1, the first load-more asks for page 2 and the next for page 3.
		AddItemToContainer(++currentPage, 2);
	}

	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2,"http://203.0.113.10/api/Mymoney/lists",AppData.UID,types,currentPage+"");
		} else {
			// 刷新那么就移除掉
			mList.clear();
			// The list is emptied and redrawn at once, so old rows disappear before the page-1
			// response arrives. getData clears it again when that response is handled.
			mAdapter.notifyDataSetChanged();
			currentPage = 1;// 当前页数，初识为第一页
			onGetData(1,"http://203.0.113.10/api/Mymoney/lists",AppData.UID,types);
		}
	}

	/**
	 * 用户信息的显示
	 */
	private void onGetData2(String...strings) {
		// 创建hashMap对象
		Map<String, String> map = new HashMap<String, String>();
		// 将参数放进去
		map.put("user_id", strings[1]);// 用户id

		// Posts only user_id to the user endpoint, reusing the shared queue created on first use.
		String url = AppNet.getEncryption(strings[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;// 返回的错误代码
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							// The whole response object is passed on as a string, not a single
							// key, so getData2 stores the full user record.
							getData2(response.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error message is logged even when it is null; the toast still needs
						// a non-null message.
						Log.e("DevUser", error.getMessage()+"      //");
						if(error.getMessage() !=null)
							AppToast.show(MoneyYXJ.this, "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	private void getData2(String data) {
		if(!data.equals("") && !data.equals("null") && data !=null &&!data.equals("[]")){
			JSONObject response = JsonTools.getJsonObject(data);
			// The full response replaces the stored user data each time this screen loads it.
			AppPreferences.setUserData(this,response.toString());
			try {
				mUserData.setIntention_money(response.getString("intention_money"));
			} catch (Exception e) {
				// If intention_money is missing, the text view keeps whatever mUserData held
				// before.
				Log.e("DevUser", e.getMessage()+"           //");
			}
			mMymoney.setText(mUserData.getIntention_money());
		}
	}
}
