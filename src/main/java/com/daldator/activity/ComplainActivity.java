/*
 * Collects a complaint about one request, identified by the request_id extra, and posts it with
 * the current user id to the User/complain endpoint. onCreate reads the extra from the intent's
 * bundle, so the screen must be started with extras. Submit refuses empty input and the literal
 * strings "null" and "[]". A reply whose errcode ends with "0" shows a success toast and closes
 * the screen. The Volley queue is created on the first submission and stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ComplainActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mPicBackImg;
	private TextView mBackConfirm;
	private ImageView mConfirmImg;
	private TextView mConfirmButton;
	
	private EditText mContentET;
	private String DemandRequestId;
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras is used directly, so the starting intent must carry a bundle that holds
		// request_id.
		DemandRequestId=bundle.getString("request_id");//需求id
		mContentET = (EditText) findViewById(R.id.content_edittext);
		setBackView();
	}
	

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mConfirmImg = (ImageView) findViewById(R.id.image_confirm);

		mBackTitle.setText("投诉");
		mPicBackImg.setImageResource(R.drawable.arrow_icon);
		// Looks up the same button_confirm view as mBackConfirm; this reference gets the submit
		// label and the click listener.
		mConfirmButton = (TextView) findViewById(R.id.button_confirm);
		mConfirmButton.setText("提交");
		mBackButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_confirm:
			String mContent = mContentET.getText().toString();
			// The text is not trimmed, so input made only of spaces passes this check and is sent.
			if (mContent.equals("") || mContent.equals("null") || mContent == null || mContent.equals("[]")) {
				Toast.makeText(ComplainActivity.this, "投诉内容不能为空", Toast.LENGTH_LONG).show();
			}else{
				onGetData("http://203.0.113.10/api/User/complain",AppData.UID,DemandRequestId,mContent);
			}
		default:
			break;
		}
	}
	/**
	 * params[0] is the endpoint, params[1] the user id, params[2] the request id and params[3] the
	 * complaint text.
	 */
	private void onGetData(final String... params){
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);
		map.put("request_id", params[2]);
		map.put("content", params[3]);
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode2 = null;
						try {
							errcode2 = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success needs an errcode that is present and ends in "0"; any other
						// reply, including a missing field, leaves the screen open with no
						// message.
						if (errcode2 != null && errcode2.endsWith("0")) {
							Toast.makeText(ComplainActivity.this, "提交成功", Toast.LENGTH_LONG).show();
							ComplainActivity.this.finish();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The network toast appears only when the error carries a message, and the
						// screen stays open in either case.
						if (error.getMessage() != null) {
							AppToast.show(ComplainActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

}
