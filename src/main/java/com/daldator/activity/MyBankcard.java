/*
 * Shows the user's bound bank card and lets them ask to unbind it. Each onStart posts a card query
 * through onGetData, and on success getData copies the reply into BankcardData and fills the
 * views. The confirm view sends an unbind request using the no_agree value from BankcardData, so
 * it relies on an earlier query having filled it. onGetData's flag picks both the parameters sent
 * and how the reply is handled, and the Volley queue it creates lazily is stopped and dropped in
 * onDestroy.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.MyBankcardData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBankcard extends Activity implements View.OnClickListener
{
	private RelativeLayout mBackButton;
	private ImageView mPicBack;
	private TextView mBackTitle;
	private ImageView Mbank_icon;
	private TextView Mbank_name;
	private TextView Mcard_no;
	private TextView Mcard_type;
	private TextView Mid_ok;
	/**
	 * Holds the last card fetched. The unbind request reads no_agree from here, and if a fetch
	 * fails partway some fields keep their earlier values.
	 */
	private MyBankcardData BankcardData = new MyBankcardData();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageView Mhelp;
	/**
	 * Created on the first request in onGetData and released in onDestroy, so each activity
	 * instance keeps at most one queue.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bankcard);
		setBackView();
	}

	/**
	 * Binds the title bar and the card views. Back, help and the confirm view all route their
	 * clicks to onClick.
	 */
	private void setBackView()
	{
		mBackButton = (RelativeLayout)this.findViewById(R.id.button_back);
		mPicBack = (ImageView)this.findViewById(R.id.pic_back);
		mPicBack.setImageResource(R.drawable.arrow_icon);
		mBackTitle = (TextView)this.findViewById(R.id.button_title);
		mBackTitle.setText("我的卡包");
		mBackButton.setOnClickListener(this);
		Mhelp = (ImageView)this.findViewById(R.id.image_confirm);
		Mhelp.setImageResource(R.drawable.my_help2);
		Mhelp.setOnClickListener(this);
		
		Mbank_icon = (ImageView)this.findViewById(R.id.bank_icon);
		Mbank_name = (TextView)this.findViewById(R.id.bank_name);
		Mcard_no = (TextView)this.findViewById(R.id.card_no);
		Mcard_type = (TextView)this.findViewById(R.id.card_type);
		Mid_ok = (TextView)this.findViewById(R.id.id_ok);
		Mid_ok.setOnClickListener(this);
}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.id_ok:
			// The params are positional: base URL, then user id, then agreement number. For flag
			// 1, onGetData maps params[1] and params[2] to request fields.
			onGetData(1,"http://203.0.113.10/api/Ll/bankcardunbind",AppData.UID,BankcardData.getNo_agree());
			break;
		case R.id.button_back:
			this.finish();
			break;
		case R.id.image_confirm:
			Intent intent1 = new Intent(MyBankcard.this, MyHelpList.class);
			intent1.putExtra("title", "我的卡包");
			intent1.putExtra("type", "3");
			startActivity(intent1);
			break;
		}
	}
	
	/**
	 * Flag 0 queries the bound card and flag 1 unbinds it. params[0] is the base URL and params[1]
	 * the user id; params[2] holds no_agree and is read only for flag 1. The same map is given to
	 * AppNet.getEncryption to build the URL and is also sent as the POST body through
	 * AppNet.getMap.
	 */
	private void onGetData(final int flag,String  ...params)
	{

		Map<String, String> map = new HashMap<String, String>();
		// 传递参数
		switch (flag)
		{
		case 0:
			map.put("user_id", params[1]);
			break;
		case 1:
			map.put("user_id", params[1]);
			map.put("no_agree", params[2]);
			break;
		}

		final String url = AppNet.getEncryption(params[0], map);

		if (mRequestQueue == null)
		{
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;

		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						String errcode = null;
						// The success test reads errcode as a string and accepts any value ending
						// in "0", such as "0" or "10". A missing errcode stays null, and then
						// nothing happens.
						switch (flag)
						{
						case 0:
							try
							{
								errcode = response.getString("errcode");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0"))
							{
								getData(response.toString());
								}
							break;
						case 1:
							try
							{
								errcode = response.getString("errcode");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0"))
							{
								// On a successful unbind, the whole reply is stored as user data,
								// a toast is shown and the screen closes.
								AppPreferences.setUserData(MyBankcard.this, response.toString());
								AppToast.show(MyBankcard.this, "已经提交解绑操作!");
								finish();
							}
							break;
						}
						
					}

				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e("kangte", error.getMessage() + "      //");
						// 出现异常数据
						AppToast.show(MyBankcard.this, "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);

	}
	

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so the card is fetched again when the user returns from the help
		// screen.
		onGetData(0,"http://203.0.113.10/api/Ll/bankcardbind",AppData.UID);
	}

	@Override
	protected void onDestroy()
	{
		// Stopping the queue halts its dispatchers. Setting the field to null lets a later
		// onGetData build a fresh queue.
		if (mRequestQueue != null)
		{
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Receives the reply as a JSON string and stores it as user data before reading the card
	 * fields.
	 */
	private void getData(String data)
	{
		if (data.equals("") || data.equals("null") || data == null || data.equals("[]"))
		{
		} else
		{
			 JSONObject response = JsonTools.getJsonObject(data);
			 AppPreferences.setUserData(MyBankcard.this, response.toString());
			 // If a key is missing, getString throws and the remaining setters are skipped. The
			 // views below are still refreshed from whatever BankcardData holds.
			 try
				{
				 BankcardData.setBank_code(response.getString("bank_code"));
				 BankcardData.setBank_name(response.getString("bank_name"));
				 BankcardData.setCard_no(response.getString("card_no"));
				 BankcardData.setCard_type(response.getString("card_type"));
				 BankcardData.setNo_agree(response.getString("no_agree"));
				 BankcardData.setBank_icon(response.getString("bank_icon"));
				}
				catch (Exception e)
				{
					Log.e("kangte",e.getMessage()+"//");
				}
				showImage(Mbank_icon, BankcardData.getBank_icon());
				Mbank_name.setText(BankcardData.getBank_name());
				// Only the returned card_no is shown, after three masked groups. For example,
				// "1234" displays as "****  ****  ****  1234".
				Mcard_no.setText("****  ****  ****  "+BankcardData.getCard_no());
				Mcard_type.setText(BankcardData.getCard_type());
		}
	}
	
	private void  showImage(ImageView imageView,String url) {     
		  imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());
		}
	
}
