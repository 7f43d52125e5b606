/*
 * Collects a demand: a description, a deadline date, a payment option from a radio group, an
 * optional intention amount, a work site chosen in AddressSelect, and photos through the shared
 * MyFWZ.GridAdapter. Submitting builds a string map and hands it to MyFWZ.send, which uploads any
 * picked photos as multipart. onActivityResult sends the site result into mSite and the address
 * label, and passes every other result to the adapter so gallery picks reach the photo grid.
 * Nothing is sent until the description, the date and the site are all set.
 */
package com.daldator.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布需求
 */
public class AddDemandActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for AddressSelect; it differs from the gallery request code 3 used by the grid
	 * adapter, which is how onActivityResult tells the two results apart.
	 */
	private static final int RESULT_ADDRESS = 1;// 选择工地
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mDate, mAddress;
	private EditText mDesc, mYxj;
	private RadioGroup mPayment;
	private MyFWZ.GridAdapter mAdapter;
	/**
	 * Holds the whole result intent from the site picker; its name, mobile, pro, city, dis and
	 * address extras are read at submit time, and null means no site has been chosen yet.
	 */
	private Intent mSite;// 工地

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_demand);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("发布需求");
		mBackButton.setOnClickListener(this);
		mDesc = (EditText) findViewById(R.id.content_textview);
		mDate = (TextView) findViewById(R.id.date_textview);
		mAddress = (TextView) findViewById(R.id.address);
		mYxj = (EditText) findViewById(R.id.yxj);
		mPayment = (RadioGroup) findViewById(R.id.radiogroup);
		// Constructing the adapter clears the shared Bimp picture lists, so photos picked on
		// another screen do not carry over.
		mAdapter = new MyFWZ.GridAdapter(this, (GridView) findViewById(R.id.grid));
		mDate.setOnClickListener(this);
		findViewById(R.id.select_address).setOnClickListener(this);
		findViewById(R.id.id_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.date_textview:
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months are zero-based, so month index 2 prints as 03 in the
					// yyyy-MM-dd text.
					mDate.setText(String.format("%d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.select_address:
			startActivityForResult(new Intent(this, AddressSelect.class), RESULT_ADDRESS);
			break;
		case R.id.id_ok:
			String desc = mDesc.getText().toString().trim();
			String date = mDate.getText().toString().trim();
			String yxj = mYxj.getText().toString().trim();
			if (desc.length() < 1) {
				AppToast.show(this, "请输入需求描述!");
			} else if (date.length() < 1) {
				AppToast.show(this, "请选择截止日期!");
			} else if (mSite == null) {
				AppToast.show(this, "请选择工地地址!");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", AppData.UID);
				map.put("desc", desc);
				// The chosen day is sent as its last second, so the deadline covers the whole
				// selected day.
				map.put("over_time", date + " 23:59:59");
				// Sends the label text of the checked radio button as the payment value.
				map.put("payment", ((RadioButton) findViewById(mPayment.getCheckedRadioButtonId())).getText().toString());
				// An empty intention amount is sent as "0".
				map.put("intention_money", yxj.length() < 1 ? "0" : yxj);
				// Prefixing "" turns a missing extra into the text "null" instead of putting a
				// null value into the map.
				map.put("consignee", "" + mSite.getStringExtra("name"));
				map.put("mobile", "" + mSite.getStringExtra("mobile"));
				map.put("province", "" + mSite.getStringExtra("pro"));
				map.put("city", "" + mSite.getStringExtra("city"));
				map.put("district", "" + mSite.getStringExtra("dis"));
				map.put("address", "" + mSite.getStringExtra("address"));
				map.put("location", mAddress.getText().toString());
				map.put("log", AppData.LOG);
				map.put("lat", AppData.LAT);
				MyFWZ.send(this, "http://203.0.113.10/api/Request/add", map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Codes are matched by suffix: a code ending in 0 counts as success and
						// closes the screen, one ending in 6001 reports an insufficient balance,
						// and any other code shows nothing.
						String errcode = JsonTools.getJsonObject(response).optString("errcode");
						if (errcode.endsWith("0")) {
							AppToast.show(AddDemandActivity.this, "发布成功!");
							finish();
						} else if (errcode.endsWith("6001")) {
							AppToast.show(AddDemandActivity.this, "抱歉您的余额不足!");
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
		// Only request code 1 with result code 1 and non-null data is taken as a site; any other
		// result goes to the photo adapter, which ignores everything that is not a gallery pick.
		if (requestCode == RESULT_ADDRESS && resultCode == 1 && data != null) {
			mSite = data;
			String location = data.getStringExtra("location");
			// Uses the combined location extra when present; otherwise the label is pro, city, dis
			// and address joined with no separators.
			mAddress.setText(location == null || location.length() < 1 ? data.getStringExtra("pro")
					+ data.getStringExtra("city") + data.getStringExtra("dis") + data.getStringExtra("address") : location);
		} else {
			mAdapter.add(requestCode, resultCode, data);
		}
	}
}
