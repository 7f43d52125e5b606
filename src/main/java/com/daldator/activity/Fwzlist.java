/*
 * Shows a pull-to-refresh, pageable list of stations loaded from the station list API for the
 * location in AppData.LOG and AppData.LAT. onStart and pull-to-refresh request the first page with
 * onGetData flag 1, which replaces MyData; load-more increments currentPage and requests that page
 * with flag 2, which appends. getData parses each JSON item into a FwzlistData kept in the
 * LinkedList MyData, which the inner adapter reads by position. Tapping a row's inner layout opens
 * FwzlistDetails with the item's fields as extras. The header opens MyFWZ or a share popup.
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
import com.daldator.dao.FwzlistData;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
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

public class Fwzlist extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list for the adapter; every change to it is followed by notifyDataSetChanged.
	 */
	private LinkedList<FwzlistData> MyData = new LinkedList<FwzlistData>();
	private XListView mListView;
	private MessageNotificationAdapter mAdapter;
	private RelativeLayout mBackButton;
	private ImageView mBackImage,Mfwzadd;
	private TextView mBackTitle;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Last page requested: 1 after a reload, raised by one on each load-more.
	 */
	private int currentPage = 1;
	private String titleBig;
	String url = null;
	private ImageView Mshare;
	private RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fwz_list);
		setBackView();
		setInte();
	}

	@Override
	public void onStart() {

		super.onStart();
		// Reloads from page 1 each time the screen becomes visible again, for example after
		// returning from the details or add screen.
		currentPage = 1;
		onGetData(1,"http://203.0.113.10/api/Station/lists",AppData.LOG,AppData.LAT);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("全国授权服务站");
		mBackButton.setOnClickListener(this);
		Mfwzadd = (ImageView) findViewById(R.id.fwzadd);
		Mfwzadd.setOnClickListener(this);
		Mshare = (ImageView) findViewById(R.id.image_confirm);
		Mshare.setImageResource(R.drawable.share);
		Mshare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.fwzadd:
			Intent intent = new Intent(this, MyFWZ.class);
			startActivity(intent);
			break;
		case R.id.image_confirm:
		     String mUrl = "http://203.0.113.10/index.php?s=/Home/Page/station";
			 String mDesc = "全国授权服务站";
		     new Share().getPopupWindow(Fwzlist.this,
		    		v,mUrl,mDesc,"【苗如意】全国授权服务站");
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent mIntent = new Intent();
		mIntent.putExtra("name", MyData.get(position - 0).getName());
		mIntent.putExtra("name", MyData.get(position - 0).getName());
		// Returns the tapped item's name under result code 1 to a caller that started this screen
		// for a result.
		setResult(1, mIntent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers and drops the reference when the activity is destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * urls[0] is the endpoint, urls[1] and urls[2] longitude and latitude, and for flag 2 urls[3]
	 * the page number; flag 1 sends no page. The response is routed by the captured flag: flag 1
	 * replaces the list and flag 2 appends to it.
	 */
	private void onGetData(final int flag,String... urls) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("lng", urls[1]);
			map.put("lat", urls[2]);
			break;
		case 2:
			map.put("lng", urls[1]);
			map.put("lat", urls[2]);
			map.put("page", urls[3]);
			break;
		default:
			break;
		}
		String url = AppNet.getEncryption(urls[0], map);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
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
            				// The errcode test is a suffix match, so any code ending in 0 is taken
            				// as success.
            				if (errcode != null && errcode.endsWith("0")) {
            					getData(list,true);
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
            					getData(list,false);
            				}
            				break;
            			default:
            				break;
            			}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Both indicators are stopped because the list cannot tell whether a
                        // refresh or a load-more failed.
                        mListView.stopRefresh();
                        mListView.stopLoadMore();
                        if(error.getMessage() != null){
						    AppToast.show(Fwzlist.this, "网络连接失败!");
				        }
                    }
                }, AppNet.getMap(map));
        requestQueue.add(request);
	}
	
	/**
	 * istrue is true for a first-page load, which empties MyData before parsing, and false for a
	 * load-more, which keeps it. An empty result is recognised as "", "null" or "[]". On a
	 * load-more it shows the no-more message; in both cases it stops the list's indicators.
	 */
	public void getData(String list,boolean istrue){
		if (istrue) {
			MyData.clear();
			mAdapter.notifyDataSetChanged();
		}
		ArrayList<FwzlistData> mData = new ArrayList<FwzlistData>();
		if (!list.equals("") && !list.equals("null") && list != null
				&& !list.equals("[]")) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(list);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mData.clear();
			for (int i = 0; i <  jsonArray.length(); i++) {
				// Each item is parsed in its own try, so a malformed item is skipped and the rest
				// are kept.
				try {
					FwzlistData mDatas = new FwzlistData();
					mDatas.setId(
							jsonArray.getJSONObject(i).getString(
									"id"));
					mDatas.setUser_id(
							jsonArray.getJSONObject(i).getString(
									"user_id"));
					mDatas.setName(
							jsonArray.getJSONObject(i).getString(
									"name"));
					mDatas.setCompany(
							jsonArray.getJSONObject(i).getString(
									"company"));
					mDatas.setTel(
							jsonArray.getJSONObject(i).getString(
									"tel"));
					mDatas.setArea(
							jsonArray.getJSONObject(i).getString(
									"area"));
					mDatas.setAddress(
							jsonArray.getJSONObject(i).getString(
									"address"));
					mDatas.setZipcode(
							jsonArray.getJSONObject(i).getString(
									"zipcode"));
					mDatas.setLng(
							jsonArray.getJSONObject(i).getString(
									"lng"));
					mDatas.setLat(
							jsonArray.getJSONObject(i).getString(
									"lat"));
					// img arrives as a string holding a JSON array, so it is parsed a second time.
					mDatas.setImg(
							new JSONArray(jsonArray.getJSONObject(i).getString(
									"img")));
					mDatas.setCount(
							jsonArray.getJSONObject(i).getString(
									"count"));
					mData.add(mDatas);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!istrue) {
				AppToast.show(Fwzlist.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}
		// Non-empty results are added through the adapter, which also stops the matching
		// indicator.
		if (mData.size() != 0) {
			if (istrue)
				mAdapter.addItemTop(mData);
			else
				mAdapter.addItemLast(mData);
		}
		
	}

	@Override
	public void onRefresh() {
		// Raises currentPage, but AddItemToContainer type 1 resets it to 1. For example, 3 becomes
		// 4 and then 1, and the request carries no page.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// From page 1, currentPage becomes 2 and page "2" is requested.
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * Reads the currentPage field, which already holds the incremented value passed in as
	 * pageindex. Type 2 appends the next page; any other type clears the list at once and reloads
	 * from page 1.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {
			onGetData(2,"http://203.0.113.10/api/Station/lists",AppData.LOG,AppData.LAT,currentPage+"");
		} else {
			MyData.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(1,"http://203.0.113.10/api/Station/lists",AppData.LOG,AppData.LAT);
		}
	}

	/**
	 * Loads the image URL into the view through the shared Universal Image Loader instance using
	 * the options field.
	 */
	private void showImage(ImageView zImageView, String url) {
		imageLoader.displayImage(url, zImageView, options,
				new SimpleImageLoadingListener());
	}

	public class MessageNotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MyData.size();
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
		 * Appends the parsed page to the end of MyData and ends the load-more indicator.
		 */
		public void addItemLast(List<FwzlistData> datas) {
			MyData.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		public void addItemTop(ArrayList<FwzlistData> datas) {
			// Walks the new items backwards and puts each one first, so they keep their order at
			// the top. For example, MyData [x] with datas [a, b] becomes [b, x] and then [a, b,
			// x].
			for (int i = datas.size() - 1; i > -1; i--) {
				MyData.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the views cached in its tag; only new rows are inflated and
			// looked up.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(Fwzlist.this).inflate(
						R.layout.item_my_fwz_list, null);
				viewHolder.Marea = (TextView) convertView
						.findViewById(R.id.area);
				viewHolder.Mname = (TextView) convertView.findViewById(R.id.name);
				viewHolder.mItemBankLayout = (LinearLayout) convertView.findViewById(R.id.item_bank_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.Marea.setText(MyData.get(position)
					.getArea());
			viewHolder.Mname.setText(MyData.get(position)
					.getName());
			// The listener is set on every bind because a recycled row otherwise keeps the
			// position of the item it showed before.
			viewHolder.mItemBankLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Fwzlist.this,
							FwzlistDetails.class);
					// Passes the item's fields one by one as string extras; img is not passed.
					intent.putExtra("id", MyData.get(position).getId());
					intent.putExtra("name", MyData.get(position).getName());
					intent.putExtra("company", MyData.get(position).getCompany());
					intent.putExtra("tel", MyData.get(position).getTel());
					intent.putExtra("area", MyData.get(position).getArea());
					intent.putExtra("address", MyData.get(position).getAddress());
					intent.putExtra("zipcode", MyData.get(position).getZipcode());
					intent.putExtra("lng", MyData.get(position).getLng());
					intent.putExtra("lat", MyData.get(position).getLat());
					intent.putExtra("count", MyData.get(position).getCount());
					intent.putExtra("user_id", MyData.get(position).getUser_id());
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's views so getView calls findViewById only when the row is first inflated.
	 */
	public final class ViewHolder {
		TextView Marea,Mname;
		LinearLayout mItemBankLayout;
	}
}
