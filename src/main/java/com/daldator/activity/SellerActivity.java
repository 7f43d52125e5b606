/*
 * Shows the seller dashboard. On creation it binds the header and menu views, then sends two POST
 * requests for the current AppData.UID through one shared Volley queue. The first response fills
 * three count badges (s_tv1 to s_tv3). The second stores the user profile JSON in preferences,
 * copies its fields into mUserData and sets the certification icons from them. onClick reads the
 * same auth codes from mUserData to choose between doing nothing, showing a pending-review toast
 * or opening a certification screen. The queue is created on first use and stopped in onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.UserDataDao;
import com.daldator.mine.dialog.CommonDialog;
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

public class SellerActivity extends Activity implements View.OnClickListener{

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mBackImage;
	private RelativeLayout mCompanyDescription;
	private RelativeLayout mAuthentication;
	private RelativeLayout mBusinessLicense;
	private RelativeLayout mFieldCertification;
	private RelativeLayout mOrderManagement;
	private RelativeLayout mPostProvide;
	private RelativeLayout mSupplyList;
	private RelativeLayout mEvaluation;
	private LinearLayout mButton1;
	private LinearLayout mButton2;
	private LinearLayout mButton3;
	private LinearLayout mButton4;
	private ImageView mExit;
	private RelativeLayout mFeedback;
	private RelativeLayout mAbout;

	private RelativeLayout mPhone;
	private RelativeLayout mTag;
	
	private ImageView mPic1;
	private ImageView mPic2;
	private ImageView mPic3;
	private TextView s_tv1;
	private TextView s_tv2;
	private TextView s_tv3;

	/**
	 * Filled by getData2 from the second response. getData and onClick parse its auth fields as
	 * integers: 1 means certified and 3 means submitted and pending.
	 */
	private UserDataDao mUserData = new UserDataDao();

	private String intoSeller = "0";
	/**
	 * Shared by both requests. Whichever of onGetData or onGetData2 runs first creates it, and
	 * onDestroy stops it.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		// setBackView also binds the three badge TextViews, so it must run before any response
		// handler writes to them.
		setBackView();
		setViews();
		// Both requests are queued back to back and update separate views, so the order their
		// responses arrive in does not matter.
		onGetData("http://203.0.113.10/api/Request/bidStat",AppData.UID);
		onGetData2("http://203.0.113.10/api/User/que" ,AppData.UID);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			// Stopping the queue halts its dispatchers, so pending requests are not processed for
			// a finished activity.
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void setViews() {
		mCompanyDescription = (RelativeLayout) findViewById(R.id.company_des);
		mAuthentication = (RelativeLayout) findViewById(R.id.authentication);
		mBusinessLicense = (RelativeLayout) findViewById(R.id.business_license);
		mFieldCertification = (RelativeLayout) findViewById(R.id.field_certification);
		mOrderManagement = (RelativeLayout) findViewById(R.id.orders_management);
		mPostProvide = (RelativeLayout) findViewById(R.id.post_provide);
		mSupplyList = (RelativeLayout) findViewById(R.id.supply_list);
		mEvaluation = (RelativeLayout) findViewById(R.id.evaluation);
		mTag = (RelativeLayout) findViewById(R.id.tag);
		
		mButton1 = (LinearLayout) findViewById(R.id.button1);
		mButton2 = (LinearLayout) findViewById(R.id.button2);
		mButton3 = (LinearLayout) findViewById(R.id.button3);
		mButton4 = (LinearLayout) findViewById(R.id.button4);
		
		mPic1 = (ImageView) findViewById(R.id.pic1);
		mPic2 = (ImageView) findViewById(R.id.pic2);
		mPic3 = (ImageView) findViewById(R.id.pic3);
		
		
		mTag.setOnClickListener(this);
		mPostProvide.setOnClickListener(this);
		mOrderManagement.setOnClickListener(this);
		mBusinessLicense.setOnClickListener(this);
		mAuthentication.setOnClickListener(this);
		mFieldCertification.setOnClickListener(this);
		mCompanyDescription.setOnClickListener(this);
		mSupplyList.setOnClickListener(this);
		mEvaluation.setOnClickListener(this);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
	}

	/**
	 * params[0] is the endpoint URL and params[1] is the user id. The id goes into the map, which
	 * feeds both the URL from AppNet.getEncryption and the POST body from AppNet.getMap.
	 */
	private void onGetData(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);

		String url = AppNet.getEncryption(params[0], map);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// Success is any errcode string ending in "0". If errcode is missing it
						// stays null and the response is ignored.
						if (errcode != null && errcode.endsWith("0")) {
							try {
								JSONObject data = response.getJSONObject("data");
								// A count is applied only if its key is present and not null. "0"
								// hides the badge; any other string is shown as is, so "fav": "5"
								// makes s_tv1 visible with text 5. All three keys share one try,
								// so a JSONException on one skips the keys after it.
								if (!data.isNull("fav")) {
									String wait_bid = data.getString("fav");
									 if(wait_bid.equals("0")){
										 s_tv1.setVisibility(View.GONE);
									 }else{
										 s_tv1.setVisibility(View.VISIBLE);
										 s_tv1.setText(wait_bid);
									 }
								}
								if (!data.isNull("wait_confirm")) {
									String wait_confirm = data.getString("wait_confirm");
									if(wait_confirm.equals("0")){
										 s_tv2.setVisibility(View.GONE);
									 }else{
										 s_tv2.setVisibility(View.VISIBLE);
										 s_tv2.setText(wait_confirm);
									 }
								}
								if (!data.isNull("wait_appraise")) {
									String wait_appraise = data.getString("wait_appraise");
									if(wait_appraise.equals("0")){
										 s_tv3.setVisibility(View.GONE);
									 }else{
										 s_tv3.setVisibility(View.VISIBLE);
										 s_tv3.setText(wait_appraise);
									 }
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors with no message are dropped silently. Otherwise a "network
						// connection failed" toast is shown.
						if (error.getMessage() != null) {
							AppToast.show(SellerActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
	/**
	 * Builds the request the same way as onGetData, but a successful response is passed whole, as
	 * a string, to getData2.
	 */
	private void onGetData2(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);

		String url = AppNet.getEncryption(params[0], map);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							getData2(response.toString());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(SellerActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
	
	
	private void getData2(String str) {	
		// Runs only for text other than "", "null" and "[]". The parsed object is saved to
		// preferences before any field is read.
		if (!str.equals("") && !str.equals("null") && str != null
				&& !str.equals("[]")) {
			JSONObject obj = JsonTools.getJsonObject(str);
			AppPreferences.setUserData(SellerActivity.this, obj.toString());
			// All twelve reads share one try, so the first missing key stops the copy and the
			// setters after it are not called.
			try {
				mUserData.setMobile(obj.getString("mobile")) ;
				mUserData.setCompany(obj.getString("company"));
				mUserData.setJob(obj.getString("job"));
				mUserData.setPhone(obj.getString("phone"));
				mUserData.setLicense_auth(obj.getString("license_auth"));
				mUserData.setIdentity_auth(obj.getString("identity_auth"));
				mUserData.setAddress_auth(obj.getString("address_auth"));
				mUserData.setBuyer_grade(obj.getString("buyer_grade"));				
				mUserData.setSeller_grade(obj.getString("seller_grade"));	
				mUserData.setCompany_desc(obj.getString("company_desc"));	
				mUserData.setNickname(obj.getString("nickname"));
				mUserData.setAvatar(obj.getString("avatar"));
				
			} catch (Exception e) {
				Log.e("appdev", e.getMessage() + "           //");
			}
			
			// getData sets both the certified and the pending icons. The two checks after it
			// repeat only the certified case for the license and address icons.
			getData();

			if(Integer.parseInt(mUserData.getLicense_auth())==1){
				mPic2.setImageResource(R.drawable.rc_icon);
			}
			if (Integer.parseInt(mUserData.getAddress_auth())==1) {
				mPic3.setImageResource(R.drawable.rc_icon);
			}
			
		}

	}
	
	/**
	 * When the IntoSeller preference ends in "1", it is reset to "0" and the fee notice dialog is
	 * shown. SettingsActivity's logout sets it back to "1". The sure button calls show again on
	 * the same dialog.
	 */
	public void setintosellerdliog(){
		if (AppPreferences.getIntoSeller(SellerActivity.this).endsWith("1")) {
			final CommonDialog commonDialog = new CommonDialog(SellerActivity.this, "提示：", "身份认证费用300元/年，如有需要请联系客服0000-00000000");
			AppPreferences.setIntoSeller(SellerActivity.this, "0");
			commonDialog.show();
			commonDialog.setSureListener(new CommonDialog.OnSureListener() {

				@Override
				public void onClick() {
					commonDialog.show();
				}
			});
		}
	}


	/**
	 * Binds the shared header bar and the three badge views. Only the back button gets a click
	 * listener here.
	 */
	private void setBackView() {
		//头部
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		//设置左上角图片
		mBackImage.setImageResource(R.drawable.arrow_icon);
		s_tv1 = (TextView) findViewById(R.id.s_tv1);
		s_tv2 = (TextView) findViewById(R.id.s_tv2);
		s_tv3 = (TextView) findViewById(R.id.s_tv3);
		//设置标题
		mBackTitle.setText("我是卖家");
		//设置监听
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		// Each certification row reads its own auth code: 1 does nothing, 3 shows the "submitted,
		// please wait for review" toast, and any other value opens that row's submission screen.
		case R.id.authentication:
			if(Integer.parseInt(mUserData.getIdentity_auth())==1){
				
			}else if (Integer.parseInt(mUserData.getIdentity_auth())==3) {
				Toast.makeText(SellerActivity.this, "您的资料已提交,请等待审核通过",Toast.LENGTH_SHORT).show();
			}
			else {
				startActivity(new Intent(SellerActivity.this,AuthenticationActivity.class));
			}
			break;
		case R.id.business_license:
			if(Integer.parseInt(mUserData.getLicense_auth())==1){
			 }else if (Integer.parseInt(mUserData.getLicense_auth())==3) {
					Toast.makeText(SellerActivity.this, "您的资料已提交,请等待审核通过",Toast.LENGTH_SHORT).show();
				}else {
			     startActivity(new Intent(SellerActivity.this,BusinessLicenseCertification.class));
			}
			break;
		case R.id.field_certification:
			if(Integer.parseInt(mUserData.getAddress_auth())==1){
			}else if (Integer.parseInt(mUserData.getAddress_auth())==3) {
				Toast.makeText(SellerActivity.this, "您的资料已提交,请等待审核通过",Toast.LENGTH_SHORT).show();
			}
			else {
			startActivity(new Intent(SellerActivity.this,FieldCertificationActivity.class));
			}
			break;
		case R.id.orders_management:
			startActivity(new Intent(SellerActivity.this,OrdersManagement.class));
			break;
		// The four order buttons open OrdersManagement with page 1 to 4 as an extra. The
		// orders_management row opens it with no page extra.
		case R.id.button1:
			 Intent i1 = new Intent(SellerActivity.this,OrdersManagement.class);
			 i1.putExtra("page",1);
             startActivity(i1);
             break;
		case R.id.button2:
			 Intent i2 = new Intent(SellerActivity.this,OrdersManagement.class);
			 i2.putExtra("page",2);
             startActivity(i2);
             break;
		case R.id.button3:
			 Intent i3 = new Intent(SellerActivity.this,OrdersManagement.class);
			 i3.putExtra("page",3);
             startActivity(i3);
             break;
		case R.id.button4:
			 Intent i4 = new Intent(SellerActivity.this,OrdersManagement.class);
			 i4.putExtra("page",4);
             startActivity(i4);
             break;
		case R.id.tag:
			startActivity(new Intent(SellerActivity.this,KeySpecies.class));
			break;
		case R.id.company_des:
			startActivity(new Intent(SellerActivity.this,CompanyDescription.class));
			break;
		case R.id.post_provide:
			startActivity(new Intent(SellerActivity.this,PostProvide.class));
			break;
		case R.id.supply_list:
			 // SupplyList receives the current AppData.UID under the user_id key.
			 Intent intent = new Intent(SellerActivity.this,SupplyList.class);
			 intent.putExtra("user_id", AppData.UID);
             startActivity(intent);
             break;
		case R.id.evaluation:
			startActivity(new Intent(SellerActivity.this,EvaluationActivity.class));
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Maps each auth code to an icon: 1 sets rc_icon, 3 sets rz_ch_icon, and any other value
	 * leaves the current image. License drives mPic2, identity drives mPic1 and address drives
	 * mPic3. A null or non-numeric code throws NumberFormatException, which is caught, and the
	 * icon updates after it are skipped.
	 */
	private void getData() {
		try {
			int la = Integer.parseInt(mUserData.getLicense_auth());
			int ia = Integer.parseInt(mUserData.getIdentity_auth());
			int aa = Integer.parseInt(mUserData.getAddress_auth());
			if (la==1) {
				mPic2.setImageResource(R.drawable.rc_icon);
			}else if (la==3) {
				mPic2.setImageResource(R.drawable.rz_ch_icon);
			}
			if (ia==1) {
				mPic1.setImageResource(R.drawable.rc_icon);
			}else if (ia==3) {
				mPic1.setImageResource(R.drawable.rz_ch_icon);
			}
			if (aa==1) {
				mPic3.setImageResource(R.drawable.rc_icon);
			}else if (aa==3) {
				mPic3.setImageResource(R.drawable.rz_ch_icon);
			}
		} catch (Exception e) {
			Log.e("appdev", e.getMessage() + "           //");
		}
	}

}
