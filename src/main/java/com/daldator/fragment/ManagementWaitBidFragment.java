/*
 * Shows the current user's published requests in the "wait_confirm" state as a pull-to-refresh,
 * load-more list, and opens a request's details when a row is tapped. onCreateView builds the list
 * and adapter, then lazyLoad sends the first request once the view exists and the fragment is
 * visible. Refresh and load-more go through AddItemToContainer to onGetData, which posts through a
 * Volley queue. The response's "list" string is parsed in getListData into BussinessManagerDao
 * items, which the adapter puts in the shared mDatas list before stopping the list's indicators.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.dao.AppraiseDao;
import com.daldator.dao.BussinessManagerDao;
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

/**
 * 交易管理-我发布的需求-待接单
 *
 */
public class ManagementWaitBidFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Backing rows shared by the adapter, getListData and onItemClick; a LinkedList so addItemTop
	 * can use addFirst.
	 */
	private LinkedList<BussinessManagerDao> mDatas = new LinkedList<BussinessManagerDao>();
	/**
	 * Page counter, set back to 1 on refresh and incremented before each load-more, whose new
	 * value is sent as "page".
	 */
	private int currentPage = 1;
	/**
	 * Set only after the list and adapter exist, so lazyLoad cannot start a request that would
	 * touch null views.
	 */
	private boolean isPrepared ;
	private UpTime upTime = new UpTime();
	/**
	 * Created by the first onGetData call and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View mView = inflater.inflate(R.layout.fragment_transaction_management,container, false);
		mListView = (XListView) mView.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			// 刷新
			@Override
			public void onRefresh() {
				// Type 1 takes the refresh branch, which resets currentPage to 1 whatever value is
				// passed in.
				AddItemToContainer(++currentPage, 1);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// Starting from currentPage 1, a load-more raises it to 2 and requests page 2.
				AddItemToContainer(++currentPage, 2);
			}
		});
		// Must be set before lazyLoad, which returns early while isPrepared is false.
		isPrepared = true;
		lazyLoad();
		return mView;
	}

	/**
	 * 刷新监听
	 * @param pageindex 页数
	 * @param type 1   为刷新
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 appends the next page; any other type clears the rows and reloads without a page
		// parameter.
		if (type == 2) {
			// Arguments are URL, user id, then page, matching the positions flag 1 reads in
			// onGetData; the page comes from currentPage, which callers have just incremented.
			onGetData(1, "http://203.0.113.10/api/Request/myList",AppData.UID, currentPage+"");
		} else {
			// Clearing before the request leaves the list empty while the reload is in flight.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			// 刷新数据
			onGetData(0, "http://203.0.113.10/api/Request/myList",AppData.UID);
		}
	}

	//-----------------懒加载-------------------------
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		// 请求数据
		onGetData(0, "http://203.0.113.10/api/Request/myList",AppData.UID);
	}

	@Override
	public void onDestroy() {
		// Stopping the queue halts its dispatch threads; setting it to null lets a later onGetData
		// build a new queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}
	

	/**
	 * The flag picks both the request parameters and the response branch: 0 loads without a page
	 * and replaces the rows, 1 sends a page and appends.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String,String> map = new HashMap<>();
		NormalPostRequest mPostRequest = null;
		switch (flag) {
		case 0:		
			map.put("user_id", params[1]);
			map.put("state", "wait_confirm");
			break;
		case 1:
			map.put("user_id", params[1]);		
			map.put("page", params[2]);// 页数
			map.put("state", "wait_confirm");
			break;
		default:
			break;
		}
		// The same map builds the request URL here and the POST parameters through AppNet.getMap
		// below.
		String getMyList_Url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		mPostRequest = new NormalPostRequest(getMyList_Url,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				
				String errcode = null;
				String list_data = "";
				switch (flag) {
				case 0:
					try {
						
						errcode = jsonObj.getString("errcode");
						list_data = jsonObj.getString("list");
							
					} catch (JSONException e) {					
						e.printStackTrace();
					}
					// Parsing goes ahead only when errcode ends in "0". If "list" is missing,
					// errcode is already set and list_data stays "", so getListData takes its
					// empty branch and only stops the indicators.
					if(errcode != null && errcode.endsWith("0"))
						getListData(list_data, true);	
					break;
				case 1:
					try {
						errcode = jsonObj.getString("errcode");
						list_data = jsonObj.getString("list");
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					if(errcode != null && errcode.endsWith("0"))
						getListData(list_data, false);
					break;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The toast appears only when the error has a message, but both indicators are
				// always stopped so the list does not keep spinning.
				Log.e("kangte", volleyError.getMessage() + "      //");
				if (volleyError.getMessage() != null) {			
					AppToast.show(getActivity(),"网络连接失败!");
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}, AppNet.getMap(map));
		requestQueue.add(mPostRequest);
	}
	
	
	/**
	 * With isFirst true the current rows are cleared and the parsed ones are added at the top;
	 * with false they are appended.
	 */
	private void getListData(String list_data, boolean isFirst) {
		
		if(isFirst) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		// 数据整压
		ArrayList<BussinessManagerDao> mArrayList = new ArrayList<>();
		
		// An empty string, the text "null", or "[]" all count as no data; only a load-more with no
		// data shows the "no more" toast.
		if(list_data.equals("") || list_data.equals("null") || list_data == null || list_data.equals("[]")){
			if(!isFirst){
				AppToast.show(getActivity(), "没有更多!");				
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}else{
			
			JSONArray mJSONArray = JsonTools.getJSONArray(list_data);
			
			for (int i=0;i<mJSONArray.length(); i++) {
				
				BussinessManagerDao mBussinessManagerDao = new BussinessManagerDao();
				// A missing key in an item throws, and the catch skips that whole item, so no
				// half-filled record reaches the list.
				try {		
					mBussinessManagerDao.setOver_time(mJSONArray.getJSONObject(i).getString("over_time"));
					mBussinessManagerDao.setPayment(mJSONArray.getJSONObject(i).getString("payment"));
					mBussinessManagerDao.setDesc(mJSONArray.getJSONObject(i).getString("desc"));
					mBussinessManagerDao.setRequest_id(mJSONArray.getJSONObject(i).getString("request_id"));
					mBussinessManagerDao.setState(mJSONArray.getJSONObject(i).getString("state"));
					mBussinessManagerDao.setBid_num(mJSONArray.getJSONObject(i).getString("bid_num"));
					// Read as a string so its empty forms can be tested before it is parsed as a
					// nested array.
					String appraiseString = mJSONArray.getJSONObject(i).getString("appraise");
					mBussinessManagerDao.setCreate_time(mJSONArray.getJSONObject(i).getString("create_time"));
					mBussinessManagerDao.setLocation(mJSONArray.getJSONObject(i).getString("location"));
					mBussinessManagerDao.setIntention_money(mJSONArray.getJSONObject(i).getString("intention_money"));
					
					
					ArrayList<AppraiseDao> mAppraiseDaos = new ArrayList<>();
					
					if(appraiseString.equals("") || appraiseString.equals("null") || appraiseString == null || appraiseString.equals("[]")){
						
					}else{
						JSONArray mJSONArray2 = JsonTools.getJSONArray(appraiseString);
						for (int j = 0; j < mJSONArray2.length(); j++) {
							
							AppraiseDao mAppraiseDao = new AppraiseDao();
							mAppraiseDao.setNickname(mJSONArray2.getJSONObject(j).getString("nickname"));
							mAppraiseDao.setIs_appraise(mJSONArray2.getJSONObject(j).getString("is_appraise"));
							mAppraiseDao.setAvatar(mJSONArray2.getJSONObject(j).getString("avatar"));
							mAppraiseDao.setIs_p_appraise(mJSONArray2.getJSONObject(j).getString("is_p_appraise"));
							mAppraiseDaos.add(mAppraiseDao);
						}
					}
					// An item with no appraisals still gets an empty list rather than none.
					mBussinessManagerDao.setAppraise(mAppraiseDaos);
					

				}catch (Exception e) {
					continue;
				}
				
				mArrayList.add(mBussinessManagerDao);
			}	
		}
		
		// An empty batch changes nothing, for example when every item was skipped.
		if(mArrayList.size() != 0){	
			if(isFirst){
				// isFirst has already cleared mDatas, so adding at the top here replaces the
				// contents.
				mAdapter.addItemTop(mArrayList);
				
			}else{
				mAdapter.addItemLast(mArrayList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent mIntent = new Intent(getActivity(), DemandDetailsActivity.class);
		// Positions are one ahead of mDatas because the list's first row is its header, so tapping
		// position 1 opens mDatas index 0.
		mIntent.putExtra("request_id", mDatas.get(arg2 - 1).getRequest_id());
		mIntent.putExtra("select_string", "0");
		startActivity(mIntent);
	}

	
	/**
	 * Reads rows straight from mDatas; getItem and getItemId are not used by this fragment.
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

		// 加载更多在底部
		public void addItemLast(List<BussinessManagerDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		// 下拉刷新被添加到顶部,list集合反着打印
		public void addItemTop(ArrayList<BussinessManagerDao> datas) {
			// Walking backward keeps the order: for [a,b,c], c is added first, then b, then a,
			// giving a,b,c ahead of the old rows.
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each row layout is inflated once and its views are cached in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_manage_b,null);
				ItemViewCache mViewCache = new ItemViewCache();
				mViewCache.Mendtime = (TextView) convertView.findViewById(R.id.endtime);
				mViewCache.mText = (TextView) convertView.findViewById(R.id.text);
				mViewCache.mTime = (TextView) convertView.findViewById(R.id.time);
				mViewCache.mYXJ = (TextView) convertView.findViewById(R.id.yxj);
				mViewCache.mListView = (MyListView) convertView.findViewById(R.id.list);
				mViewCache.mOrders = (TextView) convertView.findViewById(R.id.orders);
				mViewCache.Mjt = (ImageView) convertView.findViewById(R.id.jt);
				convertView.setTag(mViewCache);
			}

			ItemViewCache viewCach = (ItemViewCache) convertView.getTag();
			viewCach.mTime.setText("发布日期："+upTime.getUpTime(mDatas.get(position).getCreate_time()));
			viewCach.mYXJ.setText("意向金："+mDatas.get(position).getIntention_money()+"元");
			// The comparison is on the exact string, so only "0" hides the line; "0.00" would
			// still show.
			if(mDatas.get(position).getIntention_money().equals("0"))
				viewCach.mYXJ.setVisibility(View.GONE);
			else
				viewCach.mYXJ.setVisibility(View.VISIBLE);
			viewCach.Mendtime.setText("截止日期："+getTimeString(mDatas.get(position).getOver_time()));
			viewCach.mText.setText("详情描述："+mDatas.get(position).getDesc()+"\n付款方式："+mDatas.get(position).getPayment()+"\n工　　地："+mDatas.get(position).getLocation());
			// The bid count is shown as sent, without parsing.
			viewCach.mOrders.setText("已有接单人数 :"+mDatas.get(position).getBid_num()+"人");
			
			return convertView;
		}

	}

	/**
	 * Holder kept in each row view's tag; getView fills only the text views it sets.
	 */
	private static class ItemViewCache {
		public TextView Mendtime;
		public TextView mText;
		public TextView mTime;
		public ImageView mHeadView;
		public TextView mName;
		public TextView mStatus;
		public TextView mYXJ;
		public TextView mOrders;
		public MyListView mListView;
		public ImageView Mjt;
	}
	
    /**
     * 返回  具体时间
     *
     */
    private String getTimeString(String time){  

        // Expects at least 12 characters with the year at 0-3, month at 5-6 and day at 8-9; a
        // shorter string throws StringIndexOutOfBoundsException.
        String mYear = time.substring(0,4);
        String mMoth = time.substring(5,7);
        String mDay = time.substring(8,10);
        String mHoth = time.substring(10,12);
        // Rebuilds the date with Chinese year, month and day markers, dropping everything after
        // the day.
        String mTime = mYear+"年"+mMoth+"月"+mDay+"日";  
        return  mTime; 

    }

}
