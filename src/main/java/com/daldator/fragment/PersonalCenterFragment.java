/*
 * Shows the signed-in user's personal center: it loads account data and an ad banner over Volley,
 * fills the profile, balance and certification views from the result, and sends taps to the
 * matching activities. onCreateView starts the account and ad requests, binds the views, and then
 * marks the fragment prepared so that lazyLoad can refresh the account. onStart refreshes the
 * account again and also asks for order statistics. Responses are parsed into the shared mUserData
 * and mAdData objects, which onClick later reads to decide where a tap goes. The request queue is
 * created on first use and torn down in onDestroy.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.AuthenticationActivity;
import com.daldator.activity.BusinessLicenseCertification;
import com.daldator.activity.CollectActivity;
import com.daldator.activity.Feedback;
import com.daldator.activity.Fwzlist;
import com.daldator.activity.KeySpecies;
import com.daldator.activity.ManagementActivity;
import com.daldator.activity.MerchantsMessageActivity;
import com.daldator.activity.MoneyBZJ;
import com.daldator.activity.MoneyRYB;
import com.daldator.activity.MoneyYXJ;
import com.daldator.activity.MyBankcard;
import com.daldator.activity.MyInfomationActivity;
import com.daldator.activity.MyMoney;
import com.daldator.activity.MySupplyList;
import com.daldator.activity.Myshare;
import com.daldator.activity.OrdersManagement;
import com.daldator.activity.PermittionActivity;
import com.daldator.activity.SettingsActivity;
import com.daldator.dao.AdData;
import com.daldator.dao.UserDataDao;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

	// Request flags: 0 parses the response as user data, 1 as ad data
	private static final int FLAG_USER_ACCOUNT = 0;
	private static final int FLAG_AD_SHOW = 1;

	/**
	 * Endpoints for account data, the ad banner and order statistics. onGetData or onGetData2
	 * combines each one with a user_id map through AppNet.getEncryption.
	 */
	private static final String URL_USER_ACCOUNT = "http://203.0.113.10/api/User/que";
	private static final String URL_AD_SHOW = "http://203.0.113.10/api/App/ad";
	private static final String URL_STAT = "http://203.0.113.10/api/Request/stat";

	/**
	 * Tappable rows. Each is found in setViews and routed through onClick by its view id.
	 */
	private RelativeLayout mBackButton, mSupplyRL, Fwz, Mshop, MuserInfo, Mbankcard, mOrderRecord, mSeller,
			mTag, mSettings, mMoney, mCollect, mMoney_yxj, mMoney_bzj, mMoney_ryb, Mfeedback;

	private RelativeLayout Mshare;
	private ImageView mHeadView,Mad, mLicense1, mLicense2, mLicense3, mList, mShare;
	private TextView mBackTitle, mBackConfirm, mName, mMoneyTV, Mmymoney, mMoney1TV, mMoney2TV, mMoney3TV;
	/**
	 * Copies of the intention, margin and ruyi amounts and the fund account, set by getData from
	 * the latest account response.
	 */
	private String mAcc, mMoney1, mMoney2, mMoney3;

	/**
	 * Stays false until onCreateView has bound every view. lazyLoad returns early while it is
	 * false, so the account response never reaches unbound views.
	 */
	private boolean isPrepared;
	/**
	 * Reused across refreshes. getData overwrites its fields in place, and onClick reads the
	 * certification state from it, so a tap before any response sees whatever it held before.
	 */
	private UserDataDao mUserData = new UserDataDao();
	private AdData mAdData = new AdData();
	private RequestQueue mRequestQueue;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both requests are queued before the views are found. This works because Volley delivers
		// responses on the main thread after this method returns, when setViews has already run.
		View view = inflater.inflate(R.layout.fragment_personal_center, container, false);
		onGetData(FLAG_USER_ACCOUNT, URL_USER_ACCOUNT, AppData.UID);
		onGetData(FLAG_AD_SHOW, URL_AD_SHOW, AppData.UID);

		// Uses the same placeholder for loading, an empty URL and failure. Images are cached in
		// memory and on disc, and RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap
		// memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_error)
				.showImageForEmptyUri(R.drawable.default_error).showImageOnFail(R.drawable.default_error)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		setBackView(view);

		setViews(view);

		// Set only after setViews, so lazyLoad's guard passes only now. If the fragment is already
		// visible, this sends a second account request right away.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	/**
	 * Binds the profile text views, the balance fields, the three certification badges and the
	 * navigation rows. The fragment itself is registered as the click listener for each of them.
	 */
	private void setViews(View view) {
		mSettings = (RelativeLayout) view.findViewById(R.id.settings);
		mTag = (RelativeLayout) view.findViewById(R.id.tag);
		Mad = (ImageView) view.findViewById(R.id.ad);
		
		mMoney = (RelativeLayout) view.findViewById(R.id.money);
		Mbankcard = (RelativeLayout) view.findViewById(R.id.bankcard);
		mCollect = (RelativeLayout) view.findViewById(R.id.collect);
		Fwz = (RelativeLayout) view.findViewById(R.id.fwz);
		mMoney_yxj = (RelativeLayout) view.findViewById(R.id.money_yxj);
		mMoney_bzj = (RelativeLayout) view.findViewById(R.id.money_bzj);
		mMoney_ryb = (RelativeLayout) view.findViewById(R.id.money_ryb);
		mSupplyRL = (RelativeLayout) view.findViewById(R.id.id_supply_rl);
		Mshop = (RelativeLayout) view.findViewById(R.id.shop);
		Mfeedback = (RelativeLayout) view.findViewById(R.id.feedback);

		Mmymoney = (TextView) view.findViewById(R.id.mymoney);

		mMoney1TV = (TextView) view.findViewById(R.id.money1_txt);
		mMoney2TV = (TextView) view.findViewById(R.id.money2_txt);
		mMoney3TV = (TextView) view.findViewById(R.id.money3_txt);
		mOrderRecord = (RelativeLayout) view.findViewById(R.id.order_record);
		mSeller = (RelativeLayout) view.findViewById(R.id.seller);
		mLicense1 = (ImageView) view.findViewById(R.id.license1);
		mLicense2 = (ImageView) view.findViewById(R.id.license2);
		mLicense3 = (ImageView) view.findViewById(R.id.license3);
		mName = (TextView) view.findViewById(R.id.user_name);
		mMoneyTV = (TextView) view.findViewById(R.id.user_money);
		MuserInfo = (RelativeLayout) view.findViewById(R.id.user_info);
		Mshare = (RelativeLayout) view.findViewById(R.id.share);
		
		mLicense1.setOnClickListener(this);
		mLicense2.setOnClickListener(this);
		mLicense3.setOnClickListener(this);
		mSeller.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		mOrderRecord.setOnClickListener(this);
		Mad.setOnClickListener(this);
		mMoney_yxj.setOnClickListener(this);
		mMoney_bzj.setOnClickListener(this);
		mMoney_ryb.setOnClickListener(this);
		mSupplyRL.setOnClickListener(this);
		mTag.setOnClickListener(this);
		mMoney.setOnClickListener(this);
		Mbankcard.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		MuserInfo.setOnClickListener(this);
		Fwz.setOnClickListener(this);

		Mshop.setOnClickListener(this);
		Mfeedback.setOnClickListener(this);
		Mshare.setOnClickListener(this);
	}

	/**
	 * Sets up the title bar. The avatar image lives here and opens the profile screen when tapped.
	 */
	private void setBackView(View view) {
		mBackButton = (RelativeLayout) view.findViewById(R.id.button_back);
		mBackTitle = (TextView) view.findViewById(R.id.button_title);
		mBackConfirm = (TextView) view.findViewById(R.id.button_confirm);

		mBackTitle.setText("我的中心");
		mHeadView = (ImageView) view.findViewById(R.id.head_view);
		mHeadView.setOnClickListener(this);

	}

	/**
	 * Called from BaseFragment's visibility handling as well as from onCreateView. It refreshes
	 * the account only when the views are bound and the inherited visible flag is set.
	 */
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		onGetData(FLAG_USER_ACCOUNT, URL_USER_ACCOUNT, AppData.UID);
	}

	/**
	 * Dispatches on the clicked view's id. Several branches parse or compare the certification
	 * strings in mUserData, so their result depends on the last account response that was parsed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_view:
			startActivity(new Intent(getActivity(), MyInfomationActivity.class));
			break;
		case R.id.money_yxj:
			startActivity(new Intent(getActivity(), MoneyYXJ.class));
			break;
		case R.id.money_bzj:
			// Passes the current balance string to the next screen. That screen gets the value as
			// of the last refresh, not a new fetch.
			Intent intent11 = new Intent(getActivity(), MoneyBZJ.class);
			intent11.putExtra("balance_money", mUserData.getBalance_money());
			getActivity().startActivity(intent11);
			break;
		case R.id.money_ryb:
			startActivity(new Intent(getActivity(), MoneyRYB.class));
			break;
		// License state as a number: 1 shows an already-certified toast and 3 shows a
		// pending-review toast. Any other value, for example 0 or 2, opens the certification
		// screen again.
		case R.id.license1:
			if(Integer.parseInt(mUserData.getLicense_auth())==1){
				AppToast.show(getActivity(), "营业执照认证已认证!");
			}else if(Integer.parseInt(mUserData.getLicense_auth())==3){
				AppToast.show(getActivity(), "您的资料已提交,请等待审核通过");
			}else{
				startActivity(new Intent(getActivity(), BusinessLicenseCertification.class));
			}
			break;
		case R.id.license2:
			if(Integer.parseInt(mUserData.getIdentity_auth())==1){
				AppToast.show(getActivity(), "身份认证已认证!");
			}else if(Integer.parseInt(mUserData.getIdentity_auth())==3){
				AppToast.show(getActivity(), "您的资料已提交,请等待审核通过");
			}else{
				startActivity(new Intent(getActivity(), AuthenticationActivity.class));
			}
			break;
		case R.id.license3:
			if(Integer.parseInt(mUserData.getPermit_auth())==1){
				AppToast.show(getActivity(), "生产许可证已认证!");
			}else if(Integer.parseInt(mUserData.getPermit_auth())==3){
				AppToast.show(getActivity(), "您的资料已提交,请等待审核通过");
			}else{
				startActivity(new Intent(getActivity(), PermittionActivity.class));
			}
			break;
		// Sends the balance, bank account and client type as extras. The log line prints the
		// balance under the same tag the network errors use.
		case R.id.money:
			Intent intent1 = new Intent(getActivity(), MyMoney.class);
			Log.e("kangte", mUserData.getBalance_money());
			intent1.putExtra("balance_money", mUserData.getBalance_money());
			intent1.putExtra("bankacc", mUserData.getBankacc());
			intent1.putExtra("clienttype", mUserData.getClienttype());
			getActivity().startActivity(intent1);
			break;
		case R.id.tag:
			startActivity(new Intent(getActivity(), KeySpecies.class));
			break;

		case R.id.feedback:
			startActivity(new Intent(getActivity(), Feedback.class));
			break;

		case R.id.user_info:
			startActivity(new Intent(getActivity(), MyInfomationActivity.class));
			break;
		case R.id.ad:
			startActivity(new Intent(getActivity(), Fwzlist.class));
			break;
		
		// Looks only at the last character of identity_auth. A 0, or any unlisted ending, offers a
		// dialog that leads to identity certification. A 3 means pending review, a 2 means the
		// review failed, and a 1 opens the management screen.
		case R.id.seller:
			if (mUserData.getIdentity_auth().toString().endsWith("0")) {
				CommonDialog commonDialog = new CommonDialog(getActivity(), "提示：", "身份认证未认证,现在认证?");
				commonDialog.show();
				commonDialog.setSureListener(new CommonDialog.OnSureListener() {

					@Override
					public void onClick() {
						startActivity(new Intent(getActivity(), AuthenticationActivity.class));
					}
				});
			} else if (mUserData.getIdentity_auth().toString().endsWith("3")) {
				Toast.makeText(getActivity(), "您的资料已提交,请等待审核通过", Toast.LENGTH_SHORT).show();
			} else if (mUserData.getIdentity_auth().toString().endsWith("2")) {
				Toast.makeText(getActivity(), "审核失败", Toast.LENGTH_SHORT).show();
			}else if (mUserData.getIdentity_auth().toString().endsWith("1")) {
				startActivity(new Intent(getActivity(), ManagementActivity.class));
			}else {
				CommonDialog commonDialog = new CommonDialog(getActivity(), "提示：", "身份认证未认证,现在认证?");
				commonDialog.show();
				commonDialog.setSureListener(new CommonDialog.OnSureListener() {

					@Override
					public void onClick() {
						startActivity(new Intent(getActivity(), AuthenticationActivity.class));
					}
				});

			}
			break;
		// Uses the same identity_auth rule as the seller row. Here, though, the dialog's confirm
		// leads to business-license certification, and a 1 opens order management.
		case R.id.order_record:
			
			if (mUserData.getIdentity_auth().toString().endsWith("0")) {
				CommonDialog commonDialog = new CommonDialog(getActivity(), "提示：", "身份认证未认证, 现在认证?");
				commonDialog.show();
				commonDialog.setSureListener(new CommonDialog.OnSureListener() {

					@Override
					public void onClick() {
						startActivity(new Intent(getActivity(), BusinessLicenseCertification.class));
					}
				});
			} else if (mUserData.getIdentity_auth().toString().endsWith("3")) {
				Toast.makeText(getActivity(), "您的资料已提交,请等待审核通过", Toast.LENGTH_SHORT).show();
			} else if (mUserData.getIdentity_auth().toString().endsWith("2")) {
				Toast.makeText(getActivity(), "审核失败", Toast.LENGTH_SHORT).show();
			}else if (mUserData.getIdentity_auth().toString().endsWith("1")) {
				startActivity(new Intent(getActivity(), OrdersManagement.class));
			}else {
				CommonDialog commonDialog = new CommonDialog(getActivity(), "提示：", "身份认证未认证,现在认证?");
				commonDialog.show();
				commonDialog.setSureListener(new CommonDialog.OnSureListener() {

					@Override
					public void onClick() {
						startActivity(new Intent(getActivity(), BusinessLicenseCertification.class));
					}
				});

			}
			
			break;
		case R.id.id_supply_rl:
			startActivity(new Intent(getActivity(), MySupplyList.class));
			break;
		case R.id.bankcard:
			startActivity(new Intent(getActivity(), MyBankcard.class));
			break;
		case R.id.collect:
			startActivity(new Intent(getActivity(), CollectActivity.class));
			break;
		case R.id.shop :
			// Opens the merchant info screen for the current user by passing a title and
			// AppData.UID.
			Intent intent = new Intent(getActivity(), MerchantsMessageActivity.class);
			intent.putExtra("title", "商户信息");
			intent.putExtra("user_id",AppData.UID);
			getActivity().startActivity(intent);
			break;
		case R.id.fwz:
			startActivity(new Intent(getActivity(), Fwzlist.class));
			break;
		case R.id.settings :
			startActivity(new Intent(getActivity(), SettingsActivity.class));
			break;
		case R.id.share :
			startActivity(new Intent(getActivity(), Myshare.class));
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * params[0] is the endpoint and params[1] the user id. Both flags send the same user_id map,
	 * both as the encrypted URL and as POST parameters through AppNet.getMap. The final flag is
	 * captured by the callbacks so each response goes to its own parser.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case FLAG_USER_ACCOUNT:
			map.put("user_id", params[1]);
			break;
		case FLAG_AD_SHOW:
			map.put("user_id", params[1]);
			break;
		default:
			break;
		}
		String url = AppNet.getEncryption(params[0], map);
		RequestQueue requestQueue = getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// A missing errcode key leaves errcode null, so the response is dropped. Success
				// is any code whose last character is 0: "0" passes, and so does "10".
				String errcode = null;
				switch (flag) {
				case FLAG_USER_ACCOUNT:
					try {
						errcode = jsonObject.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						// Passes the whole response as text. JsonTools.getJsonObject then turns it
						// back into an object inside getData.
						getData(jsonObject.toString());
					}
					break;
				case FLAG_AD_SHOW:
					try {
						errcode = jsonObject.getString("errcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errcode != null && errcode.endsWith("0")) {
						getData2(jsonObject.toString());
					}
					break;
				default:
					break;
				}
			}
		}, new Response.ErrorListener() {
			// Every failure is logged, but the toast appears only when the error carries a
			// message. An error with a null message is logged as "null" and stays silent.
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("kangte", volleyError.getMessage() + "      //");
				if (volleyError.getMessage() != null) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Takes the same arguments as onGetData, with the endpoint in params[0] and the user id in
	 * params[1], but always handles the statistics response.
	 */
	private void onGetData2(String... params) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", params[1]);
		String url = AppNet.getEncryption(params[0], map);
		RequestQueue requestQueue = getRequestQueue();

		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String errcode = null;

				try {
					errcode = jsonObject.getString("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The nested data object is read only on success. Each count key is read only when
				// present and not JSON null, and a missing data object throws and is caught below.
				if (errcode != null && errcode.endsWith("0")) {
					try {
						JSONObject data = jsonObject.getJSONObject("data");
						if (!data.isNull("wait_bid")) {
							String wait_bid = data.getString("wait_bid");
							if (wait_bid.equals("0")) {
							} else {
							}
						}
						if (!data.isNull("wait_confirm")) {
							String wait_confirm = data.getString("wait_confirm");
							if (wait_confirm.equals("0")) {
							} else {
							}
						}
						if (!data.isNull("wait_appraise")) {
							String wait_appraise = data.getString("wait_appraise");
							if (wait_appraise.equals("0")) {
							} else {
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("kangte", volleyError.getMessage() + "      //");
				if (volleyError.getMessage() != null) {
					AppToast.show(getActivity(), "网络连接失败!");
				}
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * Runs on every start, including the first one. Together with onCreateView and lazyLoad, the
	 * account request can go out several times while the fragment first appears; each response
	 * simply overwrites mUserData.
	 */
	@Override
	public void onStart() {
		super.onStart();
		onGetData(FLAG_USER_ACCOUNT, URL_USER_ACCOUNT, AppData.UID);
		onGetData2(URL_STAT, AppData.UID);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue is stopped and nulled so that pending responses are not delivered after
		// destruction. getRequestQueue would build a new queue if one were needed again.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	/**
	 * Creates the queue lazily from the host activity and reuses it for every later request until
	 * onDestroy clears it.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		return mRequestQueue;
	}

	private void getData(String data) {
		if (data.equals("") || data.equals("null") || data == null || data.equals("[]")) {
			return;
		}
		// The parsed object is saved to preferences before any field is read, so the stored copy
		// updates even when the parsing below stops part way.
		JSONObject response = JsonTools.getJsonObject(data);
		AppPreferences.setUserData(getActivity(), response.toString());
		// The setters share one try block. If one key is missing, getString throws, and the keys
		// after it keep their values from the previous response.
		try {
			mUserData.setMobile(response.getString("mobile"));
			mUserData.setCompany(response.getString("company"));
			mUserData.setJob(response.getString("job"));
			mUserData.setPhone(response.getString("phone"));
			mUserData.setLicense_auth(response.getString("license_auth"));
			mUserData.setIdentity_auth(response.getString("identity_auth"));
			mUserData.setAddress_auth(response.getString("address_auth"));
			mUserData.setPermit_auth(response.getString("permit_auth"));
			mUserData.setBuyer_grade(response.getString("buyer_grade"));
			mUserData.setSeller_grade(response.getString("seller_grade"));
			mUserData.setCompany_desc(response.getString("company_desc"));
			mUserData.setNickname(response.getString("nickname"));
			mUserData.setAvatar(response.getString("avatar"));
			mUserData.setBalance_money(response.getString("balance_money"));
			mUserData.setIntention_money(response.getString("intention_money"));
			mUserData.setMargin_money(response.getString("margin_money"));
			mUserData.setRuyi_money(response.getString("ruyi_money"));
			mUserData.setClienttype(response.getString("clienttype"));
			mUserData.setCardbind(response.getString("cardbind"));
			mUserData.setFundacc(response.getString("fundacc"));
			mUserData.setBankacc(response.getString("bankacc"));
		} catch (Exception e) {
			Log.e("kangte", e.getMessage() + "//");
		}
		showImage(mHeadView, mUserData.getAvatar());
		// Badges switch to the certified image only when the value is exactly 1. Nothing here
		// switches them back, so a badge set earlier stays set.
		if (Integer.parseInt(mUserData.getLicense_auth()) == 1) {
			mLicense1.setImageResource(R.drawable.rz_b_b);
		}
		if (Integer.parseInt(mUserData.getIdentity_auth()) == 1) {
			mLicense2.setImageResource(R.drawable.rz_a_b);
		}
		if (Integer.parseInt(mUserData.getPermit_auth()) == 1) {
			mLicense3.setImageResource(R.drawable.rz_d_b);
		}

		mName.setText(mUserData.getNickname());
		mMoneyTV.setText(mUserData.getCompany());
		// Appends the yuan unit, so a balance of "12.50" is shown as "12.50元".
		Mmymoney.setText(mUserData.getBalance_money() + "元");
		mMoney1TV.setText(mUserData.getIntention_money());
		mMoney2TV.setText(mUserData.getMargin_money());
		mMoney3TV.setText(mUserData.getRuyi_money());
		mMoney1 = mUserData.getIntention_money();
		mMoney2 = mUserData.getMargin_money();
		mMoney3 = mUserData.getRuyi_money();
		mAcc = mUserData.getFundacc();
		
		// This is a plain string match. "0.00" hides the bank card row, while "0" or "0.0" would
		// leave it visible.
		if(mUserData.getBalance_money().equals("0.00")){
			Mbankcard.setVisibility(View.GONE);
		}else{
			Mbankcard.setVisibility(View.VISIBLE);
		}
		// Publishes the fund account in the shared AppData so code outside this fragment can read
		// it.
		AppData.ACC = mUserData.getFundacc();
	}

	/**
	 * Fills mAdData from the ad response. Only picurl is shown here: the banner image is loaded
	 * into the ad view, and a missing key stops the later setters.
	 */
	private void getData2(String data) {
		if (data.equals("") || data.equals("null") || data == null || data.equals("[]")) {
			return;
		}
		JSONObject response = JsonTools.getJsonObject(data);
		try {
			mAdData.setPicurl(response.getString("picurl"));
			mAdData.setLinkurl(response.getString("linkurl"));
			mAdData.setTitle(response.getString("title"));
		} catch (Exception e) {
			Log.e("kangte", e.getMessage() + "//");
		}

		showImage(Mad, mAdData.getPicurl());
	}

	/**
	 * Loads through the shared ImageLoader with the fragment's display options, so placeholder and
	 * caching behave the same for the avatar and the ad. The listener passed in does nothing.
	 */
	private void showImage(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());
	}

}
