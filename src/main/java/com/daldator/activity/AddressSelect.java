/*
 * Shows the user's saved site addresses as a list and hands the chosen one back to the calling
 * screen. Each onResume posts the user id to the address-list endpoint through a Volley queue that
 * is created lazily. When the reply's errcode ends in "0", setDataList parses the "list" JSON into
 * AddressDao entries in mAddressList, which the adapter reads. Tapping a row returns that entry's
 * fields plus the raw JSON with result code 1. The confirm button opens AddressManager with the
 * raw JSON, and a result code 1 from it is forwarded unchanged as this screen's result.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.AddressDao;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelect extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	private ListView mListView;
	private ImageView mBackImage;
	private MyAdapter mAdapter;
	/**
	 * Raw "list" string from the last non-empty reply. It is sent both to AddressManager and back
	 * in the selection result, and it keeps its previous value when a later reply is empty.
	 */
	private String mAddressJson;
	/**
	 * Created on the first request and reused for later ones, then stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * The adapter reads this list directly, so setDataList clears and refills it in place instead
	 * of replacing it.
	 */
	private ArrayList<AddressDao> mAddressList = new ArrayList<AddressDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_address);
		setBackView();
		// No data is loaded here; onResume fetches the list, so it also refreshes after returning
		// from AddressManager.
		setViews();
	}

	/**
	 * 初始化List对象
	 */
	private void setViews() {
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化标题
	 * 
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("选择工地");
		mBackConfirm.setText("管理");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			AddressSelect.this.finish();
			break;
		case R.id.button_confirm:
			Intent address = new Intent(AddressSelect.this, AddressManager.class);
			address.putExtra("address", mAddressJson);
			// Request code 1; onActivityResult checks only the result code, not this request code.
			startActivityForResult(address, 1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes mAddressList directly, which lines up with the rows because the adapter's
		// getCount is that list's size.
		Intent intent = new Intent();
		intent.putExtra("json", mAddressJson);
		intent.putExtra("pro", mAddressList.get(arg2).getProvince());
		intent.putExtra("city", mAddressList.get(arg2).getCity());
		intent.putExtra("dis", mAddressList.get(arg2).getDistrict());
		intent.putExtra("address", mAddressList.get(arg2).getAddress());
		intent.putExtra("mobile", mAddressList.get(arg2).getMobile());
		intent.putExtra("name", mAddressList.get(arg2).getConsignee());
		intent.putExtra("location", mAddressList.get(arg2).getLocation());
		// Result code 1 is also used when forwarding AddressManager's result, so the caller
		// handles both cases the same way.
		setResult(1, intent);
		AddressSelect.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that returns 1 closes this screen and passes its Intent through untouched;
		// other codes leave the list open, and onResume reloads it.
		if(resultCode == 1){
			setResult(1, data);
			AddressSelect.this.finish();
		}
	}

	/**
	 * 获取地址数据
	 * 
	 * @param params
	 */
	private void onGetData(String... params) {
		// params[0] is the endpoint and params[1] the user id. The same map feeds both
		// AppNet.getEncryption for the URL and AppNet.getMap for the POST parameters.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// If getString throws, errcode stays null and nothing is updated. If only
						// "list" is missing, list stays "" and setDataList clears the rows.
						String errcode = null;
						String list = "";
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the last character is checked, so "0" passes, as does any code
						// ending in 0.
						if (errcode != null && errcode.endsWith("0")) {
							setDataList(list);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A toast appears only when the error carries a message; other failures
						// are silent.
						if (error.getMessage() != null) {
							AppToast.show(AddressSelect.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * 设置地址列表
	 * 
	 * @param data
	 */
	private void setDataList(String data) {
		// "", "null" and "[]" all mean no addresses: the rows are cleared and any existing adapter
		// is refreshed, while mAddressJson is left unchanged.
		if (data.equals("") || data.equals("null") || data == null
				|| data.equals("[]")) {
			mAddressList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
		mAddressJson = data;
		mAddressList.clear();
		JSONArray array = JsonTools.getJSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			AddressDao addressDao = new AddressDao();
			// A missing key throws and stops filling this entry at that field. The partly filled
			// AddressDao is still added, with later fields left at their defaults.
			try {
				addressDao.setConsignee(array.getJSONObject(i).getString(
						"consignee"));
				addressDao.setAddress_id(array.getJSONObject(i).getString(
						"address_id"));
				addressDao.setMobile(array.getJSONObject(i).getString("mobile"));
				addressDao
						.setProvince(array.getJSONObject(i).getString("province"));
				addressDao.setCity(array.getJSONObject(i).getString("city"));
				addressDao.setDistrict(array.getJSONObject(i).getString(
						"district"));
				addressDao.setAddress(array.getJSONObject(i).getString("address"));
				addressDao.setIs_default(array.getJSONObject(i).getString(
						"is_default"));
				addressDao
						.setLocation(array.getJSONObject(i).getString("location"));
			} catch (Exception e) {

			}
			mAddressList.add(addressDao);
		}
		// A fresh adapter is set after each non-empty parse rather than notifying the old one.
		if (mAddressList.size() > 0) {
			mAdapter = new MyAdapter();
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 地址列表数据适配器
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are looked up once and cached in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressSelect.this).inflate(
						R.layout.item_select_address, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.mName = (TextView) convertView.findViewById(R.id.name);
				viewCache.mAddress = (TextView) convertView
						.findViewById(R.id.address);
				viewCache.mPhone = (TextView) convertView.findViewById(R.id.phone);
				viewCache.mSelect = (ImageView) convertView
						.findViewById(R.id.select);
				convertView.setTag(viewCache);
			}
			ItemViewCache viewCache = (ItemViewCache) convertView.getTag();
			viewCache.mName.setText(mAddressList.get(position).getConsignee());
			viewCache.mPhone.setText(mAddressList.get(position).getMobile());
			// An is_default of 1 marks the default site. For location "A" this shows "[默认]工地: A"
			// with the first 4 characters, "[默认]", in red.
			if (Integer.parseInt(mAddressList.get(position).getIs_default()) == 1) {
				SpannableStringBuilder builder = new SpannableStringBuilder(
						"[默认]工地: " + mAddressList.get(position).getLocation());
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
				builder.setSpan(redSpan, 0, "[默认]".length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewCache.mAddress.setText(builder);
			} else {
				viewCache.mAddress.setText("工地: "
						+ mAddressList.get(position).getLocation());
			}
			return convertView;
		}
	}

	/**
	 * Holder for one row's child views, stored as the row view's tag.
	 */
	private static class ItemViewCache {
		public TextView mName, mPhone, mAddress;
		public ImageView mSelect;
	}

	@Override
	protected void onResume() {
		// The list is fetched again on every resume, including after returning from AddressManager
		// without a result.
		super.onResume();
		/**
		 * 获取地址列表
		 */
		onGetData("http://203.0.113.10/api/Address/lists", AppData.UID);
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped before super.onDestroy so pending replies are not delivered to a
		// finished screen.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
