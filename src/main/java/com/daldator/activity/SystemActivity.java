/*
 * Displays a notice. Its header title, title and body come from the Intent extras titleBig, title
 * and content, and each is applied only when present. When a notice_id extra is given, it also
 * posts the current user id and that notice id to a notice-read endpoint. The response is parsed
 * for errcode, but no view changes follow. Tapping the back image finishes the activity, and the
 * queue, created on first use, is stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemActivity extends Activity {
	private TextView sys_title_big;
	private TextView sys_title;
	private TextView sys_content;
	private ImageView iv;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system);
		sys_title_big = (TextView) findViewById(R.id.button_title);
		sys_title = (TextView) findViewById(R.id.sys_title);
		sys_content = (TextView) findViewById(R.id.sys_content);
		iv = (ImageView) findViewById(R.id.pic_back);
		
		if (getIntent().getStringExtra("notice_id")!= null) {
			String notice_id=getIntent().getStringExtra("notice_id");
			onGetData(1,"http://203.0.113.10/api/Notice/read", AppData.UID,notice_id);
		}
		if (getIntent().getStringExtra("titleBig")!= null) {
			sys_title_big.setText(getIntent().getStringExtra("titleBig"));
		}
		if (getIntent().getStringExtra("title")!= null) {
			sys_title.setText(getIntent().getStringExtra("title"));
		}
		if (getIntent().getStringExtra("content")!= null) {
			sys_content.setText(getIntent().getStringExtra("content"));
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	/**
	 * flag selects the body. With 1, params must hold the URL, user id and notice id, and the last
	 * two go into the map; any other flag sends an empty map. flag is final so the response
	 * listener can switch on it.
	 */
	private void onGetData(final int flag,String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", params[1]);
			map.put("notice_id", params[2]);
			break;

		default:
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
						switch (flag) {
						case 1:
							String errcode;
							try {
								errcode = response.getString("errcode");
								// This check needs errcode to equal "0" exactly, which is stricter
								// than the ends-with test in SellerActivity.
								if (errcode.equals("0")) {
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only errors that carry a message produce the "network connection failed"
						// toast.
						if (error.getMessage() != null) {
							AppToast.show(SystemActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
}
