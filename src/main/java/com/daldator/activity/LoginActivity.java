/*
 * Logs in with a phone number and an SMS code. The send-code and login buttons share onClick,
 * which first requires an 11-character number and then posts through onGetData with a flag that
 * selects how the reply is handled. A successful login stores the returned user_id in AppData.UID
 * and in preferences, saves the whole response as user data, opens MainActivity and finishes. One
 * Volley queue is created lazily and stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机号+短信验证码登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mMobile, mCode;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mMobile = (EditText) findViewById(R.id.phone_number_edittext);
		mCode = (EditText) findViewById(R.id.auth_code_edittext);
		findViewById(R.id.auth_code_textview).setOnClickListener(this);
		findViewById(R.id.login_textview).setOnClickListener(this);
		findViewById(R.id.software_protocol_textview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		String mobile = mMobile.getText().toString().trim();
		String code = mCode.getText().toString().trim();
		// Only the length is checked: empty input asks for a number, and any other length than 11,
		// such as 10 digits, asks for a correct one.
		if (mobile.length() != 11) {
			AppToast.show(this, mobile.length() < 1 ? "请输入手机号码!" : "请输入正确的手机号码!");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		switch (v.getId()) {
		case R.id.auth_code_textview:
			onGetData(0, "http://203.0.113.10/api/Userlogin/sendcode", map);
			break;
		case R.id.login_textview:
			// The code is required only for logging in, not for requesting one.
			if (code.length() < 1) {
				AppToast.show(this, "请输入验证码!");
				return;
			}
			map.put("code", code);
			onGetData(1, "http://203.0.113.10/api/Userlogin/login", map);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	// 0 发送验证码，1 登录
	private void onGetData(final int flag, String url, Map<String, String> map) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		requestQueue.add(new NormalPostRequest(AppNet.getEncryption(url, map), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Flag 0 only reports whether the code was sent; flag 1 treats any errcode not
				// ending in "0" as a wrong code and a success as a completed login.
				boolean ok = response.optString("errcode").endsWith("0");
				if (flag == 0) {
					AppToast.show(LoginActivity.this, ok ? "验证码已发送!" : "验证码发送失败!");
				} else if (!ok) {
					AppToast.show(LoginActivity.this, "验证码错误!");
				} else {
					// The UID is set in memory and persisted before MainActivity starts, so the
					// next screen can read it at once.
					AppData.UID = response.optString("user_id");
					AppPreferences.setUid(LoginActivity.this, AppData.UID);
					AppPreferences.setUserData(LoginActivity.this, response.toString());
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppToast.show(LoginActivity.this, "网络连接失败!");
			}
		}, AppNet.getMap(map)));
	}
}
