/*
 * Shows the current user's notices in a pull-to-refresh, load-more list and opens a matching
 * detail screen when a row is tapped. Each time the fragment starts it requests the first page.
 * Server replies pass through onGetData's listener into getData, which parses the JSON list and
 * hands it to the inner adapter. The adapter prepends rows on refresh or appends them on
 * load-more, and both paths share mMessageList and currentPage. A Volley queue is created on first
 * request and stopped in onDestroy.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.daldator.activity.DemandDetailOrdersActivity;
import com.daldator.activity.DemandDetailsActivity;
import com.daldator.activity.DemandDetailsActivity2;
import com.daldator.activity.Segment2View;
import com.daldator.activity.Segment3View;
import com.daldator.activity.SegmentView;
import com.daldator.activity.SystemActivity;
import com.daldator.dao.ManagementDate;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MessageNotificationFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private SegmentView mMySeg;
	private Segment2View mMySeg2;
	private Segment3View mMySeg3;
	private TextView mBackConfirm;
	
	private XListView mListView;
	MessageNotificationAdapter mAdapter;
	
	/**
	 * Backing store for the adapter; getData and the adapter are the only code that adds items,
	 * and a refresh clears it first.
	 */
	private LinkedList<ManagementDate> mMessageList = new LinkedList<ManagementDate>();
	
	/**
	 * Page counter shared by onStart, onRefresh and onLoadMore; only a load-more request sends it
	 * to the server, while page 1 is fetched without a page parameter.
	 */
	private int currentPage = 1;
	
	/**
	 * Created lazily by the first onGetData call and set back to null in onDestroy, so a later
	 * request builds a new queue.
	 */
	private RequestQueue mQueue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mView = inflater.inflate(R.layout.fragment_message_notification, container, false);
		
		setBackView(mView);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every return to the started state reloads from the first page, and getData with true
		// clears rows left over from earlier.
		currentPage = 1;
		onGetData(1, "http://203.0.113.10/api/Notice/index", AppData.UID);
	}
	
	private void setBackView(View view) {
		mBackButton = (RelativeLayout)view.findViewById(R.id.button_back);
		mBackConfirm = (TextView) view.findViewById(R.id.button_confirm);
		mMySeg = (SegmentView) view.findViewById(R.id.my_seg);
		mMySeg2 = (Segment2View) view.findViewById(R.id.my_seg2);
		mMySeg3 = (Segment3View) view.findViewById(R.id.my_seg3);
		
		// Only the third segment control stays visible; the first two are hidden here.
		mMySeg.setVisibility(View.GONE);
		mMySeg2.setVisibility(View.GONE);
		
		mListView = (XListView) view.findViewById(R.id.listview);
		
		// Pull-down calls onRefresh and pull-up calls onLoadMore, both through the listener
		// registered below.
		mListView.setPullLoadEnable(true);	
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
		
		// The back button is hidden but still gets a click listener; onClick does nothing for
		// either view.
		mBackButton.setVisibility(View.GONE);
		
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Stopping the queue cancels pending replies, so their listeners do not touch views of a
		// destroyed fragment.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}
    
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	/**
	 * params[0] is the base URL, params[1] the user id, and with flag 2 params[2] the page number;
	 * flag also decides whether the reply replaces the list (1) or extends it (2).
	 */
	private void onGetData(final int flag, String... params){
		Map<String, String> map = new HashMap<String, String>();
		
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);     //当前用户的ID
			break;
		case 2:
			map.put("user_id", params[1]);     //当前用户的ID
			map.put("page", params[2]);     //当前页码
			break;
		default:
			break;
		}
		
		// The same parameter map is used twice: AppNet builds the request URL from it, and
		// AppNet.getMap turns it into the POST body below.
		String url = AppNet.getEncryption(params[0], map);
		// The queue is reused across calls and only created if onDestroy has not already run.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity());
		}
		Request<JSONObject> jsonRequest = new NormalPostRequest(url,
			        new Response.Listener<JSONObject>() {
			            public void onResponse(JSONObject response) {
			            	String errcode = null,list = null;
			            	// Both branches read errcode and list the same way; the only
			            	// difference is the boolean passed to getData, true to replace and
			            	// false to append.
			            	switch (flag) {
							case 1:
								try {
									errcode = response.getString("errcode");
									list = response.getString("list");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// If either field is missing, the JSON exception leaves errcode
								// null, nothing is shown and the list's spinner keeps running.
								if(errcode != null && errcode.endsWith("0")){
									Log.e("noticeTag", "-----------什么鬼------");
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
								if(errcode != null && errcode.endsWith("0")){
									Log.e("noticeTag", "-----------什么鬼------");
									getData(list, false);
								}
								break;
							default:
								break;
							}
			            }
			        },
			         new Response.ErrorListener() {
			            public void onErrorResponse(VolleyError error) {
			            	// On a network or server failure, both the refresh and the load-more
			            	// indicators are stopped so the list does not stay busy.
			            	Log.e("netTag", error.getMessage() + "      //");
			            	mListView.stopRefresh();
			            	mListView.stopLoadMore();
			            	AppToast.show(getActivity(), "网络连接失败!");
			            }
			         },AppNet.getMap(map));
		mQueue.add(jsonRequest);
	}
	
	/**
	 * b true means a first page or refresh: the current rows are cleared and the parsed rows go on
	 * top; b false means load-more and the rows are appended.
	 */
	public void getData(String list, boolean b) {
		if(b){
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		ArrayList<ManagementDate> mScheduleList = new ArrayList<ManagementDate>();
		// An empty or "[]" reply only stops the spinners; the "no more" toast appears only while
		// loading more, because an empty first page is not an end of paging.
		if(list.equals("") || list.equals("null") || list == null || list.equals("[]")){
			if(!b){
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}else{
			JSONArray mDemandArr=null;
			try {
				mDemandArr = new JSONArray(list);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			mScheduleList.clear();
        	// Each element is read inside its own try, so an object missing any of the ten fields
        	// is left out while the rest of the page still loads.
        	for (int j = 0; j < mDemandArr.length(); j++) {
        		try {
					ManagementDate mManagmentDate = new ManagementDate();
					mManagmentDate.setNotice_id(mDemandArr.getJSONObject(j).getString("notice_id"));  //通知id 
					mManagmentDate.setUser_id(mDemandArr.getJSONObject(j).getString("user_id"));  //信息发送人ID 
					mManagmentDate.setType(mDemandArr.getJSONObject(j).getString("type"));  //消息类型
					mManagmentDate.setExtend_id(mDemandArr.getJSONObject(j).getString("extend_id"));  //扩展ID 
					mManagmentDate.setExtend_uid(mDemandArr.getJSONObject(j).getString("extend_uid"));  //引用用户id 
					mManagmentDate.setTitle(mDemandArr.getJSONObject(j).getString("title"));  //信息主题
					mManagmentDate.setContent(mDemandArr.getJSONObject(j).getString("content"));  //发送信息的内容 
					mManagmentDate.setCreate_time(mDemandArr.getJSONObject(j).getString("create_time"));  //发送时间 
					mManagmentDate.setRequest_uid(mDemandArr.getJSONObject(j).getString("request_uid"));  //需求发布者的ID (点击消息的时候需要判断)
					mManagmentDate.setIs_read(mDemandArr.getJSONObject(j).getString("is_read"));  //是否阅读

					mScheduleList.add(mManagmentDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
		}
		// Adding rows also stops the matching spinner inside the adapter; when parsing yields no
		// rows, nothing is added here.
		if(mScheduleList.size() != 0){
			if (b) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// The counter is incremented but AddItemToContainer with type 1 resets it to 1 and reloads
		// the first page.
		AddItemToContainer(++currentPage, 1);
	}
	
	@Override
	public void onLoadMore() {
		// For example, after a first load at page 1, the first pull-up requests page 2 and the
		// next requests page 3; the counter is raised before the request whether or not it
		// succeeds.
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * pageindex is not read; the page sent comes from currentPage, which the caller has already
	 * incremented.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Notice/index", AppData.UID, currentPage + "");
		} else {
			// The list is cleared here and cleared again in getData when the reply arrives, so
			// during the request the screen shows no rows.
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Notice/index", AppData.UID);
		}
	}
	
	//数据写入
	public class MessageNotificationAdapter extends BaseAdapter {

		/**
		 * The adapter reads straight from the fragment's mMessageList, so every change to that
		 * list must be followed by notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		/**
		 * Called after a load-more reply; appends in server order and ends the load-more spinner.
		 */
		public void addItemLast(List<ManagementDate> datas) {
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();

		}

		/**
		 * Walking backwards while inserting at the head keeps the server order: for [A, B, C] it
		 * inserts C, then B, then A, leaving A, B, C ahead of any older rows.
		 */
		public void addItemTop(ArrayList<ManagementDate> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mMessageList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows use the view-holder pattern: a new row is inflated and its child views are
			// cached in a tag, and a recycled row reuses that tag.
			ViewHolder viewHolder = null;
			
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_message_notification, null);
				viewHolder.mHeadView = (ImageView) convertView.findViewById(R.id.head_view);
				viewHolder.mNameTV = (TextView) convertView.findViewById(R.id.name_textview);
				viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
				viewHolder.mContentTV = (TextView) convertView.findViewById(R.id.content_textview);
				viewHolder.content_read = (TextView) convertView.findViewById(R.id.content_read);
				viewHolder.mItemMessageLayout = (LinearLayout) convertView.findViewById(R.id.item_message_layout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Titles are drawn with a simulated bold through the paint rather than a bold
			// typeface.
			viewHolder.mNameTV.getPaint().setFakeBoldText(true);
			
			//未读已读标识  
			if(mMessageList.get(position).getIs_read().equals("0")){
				// is_read equal to "0" marks the notice unread in red; any other value shows it as
				// read in black.
				viewHolder.content_read.setText("未读");
				viewHolder.content_read.setTextColor(Color.RED);
			}else{
				viewHolder.content_read.setText("已读");
				viewHolder.content_read.setTextColor(Color.BLACK);
			}
			
			viewHolder.mNameTV.setText(mMessageList.get(position).getTitle());
			viewHolder.mContentTV.setText(mMessageList.get(position).getContent());
			viewHolder.mTimeTV.setText(getTimeString(mMessageList.get(position).getCreate_time()));
			
			// Types 1 to 5 each get their own icon; a recycled row with another type keeps the
			// icon it had before.
			if(mMessageList.get(position).getType().equals("1")){  //type=1  系统消息
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_1_img);
			}
			if(mMessageList.get(position).getType().equals("2")){  //type=2  我发布需求标识,他人竞价
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_2_img);
			}
			if(mMessageList.get(position).getType().equals("3")){  //type=3  我竞价标识, 供应商中标标识
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_5_img);
			}
			if(mMessageList.get(position).getType().equals("4")){  //type=4  供应商落标标识
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_4_img);
			}
			if(mMessageList.get(position).getType().equals("5")){  //type=5  客服消息标识
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_3_img);
			}

			// These two ids are captured as finals so the click listeners below can use them after
			// getView returns.
			final  String DemandUserId = mMessageList.get(position).getRequest_uid();  //需求发布者的Id标识
			final  String DemandRequestId = mMessageList.get(position).getExtend_id();  //引用需求id标识
			
			// The click target depends on type: 1 opens the system message screen, 2 to 4 open a
			// demand detail screen, and 5 opens the order screen.
			if(mMessageList.get(position).getType().equals("1")){   //系统消息
				viewHolder.mItemMessageLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SystemActivity.class);
						intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
						intent.putExtra("content", mMessageList.get(position).getContent());
						getActivity().startActivity(intent);
					}
				});
			}
			
			if(mMessageList.get(position).getType().equals("2")){   //标识 :(查看需求详情)
				viewHolder.mItemMessageLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("noticeTag", "----------------------kjfk----------" + DemandRequestId);
						
						// When the current user published the demand, the owner's detail screen
						// opens with select_string "1"; other users get the second detail screen
						// without that extra.
						if(AppData.UID.equals(DemandUserId)){  
							Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("select_string", "1");  //竞价详情
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							getActivity().startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(), DemandDetailsActivity2.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							getActivity().startActivity(intent);
						}
					}
				});
			}
			
			if(mMessageList.get(position).getType().equals("3")){   //我竞价标识, 供应商中标标识 需求详情
				viewHolder.mItemMessageLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("noticeTag", "----------------------kjfk----------" + DemandRequestId);
						
						// Same owner check as type 2, but the owner's screen receives
						// select_string "0".
						if(AppData.UID.equals(DemandUserId)){  
							Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("select_string", "0");   //供应商身份
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							getActivity().startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(), DemandDetailsActivity2.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							getActivity().startActivity(intent);
						}
					}
				});
			}
			
			if(mMessageList.get(position).getType().equals("4")){   //供应商落标标识  需求详情
				viewHolder.mItemMessageLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.e("orderTag", "----------------------kjfk----------" + DemandRequestId);
						
						if(AppData.UID.equals(DemandUserId)){  
							Intent intent = new Intent(getActivity(), DemandDetailsActivity.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("select_string", "0");  //落标详情
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							getActivity().startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(), DemandDetailsActivity2.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							getActivity().startActivity(intent);
						}
					}
				});
			}
			if(mMessageList.get(position).getType().equals("5")){   //客服消息标识    订单投诉详情
				viewHolder.mItemMessageLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.e("orderTag", "----------------------kjfk----------" + DemandRequestId);
						Log.e("orderTag", "----------------------kjfk----------" + DemandUserId);
						
						// Type 5 opens the order detail without an owner check and passes the
						// publisher's id as userId.
						Intent intent = new Intent(getActivity(), DemandDetailOrdersActivity.class);
						intent.putExtra("request_id", DemandRequestId);
						intent.putExtra("userId", DemandUserId);  //需求发布者的Id
						intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
						getActivity().startActivity(intent);
					}
				});
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds one row's child views so getView looks them up only when a row is first inflated.
	 */
	public final class ViewHolder {
		ImageView mHeadView;
		TextView  mNameTV;
		TextView  mTimeTV;
		TextView  mContentTV;
		TextView  content_read;
		LinearLayout mItemMessageLayout;
	}
	
	//转换时间格式
	private String getTimeString(String time) {
		// Expects create_time to begin with a four-digit year, then two-digit month and day, at
		// fixed positions like now's "yyyy-MM-dd" format; a shorter string makes substring throw.
		String mYear = time.substring(2, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date d4 = new Date();
		String ll = df.format(d4);
		
		String mNowYear = ll.substring(2, 4);
		String mNowMoth = ll.substring(5, 7);
		String mNowDay = ll.substring(8, 10);
		
		String mTime = null;
		// Year, month and day digits are joined into one yyMMdd number for both dates, so the
		// difference is exactly 1 or 2 for yesterday or the day before when both dates fall in the
		// same month.
		int mAddress = Integer.parseInt(mYear + mMoth + mDay);
		int mNowAddress = Integer.parseInt(mNowYear + mNowMoth + mNowDay);
		
		// Today, yesterday and the day before get a word label; any other difference shows
		// yy/MM/dd from the notice's own digits.
		if(mAddress == mNowAddress){
			mTime = "今天";
		}else if(mNowAddress - mAddress == 1){
			mTime = "昨天";
		}else if(mNowAddress - mAddress == 2){
			mTime = "前天";
		}else{
			mTime = mYear + "/" + mMoth + "/" + mDay;
		}
		return mTime;
	}
}
