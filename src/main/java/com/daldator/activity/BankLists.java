/*
 * Shows a paged, pull-to-refresh list of banks from a server and returns the tapped bank's id and
 * name to the activity that started it. onStart and the XListView refresh and load-more callbacks
 * all go through onGetData, which posts a page number with a Volley request. Its response listener
 * passes the "list" JSON string to getData, which parses it into BankListData items and gives them
 * to the adapter. Flag 1 replaces the rows from the top and flag 2 appends them at the end.
 * mMessageList is the one backing list shared by the adapter, the click handlers and the loaders.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.daldator.dao.BankListData;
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

public class BankLists extends Activity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {


	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;


	private XListView mListView;
	private MessageNotificationAdapter mAdapter;

	/**
	 * Backing list for the adapter; it is a LinkedList so that addItemTop can prepend with
	 * addFirst.
	 */
	private LinkedList<BankListData> mMessageList = new LinkedList<BankListData>();
	
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	/**
	 * Page number sent as "page". It is reset to 1 on start and on refresh and incremented before
	 * each load-more, so the first load-more asks for page 2.
	 */
	private int currentPage = 1;
	private String titleBig;
	/**
	 * Created lazily in onGetData and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		setBackView();
		setInte();

	}


	@Override
	public void onStart() {
		super.onStart();
		currentPage = 1;
		// Runs each time the activity comes back to the foreground, so returning reloads page 1
		// and replaces any pages loaded before.
		onGetData(1, "http://203.0.113.10/api/Bank/lists", "1");
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("银行列表");
		mBackButton.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		mListView.setOnItemClickListener(this);

	}


	// Returns the chosen bank to the calling activity
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView counts its header rows in position, so they are subtracted to index
		// mMessageList. The row click in getView adds them back first, so both paths reach the
		// same item.
		position -= mListView.getHeaderViewsCount();
		Log.e("kangte", mMessageList.get(position).getB_id());
		Intent intent = new Intent();
		intent.putExtra("b_id", mMessageList.get(position).getB_id());
		intent.putExtra("name", mMessageList.get(position).getName());
		// Result code 1 carries the extras "b_id" and "name" for the caller's onActivityResult.
		setResult(1,intent);
		this.finish();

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
	 * flag 1 loads a first page that replaces the rows and flag 2 appends the next page. params[0]
	 * is the base URL and params[1] is the page number as a string.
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
		// The final URL is built from the base and the map, and the same map is also passed as the
		// request parameters through AppNet.getMap.
		final String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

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
					// The response counts as a success only when the errcode string ends in "0";
					// for any other errcode it is ignored.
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
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The toast appears only when the Volley error carries a message, but both
				// indicators are stopped either way.
				if (error.getMessage() != null) {
					AppToast.show(BankLists.this, "网络连接失败!");
				}

			}
		}, AppNet.getMap(map));
		requestQueue.add(request);

	}

	public void getData(String data, boolean isFirst) {

		// A first-page load clears the old rows before parsing, so a refresh does not show them
		// twice.
		if (isFirst) {

			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
		}

		ArrayList<BankListData> mScheduleList = new ArrayList<BankListData>();

		JSONArray jsonArray ;
		// An empty, "null" or "[]" payload means there are no rows. Both indicators are stopped
		// here because addItemTop and addItemLast, which normally stop them, will not run. Only a
		// load-more also shows the toast.
		if (data == null || data.equals("") || data.equals("null") || data.equals("[]")) {

			if (!isFirst) {
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		} else {
			
			jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mScheduleList.clear();

			// Each element needs bank_id, name, b_id and bank_icon. A missing key throws inside
			// the try and skips only that element.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					BankListData mData = new BankListData();
					mData.setBank_id(jsonArray.getJSONObject(i).getString("bank_id"));
					mData.setName(jsonArray.getJSONObject(i).getString("name"));
					mData.setB_id(jsonArray.getJSONObject(i).getString("b_id"));
					mData.setBank_icon(jsonArray.getJSONObject(i).getString("bank_icon"));
					mScheduleList.add(mData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// For example, three entries with one lacking "name" add two rows; if every element fails,
		// nothing is added.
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
		// This increment is undone at once, because type 1 in AddItemToContainer sets currentPage
		// back to 1.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * Type 2 requests currentPage as already incremented by onLoadMore. Any other type clears the
	 * rows and reloads page 1.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2, "http://203.0.113.10/api/Bank/lists",
					String.valueOf(currentPage));
		} else {
			mMessageList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1, "http://203.0.113.10/api/Bank/lists", "1");
		}
	}
	/**
	 * Loads the icon asynchronously into the possibly recycled ImageView through the shared
	 * ImageLoader singleton.
	 */
	private void showImage(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView,
				options, new SimpleImageLoadingListener());
	}





	/**
	 * Reads straight from mMessageList. getItem returns null and getItemId returns 0, so rows are
	 * found by position only.
	 */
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

		/**
		 * Also stops the load-more indicator, which ends the load-more started in onLoadMore.
		 */
		public void addItemLast(List<BankListData> datas) {
			mMessageList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		// Inserts from the end so the items keep their order at the top of the list
		public void addItemTop(ArrayList<BankListData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mMessageList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row is inflated once and its child views are cached in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BankLists.this).inflate(
						R.layout.item_bank_lists, null);
				viewHolder.mBank_icon = (ImageView) convertView
						.findViewById(R.id.bank_icon);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.mB_id = (TextView) convertView
						.findViewById(R.id.bid);
				viewHolder.mItemBankLayout = (LinearLayout)convertView.findViewById(R.id.item_bank_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mName.setText(mMessageList.get(position).getName());
			viewHolder.mB_id.setText(mMessageList.get(position).getB_id());

			showImage(viewHolder.mBank_icon, mMessageList.get(position).getBank_icon());
			// The row layout takes the click itself, so it forwards to onItemClick with the header
			// count added back to match the list's numbering.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClick(mListView, v, position + mListView.getHeaderViewsCount(), 0);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's child views so that getView can skip findViewById when a row is recycled.
	 */
	public final class ViewHolder {
		ImageView mBank_icon;
		TextView mName;
		TextView mB_id;
		LinearLayout mItemBankLayout;

	}

}
