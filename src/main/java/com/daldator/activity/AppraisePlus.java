/*
 * Lets the user append a follow-up review to a bid. onCreate reads the bid id, name and avatar
 * from the launching Intent, sets up the shared image loader, fills the title bar and the reviewee
 * header, and waits for a tap. Tapping the confirm text checks that the review is not blank and
 * hands it to onGetData, which queues a Volley POST on a queue created lazily. A response whose
 * errcode ends in "0" returns result code 2 and closes the screen, and onDestroy stops the queue.
 */
package com.daldator.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 追加评价
 */
public class AppraisePlus extends Activity implements View.OnClickListener{

	private EditText mContent;
	private TextView mName,mBackTitle,mBackConfirm;
	private RelativeLayout mBackButton;
	private ImageView mBackImage,mHeadView;
	/**
	 * bid_id is sent to the server under the key pid; name and avatar only fill the header.
	 */
	private String bid_id,receive_id,name,avatar;
	private DisplayImageOptions options;
	/**
	 * ImageLoader is a process-wide singleton, so the init call in onCreate configures the
	 * instance every screen shares.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise_plus);
		// Loading, empty-URI and failure all show the same placeholder; RGB_565 stores 2 bytes per
		// pixel instead of the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error)
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Has to run before setViews calls showImage, because the loader cannot display images
		// until it has a configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// getStringExtra returns null for a missing key; a null avatar falls under
		// showImageForEmptyUri and shows the placeholder.
		bid_id = getIntent().getStringExtra("bid_id");
		receive_id = getIntent().getStringExtra("receive_id");
		name = getIntent().getStringExtra("name");
		avatar = getIntent().getStringExtra("avatar");
		setBackView();
		setViews();
	}
	private void setViews() {
		//评价内容
		mContent = (EditText) findViewById(R.id.content);
		//  用户名
		mName = (TextView) findViewById(R.id.name);
		//头像
		mHeadView = (ImageView) findViewById(R.id.head_view);
		showImage(mHeadView,avatar);
		mName.setText(name);
	}
	private void showImage(ImageView view,String url) {
		// Loads asynchronously; the progress callback does nothing, so only the options above
		// shape what is shown.
		imageLoader.displayImage(url, view, options,
				new SimpleImageLoadingListener(), new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("对其评价");
		mBackConfirm.setText("提交");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_confirm:
			// 请求网络，获取信息
			// 判断评价框是否有数据
			String content = mContent.getText().toString().trim();
			// Because the text is trimmed first, input made only of spaces is rejected with the
			// empty-review toast.
			if (content.length() < 1) {
				AppToast.show(this, "评价不能为空!");
			} else {
				// Order matters: onGetData reads index 0 as the URL, 1 as the user id, 2 as the
				// bid id and 3 as the review text.
				onGetData("http://203.0.113.10/api/Appraise/append", AppData.UID, bid_id, content);
			}
			break;
		default:
			break;
		}
	}
	//评价信息的网络请求
	private void onGetData(String...content) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", content[1]);
		map.put("pid", content[2]);
		map.put("content", content[3]);

		// The same map feeds both AppNet.getEncryption for the URL and AppNet.getMap for the
		// request parameters.
		String url = AppNet.getEncryption(content[0], map);
		// The queue is created on the first submit and reused for later taps; onDestroy stops it
		// only if it was created.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue mQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						try {
							// If the key is missing the exception is swallowed, errcode stays null
							// and the screen stays open without any message.
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only the last character is tested, so an errcode of "0" or "10" both
						// count as success.
						if(errcode != null && errcode.endsWith("0")) {
							AppToast.show(AppraisePlus.this, "追加评价成功!");
							// Result code 2 reaches whichever activity started this one for a
							// result.
							setResult(2);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error without a message shows no toast.
						if (error.getMessage() != null) {
							AppToast.show(AppraisePlus.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
