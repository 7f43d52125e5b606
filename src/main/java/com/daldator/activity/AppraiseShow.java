/*
 * Shows the current user's review for one bid. The bid id from the Intent and the user id are
 * posted to the info endpoint. The nickname, grade and content in the reply are copied into an
 * AppraiseData, and setBuyerView writes them into the name label, the text view and the custom
 * rating bar. The request is sent from onCreate and again from every onStart. The flag passed to
 * onGetData chooses which parameters are sent and how the reply is read, and 0 is the only case
 * handled.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.AppraiseData;
import com.daldator.mine.view.MyRatingBar;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseShow extends Activity implements View.OnClickListener {

	private TextView mName, mInfo, mBackTitle;
	private RelativeLayout mBackButton;
	private ImageView mBackImage;
	private MyRatingBar mRatingBar;
	/**
	 * Written by the response handler and read by setBuyerView; each successful reply overwrites
	 * the previous values.
	 */
	AppraiseData myData = new AppraiseData();
	private String Bid_id;

	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraiseshow);
		Intent intent_room = getIntent();
		// Requires the starting Intent to carry extras, since getExtras() is dereferenced
		// directly.
		Bid_id = intent_room.getExtras().getString("bid_id");
		// The views are looked up after this call, but Volley delivers the reply on the main
		// thread only after onCreate returns, so setViews has already run.
		onGetData(0, "http://203.0.113.10/api/Appraise/myInfo", AppData.UID, Bid_id);
		setBackView();
		setViews();
	}
	@Override
	public void onStart() {
		super.onStart();
		// onStart also follows onCreate on first launch, so opening the screen sends two identical
		// requests; returning from the background refreshes the data.
		onGetData(0, "http://203.0.113.10/api/Appraise/myInfo", AppData.UID, Bid_id);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void showImage(ImageView view, String url) {
		imageLoader.displayImage(url, view, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	private void setViews() {
		// 评分
		mRatingBar = (MyRatingBar) findViewById(R.id.room_ratingbar);
		// 用户名
		mName = (TextView) findViewById(R.id.name);
		// 评论信息
		mInfo = (TextView) findViewById(R.id.info);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("评价");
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
	 * flag is final so the anonymous listener can read it; for flag 0, content holds the URL, the
	 * user id and the bid id in that order.
	 */
	private void onGetData(final int flag, String... content) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", content[1]);
			map.put("bid_id", content[2]);
			break;
		}

		String url = AppNet.getEncryption(content[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue mQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						switch (flag) {
						case 0:
							try {
								// getString throws when a key is absent, so any field after the
								// missing one is left as it was.
								errcode = response.getString("errcode");
								myData.setNickname(response.getString("nickname"));
								myData.setGrade(response.getString("grade"));
								myData.setContent(response.getString("content"));
							} catch (JSONException e) {
								e.getMessage();
							}

							// As in the append screen, only the last character is checked, so "0"
							// and "10" both lead to the views being updated.
							if (errcode != null && errcode.endsWith("0")) {
								setBuyerView();
							}
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(AppraiseShow.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		mQueue.add(request);
	}

	public void setBuyerView() {
		// The name is shown after a fixed prefix meaning supplier.
		mName.setText("供应方：" + myData.getNickname());
		mInfo.setText(myData.getContent());
		// The grade arrives as text and is parsed, e.g. "4.5" becomes 4.5f; text that is not a
		// number throws NumberFormatException.
		mRatingBar.setRating(Float.parseFloat(myData.getGrade()));
	}
}
