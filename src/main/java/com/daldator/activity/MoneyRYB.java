/*
 * Shows the user's coin balance and a paged, pull-to-refresh list of coin records, with buttons
 * that open the help, earning, top-up and exchange screens. Every onStart resets to page 1 and
 * sends two POSTs through one shared Volley queue: one for the record list and one for the account
 * balances. List responses go from onGetData into getData, which parses the JSON into RybData
 * items and hands them to the inner adapter; the adapter updates mList and stops the XListView's
 * refresh or load-more spinner. Balance responses go from onGetData2 into getData2, which saves
 * the raw JSON to preferences and shows the coin amount. onDestroy stops the shared queue.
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
import com.daldator.dao.RybData;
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

public class MoneyRYB extends Activity implements View.OnClickListener,XListView.IXListViewListener
{
	private RelativeLayout  mBackButton;
	private ImageView 		mBackImage;
	private TextView 		mBackTitle;
	private ImageView 		Mhelp;
	private ImageView 		Mearn_ryb;
	
	/**
	 * The adapter reads mList directly, so each change to mList must be followed by
	 * notifyDataSetChanged.
	 */
	private MessageNotificationAdapter mAdapter;
	/**
	 * Last page requested: 1 after onStart or a refresh, and incremented before each load-more
	 * request, so the first pull-up asks for page 2.
	 */
	private int currentPage=1;
	private UserMoneyDataDao mUserData=new UserMoneyDataDao();
	/**
	 * A LinkedList, so addItemTop can prepend with addFirst.
	 */
	private LinkedList<RybData> mList=new LinkedList<RybData>();
	private TextView mMoney,mDh,mCz;
	private XListView mListView;
	/**
	 * Created lazily by whichever of onGetData or onGetData2 runs first, then reused by both, and
	 * stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_ryb);
		
		mMoney=(TextView) findViewById(R.id.my_money);
		mCz=(TextView) findViewById(R.id.id_cz);
		mDh=(TextView) findViewById(R.id.id_dh);
		mCz.setOnClickListener(this);
		mDh.setOnClickListener(this);
		
		
		setBackView();
	
		setInte();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs when returning from the screens opened in onClick, so the list and the
		// balance reload each time, starting again from page 1.
		currentPage=1;
		onGetData(1,"http://203.0.113.10/api/Ryb/lists",AppData.UID);
		onGetData2("http://203.0.113.10/api/User/que",AppData.UID);
	}

	private void setBackView()
	{
		mBackButton=(RelativeLayout) this.findViewById(R.id.button_back);
		mBackTitle=(TextView) this.findViewById(R.id.button_title);
		mBackImage=(ImageView) this.findViewById(R.id.pic_back);	
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("如意币");
		mBackButton.setOnClickListener(this);
		Mhelp=(ImageView) this.findViewById(R.id.button_help);
		Mearn_ryb=(ImageView) this.findViewById(R.id.earn_ryb);
		Mhelp.setOnClickListener(this);
		Mearn_ryb.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.earn_ryb:
			// Finishing before starting EarnRYB removes this screen from the back stack, while the
			// help, top-up and exchange cases keep it, so its onStart reloads when the user comes
			// back.
			this.finish();
			Intent it3=new Intent(MoneyRYB.this,EarnRYB.class);
			startActivity(it3);
			break;
		case R.id.button_back:
			this.finish();
			break;
		case R.id.button_help:
			Intent it2=new Intent(MoneyRYB.this,MyHelpList.class);
			it2.putExtra("title", "如意币");
			it2.putExtra("type","5");
			startActivity(it2);
			break;
		case R.id.id_cz:
			Intent it=new Intent(MoneyRYB.this,MyMoneyCZ2.class);
			startActivity(it);
			break;
		case R.id.id_dh:
			Intent it1=new Intent(MoneyRYB.this,MoneyRYBdh.class);
			startActivity(it1);
			break;

		}
	}
	private void setInte() {
		mListView=(XListView) findViewById(R.id.listview);
		// Both pull directions are enabled; the list calls onRefresh and onLoadMore on this
		// activity through setXListViewListener.
		mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mAdapter=new MessageNotificationAdapter();
        mListView.setAdapter(mAdapter);
    	
	}
	  @Override
	  public void onResume() {
	        super.onResume();
	    }
	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	/***********************************
	 * 
	 * @param flag 1，下拉   2，上拉
	 * @param str 请求地址、用户ID，上拉时还有页码
	 */
	private void onGetData(final int flag ,String... str){

		// str[0] is the endpoint and str[1] the user id; only flag 2 (load more) also sends str[2]
		// as the page.
		Map<String, String> map=new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", str[1]);
			break;
		case 2:
			map.put("user_id", str[1]);
			map.put("page", str[2]);
			break;


		}
		// The same parameter map builds the URL through AppNet.getEncryption and becomes the POST
		// body through AppNet.getMap.
		String url = AppNet.getEncryption(str[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		// The listener captures flag, so each response is handled the same way as the request that
		// produced it.
		Request<JSONObject> request=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String errcode=null;
				String list=null;
				switch (flag) {
				case 1:
					try {
						 errcode=response.getString("errcode");
						 list=response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success means any errcode ending in "0", for example "0". Flag 1 passes
					// isFirst true to replace the list, and flag 2 passes false to append.
					if (errcode != null && errcode.endsWith("0")) {
						getData(list,true);
					}

					break;
				case 2:	
					try {
						 errcode=response.getString("errcode");
						 list=response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData(list, false);
					}
					
					break;


				}
			}
		},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error both spinners stop, whichever pull started the request; the
				// toast appears only when the error carries a message.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (error.getMessage()!=null) {
					AppToast.show(MoneyRYB.this, "网络连接失败!");
				}

			}
		} ,AppNet.getMap(map));

		requestQueue.add(request);
	}

	
	/**
	 * If isFirst is true, the records shown so far are cleared before parsing. An empty payload
	 * ("", "null" or "[]") just stops the spinners, and on load-more it also shows a "no more"
	 * toast.
	 */
	public void getData(String data,boolean isFirst)
	{
		if (isFirst) {//如果是刷新，先清空列表数据
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Holds the records parsed from this response. A JSON entry missing any of the nine keys
		// throws and is skipped on its own, and the other entries are still added.
		ArrayList<RybData> mScheduleList=new ArrayList<RybData>();
		if (data.equals("")||data.equals("null")||(data==null)||data.equals("[]")) {
			if (!isFirst) {//如果是上拉，说明没有下一页了
				AppToast.show(MoneyRYB.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}else {

			JSONArray jsonArray=null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			for (int i = 0; i <  jsonArray.length(); i++) {
				try {
					RybData mData=new RybData();
					mData.setRyb_id(jsonArray.getJSONObject(i).getString("ryb_id"));
					mData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mData.setType(jsonArray.getJSONObject(i).getString("type"));
					mData.setNumber_id(jsonArray.getJSONObject(i).getString("number_id"));
					mData.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					mData.setMoney(jsonArray.getJSONObject(i).getString("money"));
					mData.setMoney2(jsonArray.getJSONObject(i).getString("money2"));
					mData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mData.setSymbol(jsonArray.getJSONObject(i).getString("symbol"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Nothing is passed to the adapter when no entry parsed; otherwise a refresh prepends to
		// the freshly cleared list and a load-more appends.
		if (mScheduleList.size()!=0) {
			if (isFirst) {
				mAdapter.addItemTop(mScheduleList);
			}else {
				mAdapter.addItemLast(mScheduleList);
			}
			
		}
	}
	@Override
	 public void onRefresh() {
	        // AddItemToContainer sets the incremented page back to 1, so a refresh always reloads
	        // the first page.
	        AddItemToContainer(++currentPage,1);
	    }

	    /**
	     * 上拉加载
	     *
	     */
	    @Override
	    public void onLoadMore() {
	        // For example, after onStart currentPage is 1; the first pull-up makes it 2 and sends
	        // page "2".
	        AddItemToContainer(++currentPage,2);

	    }
	    private void AddItemToContainer(int pageindex, int type) {
			if (type==2) {//上拉加载下一页
				// The page sent comes from currentPage, which onLoadMore has already advanced.
				onGetData(2,"http://203.0.113.10/api/Ryb/lists",AppData.UID,currentPage+"");
				
			}else {
				// The list is emptied here, before the request is sent, so it stays blank until
				// the response comes back.
				mList.clear();
				mAdapter.notifyDataSetChanged();
				currentPage=1;
				onGetData(1,"http://203.0.113.10/api/Ryb/lists",AppData.UID);
			}
	    }
	/**
	 * Backed directly by the activity's mList; each add method also stops the matching XListView
	 * spinner.
	 */
	public class MessageNotificationAdapter extends BaseAdapter{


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
		public void addItemLast(List<RybData> datas) {
			mList.addAll(datas);
			mAdapter.notifyDataSetChanged();
	        mListView.stopLoadMore();
	    }
		public void addItemTop(ArrayList<RybData> datas) {

			// Walking backwards with addFirst keeps the incoming order: [a,b,c] adds c, then b,
			// then a, so the list begins a,b,c.
			for (int i = datas.size()-1; i >-1; i--) {
				mList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is given; its ViewHolder is stored
			// in the tag so later rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView =LayoutInflater.from(MoneyRYB.this)
				.inflate(R.layout.item_ryb, null);
				viewHolder.mCz = (TextView)convertView.findViewById(R.id.cz);
				viewHolder.mMoney = (TextView)convertView.findViewById(R.id.money);
				viewHolder.mMoney2 = (TextView)convertView.findViewById(R.id.money2);
				viewHolder.mTimeTV = (TextView)convertView.findViewById(R.id.time);
				viewHolder.mDesc = (TextView)convertView.findViewById(R.id.desc);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
				viewHolder.mCz.setText(mList.get(position).getType());
				viewHolder.mMoney.setText(mList.get(position).getMoney());
				// The symbol is shown before money2; for example, "+" and "5" display as "+5".
				viewHolder.mMoney2.setText((mList.get(position).getSymbol())+mList.get(position).getMoney2());
				viewHolder.mTimeTV.setText(mList.get(position).getCreate_time());
				viewHolder.mDesc.setText(mList.get(position).getDesc());

			return convertView;
		}

	}
	/**
	 * str[0] is the endpoint and str[1] the user id; the request uses the same shared queue as
	 * onGetData.
	 */
	private void onGetData2(String...str)
	{

		Map<String, String> map=new HashMap<String, String>();
		map.put("user_id", str[1]);
		String url = AppNet.getEncryption(str[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,  new Response.Listener<JSONObject>() {	
			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				try {
					 errcode=response.getString("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errcode != null && errcode.endsWith("0")) {
					// The whole response is passed on, so getData2 reads the balance keys from its
					// top level.
					getData2(response.toString());
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("张三",error.getMessage()+"      //");
				if (error.getMessage()!=null) {
					AppToast.show(MoneyRYB.this, "网络连接失败!");
				}
			}
		},AppNet.getMap(map));
		// 加入请求队列发送请求
		requestQueue.add(request);	

	}
	/**
	 * Ignores empty payloads; otherwise it replaces the stored user JSON in preferences and copies
	 * the four balance fields into mUserData. A missing key logs an error and stops copying the
	 * remaining fields, but the coin label is still set from whatever mUserData holds.
	 */
	private void getData2(String data) 
	{
		if (data.equals("")||data.equals("null")||(data==null)||data.equals("[]")) {
		}
		else {
		
				JSONObject response=JsonTools.getJsonObject(data);
				AppPreferences.setUserData(MoneyRYB.this,response.toString());
				try {
					mUserData.setBalance_money(response.getString("balance_money"));
					mUserData.setIntention_money(response.getString("intention_money"));
					mUserData.setMargin_money(response.getString("margin_money"));
					mUserData.setRuyi_money(response.getString("ruyi_money"));
				} catch (Exception e) {
					Log.e("张三",e.getMessage()+"           //");
				}
				mMoney.setText(mUserData.getRuyi_money());
				
		}
	}

	 /**
	  * Caches the five text views of one list row.
	  */
	 public final class ViewHolder {
			TextView  mCz;
			TextView  mMoney;
			TextView  mMoney2;
			TextView   mTimeTV;
			TextView   mDesc;
	 }
}
