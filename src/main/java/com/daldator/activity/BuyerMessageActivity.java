/*
 * Shows a buyer's profile and a paged chat thread with that buyer, and lets the current user send
 * messages, call or text them. onCreate reads the buyer id and title from the intent, sends a
 * profile request (flag 1) and a first chat-page request (flag 2), then builds the views. Every
 * request goes through onGetData, whose flag picks both the POST parameters and how the JSON reply
 * is handled. Profile replies fill mUserMessageData and then setBuyerView; chat replies pass
 * through getData into the adapter, which adds rows to the shared mBuyerList at the front on
 * refresh and at the end on load-more.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.dao.ChatListDate;
import com.daldator.dao.UserMessageData;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerMessageActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Filled field by field by the flag 1 response; setBuyerView and the merchant_f click read it
	 * afterwards.
	 */
	UserMessageData mUserMessageData=new UserMessageData();
	private TextView mName;
	private ImageView mLicense1, mLicense2;
	private TextView Mmoney1_txt, Mmoney2_txt, Mmoney3_txt, mWhoHomepageTV,mBzj,mBuyerNameTV,mBuyerPositionTV;
	private RoundedImageView mHeadImg;
	private ImageView mMerchantD,mMerchantE,mMerchantF;
	private ImageView mImage,mBakcImg;
	private EditText replyET;
	private ImageView sendImg;
	private XListView mListView;
	private ListAdapter mAdapter;
	private ImageView mDemandListImg;
	/**
	 * Page number sent with load-more requests (flag 3); a refresh or a successful send starts
	 * again from page 1.
	 */
	private int currentPage = 1;
	private ImageView mPhoneImg,mMessageImg;
	private TextView mPhoneTV;
	private GridView mGridView;
	DisplayImageOptions options;
	private LinearLayout mNullAssessLayout;
	/**
	 * Backing list for ListAdapter. getData adds to it, refresh and send clear it, and its size
	 * decides whether the empty-chat layout shows.
	 */
	private LinkedList<ChatListDate> mBuyerList=new LinkedList<ChatListDate>();
	/**
	 * Created lazily by the first onGetData call and reused for every later request; onDestroy
	 * stops it.
	 */
	private RequestQueue mRequestQueue;
	
	
	private String UserId="";
	/**
	 * Copied from the profile in setBuyerView, so it stays empty until the flag 1 reply has
	 * arrived.
	 */
	private String Nickname="";
	private String Title="";
	private String Desc="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_message);
		Intent intent=getIntent();
		// getExtras() must be non-null and carry "user_id" and "title", or this line throws.
		UserId= intent.getExtras().getString("user_id");
		Title= intent.getExtras().getString("title");
		// The requests are only queued here; Volley delivers replies on the main thread after
		// onCreate returns, so the views set up below exist by the time the callbacks touch them.
		onGetData(1, "http://203.0.113.1/api/User/que",UserId);
		onGetData(2, "http://203.0.113.1/api/Chat/lists",AppData.UID,UserId);
		setImagView();
		setViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void setViews() {
		sendImg=(ImageView)findViewById(R.id.sendImg);
		replyET=(EditText)findViewById(R.id.replyET);
		mListView=(XListView)findViewById(R.id.listview);
		mPhoneImg=(ImageView)findViewById(R.id.phone_img);
		mMessageImg=(ImageView)findViewById(R.id.message_img);
		mPhoneTV=(TextView)findViewById(R.id.phone_textview);
		// Holds the buyer's phone number without showing it; the call and SMS buttons read their
		// number from here.
		mPhoneTV.setVisibility(View.GONE);
		mNullAssessLayout=(LinearLayout)findViewById(R.id.null_assess_layout);
		LayoutInflater inflater = getLayoutInflater();
		View mMerchantsHead = inflater.inflate(R.layout.activity_buyer_message_head, null);
		mBakcImg=(ImageView)mMerchantsHead.findViewById(R.id.back_img);
		mHeadImg=(RoundedImageView)mMerchantsHead.findViewById(R.id.head_view);
		mWhoHomepageTV=(TextView)mMerchantsHead.findViewById(R.id.who_homepage_textview);
		mName=(TextView)mMerchantsHead.findViewById(R.id.name);
		mBzj=(TextView)mMerchantsHead.findViewById(R.id.id_bzj);
		Mmoney1_txt=(TextView)mMerchantsHead.findViewById(R.id.money1_txt);
		Mmoney2_txt=(TextView)mMerchantsHead.findViewById(R.id.money2_txt);
		Mmoney3_txt=(TextView)mMerchantsHead.findViewById(R.id.money3_txt);
		mLicense1=(ImageView)mMerchantsHead.findViewById(R.id.license1);
		mLicense2=(ImageView)mMerchantsHead.findViewById(R.id.license2);
		mMerchantD=(ImageView)mMerchantsHead.findViewById(R.id.merchant_d);
		mMerchantE=(ImageView)mMerchantsHead.findViewById(R.id.merchant_e);
		mMerchantF=(ImageView)mMerchantsHead.findViewById(R.id.merchant_f);
		// The header is added before setAdapter, as older ListView versions require.
		mListView.addHeaderView(mMerchantsHead);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mBakcImg.setOnClickListener(this);
		mMerchantD.setOnClickListener(this);
		mMerchantE.setOnClickListener(this);
		mMerchantF.setOnClickListener(this);
		sendImg.setOnClickListener(this);
		mPhoneImg.setOnClickListener(this);
		mMessageImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.message_img:
			// Uses the number that setBuyerView put in mPhoneTV; before the profile loads the text
			// is empty and the intent gets a bare "smsto:" URI.
			Intent MessageIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:"+mPhoneTV.getText().toString())); 
			startActivity(MessageIntent); 
			break;
		case R.id.phone_img:
			// ACTION_CALL starts the call directly instead of opening the dialer with the number
			// filled in.
			Intent PhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+mPhoneTV.getText().toString())); 
			startActivity(PhoneIntent); 
			break;
		case R.id.sendImg:
			// The strings "", "null" and "[]" all count as an empty message and produce a toast
			// instead of a request.
			if (replyET.getText().toString().equals("")
					|| replyET.getText().toString().equals("null")
					|| replyET.getText().toString() == null ||replyET.getText().toString().equals("[]")) {
				Toast.makeText(this,"留言为空",Toast.LENGTH_LONG).show();
			} else {
				// Flag 4 posts the message; its reply handler clears the input and reloads the
				// thread from page 1.
				onGetData(4, "http://203.0.113.1/api/Chat/add",AppData.UID,UserId,replyET.getText().toString());
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.merchant_d:
			intent=new Intent(BuyerMessageActivity.this,DemandListActivity.class);
			intent.putExtra("user_id", UserId);
			startActivity(intent);
			break;
		case R.id.merchant_e:
			intent = new Intent(BuyerMessageActivity.this,AppraiseLists.class);
			intent.putExtra("user_id", UserId);
			startActivity(intent);
			break;
		case R.id.merchant_f:
			intent = new Intent(BuyerMessageActivity.this,AboutUs.class);
			// This screen passes the buyer id under the key "user2_id", not "user_id" as the other
			// two screens do.
			intent.putExtra("user2_id", UserId);
			intent.putExtra("nickname", Nickname);
			intent.putExtra("company_desc", mUserMessageData.getCompany_desc());
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Called from the flag 1 reply once the profile has been parsed into mUserMessageData. It
	 * fills the header views and hands the avatar URL to the image loader.
	 */
	public void setBuyerView() {
		// buyer_grade must be a numeric string; parseFloat throws on null or text.
		float grade=Float.parseFloat(mUserMessageData.getBuyer_grade());
		mWhoHomepageTV.setText(Title);
		mName.setText(mUserMessageData.getNickname());
		Nickname=mUserMessageData.getNickname();
		Mmoney1_txt.setText(mUserMessageData.getMargin_money() + "元");
		Mmoney2_txt.setText(mUserMessageData.getMargin_money()+ "元");
		if (grade==0) {
			Mmoney3_txt.setText("暂无交易");
		}else {
			// Turns a grade out of 5 into a percentage, e.g. grade 4 gives 4/5*100 = 80.0, shown
			// as "80.0%".
			Mmoney3_txt.setText(grade/5*100+ "%");
		}
		mBzj.setText(mUserMessageData.getCompany());
		setImage(mHeadImg, mUserMessageData.getAvatar());
		Log.i("李明测试:", "touxiang---------:"+mUserMessageData.getAvatar());
		// An auth flag of exactly 1 swaps in the certified badge; any other number leaves the
		// layout's default image.
		if (Integer.parseInt(mUserMessageData.getIdentity_auth())==1) {
			mLicense1.setImageResource(R.drawable.rz_a_b);
		}
		if (Integer.parseInt(mUserMessageData.getLicense_auth())==1) {
			mLicense2.setImageResource(R.drawable.rz_b_b);
		}
		mPhoneTV.setText(mUserMessageData.getMobile());
	}
	
	
	/**
	 * 显示图片控件
	 */
	public void setImagView(){
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(// 设置图片Uri为空或是错误的时候显示的图片
						R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 创建配置过得DisplayImageOption对象
	// Any exception from init is swallowed, so the loader keeps whatever configuration it already
	// has.
	try {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		} catch (Exception e) {
		}
	}
	
	/**
	 * 图片显示
	 */
	private void setImage(ImageView image,String urlString){
		// Trims the URL first, so a null avatar makes this throw. The listeners have empty bodies;
		// the placeholder and fail images set in options do the visible work.
		imageLoader.displayImage(urlString.trim(), image, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
					
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue means requests still pending are not dispatched after the activity is
		// gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * str[0] is always the endpoint URL and str[1..] are positional values, whose meaning depends
	 * on flag: 1 is the profile, 2 the first chat page, 3 a later chat page with str[3] as the
	 * page, 4 sends str[3] as content, 5 takes only a user id. Replies for flags outside 1 to 4
	 * are ignored.
	 */
	private void onGetData(final int flag, String... str) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("user_id", str[1]);
			break;
		case 2:
			map.put("user_id", str[1]);
			map.put("user2_id", str[2]);
			map.put("page", "1");
			break;
		case 3:
			map.put("user_id", str[1]);
			map.put("user2_id", str[2]);
			map.put("type","buyer");
			map.put("page",str[3]);
			break;
		case 4:
			map.put("user_id", str[1]);
			map.put("user2_id", str[2]);
			map.put("content", str[3]);
			break;
		case 5:
			map.put("user_id", str[1]);
			break;
		default:
			break;
		}
		
		// AppNet builds the request URL from the base address and the parameter map; the same map
		// goes into the request again through AppNet.getMap below.
		String url = AppNet.getEncryption(str[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						String errcode = null;
						String list = null;
						// `flag` is final so the anonymous listener can use it to pick the branch
						// that matches the request.
						switch (flag) {
						case 1:
							try {
								errcode = response.getString("errcode");
								mUserMessageData.setUser_id(response.getString("user_id"));
								mUserMessageData.setMobile(response.getString("mobile"));
								mUserMessageData.setNickname(response.getString("nickname"));
								mUserMessageData.setAvatar(response.getString("avatar"));
								mUserMessageData.setCompany(response.getString("company"));
								mUserMessageData.setCompany_desc(response.getString("company_desc"));
								mUserMessageData.setJob(response.getString("job"));
								mUserMessageData.setMargin_money(response.getString("margin_money"));
								mUserMessageData.setIntention_money(response.getString("intention_money"));
								mUserMessageData.setPhone(response.getString("phone"));
								mUserMessageData.setLicense_auth(response.getString("license_auth"));
								mUserMessageData.setIdentity_auth(response.getString("identity_auth"));
								mUserMessageData.setAddress_auth(response.getString("address_auth"));
								mUserMessageData.setBuyer_grade(response.getString("buyer_grade"));
								mUserMessageData.setSeller_grade(response.getString("seller_grade"));
								mUserMessageData.setCreate_time(response.getString("create_time"));
							} catch (JSONException e) {
								e.getMessage();
								// Any missing field resets errcode, so a partial profile never
								// reaches setBuyerView.
								errcode = null;
							}
							// Success is any errcode that ends in "0", e.g. "0".
							if (errcode != null && errcode.endsWith("0")) {
								setBuyerView();
							}
							break;
						case 2:
							try {
								errcode = response.getString("errcode");
								list=response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// true makes getData add the page in front of existing rows and
								// stop the refresh header.
								getData(list,true);
								if (mBuyerList.size()==0) {
									mNullAssessLayout.setVisibility(View.VISIBLE);
								}else {
									mNullAssessLayout.setVisibility(View.GONE);
								}
							}
							break;
						case 3:
							try {
								errcode = response.getString("errcode");
								list=response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// false makes getData add the page after existing rows and show
								// "no more" when the page is empty.
								getData(list,false);
								if (mBuyerList.size()==0) {
									mNullAssessLayout.setVisibility(View.VISIBLE);
								}else {
									mNullAssessLayout.setVisibility(View.GONE);
								}
							}
							break;
						case 4:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");
								// The list is cleared before the page 1 reload, so rows already
								// shown are not added again when the new page arrives.
								mBuyerList.clear();
								mAdapter.notifyDataSetChanged();
								onGetData(2,"http://203.0.113.1/api/Chat/lists",AppData.UID,UserId);
							}
							// errcode 3001 closes the screen and shows a toast saying the item
							// does not exist or has been deleted.
							if (errcode.equals("3001")) {
								finish();
								Toast.makeText(BuyerMessageActivity.this, "不存在或已被删除", Toast.LENGTH_LONG).show();
							}
							break;
						default:
							break;
						}
						
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears only when the error has a message, but both list
						// indicators are stopped either way so the pull header and footer do not
						// keep spinning.
						if (error.getMessage() != null) {
							AppToast.show(BuyerMessageActivity.this, "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}
	
/**
 * Parses a JSON array of chat rows and hands them to the adapter. `type` true adds them at the top
 * (first load or refresh) and false adds them at the bottom (load-more).
 */
public void getData(String data,final boolean type){
		
		ArrayList<ChatListDate> mAssessList=new ArrayList<ChatListDate>();
		// An empty, "null" or "[]" payload adds nothing and just stops the list indicators; only
		// load-more also shows the "no more" toast.
		if(data==null||data.equals("")||data.equals("null")||data.equals("[]")){
			if (type==false) {
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
				
			}else{
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}
		}else{
			
			
			JSONArray jsonArray=null;
			try {
				jsonArray=new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mAssessList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each row is parsed in its own try, so a row missing a field is skipped and the
				// remaining rows are still added.
				try {
					ChatListDate mAssessMessageData=new 	ChatListDate();
					mAssessMessageData.setInfo_id(jsonArray.getJSONObject(i).getString("info_id"));
					mAssessMessageData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mAssessMessageData.setUser2_id(jsonArray.getJSONObject(i).getString("user2_id"));
					mAssessMessageData.setContent(jsonArray.getJSONObject(i).getString("content"));
					mAssessMessageData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					
					mAssessList.add(mAssessMessageData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// addItemTop and addItemLast also stop the matching indicator; an empty parse result skips
		// them and only refreshes the adapter.
		if (mAssessList.size()!=0) {
			if (type) {
				mAdapter.addItemTop(mAssessList);
			} else {
				mAdapter.addItemLast(mAssessList);
			}
		}
		mAdapter.notifyDataSetChanged();
		
	}
	
/**
 * The pageindex argument is not read; load-more sends the currentPage field instead. Type 2 asks
 * for the next page, and any other type clears the list and reloads page 1.
 */
private void AddItemToContainer(int pageindex, int type) {

	if(type==2){
		onGetData(3, "http://203.0.113.1/api/Chat/lists",AppData.UID,UserId,currentPage+"");
		}else {
			mBuyerList.clear();
			mAdapter.notifyDataSetChanged();
			// Resets the page counter that onRefresh has just incremented, so the next load-more
			// after a refresh asks for page 2.
			currentPage=1;
			onGetData(2, "http://203.0.113.1/api/Chat/lists",AppData.UID,UserId);
		}
}


@Override
public void onRefresh() {
	// The pre-increment is overwritten when AddItemToContainer resets currentPage to 1.
	AddItemToContainer(++currentPage, 1);
}

@Override
public void onLoadMore() {
	// The page is advanced before the request, so the first load-more after the initial load asks
	// for page 2.
	AddItemToContainer(++currentPage, 2);
}

private class ListAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return mBuyerList.size();
	}

	/**
	 * getView reads mBuyerList directly, so these two methods are not used for binding rows.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void addItemLast(List<ChatListDate> datas) {
		mBuyerList.addAll(datas);
		mAdapter.notifyDataSetChanged();
		mListView.stopLoadMore();
	}

	public void addItemTop(
			ArrayList<ChatListDate> datas) {
		// Inserting from the last item backwards keeps the page's order: for [a, b, c], c goes in
		// first, then b before it, then a, so the list starts a, b, c.
		for (int i = datas.size() - 1; i > -1; i--) {
			mBuyerList.addFirst(datas.get(i));
		}
		mAdapter.notifyDataSetChanged();
		mListView.stopRefresh();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(BuyerMessageActivity.this).inflate(R.layout.item_chatlist,
					null);
			viewHolder.mTime =(TextView)convertView.findViewById(R.id.time);
			viewHolder.mOther = (TextView) convertView.findViewById(R.id.txt_other);
			viewHolder.mMy= (TextView)convertView.findViewById(R.id.txt_my);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both bubbles get the same text, and only one is made visible below, depending on who
		// wrote the row.
		viewHolder.mTime.setText(mBuyerList.get(position).getCreate_time());
		viewHolder.mOther.setText(mBuyerList.get(position).getContent());
		viewHolder.mMy.setText(mBuyerList.get(position).getContent());
		String uid=mBuyerList.get(position).getUser_id();
		// The row counts as the current user's only when its user_id equals AppData.UID (same
		// reference or equal string); a null user_id is shown as the other party's message.
		if (uid!=AppData.UID && (uid==null || !uid.equals(AppData.UID))) {
			viewHolder.mOther.setVisibility(View.VISIBLE);
			viewHolder.mMy.setVisibility(View.GONE);
		}else {
			viewHolder.mOther.setVisibility(View.GONE);
			viewHolder.mMy.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
/**
 * Caches one row's three text views on the recycled convertView, so getView does not call
 * findViewById for each row it binds.
 */
public final class ViewHolder {
	TextView mTime;
	TextView mMy;
	TextView mOther;
}

}
