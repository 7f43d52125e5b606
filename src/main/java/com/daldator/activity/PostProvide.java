/*
 * Posts a supply listing with a description, a nursery address, an urgent flag and photos handled
 * by MyFWZ.GridAdapter in the grid. Submit checks the two text fields, builds a map with the
 * stored user id and coordinates, and passes it to MyFWZ.send. Its listener finishes the screen
 * only on success.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布供应
 */
public class PostProvide extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private EditText mDesc, mAddress;
	private CheckBox mUrgent;
	/**
	 * Every activity result is passed to this adapter unfiltered, so photo pick results reach it
	 * without request-code checks here.
	 */
	private MyFWZ.GridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_provide);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("发布供应");
		mBackButton.setOnClickListener(this);
		mDesc = (EditText) findViewById(R.id.content_textview);
		mAddress = (EditText) findViewById(R.id.address);
		mUrgent = (CheckBox) findViewById(R.id.id_jiaji);
		mAdapter = new MyFWZ.GridAdapter(this, (GridView) findViewById(R.id.grid));
		findViewById(R.id.id_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.id_ok:
			String desc = mDesc.getText().toString().trim();
			String address = mAddress.getText().toString().trim();
			if (desc.length() < 1) {
				AppToast.show(this, "请输入供应描述!");
			} else if (address.length() < 1) {
				AppToast.show(this, "请输入苗圃地址!");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", AppData.UID);
				map.put("desc", desc);
				map.put("address", address);
				// Sent as the string 1 when checked and 0 otherwise.
				map.put("urgent", mUrgent.isChecked() ? "1" : "0");
				map.put("log", AppData.LOG);
				map.put("lat", AppData.LAT);
				MyFWZ.send(this, "http://203.0.113.10/api/Supply/add", map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String errcode = JsonTools.getJsonObject(response).optString("errcode");
						// The 0 test runs first. 6003 ends in 3, so it falls through to the second
						// branch and shows the low-coin toast. Any other errcode shows nothing and
						// leaves the form open.
						if (errcode.endsWith("0")) {
							AppToast.show(PostProvide.this, "发布成功!");
							finish();
						} else if (errcode.endsWith("6003")) {
							AppToast.show(PostProvide.this, "抱歉您的如意币不足!");
						}
					}
				});
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mAdapter.add(requestCode, resultCode, data);
	}
}
