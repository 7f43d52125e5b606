/*
 * Moves wallet balance into coins. onCreate and onStart each fetch the balances with onGetData2,
 * which fills mUserData and the two balance labels. The confirm button checks the entered amount
 * against mUserData's wallet balance, and only then does onGetData post the transfer. On success
 * it saves the response to preferences, shows a toast and closes the screen. The check depends on
 * an earlier balance response having filled mUserData. Each request builds its own Volley queue.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.daldator.dao.UserMoneyDataDao;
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

public class MoneyRYBcz extends Activity implements View.OnClickListener
{
	private RelativeLayout  mBackButton;
	private ImageView 		mBackImage;
	private TextView 		mBackTitle;
	private UserMoneyDataDao mUserData=new UserMoneyDataDao();
	private 	TextView mOk,mMyMoney,mMyMoneyBalance,mCz;
	private EditText mMyMoneyET;
	private LinearLayout mMyMoneyll;
	private TextView mMyMoneyTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_ryb_cz);
		// Together with onStart, this sends two balance requests on the first launch. The
		// callbacks arrive after onCreate returns, once setInitViews has assigned the labels they
		// write to.
		onGetData2("http://203.0.113.10/api/User/money",AppData.UID);
		setBackView();
		setInitViews();
	}
	 
	@Override
	public void onStart() {
		super.onStart();
		onGetData2("http://203.0.113.10/api/User/money",AppData.UID);
	 
	}

	private void setBackView()
	{
		mBackButton=(RelativeLayout) this.findViewById(R.id.button_back);	
		mBackImage=(ImageView) this.findViewById(R.id.pic_back);	
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle=(TextView) this.findViewById(R.id.button_title);
		mBackTitle.setText("充值");
		mBackButton.setOnClickListener(this);
			
	}
	private void setInitViews()
	{
		mMyMoney=(TextView) findViewById(R.id.my_money);
		mMyMoneyBalance = (TextView) findViewById(R.id.my_money_balance);
		mCz=(TextView) findViewById(R.id.cz);
		mMyMoneyET=(EditText) findViewById(R.id.my_money_et);
		mMyMoneyll=(LinearLayout) findViewById(R.id.my_money_ll);
		mMyMoneyTV=(TextView) findViewById(R.id.my_money_tv);
		mCz.setOnClickListener(this);
	
		 mOk=(TextView) findViewById(R.id.id_ok);
		 mOk.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ok:
			// An empty trimmed amount shows a toast and reveals mMyMoneyll, with mMyMoneyTV set to
			// that empty text.
			String money=mMyMoneyET.getText().toString().trim();
			if (money.length() < 1) {
				AppToast.show(MoneyRYBcz.this, "数量不能为空!");
				mMyMoneyll.setVisibility(View.VISIBLE);
				mMyMoneyTV.setText(money);
			} else {
					// The amount is parsed as a whole number, and the wallet balance is parsed as
					// a double and then truncated. With a balance of "12.80" the limit is 12, so
					// 13 is rejected and 12 is sent.
					int moneyint=Integer.parseInt(money);
					int mymoney=(int) Double.parseDouble(mUserData.getBalance_money());
					if (moneyint>mymoney) {
						AppToast.show(MoneyRYBcz.this, "输入金额不能大于钱包余额!");
						mMyMoneyET.getText();
					}else {
						// The arguments fill str[1] to str[9] in onGetData in order: user id, pay,
						// title, type "3", actions "0", money2 as the entered amount,
						// current_state "0", money as the current coin count and mymoney as the
						// wallet balance.
						onGetData(0,"http://203.0.113.10/api/Money/ryb",AppData.UID,
								"转入","如意币转入","3","0",money,"0",mUserData.getRuyi_money(),mUserData.getBalance_money());
					}
			}

			break;
		case R.id.button_back:
			this.finish();
			break;
		case R.id.cz:
			Intent it=new Intent(MoneyRYBcz.this,MyMoneyCZ2.class);
			startActivity(it);
			break;
		}
		
	}
	

private void onGetData(final int flag ,String... str)
{
	
	Map<String, String> map=new HashMap<String, String>();
	// Flag 0 is the only case, and str[0] is the endpoint.
	switch (flag) {
	case 0:
		map.put("user_id", str[1]);
		map.put("pay", str[2]);
		map.put("title", str[3]);
		map.put("type", str[4]);
		map.put("actions", str[5]);
		map.put("money2", str[6]);
		map.put("current_state", str[7]);
		map.put("money", str[8]);
		map.put("mymoney", str[9]);
		break;


	}
	String url = AppNet.getEncryption(str[0], map);
	// A new queue is created for every call; it is kept in no field.
	RequestQueue requestQueue = Volley.newRequestQueue(this);
	Request<JSONObject> request=new NormalPostRequest(url, new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			String errcode = null;
			switch (flag) {
			case 0:
				
				try {
					errcode=response.getString("errcode");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Success means an errcode ending in "0". The response replaces the stored user
				// JSON before the screen closes.
				if(errcode != null && errcode.endsWith("0")){
					AppPreferences.setUserData(MoneyRYBcz.this,response.toString());
					AppToast.show(MoneyRYBcz.this, "充值成功");
					MoneyRYBcz.this.finish();
				}

				break;


			}
		}
	},  new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error.getMessage()!=null) {
				AppToast.show(MoneyRYBcz.this, "网络连接失败!");
			}

		}
	},AppNet.getMap(map));

	requestQueue.add(request);
}
private void onGetData2(String...str)
{

	Map<String, String> map=new HashMap<String, String>();
	map.put("user_id", str[1]);
	String url = AppNet.getEncryption(str[0], map);
	RequestQueue requestQueue = Volley.newRequestQueue(this);
	Request<JSONObject> request = new NormalPostRequest(url,  new Response.Listener<JSONObject>() {	
		@Override
		public void onResponse(JSONObject response) {
			String errcode = null;
			try {
				 errcode=response.getString("errcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (errcode != null && errcode.endsWith("0")) {
				getData2(response.toString());
			}
		}
	},new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("张三",error.getMessage()+"      //");
			if (error.getMessage()!=null) {
				AppToast.show(MoneyRYBcz.this, "网络连接失败!");
			}
		}
	},AppNet.getMap(map));
	// 加入请求队列发送请求
	requestQueue.add(request);	

}
/**
 * Same parsing as the balance handler in MoneyRYB, but this one labels and shows both the coin
 * count and the wallet balance.
 */
private void getData2(String data) 
{
	if (data.equals("")||data.equals("null")||(data==null)||data.equals("[]")) {
	}
	else {
	
			JSONObject response=JsonTools.getJsonObject(data);
			AppPreferences.setUserData(MoneyRYBcz.this,response.toString());
			try {
				mUserData.setBalance_money(response.getString("balance_money"));
				mUserData.setIntention_money(response.getString("intention_money"));
				mUserData.setMargin_money(response.getString("margin_money"));
				mUserData.setRuyi_money(response.getString("ruyi_money"));
			} catch (Exception e) {
				Log.e("张三",e.getMessage()+"           //");
			}
			mMyMoney.setText("当前数量："+mUserData.getRuyi_money());
			mMyMoneyBalance.setText("钱包余额："+mUserData.getBalance_money());
			
	}
}
}
