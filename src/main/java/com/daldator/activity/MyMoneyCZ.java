/*
 * Runs a wallet top-up. It shows an info page, collects amount, real name and ID number, and hands
 * a signed order to MobileSecurePayer. On start it asks the server (onGetData flag 1) for the
 * partner id and signing key, which getData stores in appid and signs for constructGesturePayOrder
 * to use. The payment result arrives in mHandler, which reports the order back to the server with
 * onGetData flag 0 and a state of "1", "0" or "2". A successful report caches the reply and closes
 * the screen.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.PaysData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.yintong.pay.utils.BaseHelper;
import com.yintong.pay.utils.MobileSecurePayer;
import com.yintong.pay.utils.PayOrder;
import com.yintong.pay.utils.Rsa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyCZ extends Activity implements View.OnClickListener {

	private WebView Mweb;
	private TextView Mmoney_order, Mclientname, Mid_no, Mbankacc,
			Mbind_phone;// 输入框
	private TextView Mid_ok;// 提交按钮
	/**
	 * 上个页面传过来的数据
	 */

	private String ctims, mobiles;
	private PaysData MpaysData = new PaysData();
	private String appid, signs, md5key;

	/**
	 * 返回按钮，标题，图片
	 */
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mPicBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money_cz);
		Intent intent2 = this.getIntent();
		// Both extras must be present, since getExtras() returns null for an intent without
		// extras; MyMoney's top-up button supplies "times" and "mobile". They are kept for
		// constructRiskItem.
		ctims = intent2.getExtras().getString("times");
		mobiles = intent2.getExtras().getString("mobile");
		Log.e("lisi", ctims);
		// Asks for payment parameters with id "1"; the reply fills appid and signs, so an order
		// built before it arrives carries null for both.
		onGetData(1, "http://203.0.113.10/api/Pay/pays", "1");
		// 绑定控件与点击事件
		setBackView();

	}

	private void setBackView() {
		mBackButton = (RelativeLayout) this.findViewById(R.id.button_back);// 参照当前窗口，获取视图
		mPicBack = (ImageView) this.findViewById(R.id.pic_back);
		mPicBack.setImageResource(R.drawable.arrow_icon);// 设置为返回箭头
		mBackTitle = (TextView) this.findViewById(R.id.button_title);
		mBackTitle.setText("充值");// 设置标题名称
		mBackButton.setOnClickListener(this);
		Mmoney_order = (TextView) this.findViewById(R.id.money_order);
		Mclientname = (TextView) this.findViewById(R.id.clientname);
		Mid_no = (TextView) this.findViewById(R.id.id_no);
		Mid_ok = (TextView) this.findViewById(R.id.id_ok);
		Mweb = (WebView) this.findViewById(R.id.web);
		Mweb.loadUrl("http://203.0.113.10/index.php?s=/Home/Page/cz");
		
		Mid_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ok:

			String money_order = Mmoney_order.getText().toString().trim();
			String clientname = Mclientname.getText().toString().trim();
			String id_no = Mid_no.getText().toString().trim();

			// Fields are checked in this order after trimming and only the first empty one is
			// reported; a value of only spaces counts as empty.
			if (money_order.length() < 1) {
				AppToast.show(MyMoneyCZ.this, "充值金额不能为空!");
			} else if (clientname.length() < 1) {
				AppToast.show(MyMoneyCZ.this, "真实姓名不能为空!");
			} else if (id_no.length() < 1) {
				AppToast.show(MyMoneyCZ.this, "身份证不能为空!");
			} else {

				// The order goes to the payer as JSON; the 1 passed here is the same what value
				// mHandler acts on, so the result comes back through its case 1.
				String content4Pay = BaseHelper
						.toJSONString(constructGesturePayOrder());
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(content4Pay, mHandler,
						1, MyMoneyCZ.this, false);
				Log.i(MyMoneyCZ.class.getSimpleName(), String.valueOf(bRet));
			}
			break;
		case R.id.button_back:
			MyMoneyCZ.this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Built when the instance is created, before onCreate, on the thread that creates the
	 * activity, which is the main thread, so handleMessage can show dialogs.
	 */
	private Handler mHandler = createHandler();

	/**
	 * Handler that receives the payment result.
	 * 
	 */
	private Handler createHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {

				// msg.obj is read as the payer's result string. Each reporting branch passes the
				// same fixed arguments: types "0", pay_path "1" and empty strings for clientname,
				// id_no, bankacc and bind_phone.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1:
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");

					// 成功
					if ("0000".equals(retCode)) {

						// 商户编号
						String oid_partner = objContent
								.optString("oid_partner");
						// 商户订单时间
						String dt_order = objContent.optString("dt_order");
						// 商户订单号
						String no_order = objContent.optString("no_order");
						// 支付单号
						String oid_paybill = objContent.optString("oid_paybill");
						// 商品金额
						String money_order = objContent
								.optString("money_order");

						// The "0000" result is reported with state "1".
						onGetData(0, "http://203.0.113.10/api/Lianlian/order_topUp", AppData.UID, "0", "1",
								money_order, "", "", "", "", oid_partner,
								dt_order, no_order, oid_paybill, "1");

						BaseHelper.showDialog(MyMoneyCZ.this, "提示",
								"支付成功", android.R.drawable.ic_dialog_alert);

						Log.e("张三", objContent.optString("dt_order"));
						Log.e("张三", strRet);

					} else if ("2008".equals(retCode)) {
						// For "2008", only a result_pay of PROCESSING, in any letter case, is
						// reported, with state "0"; any other result_pay ends the branch with no
						// report and no dialog.
						String resulPay = objContent.optString("result_pay");
						// 非处理中状态不做处理
						if ("PROCESSING".equalsIgnoreCase(resulPay)) {

							// 商户编号
							String oid_partner = objContent
									.optString("oid_partner");
							// 商户订单时间
							String dt_order = objContent.optString("dt_order");
							// 商户订单号
							String no_order = objContent.optString("no_order");
							// 支付单号
							String oid_paybill = objContent
									.optString("oid_paybill");
							// 商品金额
							String money_order = objContent
									.optString("money_order");

							onGetData(0, "http://203.0.113.10/api/Lianlian/order_topUp", AppData.UID, "0",
									"1", money_order, "", "", "", "",
									oid_partner, dt_order, no_order,
									oid_paybill, "0");

							BaseHelper.showDialog(MyMoneyCZ.this, "提示",
									objContent.optString("ret_msg")
											+ "交易状态码：" + retCode + " 返回报文:"
											+ strRet,
									android.R.drawable.ic_dialog_alert);

						}
					} else {
						// 商户编号
						String oid_partner = objContent
								.optString("oid_partner");
						// 商户订单时间
						String dt_order = objContent.optString("dt_order");
						// 商户订单号
						String no_order = objContent.optString("no_order");
						// 支付单号
						String oid_paybill = objContent.optString("oid_paybill");
						// 商品金额
						String money_order = objContent
								.optString("money_order");

						// Every code other than "0000" and "2008" is reported with state "2", and
						// the full reply text is shown in the dialog.
						onGetData(0, "http://203.0.113.10/api/Lianlian/order_topUp", AppData.UID, "0", "1",
								money_order, "", "", "", "", oid_partner,
								dt_order, no_order, oid_paybill, "2");

						BaseHelper.showDialog(MyMoneyCZ.this, "提示", retMsg
								+ "，交易状态码:" + retCode + " 返回报文:" + strRet,
								android.R.drawable.ic_dialog_alert);

					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	// 组装请求支付的订单
	private PayOrder constructGesturePayOrder() {
		// The same second-resolution timestamp serves as order number and order time, so two
		// orders made within one second get the same number.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String timeString = dataFormat.format(date);

		// 创建订单信息
		PayOrder order = new PayOrder();

		// 业务类型
		order.setBusi_partner("101001");
		// 您的订单号，此处采用当前日期时间
		order.setNo_order(timeString);
		order.setDt_order(timeString);
		order.setName_goods("[示例商城]-Android-充值");
		// 通知地址
		order.setNotify_url("http://203.0.113.10/wap/llpay/notify_url.php");
		// 签名方式
		order.setSign_type("RSA");
		// 订单有效期
		order.setValid_order("100");
		// 商品金额
		order.setMoney_order(((EditText) findViewById(R.id.money_order))
				.getText().toString());
		order.setAcct_name(((EditText) findViewById(R.id.clientname)).getText()
				.toString());
		order.setUser_id(AppData.UID);
		order.setId_no(((EditText) findViewById(R.id.id_no)).getText()
				.toString());
		order.setRisk_item(constructRiskItem());
		order.setOid_partner(appid);
		// The parameters are sorted and signed before setSign, so the signature itself is not part
		// of the signed content. signs is used as the RSA key and must already have come from the
		// flag-1 reply.
		String content = BaseHelper.sortParam(order);
		String sign = Rsa.sign(content, signs);

		order.setSign(sign);

		return order;
	}

	/***
	 * 组装风控参数的结构
	 */
	private String constructRiskItem() {

		// Registration time and bound phone come from MyMoney's extras, and the user id appears
		// under two keys. If mobiles or ctims is null, JSONObject.put removes that key instead of
		// storing a value.
		JSONObject mRiskItem = new JSONObject();
		try {
			mRiskItem.put("frms_ware_category", "1008");
			mRiskItem.put("user_info_mercht_userno", AppData.UID);
			mRiskItem.put("fuser_info_mercht_us", AppData.UID);
			mRiskItem.put("user_info_bind_phone", mobiles);
			mRiskItem.put("user_info_dt_register", ctims);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRiskItem.toString();
	}

	/**
	 * 网络请求：flag==0 提交充值记录，参数 user_id types pay_path money_order
	 * clientname id_no bankacc bind_phone oid_partner dt_order no_order
	 * oid_paybill state；flag==1 获取支付参数，参数 id
	 */
	private void onGetData(int flag, String... strings) {

		// strings[0] is the URL. Flag 0 needs 14 elements, indices 0 to 13, mapped to the keys in
		// order; flag 1 needs 2. A shorter array throws ArrayIndexOutOfBoundsException.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:// 充值
			map.put("user_id", strings[1]);
			map.put("types", strings[2]);
			map.put("pay_path", strings[3]);
			map.put("money_order", strings[4]);
			map.put("clientname", strings[5]);
			map.put("id_no", strings[6]);
			map.put("bankacc", strings[7]);
			map.put("bind_phone", strings[8]);
			map.put("oid_partner", strings[9]);
			map.put("dt_order", strings[10]);
			map.put("no_order", strings[11]);
			map.put("oid_paybill", strings[12]);
			map.put("state", strings[13]);
			break;

		case 1:
			map.put("id", strings[1]);
			break;

		default:
			break;
		}
		String httpUrl = AppNet.getEncryption(strings[0], map);
		// A new queue is made on every call and is held only in this local variable.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		NormalPostRequest mNormalPostRequest = new NormalPostRequest(httpUrl,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						switch (flag) {
						// 充值
						case 0:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// When a report succeeds, the whole reply replaces the cached user
							// data and finish() closes the screen; MyMoney's onStart then reads
							// the balance again.
							if (errcode != null && errcode.endsWith("0")) {
								AppPreferences.setUserData(MyMoneyCZ.this,
										response.toString());
								AppToast.show(MyMoneyCZ.this, "操作成功");
								MyMoneyCZ.this.finish();
							}
							break;
						// 充值参数
						case 1:

							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Same suffix test as flag 0. If the errcode does not end in 0, appid
							// and signs stay unset.
							if (errcode != null && errcode.endsWith("0")) {
								getData(response.toString());
							}
							break;
						default:
							break;
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears only when Volley gives a message.
						if (error.getMessage() != null) {
							AppToast.show(MyMoneyCZ.this, "网络连接失败!");
						}

					}
				}, AppNet.getMap(map));
		mQueue.add(mNormalPostRequest);

	}

	/**
	 * Ignores "", "null" and "[]"; otherwise it caches the reply and copies appid, sign and md5key
	 * through MpaysData into the fields.
	 */
	private void getData(String msg) {
		// 数据处理
		if (!(msg.equals(""))
				&& ((!msg.equals("null")) && ((msg != null) && (!msg
						.equals("[]"))))) {
			// 数据解析
			JSONObject jsonObject = JsonTools.getJsonObject(msg);
			// 写入缓存
			AppPreferences.setUserData(this, jsonObject.toString());
			// 控件填充数据

			try {

				// A missing key throws from getString and skips the setters after it. The fields
				// below are still copied and hold whatever MpaysData had before.
				MpaysData.setAppid(jsonObject.getString("appid"));
				MpaysData.setSign(jsonObject.getString("sign"));
				MpaysData.setMd5key(jsonObject.getString("md5key"));

			} catch (Exception e) {
				Log.e("张三", e.getMessage() + "           //");
			}

			appid = MpaysData.getAppid();
			signs = MpaysData.getSign();
			md5key = MpaysData.getMd5key();

		}
	}

}
