/*
 * Lets the user edit the company description. The stored company_desc value is loaded from
 * AppPreferences into a text box, and the confirm button posts the trimmed text with the user id
 * to the User/change endpoint. A reply whose errcode ends with "0" shows a success toast and
 * closes the screen; any other reply leaves the screen open. The Volley queue is created on the
 * first submission and stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CompanyDescription extends Activity implements View.OnClickListener {
	private static final String TAG = "Feedback";
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private EditText mEditText;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_company_description);
		setBackView();
		setView();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void setView() {
		mEditText = (EditText) findViewById(R.id.ed);
		String cd = AppPreferences.getUserData(this, "company_desc");
		mEditText.setText(cd);
		// Selects all of the loaded text, so typing replaces it instead of adding to it.
		mEditText.setSelection(0, mEditText.getText().toString().length());
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("公司描述");
		mBackConfirm.setText("完成");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.button_confirm:
			String e = mEditText.getText().toString().trim();
			// Whitespace-only input trims to length 0 and is refused with a toast before any
			// request is made.
			if (e.length() < 1) {
				AppToast.show(this, "内容不能为空!");
				break;
			}
			onGetData("http://203.0.113.10/api/User/change", AppData.UID, e);
			break;
		default:
			break;
		}
	}

	/**
	 * params[0] is the endpoint, params[1] the user id and params[2] the new description.
	 */
	private void onGetData(final String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);
		map.put("company_desc", params[2]);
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
						// Success needs an errcode that is present and ends in "0"; a missing
						// field or any other code leaves the screen open with no message.
						if (errcode2 != null && errcode2.endsWith("0")) {
							Toast.makeText(CompanyDescription.this,
									"修改公司描述成功!", Toast.LENGTH_LONG).show();
							finish();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The network toast appears only when the error carries a message, and in
						// either case the activity stays open.
						if (error.getMessage() != null) {
							AppToast.show(CompanyDescription.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
}
