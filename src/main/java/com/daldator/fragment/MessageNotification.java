/*
 * Shows two pull-to-refresh lists in one fragment, notices and friends, and swaps which one is
 * visible when either segment title is tapped. onStart posts one request per list through a
 * request queue that both fetch methods create lazily and share. Each success callback hands the
 * "list" JSON string to getData or getData2, which rebuild the backing LinkedList and notify the
 * adapter. A refresh or load-more gesture on either list is routed by the num field to the
 * matching container method, which empties that list and fetches it again; tapping a row starts
 * MessageList or ChatList with extras taken from that row.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.ChatList;
import com.daldator.activity.MessageList;
import com.daldator.dao.FirendsData;
import com.daldator.dao.ManagementDate;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

public class MessageNotification extends BaseFragment implements OnClickListener,XListView.IXListViewListener {
	private XListView mListView;
	private XListView mListView2;
	/**
	 * Backing list of notice rows for mAdapter; getData rebuilds it and getView reads it by
	 * position.
	 */
	private LinkedList<ManagementDate> mMessageList = new LinkedList<ManagementDate>();
	/**
	 * Backing list of friend rows for mAdapter2, rebuilt by getData2.
	 */
	private LinkedList<FirendsData> mMessageList2 = new LinkedList<FirendsData>();
	MessageNotificationAdapter mAdapter;
	ChatNotificationAdapter mAdapter2;
	private TextView mNavtitle1, mNavtitle2;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Refresh and load-more increment this, then the container methods set it back to 1 before
	 * fetching.
	 */
	private int currentPage = 1;
	/**
	 * Which tab is shown: 0 for the notice list, 1 for the friend list; set in onClick and read by
	 * onRefresh and onLoadMore.
	 */
	private int num = 0;
	/**
	 * Shared by both fetch methods; created on first use, then stopped and dropped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	
	
	/**
	 * Marks the first segment selected so the notice list is the starting tab, matching the
	 * initial num of 0, and wires both lists before returning.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_message, container,false);
		mNavtitle1 = (TextView) view.findViewById(R.id.nav_title1);
		mNavtitle2 = (TextView) view.findViewById(R.id.nav_title2);
		mNavtitle1.setBackgroundResource(R.drawable.seg_left);
		mNavtitle2.setBackgroundResource(R.drawable.seg_right);
		mNavtitle1.setSelected(true);
		mNavtitle1.setTextColor(Color.parseColor("#57af9e"));
		mNavtitle2.setSelected(false);
		mNavtitle2.setTextColor(Color.parseColor("#ffffff"));
		setBackView(view);
		setBackView2(view);
		mNavtitle1.setOnClickListener(this);
		mNavtitle2.setOnClickListener(this);
		return view;
	}

	/**
	 * Each start fetches both lists with flag 1, so getData and getData2 run with isFirst true and
	 * replace the rows already shown instead of adding to them.
	 */
	@Override
	public void onStart() {
		super.onStart();
		onGetData(1, "http://203.0.113.10/api/Notice/group"+123,
				AppData.UID);
		onGetData2(1, "http://203.0.113.10/api/Firends/lists"
				,AppData.UID);
	}
	
	/**
	 * Both lists allow pull-to-refresh and pull-to-load and report to this fragment, which uses
	 * num to tell which list fired.
	 */
	private void setBackView(View view) {
		mListView = (XListView) view.findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void setBackView2(View view) {
		mListView2 = (XListView) view.findViewById(R.id.listview2);
		mListView2.setPullLoadEnable(true);
		mListView2.setPullRefreshEnable(true);
		mListView2.setXListViewListener(this);
		mAdapter2 = new ChatNotificationAdapter();
		mListView2.setAdapter(mAdapter2);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		// Nulling the queue after stopping it makes the next fetch build a fresh queue instead of
		// adding to a stopped one.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Each segment sets num, swaps the selected state and text colors of the two titles, and shows
	 * one list while hiding the other with GONE so it takes no space.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_title1:
			num = 0;
			mNavtitle1.setSelected(true);
			mNavtitle1.setTextColor(Color.parseColor("#2aae8c"));
			mNavtitle2.setSelected(false);
			mNavtitle2.setTextColor(Color.parseColor("#ffffff"));
			mListView.setVisibility(View.VISIBLE);
			mListView2.setVisibility(View.GONE);
			Log.e("devC", num+"");
			break;
		case R.id.nav_title2:
			num = 1;
			mNavtitle1.setSelected(false);
			mNavtitle1.setTextColor(Color.parseColor("#ffffff"));
			mNavtitle2.setSelected(true);
			mNavtitle2.setTextColor(Color.parseColor("#2aae8c"));
			mListView.setVisibility(View.GONE);
			mListView2.setVisibility(View.VISIBLE);
			Log.e("devC", num+"");
			break;
		}
	}

	/**
	 * params[0] is the endpoint and params[1] the user id sent as user_id; the URL comes from
	 * AppNet.getEncryption and the body from AppNet.getMap over the same map. Flag 1 makes the
	 * response replace the notice list and flag 2 passes isFirst false; any other flag sends an
	 * empty map and its response is ignored.
	 */
	private void onGetData(final int flag, final String... params) {
		final Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			break;
			
		case 2:
			map.put("user_id", params[1]);
			break;
			
		default:
			break;
		}
		
		String url = AppNet.getEncryption(params[0], map);
		// The fragment must be attached here, since getActivity() supplies the context for a new
		// queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
				switch (flag) {
				case 1:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success is judged by the errcode's last character, so "0" and "10" both
					// pass. If "list" is missing, the caught JSONException leaves list null, which
					// getData treats as an empty result.
					if (errcode != null && errcode.endsWith("0")) {
						Log.e("devA", "-----------go------");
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
						Log.e("devA", "-----------go------");
						getData(list, false);
					} 

					break;
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A toast appears only when the error carries a message, but the notice list's
				// spinners stop in every case so the pull gesture does not stay stuck.
				Log.e("devC", error.getMessage() + "      //");
				if (null != error.getMessage()) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		};
		NormalPostRequest request = new NormalPostRequest(url,
				successListener, errorListener, AppNet.getMap(map));
		requestQueue.add(request);
	}
	
	/**
	 * Same request flow as onGetData but for the friend list: responses go to getData2 and errors
	 * stop mListView2.
	 */
	private void onGetData2(final int flag, final String... params) {
		final Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			break;
			
		case 2:
			map.put("user_id", params[1]);
			break;
			
		default:
			break;
		}
		
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
				switch (flag) {
				case 1:
					try {
						errcode = response.getString("errcode");
						list = response.getString("list");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						Log.e("devB", "-----------什么鬼------");
						getData2(list, true);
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
						Log.e("devB", "-----------什么鬼------");
						getData2(list, false);
					} 

					break;
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("devC", error.getMessage() + "      //");
				if (null != error.getMessage()) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
				mListView2.stopRefresh();
				mListView2.stopLoadMore();
			}
		};
		NormalPostRequest request = new NormalPostRequest(url,
				successListener, errorListener, AppNet.getMap(map));
		requestQueue.add(request);
	}
	
	
	/**
	 * Trims the URL before handing it to the image loader, so spaces around the avatar field do
	 * not change the request; url must not be null.
	 */
	private void setImage(ImageView imageView1, String url) {
		imageLoader.displayImage(url.trim(), imageView1, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}
	
	/**
	 * One holder class serves both adapters: the notice adapter fills only the head, name, time,
	 * content, read and first layout fields, the chat adapter only img, name, msg, time and the
	 * second layout, and the rest stay null.
	 */
	public final class ViewHolder {
		ImageView mImg;
		TextView mName;
		TextView mMsg;
		TextView mTime;
		TextView mContentTV;
		TextView mTimeTV;
		LinearLayout mItemMessageLayout;
		LinearLayout mItemMessageLayout2;
		ImageView mHeadView;
		TextView mNameTV;
		TextView content_read;
	}
	
	/**
	 * Rows are read straight from mMessageList by position, since getItem returns null.
	 */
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
		
		/**
		 * Appends in server order and ends the load-more spinner.
		 */
		public void addItemLast(List<ManagementDate> datas) {
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walking datas backwards with addFirst keeps their order: for A, B, C it adds C, then B,
		 * then A, giving A, B, C ahead of any existing rows.
		 */
		public void addItemTop(ArrayList<ManagementDate> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mMessageList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}
		


		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MessageNotification.ViewHolder viewHolder;
			// Views are looked up once per inflated row and stored in the tag, so a recycled row
			// skips findViewById.
			if (convertView == null) {
				viewHolder = new MessageNotification.ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_message_notification, null);
				viewHolder.mHeadView = (ImageView) convertView.findViewById(R.id.head_view);
				viewHolder.mNameTV = (TextView) convertView.findViewById(R.id.name_textview);
				viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
				viewHolder.mContentTV = (TextView) convertView.findViewById(R.id.content_textview);
				viewHolder.content_read = (TextView)convertView.findViewById(R.id.content_read);
				viewHolder.mItemMessageLayout = (LinearLayout) convertView.findViewById(R.id.item_message_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MessageNotification.ViewHolder) convertView.getTag();
			}
			
			viewHolder.mNameTV.getPaint().setFakeBoldText(true);
			
			
			viewHolder.content_read.setText(mMessageList.get(position).getCount());
			viewHolder.content_read.setTextColor(Color.RED);
			// An empty count string also sets the shared AppData.isDians flag to "0", a side
			// effect repeated on every bind of such a row.
			if("".equals(mMessageList.get(position).getCount())){
				AppData.isDians = "0";
			}
			viewHolder.mNameTV.setText(mMessageList.get(position).getTitle());
			viewHolder.mContentTV.setText(mMessageList.get(position).getContent());
			// getTimeString reduces the timestamp to a relative day word or yy/MM/dd.
			viewHolder.mTimeTV.setText(getTimeString(mMessageList.get(position).getCreate_time()));
			// Type codes "1" to "5" each pick a head icon, with "3" taking icon 5 and "5" taking
			// icon 3; getType must be non-null because equals is called on it.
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
			
			mMessageList.get(position).getRequest_uid();
			mMessageList.get(position).getExtend_id();
			
			// The listener is set on every bind so a recycled row opens the entry at its current
			// position; MessageList receives the row's type and title.
			viewHolder.mItemMessageLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),MessageList.class);
					intent.putExtra("type", mMessageList.get(position).getType());
					intent.putExtra("title", mMessageList.get(position).getTitle());
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	
	/**
	 * Adapter over mMessageList2, built the same way as the notice adapter but with the chat row
	 * layout.
	 */
	public class ChatNotificationAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mMessageList2.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void addItemLast(List<FirendsData> datas) {
			mMessageList2.addAll(datas);
			mAdapter2.notifyDataSetChanged();
			mListView2.stopLoadMore();
		}

		/**
		 * Same reverse addFirst walk as the notice adapter, so the batch keeps its server order at
		 * the top.
		 */
		public void addItemTop(ArrayList<FirendsData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mMessageList2.addFirst(datas.get(i));
			}
			mAdapter2.notifyDataSetChanged();
			mListView2.stopRefresh();
		}


		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MessageNotification.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MessageNotification.ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_chat, null);
				viewHolder.mImg = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
				viewHolder.mMsg = (TextView) convertView.findViewById(R.id.msg);
				viewHolder.mTime = (TextView) convertView.findViewById(R.id.time);
				viewHolder.mItemMessageLayout2 = (LinearLayout) convertView.findViewById(R.id.item_chat_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MessageNotification.ViewHolder) convertView.getTag();
			}
			// The avatar loads through setImage and the company text fills the message line.
			setImage(viewHolder.mImg, mMessageList2.get(position).getAvatar());
			viewHolder.mName.setText(mMessageList2.get(position).getNickname());
			viewHolder.mMsg.setText(mMessageList2.get(position).getCompany());
			mMessageList2.get(position).getFirend_id();
			
			// Opens ChatList with the friend's firend_id as user2_id together with the nickname.
			viewHolder.mItemMessageLayout2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),ChatList.class);
					intent.putExtra("user2_id",mMessageList2.get(position).getFirend_id());
					intent.putExtra("nickname",mMessageList2.get(position).getNickname());
					getActivity().startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * With isFirst true (flag 1) the list is emptied at once, so the screen clears even when the
	 * response holds no rows.
	 */
	public void getData(String data,boolean isFirst) {
		if (isFirst) {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<ManagementDate> mScheduleList = new ArrayList<ManagementDate>();
		// Null, empty, "null" or "[]" count as no data: on a load-more call a toast says so, and
		// both spinners stop either way.
		if (data == null || data.equals("") || data.equals("null") || data.equals("[]")) {
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			// Each element must carry all eleven keys; a missing one throws inside that element's
			// own try, so only that element is skipped and the rest still load.
			for(int i = 0; i < jsonArray.length(); i++){
				try {
					ManagementDate mManagmentDate = new ManagementDate();
					mManagmentDate.setNotice_id(jsonArray.getJSONObject(i)
							.getString("notice_id"));
					mManagmentDate.setUser_id(jsonArray.getJSONObject(i)
							.getString("user_id"));
					mManagmentDate.setType(jsonArray.getJSONObject(i)
							.getString("type"));
					mManagmentDate.setExtend_id(jsonArray.getJSONObject(i)
							.getString("extend_id"));
					mManagmentDate.setExtend_uid(jsonArray.getJSONObject(i)
							.getString("extend_uid"));
					mManagmentDate.setTitle(jsonArray.getJSONObject(i)
							.getString("title"));
					mManagmentDate.setContent(jsonArray.getJSONObject(i)
							.getString("content"));
					mManagmentDate.setCreate_time(jsonArray.getJSONObject(i)
							.getString("create_time"));
					mManagmentDate.setRequest_uid(jsonArray.getJSONObject(i)
							.getString("request_uid"));
					mManagmentDate.setIs_read(jsonArray.getJSONObject(i)
							.getString("is_read"));
					mManagmentDate.setCount(jsonArray.getJSONObject(i)
							.getString("count"));
					
					mScheduleList.add(mManagmentDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A non-empty batch goes to addItemTop when isFirst and to addItemLast otherwise, and
		// those methods stop the matching spinner.
		if (mScheduleList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}
	
	/**
	 * Friend-list counterpart of getData, reading five keys per element: user_id, firend_id,
	 * nickname, avatar and company.
	 */
	public void getData2(String data,boolean isFirst) {
		if (isFirst) {
			mMessageList2.clear();
			mAdapter2.notifyDataSetChanged();
		}
		ArrayList<FirendsData> mScheduleList2 = new ArrayList<FirendsData>();
		if (data == null || data.equals("") || data.equals("null") || data.equals("[]")) {
			if (!isFirst) {
				AppToast.show(getActivity(), "没有更多!");
				mListView2.stopLoadMore();
				mListView2.stopRefresh();
			} else {
				mListView2.stopLoadMore();
				mListView2.stopRefresh();
			}
		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList2.clear();
			for(int i = 0; i < jsonArray.length(); i++){
				try {
					FirendsData mFirendsData = new FirendsData();
					mFirendsData.setUser_id(jsonArray.getJSONObject(i)
							.getString("user_id"));
					mFirendsData.setFirend_id(jsonArray.getJSONObject(i)
							.getString("firend_id"));
					mFirendsData.setNickname(jsonArray.getJSONObject(i)
							.getString("nickname"));
					mFirendsData.setAvatar(jsonArray.getJSONObject(i)
							.getString("avatar"));
					mFirendsData.setCompany(jsonArray.getJSONObject(i)
							.getString("company"));
					
					mScheduleList2.add(mFirendsData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// As in getData, an empty batch leaves the spinners to the no-data branch above.
		if (mScheduleList2.size() != 0) {
			if (isFirst) {
				mAdapter2.addItemTop(mScheduleList2);
			} else {
				mAdapter2.addItemLast(mScheduleList2);
			}
		}
	}

	/**
	 * Shared by both lists; num picks the notice or friend reload with type 1, which makes the
	 * response replace the list.
	 */
	@Override
	public void onRefresh() {
		if(num == 0){
			AddItemToContainer(++currentPage, 1);
		}else{
			AddItemToContainer2(++currentPage, 1);
		}
	}
	
	/**
	 * Type 2 sends flag 2, so the response is appended through addItemLast and an empty result
	 * shows the no-more toast.
	 */
	@Override
	public void onLoadMore() {
		if(num == 0){
			AddItemToContainer(++currentPage, 2);
		}else{
			AddItemToContainer2(++currentPage, 2);
		}
	}

	/**
	 * Both types clear the notice list and reset currentPage to 1 before fetching, so the list is
	 * always rebuilt from the new response; type only chooses the flag and thus whether getData
	 * gets isFirst true or false.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(2, "http://203.0.113.10/api/Notice/group"+123,
					AppData.UID);

		} else {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Notice/group"+123,
					AppData.UID);
		}
		
	}
	
	/**
	 * Friend-list twin of AddItemToContainer: clears mMessageList2, resets currentPage and fetches
	 * through onGetData2.
	 */
	private void AddItemToContainer2(int pageindex, int type) {
		if (type == 2) {
			mMessageList2.clear();
			mAdapter2.notifyDataSetChanged();
			currentPage = 1;
			onGetData2(2, "http://203.0.113.10/api/Firends/lists",
					AppData.UID);

		} else {
			mMessageList2.clear();
			mAdapter2.notifyDataSetChanged();
			currentPage = 1;
			onGetData2(1, "http://203.0.113.10/api/Firends/lists",
					AppData.UID);
		}
		
	}
	
	
	// Shows "today", "yesterday", "the day before" or yy/MM/dd for a "yyyy-MM-dd ..." timestamp
	private String getTimeString(String time) {
		String mTime = null;
		String mYear, mMoth, mDay;
		// time needs at least ten characters in yyyy-MM-dd order; characters 2–3, 5–6 and 8–9 give
		// the two-digit year, month and day.
		mYear = time.substring(2, 4);
		mMoth = time.substring(5, 7);
		mDay = time.substring(8, 10);
	
		// The current moment is formatted the same way so the same substrings can be cut from it.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date now = new Date(); 
	    String nowTime = df.format(now);
	    String mNowYear, mNowMoth, mNowDay;
	    mNowYear = nowTime.substring(2, 4);
		mNowMoth = nowTime.substring(5, 7);
		mNowDay = nowTime.substring(8, 10);
		
		// Year, month and day digits are joined into a six-digit yyMMdd number, so the day checks
		// below are plain integer subtraction: a difference of 1 gives the second label and 2 the
		// third.
		int timeMain = Integer.parseInt(mYear + mMoth + mDay);
		int timeMainNow = Integer.parseInt(mNowYear + mNowMoth + mNowDay);
		if(Integer.parseInt(mYear + mMoth + mDay) == Integer.parseInt(mNowYear + mNowMoth + mNowDay)){
			mTime = "今天";

		}else if(Integer.parseInt(mNowYear + mNowMoth + mNowDay) - Integer.parseInt(mYear + mMoth + mDay) == 1){
			mTime = "昨天";
		}else if(Integer.parseInt(mNowYear + mNowMoth + mNowDay) - Integer.parseInt(mYear + mMoth + mDay) == 2){
			mTime = "前天";
		}else{
			// Any other difference, including a timestamp later than now, falls back to yy/MM/dd
			// with slashes.
			mTime = mYear+"/"+mMoth+"/"+mDay;
		}
		return mTime;
	}
	
}
