/*
 * Implements a recharge screen that talks to the server through Volley POST requests. On creation
 * it fires two independent requests: one fetches the payment appid and sign into fields, the other
 * fetches the user's balance, shows it and keeps it in money2_txt. Tapping the Alipay row reads
 * the typed amount and passes it, with appid and sign, to Alipay.payV2. The public setAlipayData
 * posts a recharge record built from money_txt and money2_txt. On success it stores the response,
 * shows a toast and closes the screen. Both starting requests are asynchronous, so the payment
 * fields stay unset until the first response succeeds.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.PaysData;
import com.daldator.dao.UserMoneyDataDao;
import com.daldator.lc.alipay.Alipay;
import com.daldator.lc.wxtool.WxPayTool;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyCZ2 extends Activity implements View.OnClickListener {
	private LinearLayout mUnionPay;
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mPicBack;
	private UserMoneyDataDao mUserData = new UserMoneyDataDao();
	/**
	 * Holds the appid and sign read from the pays response; getData copies them into the appid and
	 * sign fields.
	 */
	private PaysData MpaysData = new PaysData();
	private TextView mBalanceMoney;
	private EditText mMyMoney;
	/**
	 * Amount typed by the user, trimmed, set each time the Alipay row is handled and sent later by
	 * setAlipayData.
	 */
	private String money_txt;
	private LinearLayout mMcbPay;
	private LinearLayout mAlipay;
	private IWXAPI api;
	/**
	 * Balance string from the money response, sent alongside money_txt by setAlipayData.
	 */
	private String money2_txt;
	/**
	 * Payment credentials from the pays response; both are null until that response succeeds, so a
	 * tap on the Alipay row before then passes null to payV2.
	 */
	private String sign;
	private String appid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money_cz2);
		// Volley delivers both callbacks on the main thread after onCreate returns, so setBackView
		// below has already bound mBalanceMoney before getData2 writes to it.
		onGetData(1, "http://203.0.113.10/api/Pay/pays", "2");
		onGetData2("http://203.0.113.10/api/User/money", AppData.UID);
		setBackView();
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mPicBack = (ImageView) findViewById(R.id.pic_back);
		mPicBack.setImageResource(R.drawable.arrow_icon);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("充值");
		mBackButton.setOnClickListener(this);
		mBalanceMoney = (TextView) findViewById(R.id.my_balance_money);
		mMyMoney = (EditText) findViewById(R.id.my_money);
		mAlipay = (LinearLayout) findViewById(R.id.alipay);
		mAlipay.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.alipay:
			setAlipaymyMoney();
			break;
		default:
			break;
		}
		// Runs after every click, so the keyboard is dismissed whichever view was tapped,
		// including the back button after finish().
		EditText edit = (EditText) findViewById(R.id.my_money);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	private void setAlipaymyMoney() {
		money_txt = mMyMoney.getText().toString().trim();
		// An empty field only shows a toast; any non-empty text is passed on unchanged.
		if (money_txt.length() < 1) {
			AppToast.show(this, "金额不能为空!");
		} else {
			Alipay tool = new Alipay(this);
			tool.payV2(money_txt, appid, sign);
		}
	}

	private void setwxmyMoney() {
		money_txt = mMyMoney.getText().toString().trim();
		if (money_txt.length() < 1) {
			AppToast.show(this, "金额不能为空!");
		} else {
			WxPayTool tool = new WxPayTool(this);
			tool.wxPay("0.1");
		}

	}

	/**
	 * Uses flag 0 of onGetData, whose case 0 maps the arguments after the URL in order to user_id,
	 * type, desc, money and money2.
	 */
	public void setAlipayData() {
		Log.e("dev_a", AppData.UID + "0/充值" + money_txt + money2_txt);
		onGetData(0, "http://203.0.113.10/api/Ryb/add", AppData.UID, "0", "[苗如意]-Android-支付宝-充值",
				money2_txt, money_txt);
	}

	/**
	 * 
	 * @param paras
	 *            为可变参数, 主要应用到多个接口多个flag的情况下
	 */
	private void onGetData(final int flag, final String... paras) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", paras[1]);
			map.put("type", paras[2]);
			map.put("desc", paras[3]);
			map.put("money", paras[4]);
			map.put("money2", paras[5]);
			break;
		case 1:
			map.put("id", paras[1]);
			break;
		default:
			break;
		}
		// In every call paras[0] is the endpoint; AppNet.getEncryption builds the URL from it and
		// the parameter map, and the same map is sent again as the POST body through
		// AppNet.getMap.
		String url = AppNet.getEncryption(paras[0], map);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A missing errcode leaves this null and the response is ignored; success
						// means the errcode string ends in 0, for example "0".
						String errcode = null;
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								AppPreferences.setUserData(MyMoneyCZ2.this,
										response.toString());
								AppToast.show(MyMoneyCZ2.this, "充值成功");
								finish();
							}
							break;
						case 1:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(response.toString());
							}
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors whose message is null produce no toast.
						if (error.getMessage() != null) {
							AppToast.show(MyMoneyCZ2.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	private void getData(String result) {
		if (!result.equals("") && !result.equals("null") && result != null
				&& !result.equals("[]")) {
			JSONObject jsonObject = null;
			jsonObject = JsonTools.getJsonObject(result);
			// The raw pays response is stored through AppPreferences.setUserData before any field
			// is read.
			AppPreferences.setUserData(MyMoneyCZ2.this, jsonObject.toString());
			try {
				MpaysData.setAppid(jsonObject.getString("appid"));
				MpaysData.setSign(jsonObject.getString("sign"));

			} catch (Exception e) {
				Log.e("dev_b", e.getMessage() + "           //");
			}
			appid = MpaysData.getAppid();
			sign = MpaysData.getSign();
		}
	}

	/**
	 * paras[0] is the URL and paras[1] the user id; this request has no flag and on success always
	 * leads to getData2.
	 */
	private void onGetData2(final String... paras) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", paras[1]);
		String url = AppNet.getEncryption(paras[0], map);
		RequestQueue requestQueue = Volley.newRequestQueue(MyMoneyCZ2.this);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							getData2(response.toString());
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("dev_b", error.getMessage() + "      //");
						if (error.getMessage() != null) {
							AppToast.show(MyMoneyCZ2.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	private void getData2(String result) {
		if (!result.equals("") && !result.equals("null") && result != null
				&& !result.equals("[]")) {
			JSONObject jsonObject = null;
			jsonObject = JsonTools.getJsonObject(result);
			AppPreferences.setUserData(MyMoneyCZ2.this, jsonObject.toString());
			try {
				mUserData.setRuyi_money(jsonObject.getString("ruyi_money"));

			} catch (Exception e) {
				Log.e("dev_b", e.getMessage() + "           //");
			}
			// Shows the balance and keeps it in money2_txt for setAlipayData; if ruyi_money was
			// missing, both use whatever mUserData already held.
			mBalanceMoney.setText("当前数量：" + mUserData.getRuyi_money());
			money2_txt = mUserData.getRuyi_money();
		}
	}
}
