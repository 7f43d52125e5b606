/*
 * Lets the user type feedback and send it to a server, or place a phone call to a fixed number.
 * The confirm label in the title bar posts the text, the user id and a platform name through
 * onGetData, which makes a single Volley queue on first use. A success reply shows a toast and
 * closes the screen, and onDestroy stops the queue.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class Feedback extends Activity implements OnClickListener
{
	private static final String TAG = "Feedback";
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private EditText mEditText;
	private Button Mtel;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		setBackView();
		setView();

	}

	private void setView()
	{
		mEditText = (EditText) findViewById(R.id.ed);
		Mtel = (Button) findViewById(R.id.tel);
		Mtel.setOnClickListener(this);
	}

	private void setBackView()
	{
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("意见反馈");
		mBackConfirm.setText("提交");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.tel:
			// ACTION_CALL dials at once without opening the dialer; it needs the CALL_PHONE
			// permission, and without it startActivity throws a SecurityException.
			Intent PhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000"));
			startActivity(PhoneIntent);
			break;
		case R.id.button_confirm:
			String url = "http://203.0.113.10/api/App/feedback";
			// The argument order matters: URL, user id, typed text and platform name; the text is
			// sent exactly as typed, even when empty.
			onGetData(url, AppData.UID, mEditText.getText().toString(), "Android");
			break;
		default:
			break;
		}
	}

	private void onGetData(final String... params)
	{
		Map<String, String> map = new HashMap<String, String>();
		{
			map.put("user_id", params[1]);
			map.put("content", params[2]);
			map.put("system", params[3]);
		}
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(Feedback.this);
		}
		RequestQueue requestQueue = mRequestQueue;

		Request<JSONObject> request = new NormalPostRequest(url, new Listener<JSONObject>()
		{
			public void onResponse(JSONObject jsonObject)
			{
				String errcode = null;
				try
				{
					errcode = jsonObject.getString("errcode");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// Success means errcode ends in the digit 0; any other reply leaves the screen
				// open and shows nothing.
				if (errcode != null && errcode.endsWith("0"))
				{
					Toast.makeText(Feedback.this, "提交反馈成功", Toast.LENGTH_LONG).show();
					Feedback.this.finish();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError arg0)
			{
				// The toast appears only when the error carries a message.
				if (arg0.getMessage() != null)
				{
					AppToast.show(Feedback.this, "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy()
	{
		// Stopping halts the queue's dispatch threads when the screen is destroyed.
		if (mRequestQueue != null)
		{
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

}
