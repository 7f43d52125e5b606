/*
 * Manages work sites in two modes within one activity. It first lists the sites passed as a JSON
 * array string in the "address" extra; setForm then swaps the content view to an edit form, filled
 * from a tapped row or left empty for a new site. Saving checks the six fields in IDS order and
 * posts them to the edit or add endpoint, depending on whether an address_id is held. On success
 * it returns result code 1 with the address parts as extras and the whole map as JSON.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工地管理：列出传入的工地(点击修改)，或新增工地
 */
public class AddressManager extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	/**
	 * Filled by setForm, so the fields exist only after the form layout is shown, which the save
	 * button itself requires.
	 */
	private EditText[] mFields = new EditText[6];
	private CheckBox mDefault;
	/**
	 * Parallel arrays: IDS[i] is the field view, KEYS[i] the request and JSON key, and HINTS[i]
	 * the name used in the missing-field toast; all three must keep the same length and order.
	 */
	private static final int[] IDS = { R.id.name, R.id.phone, R.id.id_province, R.id.id_city, R.id.id_district, R.id.address };
	private static final String[] KEYS = { "consignee", "mobile", "province", "city", "district", "address" };
	private static final String[] HINTS = { "联系人", "手机号码", "省份", "城市", "区县", "详细地址" };
	/**
	 * Empty means a new site; a non-empty id selects the edit endpoint and is sent as address_id.
	 */
	private String mAddressId = "";
	private JSONArray mAddresses;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		// 传入的工地列表，点击修改
		mAddresses = JsonTools.getJSONArray("" + getIntent().getStringExtra("address"));
		// Rows are added in array order, so a list position indexes straight back into mAddresses.
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < mAddresses.length(); i++) {
			JSONObject o = mAddresses.optJSONObject(i);
			// Each row shows the consignee and mobile, then the location on a second line.
			rows.add(o.optString("consignee") + "  " + o.optString("mobile") + "\n工地: " + o.optString("location"));
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_address1, rows));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is the same index in the JSON array because the rows were built in
		// array order.
		setForm(mAddresses.optJSONObject(position));
	}

	@Override
	protected void onDestroy() {
		// The queue is created lazily on the first save, so it can still be null here.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * 工地表单：传入地址时修改，空地址时新增
	 */
	private void setForm(JSONObject address) {
		// Replaces the list layout in place, so the form's back button finishes the whole activity
		// rather than returning to the list.
		setContentView(R.layout.activity_add_address);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackConfirm.setText("保存");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
		mDefault = (CheckBox) findViewById(R.id.def);
		// optString gives "" for an absent key, so setForm(new JSONObject()) produces an empty
		// form in add mode.
		mAddressId = address.optString("address_id");
		for (int i = 0; i < IDS.length; i++) {
			mFields[i] = (EditText) findViewById(IDS[i]);
			mFields[i].setText(address.optString(KEYS[i]));
		}
		// The default flag is stored as the text "1" or "0".
		mDefault.setChecked("1".equals(address.optString("is_default")));
		mBackTitle.setText(mAddressId.length() > 0 ? "修改工地" : "新增工地");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.add:
			setForm(new JSONObject());
			break;
		case R.id.button_confirm:
			final Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < IDS.length; i++) {
				String value = mFields[i].getText().toString().trim();
				// Stops at the first empty field in IDS order; for example, an empty city shows
				// the city hint and nothing is sent.
				if (value.length() < 1) {
					AppToast.show(this, "请输入" + HINTS[i] + "!");
					return;
				}
				map.put(KEYS[i], value);
			}
			map.put("user_id", AppData.UID);
			// The location is the four parts joined with no separator, the same shape
			// AddDemandActivity builds when location is missing.
			map.put("location", map.get("province") + map.get("city") + map.get("district") + map.get("address"));
			map.put("is_default", mDefault.isChecked() ? "1" : "0");
			if (mAddressId.length() > 0) {
				map.put("address_id", mAddressId);
			}
			// The request URL is built from the endpoint and the map by AppNet.getEncryption, and
			// the same map becomes the POST body through AppNet.getMap.
			String url = AppNet.getEncryption("http://203.0.113.10/api/Address/" + (mAddressId.length() > 0 ? "edit" : "add"), map);
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}
			RequestQueue requestQueue = mRequestQueue;
			requestQueue.add(new NormalPostRequest(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (response.optString("errcode").endsWith("0")) {
						AppToast.show(AddressManager.this, "保存成功!");
						Intent intent = new Intent();
						// The map is final so the callback returns exactly what was saved; callers
						// read these extras after result code 1.
						intent.putExtra("json", new JSONObject(map).toString());
						intent.putExtra("pro", map.get("province"));
						intent.putExtra("city", map.get("city"));
						intent.putExtra("dis", map.get("district"));
						intent.putExtra("address", map.get("address"));
						intent.putExtra("mobile", map.get("mobile"));
						intent.putExtra("name", map.get("consignee"));
						intent.putExtra("location", map.get("location"));
						setResult(1, intent);
						finish();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppToast.show(AddressManager.this, "网络连接失败!");
				}
			}, AppNet.getMap(map)));
			break;
		}
	}
}
