/*
 * Lets the user rate the other party of a bid and leave a written comment, then submits both.
 * onCreate reads the bid_id, bid_uid, type and name extras and builds the title bar and the form.
 * Tapping the button requires non-empty trimmed text, then posts the rating, text and ids through
 * a Volley queue that is created lazily. When the errcode ends in "0", it toasts, sets result 1
 * and finishes so the caller can refresh. Any other code leaves the screen open with no message,
 * and the queue is stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Appraise extends Activity implements View.OnClickListener {

	private RatingBar mRatingBar;
	private TextView mBackTitle, mName, mBackConfirm;
	private RelativeLayout mBackButton;
	private EditText mContent;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String name, bid_id, type, request_uid, avatar;
	private Button Mbtn;
	private DisplayImageOptions options;
	private ImageView mBackImage;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(Appraise.this));
		bid_id = getIntent().getStringExtra("bid_id");
		// The extra "bid_uid" is stored as request_uid and later sent as receive_id.
		request_uid = getIntent().getStringExtra("bid_uid");
		type = getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		setBackView();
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
	 * 显示网络图片
	 * 
	 * @param imageView
	 * @param uri
	 */
	private void showImage(ImageView imageView, String uri) {
		imageLoader.displayImage(uri, imageView, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	private void setViews() {
		mContent = (EditText) findViewById(R.id.content);
		mName = (TextView) findViewById(R.id.name);
		mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
		// The name extra is shown after the label; if the extra is absent, the label is followed
		// by "null".
		mName.setText("对供应方评分：" + name);
		Mbtn = (Button) findViewById(R.id.btn);

		Mbtn.setOnClickListener(this);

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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn:
			String content = mContent.getText().toString().trim();
			// The text is trimmed first, so whitespace-only input is rejected with a toast and no
			// request is sent.
			if (content.length() < 1) {
				AppToast.show(Appraise.this, "评价不能为空!");
				return;
			}
			// The rating goes in the separate first argument; the varargs order must match
			// onGetData's indices: URL, user, bid, receiver, content, type.
			onGetData(mRatingBar.getRating(), "http://203.0.113.10/api/Mybid/appraiseadd",
					AppData.UID, bid_id, request_uid, content, type);
			break;
		case R.id.button_back:
			Appraise.this.finish();
			break;
		}
	}

	/**
	 * 提交评价
	 * 
	 * @param grade 评分
	 * @param params 0=请求地址,1=用户ID,2=竞标ID,3=接收方ID,4=评价内容,5=类型
	 */
	private void onGetData(float grade, String... params) {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);
		map.put("bid_id", params[2]);
		map.put("receive_id", params[3]);
		map.put("content", params[4]);
		// The type extra is sent under the key "types".
		map.put("types", params[5]);
		// The float rating becomes a decimal string, for example 4 stars becomes "4.0".
		map.put("grade", grade + "");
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
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the last character is checked, so any errcode ending in 0 counts as
						// success.
						if (errcode != null && errcode.endsWith("0")) {
							AppToast.show(Appraise.this, "评价成功!");
							// Result code 1 carries no Intent data; it only tells the caller that
							// the appraisal was saved.
							Appraise.this.setResult(1);
							Appraise.this.finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A toast appears only when the error has a message; other failures are
						// silent.
						if (error.getMessage() != null) {
							AppToast.show(Appraise.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
}
