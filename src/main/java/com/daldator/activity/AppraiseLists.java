/*
 * Lists the appraisals received by the user whose id arrives in the "user_id" extra. onCreate
 * builds the title bar, requests the first page with flag 1 and type "seller", then setViews
 * attaches the adapter and initialises the image loader. Volley delivers the reply later on the
 * main thread, after onCreate has returned, so the views set up in setViews already exist when the
 * reply arrives. getData parses each reply into AssessMessageData objects and appends them to
 * mMerchantsList, which the adapter reads. An empty-state layout is shown when no appraisals have
 * been collected.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.AssessMessageData;
import com.daldator.mine.view.MyRatingBar;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseLists extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	/**
	 * Accumulates appraisals across replies; getData appends and never clears this list.
	 */
	private LinkedList<AssessMessageData> mMerchantsList = new LinkedList<AssessMessageData>();
	private String UserId = "";
	private LinearLayout mNullAssessLayout;
	/**
	 * Created with the activity so getData can notify it even before setViews attaches it to the
	 * list view.
	 */
	private ListAdapter mAdapter = new ListAdapter();
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise_lists);
		setBackView();
		Intent intent = getIntent();
		// The starting Intent must carry extras; user_id names the user whose appraisals are
		// fetched.
		UserId = intent.getExtras().getString("user_id");
		/**
		 * 获取评价列表
		 */
		onGetData(1, "http://203.0.113.10/api/Appraise/lists", UserId);
		setViews();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * 初始化标题
	 * 
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("评价信息");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			AppraiseLists.this.finish();

			break;
		}
	}

	/**
	 * 初始化View
	 */
	private void setViews() {
		mNullAssessLayout = (LinearLayout) findViewById(R.id.null_assess_layout);
		((ListView) findViewById(R.id.list)).setAdapter(mAdapter);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 获取数据
	 * 
	 * @param flag 请求类型
	 * @param params 0=请求地址,1=用户ID
	 */
	private void onGetData(final int flag, String... params) {
		final Map<String, String> map = new HashMap<String, String>();
		// Only flag 1 adds parameters; any other flag sends an empty map, and its reply is ignored
		// by the switch below.
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			// Only page 1 is requested here.
			map.put("page", "1");
			map.put("type", "seller");
			break;
		}
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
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
								e.getMessage();
							}
							// On success the list is appended first, so the visibility check below
							// sees the updated count.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
								if (mMerchantsList.size() == 0) {
									mNullAssessLayout.setVisibility(View.VISIBLE);
								} else {
									mNullAssessLayout.setVisibility(View.GONE);
								}
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(AppraiseLists.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Builds the new entries in a local list, then appends them all to mMerchantsList and notifies
	 * the adapter. "", "null" and "[]" add nothing but still trigger a refresh.
	 */
	public void getData(String data, boolean isFirst) {
		ArrayList<AssessMessageData> mAssessList = new ArrayList<AssessMessageData>();
		if (data == null || data.equals("") || data.equals("null")
				|| data.equals("[]")) {

		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mAssessList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each entry is built in its own try block, so an entry missing any key is skipped
				// whole while the rest are still added.
				try {
					AssessMessageData mAssessMessageData = new AssessMessageData();
					mAssessMessageData.setUser_id(jsonArray.getJSONObject(i)
							.getString("user_id"));
					mAssessMessageData.setContent(jsonArray.getJSONObject(i)
							.getString("content"));
					mAssessMessageData.setGrade(jsonArray.getJSONObject(i)
							.getString("grade"));
					mAssessMessageData.setCreate_time(jsonArray.getJSONObject(i)
							.getString("create_time"));
					mAssessMessageData.setNickname(jsonArray.getJSONObject(i)
							.getString("nickname"));
					mAssessMessageData.setAvatar(jsonArray.getJSONObject(i)
							.getString("avatar"));
					mAssessList.add(mAssessMessageData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		mMerchantsList.addAll(mAssessList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 评价列表适配器
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mMerchantsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMerchantsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(AppraiseLists.this).inflate(R.layout.item_ecaluation, null);
			}
			AssessMessageData data = mMerchantsList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(data.getNickname());
			((TextView) convertView.findViewById(R.id.text)).setText(data.getContent());
			((TextView) convertView.findViewById(R.id.time)).setText(data.getCreate_time());
			((MyRatingBar) convertView.findViewById(R.id.room_ratingbar)).setRating(Float.parseFloat(data.getGrade()));
			// Uses the ImageLoader singleton, which setViews has initialised before any reply can
			// arrive.
			ImageLoader.getInstance().displayImage(data.getAvatar(), (ImageView) convertView.findViewById(R.id.head_view));
			return convertView;
		}
	}
}
