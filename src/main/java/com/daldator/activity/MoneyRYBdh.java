/*
 * Converts coins into wallet balance. onCreate loads the current coin and balance amounts with
 * flag 0, storing them in a UserMoneyDataDao and in preferences. The confirm button checks the
 * entered amount against the loaded coin total and posts the exchange with flag 1, which shows a
 * toast and closes on success. Nothing can be submitted until the first load has filled
 * ruyi_money. One Volley queue is created lazily and stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.UserMoneyDataDao;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 如意币兑换：如意币转入钱包余额(1个兑1元)
 */
public class MoneyRYBdh extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mMyMoney, mMyMoneyBalance;
	private EditText mMyMoneyET;
	/**
	 * Empty until the flag-0 response arrives; a null coin amount means the data has not loaded
	 * yet.
	 */
	private UserMoneyDataDao mUserData = new UserMoneyDataDao();
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_ryb_dh);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("兑换");
		mBackButton.setOnClickListener(this);
		mMyMoney = (TextView) findViewById(R.id.my_money);
		mMyMoneyBalance = (TextView) findViewById(R.id.my_money_balance);
		mMyMoneyET = (EditText) findViewById(R.id.my_money_et);
		findViewById(R.id.id_ok).setOnClickListener(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", AppData.UID);
		onGetData(0, "http://203.0.113.10/api/User/money", map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.id_ok:
			String money = mMyMoneyET.getText().toString().trim();
			// Also rejects the request when the coin total has not loaded, reusing the
			// empty-amount toast.
			if (money.length() < 1 || mUserData.getRuyi_money() == null) {
				AppToast.show(this, "数量不能为空!");
			} else if (isOverBalance(money, mUserData.getRuyi_money())) {
				AppToast.show(this, "兑换数量不能大于如意币余额!");
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", AppData.UID);
				map.put("pay", "转出");
				map.put("title", "如意币兑换");
				// type, actions and current_state are sent as fixed values; money2 is the amount
				// to convert, while money and mymoney repeat the loaded coin total and wallet
				// balance.
				map.put("type", "4");
				map.put("actions", "1");
				map.put("money2", money);
				map.put("current_state", "0");
				map.put("money", mUserData.getRuyi_money());
				map.put("mymoney", mUserData.getBalance_money());
				onGetData(1, "http://203.0.113.10/api/Money/ryb", map);
			}
			break;
		}
	}

	/**
	 * Parses the amount as an int and compares it exactly with the decimal balance, so 5 against
	 * "4.50" is over and 4 is not; any parse failure, such as "2.5" or a non-numeric balance,
	 * counts as over, so nothing is sent.
	 */
	private static boolean isOverBalance(String money, String balance) {
		try {
			return new BigDecimal(Integer.parseInt(money)).compareTo(new BigDecimal(balance.trim())) > 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	// 0 资金信息，1 兑换
	private void onGetData(final int flag, String url, Map<String, String> map) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		requestQueue.add(new NormalPostRequest(AppNet.getEncryption(url, map), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// For both flags, any errcode not ending in "0" is dropped without a message.
				if (!response.optString("errcode").endsWith("0")) {
					return;
				}
				if (flag == 1) {
					AppToast.show(MoneyRYBdh.this, "兑换成功");
					finish();
					return;
				}
				// Saves the whole response as user data, then fills the DAO from balance_money and
				// ruyi_money for the later check.
				AppPreferences.setUserData(MoneyRYBdh.this, response.toString());
				mUserData.setBalance_money(response.optString("balance_money"));
				mUserData.setRuyi_money(response.optString("ruyi_money"));
				mMyMoney.setText("当前数量：" + mUserData.getRuyi_money());
				mMyMoneyBalance.setText("钱包余额：" + mUserData.getBalance_money());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppToast.show(MoneyRYBdh.this, "网络连接失败!");
			}
		}, AppNet.getMap(map)));
	}
}
