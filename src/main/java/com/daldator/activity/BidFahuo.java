/*
 * Records a shipment. The form takes the driver name, phone, plate number and delivery address,
 * with the address prefilled from the "location" extra, and attaches photos through
 * MyFWZ.GridAdapter. Submitting passes request_id and bid_id from the launching intent, along with
 * the fields, to MyFWZ.send. On a success code it returns result code 1 with no data.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * 发货：司机、电话、车牌、收货地址和装车照片
 */
public class BidFahuo extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private EditText mDriver, mTel, mCarnumber, mAddress;
	private MyFWZ.GridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fahuo);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("发货");
		mBackButton.setOnClickListener(this);
		mDriver = (EditText) findViewById(R.id.driver);
		mTel = (EditText) findViewById(R.id.tel);
		mCarnumber = (EditText) findViewById(R.id.car_info);
		mAddress = (EditText) findViewById(R.id.address);
		mAddress.setText(getIntent().getStringExtra("location"));
		// Constructing the adapter empties the shared Bimp lists, so this form starts with no
		// photos.
		mAdapter = new MyFWZ.GridAdapter(this, (GridView) findViewById(R.id.photos));
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_ok:
			String driver = mDriver.getText().toString().trim();
			String tel = mTel.getText().toString().trim();
			String carnumber = mCarnumber.getText().toString().trim();
			String address = mAddress.getText().toString().trim();
			// Fields are checked in screen order and only the first empty one is reported.
			if (driver.length() < 1) {
				AppToast.show(this, "请输入司机姓名!");
			} else if (tel.length() < 1) {
				AppToast.show(this, "请输入联系电话!");
			} else if (carnumber.length() < 1) {
				AppToast.show(this, "请输入车牌号!");
			} else if (address.length() < 1) {
				AppToast.show(this, "请输入收货地址!");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", AppData.UID);
				// request_id and bid_id are copied unchanged from the launching intent; a missing
				// extra puts null into the map.
				map.put("request_id", getIntent().getStringExtra("request_id"));
				map.put("bid_id", getIntent().getStringExtra("bid_id"));
				map.put("driver", driver);
				map.put("tel", tel);
				map.put("carnumber", carnumber);
				map.put("address", address);
				MyFWZ.send(this, "http://203.0.113.10/api/Mybid/fahuo", map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (JsonTools.getJsonObject(response).optString("errcode").endsWith("0")) {
							AppToast.show(BidFahuo.this, "发货成功!");
							setResult(1);
							finish();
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
		// Every result is forwarded, and the adapter acts only on successful gallery picks with
		// request code 3.
		mAdapter.add(requestCode, resultCode, data);
	}
}
