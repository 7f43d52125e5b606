/*
 * Shows the message history between the current user (AppData.UID) and another user named by the
 * user2_id extra, and lets the user send replies. onGetData builds and queues every POST. Its
 * response listener passes list results to getData, which empties the list and inserts rows at the
 * top on a first-page load, or appends them for a later page. A successful send triggers a
 * first-page reload through AddItemToContainer. The XListView pull-to-refresh and load-more
 * callbacks also go through AddItemToContainer, and currentPage is the page counter these paths
 * share.
 */
package com.daldator.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.ChatListDate;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.umeng.socialize.utils.Log;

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

public class ChatList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private ImageView sendImg;
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	/**
	 * Backing store the adapter reads by position; a LinkedList so a first-page batch can be
	 * pushed to the front with addFirst.
	 */
	private LinkedList<ChatListDate> mChatList = new LinkedList<ChatListDate>();
	/**
	 * Page counter for load-more; every first-page reload sets it back to 1.
	 */
	private int currentPage = 1;
	private EditText replyET;
	/**
	 * Id of the other party, taken from the user2_id extra or "1" when absent; sent as user2_id on
	 * every request.
	 */
	private String userid2;
	private String userid;
	private String types;
	/**
	 * Created by the first onGetData call and reused afterwards; stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		// setBackView must run before the request below, because it fills userid2 from the intent.
		setBackView();
		// The reply arrives asynchronously after onCreate returns, and by then setInte has created
		// the adapter that getData uses.
		onGetData(1, "http://203.0.113.10/api/Chat/lists", AppData.UID, userid2);
		setInte();
		sendImg = (ImageView) findViewById(R.id.sendImg);
		replyET = (EditText) findViewById(R.id.replyET);
		sendImg.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs right after onCreate, so a fresh launch sends two first-page requests;
		// each reply clears the list before adding rows, so rows are not doubled.
		currentPage = 1;
		onGetData(1, "http://203.0.113.10/api/Chat/lists", AppData.UID, userid2);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		if (getIntent().getStringExtra("nickname") != null) {
			mBackTitle.setText(getIntent().getStringExtra("nickname"));
		} else {
			mBackTitle.setText("聊天记录");
		}

		mBackButton.setOnClickListener(this);
		if (getIntent().getStringExtra("user2_id") != null) {
			userid2 = getIntent().getStringExtra("user2_id");
		} else {
			userid2 = "1";
		}
		if (getIntent().getStringExtra("type") != null) {
			types = getIntent().getStringExtra("type");
		} else {
			types = "1";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.sendImg:
			// Refuses empty input and the literal strings "null" and "[]"; the text is not
			// trimmed, so whitespace-only replies are sent.
			if (replyET.getText().toString().equals("") || replyET.getText().toString().equals("null") || replyET.getText().toString() == null || replyET.getText().toString().equals("[]")) {
				Toast.makeText(ChatList.this, "回复为空", Toast.LENGTH_LONG).show();
			}else{
				// flag 3 sends the reply, and its success handler reloads the first page so the
				// new message shows up.
				onGetData(3, "http://203.0.113.10/api/Chat/add", AppData.UID, userid2, replyET.getText().toString());
				InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is open while typing, so toggling it closes it.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				replyET.setText("");
			}
		default:
			break;
		}
	}

	private void setInte() {
		mListView = (XListView) findViewById(R.id.listview);
		// Both pull gestures are enabled, and they reach onRefresh and onLoadMore through the
		// listener set next.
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

	@SuppressLint("UseValueOf")
	private void onGetData(final int flag, final String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			map.put("user2_id", params[2]);
			break;
		case 2:
			map.put("user_id", params[1]);
			map.put("user2_id", params[2]);
			map.put("page", params[3]);
			break;
		case 3:
			map.put("user_id", params[1]);
			map.put("user2_id", params[2]);
			map.put("content", params[3]);
			break;
		default:
			break;
		}
		// The endpoint and the parameter map go through AppNet.getEncryption to form the URL, and
		// the same map is also handed to the request through AppNet.getMap.
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						switch (flag) {
						case 1:
							String errcode1 = null;
							String list1 = null;
							try {
								errcode1 = response.getString("errcode");
								list1 = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A list is used only when errcode is present and ends with "0";
							// otherwise the reply is dropped.
							if (errcode1 != null && errcode1.endsWith("0")) {
								getData(list1, true);
							}
							break;
						case 2:
							String errcode2 = null;
							String list2 = null;
							try {
								errcode2 = response.getString("errcode");
								list2 = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode2 != null && errcode2.endsWith("0")) {
								getData(list2, false);
							}
							break;
						case 3:
							// The send reply is taken as success without reading errcode;
							// AddItemToContainer with type 1 sets currentPage back to 1 and
							// reloads the first page.
							AddItemToContainer(++currentPage, 1);
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error ends both pull indicators, and the toast shows only
						// when Volley supplies a message.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (error.getMessage() != null) {
							AppToast.show(ChatList.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	@SuppressLint("SimpleDateFormat")
	public void getData(String list, boolean isFisrt) {
		if (isFisrt) {
			mChatList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<ChatListDate> mScheduleList = new ArrayList<ChatListDate>();
		// An empty, "null" or "[]" list ends both indicators; only a later page shows the no-more
		// toast, and an empty first page ends quietly.
		if (list == null || list.equals("") || list.equals("null")
				|| list.equals("[]")) {
			if (!isFisrt) {
				AppToast.show(ChatList.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(list);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			// Each element needs user2_id, content and create_time; an element missing one is
			// logged and skipped while the rest are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					ChatListDate mChatListDate = new ChatListDate();
					mChatListDate.setUser2_id(jsonArray.getJSONObject(i)
							.getString("user2_id"));
					mChatListDate.setContent(jsonArray.getJSONObject(i)
							.getString("content"));
					mChatListDate.setCreate_time(jsonArray.getJSONObject(i)
							.getString("create_time"));
					mScheduleList.add(mChatListDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		// The adapter helpers below also stop the matching pull indicator.
		if (mScheduleList.size() != 0) {
			if (isFisrt) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}

	public class MessageNotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mChatList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows from mChatList by position; it does not use getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<ChatListDate> datas) {
			mChatList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walks the batch backwards with addFirst so it keeps its order at the front: rows A, B, C
		 * are pushed as C, then B, then A, giving A, B, C ahead of the existing entries.
		 */
		public void addItemTop(ArrayList<ChatListDate> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mChatList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Row views are inflated once and their TextViews are cached in a ViewHolder on the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ChatList.this).inflate(
						R.layout.item_chatlist, null);
				viewHolder.mTime = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.mTxtMy = (TextView) convertView
						.findViewById(R.id.txt_my);
				viewHolder.mTxtOther = (TextView) convertView
						.findViewById(R.id.txt_other);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.mTime.setText(getTimeString(mChatList.get(position)
					.getCreate_time()));
			Log.i("chu", mChatList.get(position).getUser2_id());
			// Both text views get the content and only visibility differs: a row whose user2_id
			// equals the current user shows txt_other, and any other row shows txt_my.
			if (mChatList.get(position).getUser2_id().equals(AppData.UID)) {
				viewHolder.mTxtMy.setText(mChatList.get(position).getContent());
				viewHolder.mTxtOther.setText(mChatList.get(position)
						.getContent());
				viewHolder.mTxtMy.setVisibility(View.GONE);
				viewHolder.mTxtOther.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mTxtMy.setText(mChatList.get(position).getContent());
				viewHolder.mTxtOther.setText(mChatList.get(position)
						.getContent());
				viewHolder.mTxtMy.setVisibility(View.VISIBLE);
				viewHolder.mTxtOther.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's time and two message views; it is stored as the row view's tag.
	 */
	public final class ViewHolder {
		TextView mTime;
		TextView mTxtMy;
		TextView mTxtOther;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Pull-down reloads from page 1, because AddItemToContainer with type 1 clears the list
		// and resets currentPage.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before requesting it, so after a first load at page 1 the first
		// pull-up asks for page 2.
		AddItemToContainer(++currentPage, 2);
	}

	@SuppressLint("UseValueOf")
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Chat/lists", AppData.UID, userid2, currentPage + "");
		} else {
			// The list is emptied while the request is in flight, and the reply clears it again
			// before adding rows.
			mChatList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Chat/lists", AppData.UID, userid2);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getTimeString(String time) {
		String mTime = null;
		String mYear = time.substring(2, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date d4 = new Date();
		String ll = df.format(d4);
		String mNowYear = ll.substring(2, 4);
		String mNowMoth = ll.substring(5, 7);
		String mNowDay = ll.substring(8, 10);

		@SuppressWarnings("unused")
		int x = Integer.parseInt(mYear + mMoth + mDay);
		@SuppressWarnings("unused")
		int y = Integer.parseInt(mNowYear + mNowMoth + mNowDay);
		if (Integer.parseInt(mYear + mMoth + mDay) == Integer.parseInt(mNowYear
				+ mNowMoth + mNowDay)) {//判断是否为今天
			mTime = "今天";
		} else if (Integer.parseInt(mNowYear + mNowMoth + mNowDay)
				- Integer.parseInt(mYear + mMoth + mDay) == 1) {//判断是否为昨天
			mTime = "昨天";
		} else if (Integer.parseInt(mNowYear + mNowMoth + mNowDay)
				- Integer.parseInt(mYear + mMoth + mDay) == 2) {//判断是否为前天，如果不是则显示日期 
			mTime = "前天";
		} else {
			// Any other day is shown as yy/MM/dd.
			mTime = mYear + "/" + mMoth + "/" + mDay;
		}
		return mTime;
	}
}
