/*
 * Lets the user move money from their wallet balance into margin; the screen is titled 增加保证金. Each
 * time the screen starts, it requests the user's money data, saves it through AppPreferences,
 * keeps it in mUserData and shows the balance. The confirm tap requires a whole amount of at least
 * 100 that does not exceed the integer part of the balance. It then posts a transfer and closes
 * the screen once the server's errcode ends in 0. One lazily created Volley queue serves both
 * requests and is stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MoneyBZJzr extends Activity implements View.OnClickListener{

	
	private RelativeLayout mBackButton;
	private ImageView mBackImage;
	private TextView mBackTitle;
	
	private TextView mMyMoney;
	//用户数据
		private UserMoneyDataDao mUserData=new UserMoneyDataDao();
	
	private EditText mMyMoneyET;
	
	private TextView mOk;
	/**
	 * Copy of balance_money from the latest successful refresh.
	 */
	private String money2_txt;
	 /**
	  * Copy of fundacc from the latest successful refresh.
	  */
	 private String mFundacc;
	/**
	 * Created on first use by either request method and shared by both of them.
	 */
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_bzj_zr);
	
		setBackView();
		setInitViews();
		
	}

	@Override
	protected void onDestroy() {
		// Stopping the shared queue ends its dispatchers when the screen is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
     //每次显示时刷新余额
	@Override
	public void onStart() {
		super.onStart();
		// Runs after onCreate, so the views are bound before the response arrives. It runs again
		// each time the screen becomes visible, so the balance check uses fresh data.
		onGetData2("http://203.0.113.10/api/User/que",AppData.UID);
	}
		private void setBackView(){
			mBackButton=(RelativeLayout) findViewById(R.id.button_back);
			mBackImage=(ImageView) findViewById(R.id.pic_back);
			mBackImage.setImageResource(R.drawable.arrow_icon);
			mBackTitle=(TextView) findViewById(R.id.button_title);
			mBackTitle.setText("增加保证金");
			
		
			// The confirm button is bound here together with the back button, while setInitViews
			// binds the amount field and the balance label.
			mOk=(TextView) findViewById(R.id.id_ok);
			
			
			mBackButton.setOnClickListener(this);
			mOk.setOnClickListener(this);
			
			
			
		}
		
		private void setInitViews(){
			mMyMoney=(TextView) findViewById(R.id.my_money);
			mMyMoneyET=(EditText) findViewById(R.id.my_money_et);
			
			
		
		}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.id_ok:
		String money=mMyMoneyET.getText().toString().trim();
		  if(money.length()<1){
			  AppToast.show(this, "金额不能为空!");
			  break;
		  }
		  // Checked before the balance is loaded, so an amount under 100 is refused even while
		  // data is loading. parseInt throws NumberFormatException on anything that is not a
		  // decimal whole number within int range.
		  if(Integer.parseInt(money)<100){
			  AppToast.show(this, "金额不能小于100元!");
			  break;
		  }
		  int moneyint=Integer.parseInt(money);
		  //钱包余额去掉末尾三位后取整数
		  String marginmoneys=mUserData.getBalance_money();
		  // balance_money stays null until the first refresh succeeds.
		  if(marginmoneys==null){
			  AppToast.show(this, "数据加载中，请稍候!");
			  break;
		  }
		  // Cuts the last three characters and parses the rest, so 1200.00 gives 1200. A string
		  // shorter than three characters, or one with a non-integer prefix, makes substring or
		  // parseInt throw.
		  int mymoney=Integer.parseInt(marginmoneys.substring(0, marginmoneys.length()-3));
		  if(moneyint>mymoney){
			  AppToast.show(this, "输入金额不能大于钱包余额!");
			  mMyMoneyET.getText();
			  break;
		   }
		 
		  // The amount sent is read from the field again without trim, unlike the value validated
		  // above.
		  String moneys = mMyMoneyET.getText()==null? "":mMyMoneyET.getText().toString();
		  // Same transfer call as the withdrawal screen but with type 1. Index 0 is the base URL,
		  // and indexes 1 to 5 become user_id, types, type, money_order and request_id.
		  onGetData(0,"http://203.0.113.10/api/Mymoney/adds",AppData.UID,"2","1",moneys,"");
		
		break;
		
		case R.id.button_back:
		finish();
		break;
		default:
			break;
	}
		
	}
	
	 /**
		 * 加载数据  >  ReqData数据请求接口参数
		 */
		private void onGetData(final int flag, String... ReqData) {
			
			Map<String, String> params = new HashMap<String, String>();
			
			// Only flag 0 fills parameters; any other flag sends an empty map, and the listener
			// ignores its response.
			switch (flag) {
			case 0: 
				params.put("user_id", ReqData[1]);
				params.put("types",ReqData[2]);
				params.put("type",ReqData[3]);
				params.put("money_order",ReqData[4]);
				params.put("request_id",ReqData[5]);
				break;
				default:
					break;
			}
			
			// AppNet.getEncryption turns the base URL and parameters into the request URL, and
			// AppNet.getMap supplies the same map as post data.
			String url = AppNet.getEncryption(ReqData[0], params);
			
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}
			RequestQueue queue = mRequestQueue;
			Request<JSONObject> req = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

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
						// Any errcode ending in the character 0 counts as success, for example 0
						// or 10. Anything else leaves the screen open with no message.
						if(errcode != null && errcode.endsWith("0")){
							
							// The transfer response overwrites the user data kept in
							// AppPreferences.
							AppPreferences.setUserData(MoneyBZJzr.this, response.toString());
							AppToast.show(MoneyBZJzr.this, "转入成功" );
							finish();
							
						}
						break;

					default:
						break;
					}
					
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failure whose message is null shows no toast.
					if(error.getMessage()!=null){
						
						AppToast.show(MoneyBZJzr.this, "网络连接失败!" );
					}
				}
			}, AppNet.getMap(params));

			queue.add(req);
		}

		 /**
		 * 加载数据  >  ReqData数据请求接口参数
		 */
		private void onGetData2(String... ReqData) {
			
			Map<String, String> params = new HashMap<String, String>();
			
			

				// Only user_id is sent, and ReqData[0] is the base URL.
				params.put("user_id", ReqData[1]);
				
			String url = AppNet.getEncryption(ReqData[0], params);
			
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}
			RequestQueue queue = mRequestQueue;
			Request<JSONObject> req = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					
					String errcode = null;
					
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(errcode != null && errcode.endsWith("0")){
							
							// Only a success response reaches getData2, passed as its string form.
							getData2(response.toString());

						}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("王明", error.getMessage() + "      //" );
					if(error.getMessage()!=null){
						AppToast.show(MoneyBZJzr.this, "网络连接失败!" );
					}
				}
			}, AppNet.getMap(params));

			queue.add(req);
		}
		
		
		private void getData2(String response){
			
			// Blank text, the literal null or an empty array is skipped, and the screen keeps its
			// previous values.
			if(response.equals("")||response.equals("null")||response==null||response.equals("[]")){
				
			}else{
				JSONObject json= JsonTools.getJsonObject(response);
				   //保存数据
				 AppPreferences.setUserData(MoneyBZJzr.this, json.toString());
				// A missing key makes getString throw and skips the setters after it. Because
				// fundacc is read last, a missing fundacc still leaves the other fields set.
				try {
						
					mUserData.setBalance_money(json.getString("balance_money"));
					
					mUserData.setIntention_money(json.getString("intention_money"));
					
					mUserData.setMargin_money(json.getString("margin_money"));
					
					mUserData.setRuyi_money(json.getString("ruyi_money"));
					
					mUserData.setFundacc(json.getString("fundacc"));
				} catch (Exception e) {
					Log.e("王明", e.getMessage() + "           //");
				
				}
			//赋值
			  
			  mMyMoney.setText(mUserData.getBalance_money()+"元");
			  // These copies are overwritten on every successful refresh in onStart.
			  money2_txt=mUserData.getBalance_money();
			  mFundacc=mUserData.getFundacc();
			  
			}
	      
		}
	
}
