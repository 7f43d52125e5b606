/*
 * Edits one profile field chosen by the caller. The launching Intent supplies the screen title,
 * the field's type code and its current value, which prefills the text box. Saving posts the
 * trimmed text with the user id and type code to the changes address. A reply whose errcode ends
 * in 0 shows a toast and closes the screen, returning to the caller.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

public class MyInfomationChange extends Activity implements OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mBackImage;
	private EditText Mnames;
	private String title, type, names;
	/**
	 * Created on the first save and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infomation_change);
		// setViews reads the title extra, so it must run before setBackView puts the title in the
		// bar.
		setViews();
		setBackView();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void setViews() {
		Mnames = (EditText) findViewById(R.id.names);

		Intent intent2 = getIntent();
		// MyInfomationActivity sets all three extras, title, type and names, for each row it
		// opens.
		title = intent2.getExtras().getString("title");
		type = intent2.getExtras().getString("type");
		names = intent2.getExtras().getString("names");
		Mnames.setText(names);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText(title);
		mBackConfirm.setText("保存");
		mBackConfirm.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:// 后退键
			finish();
			break;
		case R.id.button_confirm:// 确定
			String name = Mnames.getText().toString().trim();
			// After trimming, blank or whitespace-only input is rejected with a toast and nothing
			// is sent.
			if (name.length() < 1) {
				AppToast.show(MyInfomationChange.this, "不能为空!");
			} else {
				// The params are the address, the user id, the type code and the new value, in
				// that order.
				onGetData(0, "http://203.0.113.10/api/User/changes",
						AppData.UID, type, name);
			}
			break;
		default:
			break;
		}
	}

	private void onGetData(int flag, String... params) {
		Map<String, String> mapParams = new HashMap<String, String>();
		switch (flag) {
		case 0:
			// params[0]为接口地址
			mapParams.put("user_id", params[1]);
			mapParams.put("type", params[2]);
			mapParams.put("names", params[3]);
			break;
		default:
			break;
		}
		// The request goes to the address AppNet.getEncryption builds from the map, and the map is
		// also sent as the body.
		final String encryptUrl = AppNet.getEncryption(params[0], mapParams);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		Request<JSONObject> request = new NormalPostRequest(encryptUrl,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						switch (flag) {
						case 0:
							/********************************** 这里是回传的参数 ********************************************/
							String data = null;
							try {
								data = arg0.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Any other errcode leaves the screen open with no message.
							if (data != null && data.endsWith("0")) {
								AppToast.show(MyInfomationChange.this, "修改资料成功!");
								finish();
							}
						default:
							break;
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						/******************************** 这里是回传的参数 ********************************************/
						if (arg0.getMessage() != null) {
							AppToast.show(MyInfomationChange.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(mapParams));
		mRequestQueue.add(request);
	}
}
