/*
 * Opens with an empty list, asks for stations near AppData.LOG and LAT from the constructor, and
 * fills the single-choice list when the answer arrives. mStation starts as the station passed in
 * and is pre-checked if that name is in the loaded list. Pressing confirm replaces mStation with
 * whichever row is checked. If the resulting name is empty, a toast appears and the dialog stays
 * open.
 */
package com.daldator.mine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.lorvenia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 授权服务站选择: 列出附近服务站 (Station/lists), 确定后把选中服务站的名称交给 OnSureFuwuzhanListener */
public class FuwuzhanDialog extends Dialog {
	private OnSureFuwuzhanListener mFuwuzhanListener;
	/**
	 * mNames backs the adapter, so it is cleared and refilled in place and notifyDataSetChanged
	 * redraws the list.
	 */
	private List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private ListView mListView;
	private String mStation;

	public FuwuzhanDialog(final Context context, String station, String title) {
		super(context);
		mStation = station;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fuwuzhan);
		((TextView) findViewById(R.id.title)).setText(title);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, mNames);
		mListView.setAdapter(mAdapter);
		findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mListView.getCheckedItemPosition();
				// With no row checked, getCheckedItemPosition returns -1, so the earlier mStation
				// is kept. The station passed in must not be null, because its length is read
				// next.
				if (position >= 0 && position < mNames.size()) {
					mStation = mNames.get(position);
				}
				if (mStation.length() < 1) {
					AppToast.show(context, "请选择服务站!");
					return;
				}
				if (mFuwuzhanListener != null) {
					mFuwuzhanListener.onClick(mStation);
				}
				dismiss();
			}
		});
		findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The request starts inside the constructor, so the list can still be empty when the
		// dialog first appears.
		onGetData(context);
	}

	private void onGetData(final Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("lng", AppData.LOG);
		map.put("lat", AppData.LAT);
		String url = AppNet.getEncryption("http://203.0.113.10/api/Station/lists", map);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONArray list = null;
						try {
							// The list is parsed only when the errcode text ends in 0. Any other
							// code, or a parse error, leaves list null and keeps the current rows.
							if (response.getString("errcode").endsWith("0")) {
								list = new JSONArray(response.getString("list"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (list == null) {
							return;
						}
						mNames.clear();
						for (int i = 0; i < list.length(); i++) {
							// A row whose object has no name field shows as an empty string, since
							// optString defaults to "".
							mNames.add(list.optJSONObject(i).optString("name"));
						}
						mAdapter.notifyDataSetChanged();
						// The row whose name equals the current mStation is checked, so a dialog
						// opened with the previous choice shows it selected.
						int position = mNames.indexOf(mStation);
						if (position >= 0) {
							mListView.setItemChecked(position, true);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppToast.show(context, "网络连接失败!");
					}
				}, AppNet.getMap(map));
		// A new Volley request queue is created for each dialog.
		Volley.newRequestQueue(context).add(request);
	}

	public void setFuwuzhanSureListener(OnSureFuwuzhanListener listener) {
		mFuwuzhanListener = listener;
	}

	public interface OnSureFuwuzhanListener {
		void onClick(String station);
	}
}
