/*
 * Shows the signed-in user's notices of one type in a pull-to-refresh, load-more list, and opens a
 * detail screen when a row is tapped. A request to the notice endpoint runs on each start and
 * refresh for page 1 and on each load-more for the next page. Volley delivers the response to
 * onGetData's listener, which passes the "list" JSON text to getData. getData parses the list into
 * ManagementDate items and either puts them at the top (refresh) or appends them (load more).
 * mMessageList is the single store behind the adapter and is read by getView and by every row
 * click handler.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.ManagementDate;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.daldator.xlistview.XListView.IXListViewListener;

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

public class MessageList extends Activity implements OnClickListener ,IXListViewListener{
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	/**
	 * Backing data for MessageNotificationAdapter. It is a LinkedList so that addItemTop can call
	 * addFirst. Every change is followed by notifyDataSetChanged.
	 */
	private LinkedList<ManagementDate> mMessageList =new LinkedList<ManagementDate>();

	/**
	 * types is the notice type sent as the "type" parameter. titleBig is the screen title, which
	 * is passed on to SystemActivity.
	 */
	private String types,titleBig;
	/**
	 * Last page requested. Refresh and onStart reset it to 1, and load-more increments it before
	 * sending.
	 */
	private int currentPage=1;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		setBackView();
		setInte();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs every time the screen becomes visible, including on return from a detail screen, so
		// the list is rebuilt from page 1 each time.
		currentPage = 1;
		onGetData(1, "http://203.0.113.10/api/Notice/indexs",AppData.UID,types);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		// The title extra is optional. Without it, both the header and titleBig fall back to 系统消息.
		if(getIntent().getStringExtra("title") !=null){
			mBackTitle.setText(getIntent().getStringExtra("title"));
			titleBig=getIntent().getStringExtra("title");
		}else{
			mBackTitle.setText("系统消息");
			titleBig="系统消息";
		}
		
		mBackButton.setOnClickListener(this);
		// With no "type" extra, notices of type "1" are requested.
		if(getIntent().getStringExtra("type") !=null){
			types=getIntent().getStringExtra("type");
		}else{
			types="1";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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

	/**
	 * flag 1 asks for the first page and flag 2 for a specific page. params is positional: [0] is
	 * the endpoint URL, [1] the user id, [2] the type and [3] the page number, which is read only
	 * when flag is 2. The response handler uses the same flag to choose between replacing the list
	 * and appending to it.
	 */
	private void onGetData(final int flag, String... params) {

		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			map.put("type", params[2]);
			break;
		case 2:
			map.put("user_id", params[1]);
			map.put("type", params[2]);
			map.put("page", params[3]);
			break;
		}
		// The parameter map is used twice: once to build the URL through AppNet.getEncryption and
		// once, through AppNet.getMap, as the last argument of the POST request.
		String url = AppNet.getEncryption(params[0], map);
		// The queue is created on first use and reused, so onDestroy can stop the one queue that
		// holds all pending requests.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				String errcode=null,list=null;
				switch (flag) {
				case 1:
					try {
						errcode =response.getString("errcode");
						 list =response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success means errcode is present and its text ends with "0". Any other
					// result, or a missing key, only stops the spinners and leaves the list as it
					// is.
					if(errcode != null && errcode.endsWith("0")){
						getData(list,true);
					}else{
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
					break;
				case 2:
					try {
						errcode =response.getString("errcode");
						 list =response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(errcode != null && errcode.endsWith("0")){
						getData(list,false);
					}else{
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
					break;
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The spinners are always stopped on error, but the toast appears only when Volley
				// supplies an error message.
				if(error.getMessage()!=null){
					AppToast.show(MessageList.this, "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Parses the notice list JSON into the adapter.
	 * @param data JSON array text of notices
	 * @param isFirst true to replace the list (refresh), false to append (load more)
	 */
	public void getData(String data,boolean isFirst) {
		// A refresh clears the list before parsing, so an empty first page leaves the screen empty
		// rather than showing stale rows.
		if(isFirst){
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<ManagementDate> mScheduleList = new ArrayList<ManagementDate>();
		// null, "", "null" and "[]" all count as no data. On load-more this shows 没有更多, and in
		// both cases the spinners are stopped because no add method will run.
		if (data==null||data.equals("")||data.equals("null")||data.equals("[]")) {
			if(!isFirst){
				AppToast.show(MessageList.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}else{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}else{
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mScheduleList.clear();
		for (int i = 0; i < jsonArray.length(); i++) {

			// Each item is parsed in its own try block. An object missing any of the ten keys is
			// skipped, and the rest of the page is still shown.
			try {
				ManagementDate mManagmentDate = new ManagementDate();
				mManagmentDate.setNotice_id(jsonArray.getJSONObject(i).getString("notice_id"));																			
				mManagmentDate.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
				mManagmentDate.setType(jsonArray.getJSONObject(i).getString("type"));							
				mManagmentDate.setExtend_id(jsonArray.getJSONObject(i).getString("extend_id"));																	
				mManagmentDate.setExtend_uid(jsonArray.getJSONObject(i).getString( "extend_uid"));														
				mManagmentDate.setTitle(jsonArray.getJSONObject(i).getString("title"));																	
				mManagmentDate.setContent(jsonArray.getJSONObject(i).getString("content"));																
				mManagmentDate.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));							
				mManagmentDate.setRequest_uid(jsonArray.getJSONObject(i).getString("request_uid"));																		
				mManagmentDate.setIs_read(jsonArray.getJSONObject(i).getString("is_read"));																	
				mScheduleList.add(mManagmentDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
		// Nothing is added when parsing produced no items. The add methods are the ones that stop
		// the refresh or load-more spinner.
		if (mScheduleList.size() != 0) {
			if(isFirst){
				mAdapter.addItemTop(mScheduleList);
			}else{
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}
	@Override
	public void onRefresh() {
		// currentPage is incremented here but reset to 1 in AddItemToContainer, so a refresh
		// always reloads page 1.
		this.AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// The page is incremented before the request, so the first load-more after page 1 asks for
		// page 2.
		this.AddItemToContainer(++currentPage, 2);
	}
	/**
	 * type 2 sends currentPage as the page number. Any other type clears the list, resets the page
	 * and reloads page 1 with flag 1.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Notice/indexs", AppData.UID, types,currentPage+"");
		} else {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Notice/indexs",AppData.UID,types);
		}
	}

	public class MessageNotificationAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<ManagementDate> datas) {
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walking datas from the end and calling addFirst keeps the server's order at the top. For
		 * example, [A,B,C] inserts C, then B, then A, and the list starts A,B,C.
		 */
		public void addItemTop(ArrayList<ManagementDate> datas) {
			for (int i = datas.size()-1 ; i > -1; i--) {
				mMessageList.addFirst(datas.get(i));
				
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view-holder reuse: inflate and look up the child views once, store the
			// holder in the tag, and read it back for recycled rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MessageList.this).inflate(R.layout.item_message_notification, null);
				viewHolder.mHeadView = (ImageView) convertView.findViewById(R.id.head_view);
				viewHolder.mNameTV = (TextView) convertView.findViewById(R.id.name_textview);
				viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
				viewHolder.mContentTV = (TextView) convertView.findViewById(R.id.content_textview);
				viewHolder.content_read = (TextView) convertView.findViewById(R.id.content_read);
				viewHolder.mItemMessageLayout = (LinearLayout) convertView.findViewById(R.id.item_message_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mNameTV.getPaint().setFakeBoldText(true);
			// is_read "0" shows 未读. Any other value shows 已读 in a different colour.
			if(mMessageList.get(position).getIs_read().equals("0")){
				viewHolder.content_read.setText("未读");
				viewHolder.content_read.setTextColor(-65536);
			}else{
				viewHolder.content_read.setText("已读");
				viewHolder.content_read.setTextColor(-0x777778);
			}
			viewHolder.mNameTV.setText(mMessageList.get(position).getTitle());
			viewHolder.mContentTV.setText(mMessageList.get(position).getContent());
			viewHolder.mTimeTV.setText(getTimeString(mMessageList.get(position).
					getCreate_time()));
			// Notice types "1" to "5" each pick an icon. Any other type leaves whatever image the
			// recycled view already had.
			if(mMessageList.get(position).getType().equals("1")){
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_1_img);
			}
			if(mMessageList.get(position).getType().equals("2")){
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_2_img);
			}
			if(mMessageList.get(position).getType().equals("3")){
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_5_img);
			}
			if(mMessageList.get(position).getType().equals("4")){
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_4_img);
			}
			if(mMessageList.get(position).getType().equals("5")){
				viewHolder.mHeadView.setImageResource(R.drawable.new_cog_icon_3_img);
			}
			// The request user id and extend id are captured when the row is bound, while
			// notice_id is read from mMessageList by position when the row is clicked.
			final String DemandUserId = mMessageList.get(position).getRequest_uid();
			final String DemandRequestId = mMessageList.get(position).getExtend_id();
			// A type "1" row opens SystemActivity with the notice's title and content, plus
			// titleBig as the screen heading.
			if(mMessageList.get(position).getType().equals("1")){
				viewHolder.mItemMessageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MessageList.this, SystemActivity.class);
						intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
						intent.putExtra("titleBig", titleBig);
						intent.putExtra("title", mMessageList.get(position).getTitle());
						intent.putExtra("content", mMessageList.get(position).getContent());
						MessageList.this.startActivity(intent);
					}
				});
			}
			// For types 2 to 4, the tap opens DemandDetailsActivity with a select_string if the
			// current user made the request (AppData.UID equals request_uid), and
			// DemandDetailsActivity2 otherwise. Type 2 sends select_string "1"; types 3 and 4 send
			// "0".
			if(mMessageList.get(position).getType().equals("2")){
				viewHolder.mItemMessageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(AppData.UID.equals(DemandUserId)){
							Intent intent = new Intent(MessageList.this, DemandDetailsActivity.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("select_string", "1");
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							MessageList.this.startActivity(intent);
						}else{
							Intent intent2 = new Intent(MessageList.this, DemandDetailsActivity2.class);
							intent2.putExtra("request_id", DemandRequestId);
							intent2.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							MessageList.this.startActivity(intent2);
						}
					}
				});
			}
			if(mMessageList.get(position).getType().equals("3")){
				viewHolder.mItemMessageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(AppData.UID.equals(DemandUserId)){
							Intent intent = new Intent(MessageList.this,DemandDetailsActivity.class);
							intent.putExtra("request_id",DemandRequestId );
							intent.putExtra("select_string", "0");
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							MessageList.this.startActivity(intent);
						}else{
							Intent intent2 = new Intent(MessageList.this,DemandDetailsActivity2.class);
							intent2.putExtra("request_id",DemandRequestId );
							intent2.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							MessageList.this.startActivity(intent2);
						}
					}
				});
			}
			if(mMessageList.get(position).getType().equals("4")){
				viewHolder.mItemMessageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(AppData.UID.equals(DemandUserId)){
							Intent intent = new Intent(MessageList.this, DemandDetailsActivity.class);
							intent.putExtra("request_id", DemandRequestId);
							intent.putExtra("select_string", "0");
							intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							MessageList.this.startActivity(intent);
						}else{
							Intent intent2 = new Intent(MessageList.this, DemandDetailsActivity2.class);
							intent2.putExtra("request_id", DemandRequestId);
							intent2.putExtra("notice_id", mMessageList.get(position).getNotice_id());
							MessageList.this.startActivity(intent2);
						}
					}
				});
			}
			// Type "5" always opens DemandDetailOrders2Activity and also passes the requesting
			// user's id.
			if(mMessageList.get(position).getType().equals("5")){
				viewHolder.mItemMessageLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MessageList.this, DemandDetailOrders2Activity.class);
						intent.putExtra("request_id",DemandRequestId);
						intent.putExtra("userId", DemandUserId);
						intent.putExtra("notice_id", mMessageList.get(position).getNotice_id());
						MessageList.this.startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		ImageView mHeadView;
		TextView mNameTV;
		TextView mTimeTV;
		TextView mContentTV;
		TextView content_read;
		LinearLayout mItemMessageLayout;
	}

	/**
	 * Expects time to start with yyyy-MM-dd. Characters 2-3, 5-6 and 8-9 give a two-digit year,
	 * the month and the day. Today's date is formatted the same way so that both can be compared.
	 */
	private String getTimeString(String time) {
		String mYear = time.substring(2, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String nowString = df.format(now);
		
		String mNowYear = nowString.substring(2, 4);
		String mNowMoth = nowString.substring(5, 7);
		String mNowDay = nowString.substring(8, 10);
		
		// The parts are joined as yyMMdd and parsed as integers. A difference of 0, 1 or 2 gives
		// 今天, 昨天 or 前天; any other difference gives yy/MM/dd. For example, 250310 against 250311
		// differs by 1.
		int mNowT = Integer.parseInt(mNowYear + mNowMoth + mNowDay);
		int mT = Integer.parseInt(mYear + mMoth + mDay);
		
		String mTime;
		if (mT == mNowT) {
			mTime = "今天";
		} else if ((mNowT - mT) == 1) {
			mTime = "昨天";
		} else if ((mNowT - mT) == 2) {
			mTime = "前天";
		} else {
			mTime = mYear + "/" + mMoth + "/" + mDay;
		}
		return mTime;
		
	}
}
