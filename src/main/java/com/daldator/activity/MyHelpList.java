/*
 * Shows a paged list of help entries fetched by POST from a server endpoint, and opens a detail
 * screen with an entry's URL when its row is tapped. onStart and pull-to-refresh request page 1
 * and replace the list, while load-more increments currentPage and appends the next page.
 * onGetData builds the URL and parameters through AppNet, then queues a NormalPostRequest on a
 * lazily created Volley queue. Its response handler passes the "list" JSON string to getData,
 * which parses title/url pairs and feeds the adapter. The adapter reads mMessageList directly, so
 * each change to that list is followed by notifyDataSetChanged.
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
import com.daldator.dao.MyHelp;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelpList extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private XListView mListView;

	private MessageNotificationAdapter mAdapter;
	/**
	 * Backing store shared with the adapter: getCount and getView index into it directly, so it is
	 * changed only on the main thread, where Volley delivers responses.
	 */
	private LinkedList<MyHelp> mMessageList = new LinkedList<MyHelp>();

	/**
	 * type is sent as the "type" request parameter and title prefixes the header text.
	 */
	private String titleBig, type, title;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_list);
		Intent intent = getIntent();
		// The launching intent must carry extras holding "type" and "title".
		type = intent.getExtras().getString("type");
		title = intent.getExtras().getString("title");

		setBackView();
		setInte();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on first display and again on each return from another screen, so the list
		// is reloaded from page 1 and paging restarts each time.
		currentPage = 1;
		onGetData(1, "http://203.0.113.10/api/Lianlian/help_list", "1", type);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText(title + "常见问题");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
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
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Hands result code 1 with an empty intent back to the caller, then closes.
		setResult(1, intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops dispatching queued requests once the activity is being destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	// 网络请求的方法
	private void onGetData(final int flag, String... data) {
		// data is positional: data[0] is the URL, data[1] the page and data[2] the type. flag 1
		// means replace and flag 2 means append; both build the same parameters, so flag only
		// chooses how the response is merged.
		String url;
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("page", data[1]);
			map.put("type", data[2]);
			break;
		case 2:
			map.put("page", data[1]);
			map.put("type", data[2]);
			break;
		}
		url = AppNet.getEncryption(data[0], map);
		// The queue is created on the first request and reused for all later ones.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;

		final Map<String, String> params = AppNet.getMap(map);

		Request<JSONObject> myReq = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = null;
						switch (flag) {
						case 1:
							try {
								errcode = response
										.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The reply is used only when errcode is non-null and ends in "0";
							// otherwise this callback changes nothing.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
							}
							break;
						case 2:
							try {
								errcode = response
										.getString("errcode");
								list = response.getString("list");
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
					public void onErrorResponse(VolleyError error) {
						// The toast appears only when the error carries a message, but both pull
						// indicators are stopped in every case.
						if (error.getMessage() != null) {
							AppToast.show(MyHelpList.this, "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, params);
		requestQueue.add(myReq);
	}

	public void getData(String result, boolean res) {

		// On refresh the old rows are dropped before parsing, so the new page replaces them rather
		// than stacking on top.
		if (res) {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}

		MyHelp mData;
		ArrayList<MyHelp> mScheduleList = new ArrayList<MyHelp>();
		// Empty, "null" and "[]" all count as no data; during load-more that shows the no-more
		// toast.
		if (result != null && !result.equals("") && !result.equals("null")
				&& !result.equals("[]")) {

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();
			// Each element needs both "title" and "url"; an element missing either is skipped by
			// the catch, and the rest are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					mData = new MyHelp();
					mData.setTitle(jsonArray.getJSONObject(i).getString(
							"title"));
					mData.setUrl(jsonArray.getJSONObject(i).getString(
							"url"));
					mScheduleList.add(mData);
					mData = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!res) {
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// An empty page adds nothing; in that case the indicators were already stopped in the else
		// branch above.
		if (mScheduleList.size() != 0) {
			if (res) {
				mAdapter.addItemTop(mScheduleList);
			} else {
				mAdapter.addItemLast(mScheduleList);
			}
		}
	}

	// 下拉加载的方法
	@Override
	public void onRefresh() {
		// The increment is overridden: type 1 makes AddItemToContainer reset currentPage to 1 and
		// reload page 1. For example, after two load-mores currentPage is 3, and a refresh sets it
		// back to 1.
		AddItemToContainer(++currentPage, 1);
	}

	// 上拉加载的方法
	private int currentPage = 1;

	@Override
	public void onLoadMore() {
		// For example, with page 1 shown, currentPage becomes 2 and page "2" is requested. The
		// request reads currentPage directly rather than pageindex, which holds the same value.
		AddItemToContainer(++currentPage, 2);
	}

	private void AddItemToContainer(int pageindex, int type) {
		// Here type is the local argument, where 2 means load more; the request's "type" parameter
		// comes from the field through MyHelpList.this.type.
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Lianlian/help_list",
					currentPage + "", MyHelpList.this.type);
		} else {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Lianlian/help_list", "1",
					MyHelpList.this.type);
		}
	}

	private void showImage(ImageView image, String url) {
		imageLoader.displayImage(url, image, options,
				new SimpleImageLoadingListener());
	}

	public class MessageNotificationAdapter extends BaseAdapter {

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

		public void addItemLast(List<MyHelp> datas) {
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<MyHelp> datas) {
			// Walking backwards with addFirst keeps the page's order at the head of the list: for
			// [a, b, c], c is inserted, then b, then a, giving a, b, c followed by the older rows.
			for (int i = datas.size() - 1; i > -1; i--) {
				mMessageList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only new rows are inflated; their child views are cached in a ViewHolder tag so that
			// recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyHelpList.this).inflate(
						R.layout.item_my_help_list, null);

				viewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.mItemBankLayout = (LinearLayout) convertView
						.findViewById(R.id.item_bank_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.mTitle.setText(mMessageList.get(position).getTitle());
			// A fresh listener is set on every bind, so a recycled row opens the URL for its
			// current position, read from mMessageList at click time.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyHelpList.this,
							MyHelpListDetail.class);
					intent.putExtra("url", mMessageList.get(position).getUrl());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	public final class ViewHolder {
		TextView mTitle;
		LinearLayout mItemBankLayout;
	}

}
