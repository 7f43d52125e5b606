/*
 * Shows a paged, pull-to-refresh list of entries fetched from a remote list endpoint, each row
 * showing a nickname, a text value and two images. onCreate requests page 1, and the POST goes
 * through a Volley queue that is created on first use. The response callback hands the "list" JSON
 * string to getData, which parses it into MiaoshangData items and either replaces or extends mList
 * through the adapter. XListView's refresh and load-more callbacks go through AddItemToContainer,
 * which chooses replace (page 1) or append (next page) by the flag it passes to onGetData. mList
 * and currentPage are shared between the network callbacks, the adapter and the list listeners.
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
import com.daldator.dao.MiaoshangData;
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

public class Miaoshang5 extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Backing store read by the adapter; addItemTop uses addFirst on it to put refreshed rows at
	 * the front.
	 */
	private LinkedList<MiaoshangData> mList = new LinkedList<MiaoshangData>();

	private String titleBig;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;

	private XListView mListView;
	private MessageNotificationAdapter mAdapter;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Page number of the last requested page: load-more increments it before requesting, and
	 * refresh sets it back to 1.
	 */
	private int currentPage = 1;

	/**
	 * Created by the first onGetData call and reused by every later request; stopped and cleared
	 * in onDestroy.
	 */
	private RequestQueue mRequestQueue;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miaoshang);
		// The request is queued before setInte creates the adapter and list view. Volley delivers
		// the response on the main thread, which is still busy with onCreate, so the callback runs
		// only after mAdapter and mListView exist.
		onGetData(1, "http://203.0.113.10/api/Miaoshang/lists",
				"1");
		setBackView();
		setInte();
		
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("苗商评选");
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

	/**
	 * Enables both pull gestures, registers this activity for the refresh and load-more callbacks,
	 * and attaches the adapter that reads mList.
	 */
	private void setInte() {
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		

		mAdapter = new MessageNotificationAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * A tap on any row just finishes this activity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers so queued requests are not processed after the
		// screen is gone; setting it to null lets a later onGetData build a fresh queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * params[0] is the endpoint URL and params[1] the page number. Flag 1 replaces the list with
	 * the response and flag 2 appends to it; both send the same "page" field. The map goes to
	 * AppNet.getEncryption along with the URL and is also sent as the POST body through
	 * AppNet.getMap.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("page", params[1]);

			break;
		case 2:
			map.put("page", params[1]);
			break;
		}
		String url = AppNet.getEncryption(params[0], map);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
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
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Any errcode ending in "0" counts as success, for example "0" or
							// "10". If "list" is missing, list stays null and getData treats the
							// result as empty.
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
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears only when the error carries a message; both pull
						// indicators are stopped either way.
						if (error.getMessage() != null) {
							AppToast.show(Miaoshang5.this, "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(map));

		requestQueue.add(request);
	}
	
	/**
	 * Parses a JSON array string into MiaoshangData rows. With isFirst set, mList is cleared and
	 * the rows go in at the top; otherwise they are appended. The strings "", "null" and "[]" mean
	 * no data. On a load-more that shows a "no more" toast, and in both cases the indicators are
	 * stopped here because neither adapter add method runs.
	 */
	public void getData(String data, boolean isFirst) {
		if (isFirst) {
			mList.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<MiaoshangData> mScheduleList = new ArrayList<MiaoshangData>();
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
				MiaoshangData mData;
				try {
					mData = new MiaoshangData();
					mData.setMs_id(jsonArray.getJSONObject(i).getString("ms_id"));
					mData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					mData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					mData.setDz(jsonArray.getJSONObject(i).getString("dz"));
					mData.setRank(jsonArray.getJSONObject(i).getString("rank"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			if (!isFirst) {
				AppToast.show(Miaoshang5.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// An empty result adds nothing, so the adapter's own stopRefresh and stopLoadMore calls
		// are not reached from here.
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
		// The increment does not last: AddItemToContainer with type 1 sets currentPage back to 1
		// and requests page 1.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Example: after the first load currentPage is 1, so this asks for page 2, and each later
		// pull asks for the next page.
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * The load-more request sends the currentPage field as its page; refresh clears mList, sets
	 * currentPage to 1 and requests page 1 again.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Miaoshang/lists",
					currentPage + "");
		} else {
			mList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Miaoshang/lists",
					"1");
		}
	}
	

	private void showImage(ImageView imageView, String url) {

		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener());

	}

	/**
	 * Reads rows straight from the activity's mList by position in getView; getItem returns null
	 * and getItemId returns 0.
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

		public void addItemLast(List<MiaoshangData> datas) {
			mList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walks datas backwards with addFirst so the batch keeps its own order ahead of the older
		 * rows: [a, b, c] added onto [x] gives [a, b, c, x].
		 */
		public void addItemTop(ArrayList<MiaoshangData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		/**
		 * Reuses convertView through the ViewHolder kept in its tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(Miaoshang5.this).inflate(
						R.layout.item_miaoshang_lists, null);
				viewHolder.Mpm = (ImageView) convertView.findViewById(R.id.pm);
				viewHolder.Mavatar = (ImageView) convertView.findViewById(R.id.avatar);

				viewHolder.Mdzimg = (ImageView) convertView
						.findViewById(R.id.dzimg);
				viewHolder.Mname = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.Mdz = (TextView) convertView
						.findViewById(R.id.dz);
				viewHolder.mItemBankLayout = (LinearLayout) convertView
						.findViewById(R.id.item_bank_layout);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.Mname.setText(mList.get(position).getNickname());
			viewHolder.Mdz.setText(mList.get(position).getDz());
			
			// The rank value is loaded as an image URL into the pm view; the avatar URL gets the
			// "-m100x100" suffix appended before loading.
			showImage(viewHolder.Mpm, mList.get(position).getRank());
			showImage(viewHolder.Mavatar, mList.get(position).getAvatar()+"-m100x100");
			

			// Each bind replaces the row layout's click listener with one that does nothing.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the child views of one inflated row and is stored as that row view's tag.
	 */
	public final class ViewHolder {
		ImageView Mpm;

		ImageView Mavatar;

		ImageView Mdzimg;
		
		TextView Mname, Mdz;
		LinearLayout mItemBankLayout;
		
	}

}
