/*
 * Shows the signed-in user's wallet balance and leads to top-up, withdrawal, record list, bank
 * list, help and a set-payment-password dialog. A single onGetData posts form requests through the
 * Volley queue held in mQueue. Flag 0 fetches the user record and flag 1 submits a new payment
 * password. A successful flag-0 reply goes to getData, which caches the JSON, fills mUserData and
 * updates the balance text and the withdrawal button. The extras sent to the top-up and withdrawal
 * screens come from whatever mUserData last held.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.UserDataDao;
import com.daldator.mine.dialog.SetPassword;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoney extends Activity implements View.OnClickListener {

	/**
	 * Filled only by getData; until the first successful reply arrives, the top-up and withdrawal
	 * buttons pass on whatever a fresh UserDataDao holds.
	 */
	private UserDataDao mUserData = new UserDataDao();
	/**
	 * Created by the first onGetData call and reused by later ones; onDestroy stops it and clears
	 * the field, so a later call would build a new one.
	 */
	private RequestQueue mQueue;
	private TextView mMy_money;
	private Button mBtnCZ, mBtnTX, mList, mBtnBank, mBtnHelp,MbtnPW;
	private MoneyYXJ.MessageNotificationAdapter mAdapter;
	public final class ViewHolder {
		TextView mMoneyTV;// 充值金额
		TextView mTimeTV;// 充值时间
		TextView mCzTV;// 充值状态
		TextView mMoney2TV;// 可用金额
	}
	/**
	 * 返回按钮，标题，图片
	 */
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private ImageView Mhelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		 // The reply is delivered later on the main thread, after setMoneyView below has bound
		 // mMy_money and mBtnTX, so getData can touch them. onStart runs right after onCreate, so
		 // a launch sends this query twice.
		 onGetData(0,"http://203.0.113.10/api/User/que",AppData.UID);
		setBackView();
		setMoneyView();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Refreshes the balance whenever a started screen returns a result, whatever requestCode
		 // or resultCode it gives.
		 onGetData(0,"http://203.0.113.10/api/User/que",AppData.UID);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) this.findViewById(R.id.button_back);// 参照当前窗口，获取视图
		mBackTitle = (TextView) this.findViewById(R.id.button_title);
		mBackImage = (ImageView) this.findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);// 设置为返回箭头
		mBackTitle.setText("我的钱包");// 设置标题名称
		Mhelp = (ImageView) this.findViewById(R.id.image_confirm);
		Mhelp.setImageResource(R.drawable.my_help2);// 设置为帮助图标
		Mhelp.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}
	@Override
	public void onStart() {
		super.onStart();
		 // Runs on every return to the foreground, so the balance is read again after the top-up
		 // or withdrawal screen finishes.
		 onGetData(0,"http://203.0.113.10/api/User/que",AppData.UID);
	}
	private void setMoneyView() {
		// ➢ 绑定主页面控件ID
		mMy_money = (TextView) this.findViewById(R.id.my_money);
		mBtnCZ = (Button) this.findViewById(R.id.btn_cz);
		MbtnPW = (Button) this.findViewById(R.id.btn_pw);
		mBtnTX = (Button) this.findViewById(R.id.btn_tx);
		mList = (Button) this.findViewById(R.id.btn_list);
		mBtnBank = (Button) this.findViewById(R.id.btn_bank);
		// ➢ 绑定主页面响应事件
		mBtnCZ.setOnClickListener(this);
		MbtnPW.setOnClickListener(this);
		mBtnTX.setOnClickListener(this);
		mList.setOnClickListener(this);
		mBtnBank.setOnClickListener(this);
		// The set-password button is offered only while AppData.isPW is an empty string; this is
		// decided once, when the view is built.
		if(AppData.isPW.isEmpty()){
			MbtnPW.setVisibility(View.VISIBLE);
		}else{
			MbtnPW.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_back:
			MyMoney.this.finish();
			break;
		case R.id.btn_cz:
			Intent intent12 = new Intent(MyMoney.this, MyMoneyCZ.class);
			// MyMoneyCZ reads these two extras as the registration time and the bound phone for
			// its risk-control data.
			intent12.putExtra("times", mUserData.getCreate_time());
			intent12.putExtra("mobile", mUserData.getMobile());
			startActivity(intent12);
			break;
		case R.id.btn_pw:
			 // The dialog's confirm callback sends flag 1 with the user id and the typed text;
			 // onGetData then shows a toast only when the reply's errcode ends in 0.
			 final SetPassword commonDialog = new SetPassword(this, "请输入支付密码");
			 commonDialog.show();
			
			 commonDialog.setEditSureListener(new SetPassword.OnEditSureListener() {
					
					@Override
					public void onClick() {
						
						onGetData(1,"http://203.0.113.10/api/Myuser/setpassword",AppData.UID,commonDialog.getEdittextString());
						
					}
				});
			break;
		case R.id.btn_tx:
			Intent intent4 = new Intent(MyMoney.this, MyMoneyTX.class);
			// All six values come from the last user record parsed by getData.
			intent4.putExtra("fundacc", mUserData.getFundacc());
			intent4.putExtra("bankno", mUserData.getBankno());
			intent4.putExtra("bankacc", mUserData.getBankacc());
			intent4.putExtra("name", mUserData.getName());
			intent4.putExtra("bank_icon", mUserData.getBank_icon());
			intent4.putExtra("balance_money", mUserData.getBalance_money());
			startActivity(intent4);
			break;
		case R.id.btn_list:
			Intent intent5 = new Intent(MyMoney.this, MyMoneyList.class);
			startActivity(intent5);
			break;
		case R.id.btn_bank:
			Intent intent6 = new Intent(MyMoney.this, MyBankList.class);
			startActivity(intent6);
			break;
		case R.id.image_confirm:
			Intent intent7 = new Intent(MyMoney.this, MyHelpList.class);
			intent7.putExtra("title", "我的钱包");
			intent7.putExtra("type", "2");
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue means requests still queued are no longer processed once the screen
		// is closing.
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * 以下是接口请求
	 * 
	 */
	// 访问网络接口标示
	private void onGetData(int flag, String... strings) {

		// strings[0] is always the endpoint URL and the rest depend on the flag. Flag 0 needs
		// strings[1] (user id); flag 1 needs strings[1] and strings[2] (user id, password). A
		// shorter array throws ArrayIndexOutOfBoundsException. Any other flag posts with an empty
		// map.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		//	返回相应的数据
		case 0:
			map.put("user_id", strings[1]);

			break;
		case 1:
			map.put("user_id", strings[1]);
			map.put("password", strings[2]);
			break;

		default:
			break;
		}
		// The same map goes both into AppNet.getEncryption to form the target address and, through
		// AppNet.getMap, into the request body.
		String httpUrl = AppNet.getEncryption(strings[0], map);
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getApplicationContext());
		}
		NormalPostRequest mNormalPostRequest = new NormalPostRequest(httpUrl, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				switch (flag) {
				
				case 0:
					try {
						errcode = response.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Success is a suffix check on the errcode text, so "0" passes; a missing
					// errcode leaves it null and the reply is ignored.
					if (errcode != null && errcode.endsWith("0")) {
						
						getData(response.toString());
					}
					break;
					
				case 1:
					try {
						errcode = response.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						
						AppToast.show(MyMoney.this, "密码设置成功");
					}
					break;
				default:
					break;
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The toast appears only when Volley supplies a message; errors with a null
				// message are only logged.
				Log.e("张三", error.getMessage() + "      //");
				if (error.getMessage() != null) {
					AppToast.show(MyMoney.this, "网络连接失败!");
				}

			}
		}, AppNet.getMap(map));
		mQueue.add(mNormalPostRequest);

	}

	/**
	 * Skips the empty string and the literal texts "null" and "[]"; otherwise it caches the whole
	 * reply, copies fields into mUserData and updates the screen.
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
				// getString throws when a key is missing, so the first missing key skips every
				// later setter and leaves those fields with their earlier values; the catch only
				// logs.
				mUserData.setMobile(jsonObject.getString("mobile"));
				mUserData.setCompany(jsonObject.getString("company"));
				mUserData.setJob(jsonObject.getString("job"));
				mUserData.setPhone(jsonObject.getString("phone"));
				mUserData.setLicense_auth(jsonObject.getString("license_auth"));
				mUserData.setIdentity_auth(jsonObject
						.getString("identity_auth"));
				mUserData
						.setAddress_auth(jsonObject.getString("address_auth"));
				mUserData.setBuyer_grade(jsonObject.getString("buyer_grade"));
				mUserData.setSeller_grade(jsonObject.getString("seller_grade"));
				mUserData
						.setCompany_desc(jsonObject.getString("company_desc"));
				mUserData.setNickname(jsonObject.getString("nickname"));
				mUserData.setAvatar(jsonObject.getString("avatar"));
				mUserData.setBalance_money(jsonObject
						.getString("balance_money"));
				mUserData.setIntention_money(jsonObject
						.getString("intention_money"));
				mUserData.setMargin_money(jsonObject.getString("margin_money"));
				mUserData.setRuyi_money(jsonObject.getString("ruyi_money"));
				mUserData.setFundacc(jsonObject.getString("fundacc"));
				mUserData.setClienttype(jsonObject.getString("clienttype"));
				mUserData.setFundacc(jsonObject.getString("fundacc"));
				mUserData.setCreate_time(jsonObject.getString("create_time"));
				mUserData.setMobile(jsonObject.getString("mobile"));
				mUserData.setBankno(jsonObject.getString("bankno"));
				mUserData.setBankacc(jsonObject.getString("bankacc"));
				mUserData.setName(jsonObject.getString("name"));
				mUserData.setBank_icon(jsonObject.getString("bank_icon"));

			} catch (Exception e) {
				Log.e("张三", e.getMessage() + "           //");
			}
			String balancemoney = mUserData.getBalance_money();
			mMy_money.setText(balancemoney);

			mUserData.getBankacc();
			// The balance is compared as text, so only the exact string "0.00" hides the
			// withdrawal button; "0" or "0.0" leaves it visible.
			if (balancemoney.equals("0.00")) {

				mBtnTX.setVisibility(View.GONE);
			} else {
				mBtnTX.setVisibility(View.VISIBLE);
			}
		}
	}



}
