/*
 * Shows one supply post with its threaded replies, and lets the user reply, call the poster, share
 * the post or report it. Every server call goes through onGetData, where an int flag picks both
 * the POST fields and the branch of the JSON response handler. A flag-1 detail response fills
 * mSupplyInfo and then setDemand binds the header views and picks one of three image grids. Flag-2
 * and flag-7 list responses go through getData into mDemandList, which DemandAdapter2 renders.
 * Tapping a reply row sets replyName, replyPuid and replyPid, and the send button reads replyName
 * to choose a plain reply (flag 3) or a threaded reply (flag 4). Volley delivers responses on the
 * main thread after onCreate has returned, so the views bound in setHeadView exist before any
 * handler touches them.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
import com.makeramen.RoundedImageView;
import com.lorvenia.R;
import com.daldator.dao.SuplyData;
import com.daldator.dao.SupplyListDao;
import com.daldator.fragment.SquareFragment;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.daldator.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the title bar, header and send button, and receives XListView's
 * pull-to-refresh and pull-to-load callbacks through onRefresh and onLoadMore.
 */
public class SupplyDetailsActivity2 extends Activity implements View.OnClickListener, XListView.IXListViewListener{
	// 标题栏控件
	private RelativeLayout mBackButton;
	private ImageView mPicBackImg;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mConfirmImg;


	/**
	 * Hosts the inflated detail header followed by the reply rows. replyET holds the text that the
	 * send image posts.
	 */
	private XListView mListView;
	private EditText replyET;
	private ImageView sendImg;

	/**
	 * Renders mDemandList, which getData fills, clears and extends.
	 */
	DemandAdapter2 mAdapter;
	/**
	 * Filled field by field by the flag-1 response, then read by setDemand, by every grid adapter
	 * and grid click, and by the call and share actions.
	 */
	SupplyListDao mSupplyInfo = new SupplyListDao();//存储请求信息的实体类
	/**
	 * Turns raw create_time strings into display text for the header and for each reply row.
	 */
	private UpTime upTime=new UpTime();
	

	private TextView mName;//姓名

	private TextView mDetail;//供应
	private TextView mGongdi;//供应地
	private TextView mTime;//时间
	private ImageView mQuoteImg;//报价
	private RoundedImageView mHeadView;//头像
	private ImageView mPhotoImg;//打电话
	private ImageView mTranspondImg;//转发
	private LinearLayout mCollectLayout;//收藏
	private ImageView mCollectImg;//收藏
	private TextView mCollectNumberTV;//收藏数量
	private LinearLayout mTranspondLayout;//转发

	private LinearLayout mTalkLayout;//聊天

	/**
	 * Only one of these three grids is made visible, chosen by image count in setDemand; all three
	 * share one GridAdapter instance.
	 */
	private GridView MGridView;
	private GridView MGridView2;
	private GridView MGridView3;
	private ImageView mRz1,mRz2,mRz3;

	private ImageView mGongd;
	private ImageView msell;//急：

	/**
	 * Taken from the "supply_id" extra and sent with every detail, list and reply request. It is
	 * also passed as "request_id" to the complaint screen.
	 */
	private String DemandRequestId="";//获取传过来请求的id
	/**
	 * Filled by the flag-8 response and then copied into AppData.identityAuth.
	 */
	private String identity_auth;//认证
	/**
	 * A non-empty replyName is what makes the send button post a threaded reply (flag 4) that
	 * carries replyPuid and replyPid.
	 */
	private String replyName="";//存储对话的名字
	private String replyPuid="";//存储引用id
	/**
	 * Not cleared after sending; it is only ever sent when replyName is set, and the row tap that
	 * sets replyName also overwrites this value.
	 */
	private String replyPid="";//存储回复的id

	/**
	 * Page number for the reply list. onLoadMore bumps it before requesting, so after the first
	 * page (1) a pull-up asks for page 2. Refreshing and sending a reply reset it to 1.
	 */
	private int currentPage = 1; // 记录当前的页数

	private RequestQueue mRequestQueue;


	int totalHeight=0;
	int totalHeight2=0;
	int totalHeight3=0;


	private int demandposition;

	//数据链表
	private LinkedList<SuplyData> mDemandList=new LinkedList<SuplyData>();


	/**
	 * Built in setDemand with the detail's image count, so it exists only after a successful
	 * detail response.
	 */
	private GridAdapter mGridAdapter;

	/**
	 * options stays null until GridAdapter.getView inflates its first cell; setImage calls made
	 * before that pass null options.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions	options;//图片缓存属性
	/**
	 * Used only in onActivityResult to hand single-sign-on results back to the UMeng SDK.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	/**
	 * The starting intent must carry extras, because getExtras() is dereferenced directly and a
	 * null bundle would throw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_details2);

		Intent intent = getIntent();

		DemandRequestId = intent.getExtras().getString("supply_id");
		// The optional "notice_id" extra marks a notice as read (flag 10); that response is parsed
		// but changes nothing on screen.
		if (intent.getExtras().getString("notice_id") != null) {
			String notice_id = intent.getExtras().getString("notice_id");

			onGetData(10, "http://203.0.113.10/api/Notice/read", AppData.UID, notice_id);
		}

		// 初始化标题栏
		setBackView();
		// These three requests run at the same time and may answer in any order. The detail (flag
		// 1) and the first reply page (flag 2) do not depend on each other.
		onGetData(1, "http://203.0.113.10/api/Supply/detail", DemandRequestId);// 获取请求详情
		onGetData(2, "http://203.0.113.10/api/Suply/index", AppData.UID,
				DemandRequestId);// 第一次获取对话列表
		onGetData(8, "http://203.0.113.10/api/User/que", AppData.UID);// 获取认证信息
		setHeadView();

	}

	@Override
	protected void onDestroy() {
		// The queue is created lazily by the first onGetData call, hence the null check. Stopping
		// it halts its dispatchers once the screen closes.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}


	// 设置标题栏内容
	private void setBackView() {
		// The report image opens ComplainActivity through the image_confirm case in onClick.
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mPicBackImg.setImageResource(R.drawable.arrow_icon);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("供应详情");
		mConfirmImg = (ImageView) findViewById(R.id.image_confirm);
		mConfirmImg.setImageResource(R.drawable.soho_2_reportbuttun_up);
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);

	}


	// 设置内容视图
	public void setHeadView() {
		// Looks up the list and input views and adds the detail header to the list; setDemand
		// fills the header fields later, once the detail arrives.
		mListView = (XListView) findViewById(R.id.listview);
		sendImg = (ImageView) findViewById(R.id.sendImg);
		replyET = (EditText) findViewById(R.id.replyET);
		// 给list加入头布局
		View mDemandDetailsHead = getLayoutInflater().inflate(
				R.layout.activity_supply_details_head, null);
		mName = (TextView) mDemandDetailsHead
				.findViewById(R.id.name_textview);
		mDetail = (TextView) mDemandDetailsHead.findViewById(R.id.content_textview);
		mGongdi = (TextView) mDemandDetailsHead.findViewById(R.id.gongdi);
		mGongd = (ImageView) mDemandDetailsHead.findViewById(R.id.gongd);
		mTime=(TextView) mDemandDetailsHead.findViewById(R.id.time);
		mQuoteImg = (ImageView) mDemandDetailsHead.findViewById(R.id.quote_img);
		mHeadView = (RoundedImageView) mDemandDetailsHead.findViewById(R.id.head_view);
		mPhotoImg = (ImageView) mDemandDetailsHead.findViewById(R.id.phone_img);
		mTranspondImg = (ImageView) mDemandDetailsHead.findViewById(R.id.transpond_img);
		mCollectLayout = (LinearLayout) mDemandDetailsHead.findViewById(R.id.collect_layout);
		mCollectNumberTV = (TextView) mDemandDetailsHead.findViewById(R.id.collect_number_textview);
		mRz1=(ImageView) mDemandDetailsHead.findViewById(R.id.renzhen1);
		mRz2=(ImageView) mDemandDetailsHead.findViewById(R.id.renzhen2);
		mRz3=(ImageView) mDemandDetailsHead.findViewById(R.id.renzhen3);
		msell=(ImageView) mDemandDetailsHead.findViewById(R.id.sell);
		mTranspondLayout = (LinearLayout) mDemandDetailsHead.findViewById(R.id.transpond_layout);
		mTalkLayout=(LinearLayout) mDemandDetailsHead.findViewById(R.id.talk);
		mCollectImg = (ImageView) mDemandDetailsHead.findViewById(R.id.collect_img);
		MGridView = (GridView) mDemandDetailsHead.findViewById(R.id.grid);	//9宫格
		MGridView2= (GridView) mDemandDetailsHead.findViewById(R.id.grid2);	//9宫格
		MGridView3= (GridView) mDemandDetailsHead.findViewById(R.id.grid3);	//9宫格


		// The header is added before setAdapter is called below.
		mListView.addHeaderView(mDemandDetailsHead);
		mTranspondLayout.setOnClickListener(this);
		//下拉刷新控件

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);

		//适配器赋值给listView
		mAdapter = new DemandAdapter2();
		mListView.setAdapter(mAdapter);
		// 电话
		mPhotoImg.setOnClickListener(this);

		//点击事件
		sendImg.setOnClickListener(this);
		// 报价详情
		mQuoteImg.setOnClickListener(this);
	}

	/**
	 * Reads fixed character positions: 0-3 as the year, 5-6 as the month and 8-9 as the day,
	 * giving "YYYY年MM月DD日". The input must be at least 12 characters long.
	 */
	private String getTimeString(String atime) {
		String mYear = atime.substring(0, 4);
		String mMoth = atime.substring(5, 7);
		String mDay = atime.substring(8, 10);
		// Its result is discarded, so the only effect of this call is to throw when atime is
		// shorter than 12 characters.
		atime.substring(10, 12);
		String mTime = new StringBuilder()
				.append(mYear)
				.append("年")
				.append(mMoth)
				.append("月")
				.append(mDay)
				.append("日").toString();
		return mTime;
	}




	// 设置请求内容
	public void setDemand() {
		// Runs each time a flag-1 response reports success: on the first load, and again after
		// each collect or uncollect response refetches the detail.
		Log.i("kangte", "头像地址："+ mSupplyInfo.getAvatar());
		setImage(mHeadView, mSupplyInfo.getAvatar());

		mName.setText(mSupplyInfo.getNickname());
		mDetail.setText(mSupplyInfo.getDesc());
		// Shortens long addresses: a 25-character address becomes its first 18 characters plus
		// "...".
		String address=mSupplyInfo.getAddress();
		if(address==null){
			mGongdi.setText("");
		}else if(address.length()<18){
			mGongdi.setText(address);
		}else {
			String shortAddress = address.substring(0, 18);
			mGongdi.setText(shortAddress+"...");
		}
		// This runs after the shortening above and sets the text again, so whenever the address is
		// non-empty the full address is what is shown. Only an empty address hides the location
		// icon.
		if (mSupplyInfo.getAddress().equals(""))
		{
			mGongd.setVisibility(View.GONE);
			mGongdi.setText("");
		}else
		{
			mGongd.setVisibility(View.VISIBLE);
			mGongdi.setText(address);
		}
		// org.json returns the literal string "null" for a JSON null, so that value is mapped to
		// an empty string before formatting.
		String createTime=mSupplyInfo.getCreate_time().equals("null")?"":mSupplyInfo.getCreate_time();
		mTime.setText(upTime.getUpTime(createTime));
		// For each of these verification flags, "0" shows the _a drawable and any other value
		// shows the _b drawable.
		if(mSupplyInfo.getIdentity_auth().equals("0")){
			mRz1.setImageResource(R.drawable.identity_a);
		}else
		{
			mRz1.setImageResource(R.drawable.identity_b);
		}
		if(mSupplyInfo.getLicense_auth().equals("0")){
			mRz2.setImageResource(R.drawable.license_a);
		}else
		{
			mRz2.setImageResource(R.drawable.license_b);
		}
		if(mSupplyInfo.getPermit_auth().equals("0")){
			mRz3.setImageResource(R.drawable.permit_a);
		}else
		{
			mRz3.setImageResource(R.drawable.permit_b);
		}
		// The urgent badge is shown for every value except "0".
		if(mSupplyInfo.getUrgent().equals("0")){
			msell.setVisibility(View.GONE);
		}else
		{
			msell.setVisibility(View.VISIBLE);
		}
		// Tapping the avatar opens the merchant page only when the post belongs to another user.
		// For the user's own post an empty listener is set, which replaces any listener left from
		// an earlier setDemand run.
		if (!AppData.UID.equals(mSupplyInfo.getUser_id())) {
			mHeadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SupplyDetailsActivity2.this,
							MerchantsMessageActivity.class);
					intent.putExtra("user_id", mSupplyInfo.getUser_id());
					intent.putExtra("title", "商户信息");
					startActivity(intent);
				}
			});
		} else {
			mHeadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
		}
		// Unlike the avatar, this opens the merchant page even when the post is the user's own.
		mTalkLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SupplyDetailsActivity2.this,
						MerchantsMessageActivity.class);
				intent.putExtra("user_id", mSupplyInfo.getUser_id());
				intent.putExtra("title", "商户信息");
				startActivity(intent);
			}
		});

		// Rebuilds the full list of image URLs and opens the viewer at the tapped cell's index. An
		// entry without a "url" is skipped, which shifts the later entries down by one.
		MGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				JSONArray imgArry = mSupplyInfo.getImg();
				ArrayList<String> imgList = new ArrayList<>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						String url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(SupplyDetailsActivity2.this,
						DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", arg2);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
		});
		// Same behavior as the first grid, for the layout used with 4 to 6 images.
		MGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				JSONArray imgArry = mSupplyInfo.getImg();
				ArrayList<String> imgList = new ArrayList<>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						String url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(SupplyDetailsActivity2.this,
						DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", arg2);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
		});
		// Same behavior as the first grid, for the layout used with 7 to 9 images.
		MGridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				JSONArray imgArry = mSupplyInfo.getImg();
				ArrayList<String> imgList = new ArrayList<>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						String url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(SupplyDetailsActivity2.this,
						DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", arg2);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
		});

		// Picks a grid by image count: 0-3 images use the first grid, 4-6 the second and 7-9 the
		// third, so 5 images show only MGridView2. With 10 or more images no visibility is
		// changed.
		mGridAdapter=new GridAdapter(mSupplyInfo.getImg().length());
		Log.i("chu123----------", mSupplyInfo.getImg().length()+"");
		if(mSupplyInfo.getImg().length() < 4){
			MGridView.setVisibility(View.VISIBLE);
			MGridView2.setVisibility(View.GONE);
			MGridView3.setVisibility(View.GONE);
		}else if(mSupplyInfo.getImg().length() < 7 && mSupplyInfo.getImg().length() > 3){
			MGridView.setVisibility(View.GONE);
			MGridView2.setVisibility(View.VISIBLE);
			MGridView3.setVisibility(View.GONE);

		}else if(mSupplyInfo.getImg().length() < 10 && mSupplyInfo.getImg().length() > 6){
			MGridView.setVisibility(View.GONE);
			MGridView2.setVisibility(View.GONE);
			MGridView3.setVisibility(View.VISIBLE);

		}
		// One adapter instance is shared by all three grids, including the hidden ones.
		MGridView.setAdapter(mGridAdapter);
		MGridView2.setAdapter(mGridAdapter);
		MGridView3.setAdapter(mGridAdapter);

	}

	// 获取数据
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:// 1.获取请求详细信息
			map.put("supply_id", params[1]);
			break;
		case 2:// 2.获取第一页对话信息
			map.put("user_id", params[1]);
			map.put("supply_id", params[2]);
			map.put("page", "1");
			break;
		case 3:// 5.发送对话
			map.put("user_id", params[1]);
			map.put("supply_id", params[2]);
			map.put("content", params[3]);
			break;
		case 4:// 6.发送对话
			map.put("user_id", params[1]);
			map.put("supply_id", params[2]);
			map.put("content", params[3]);
			map.put("puid", params[4]);
			map.put("pid", params[5]);
			break;
		case 6:// 8.取消收藏
			map.put("user_id", params[1]);
			map.put("supply_id", params[2]);
			break;
		case 7:// 2.获取翻页对话信息

			map.put("user_id", params[1]);
			map.put("supply_id", params[2]);
			map.put("page", params[3]);
			break;


		case 8:// 11.获取认证信息
			map.put("user_id", params[1]);
			break;
			
		case 10:
			map.put("user_id", params[1]);
			map.put("notice_id", params[2]);
			break;
		}
		// The request URL comes from AppNet.getEncryption applied to the base URL and the map, and
		// the same map is also sent as the POST body through AppNet.getMap.
		String url = AppNet.getEncryption(params[0], map);
		// Created once on first use and reused by every later call.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						// Each flag's branch reads errcode itself, so it stays null if the JSON
						// has no "errcode" field.
						String errcode = null;
						String data = null;
						switch (flag) {
						case 1:// 1.获取请求详细信息

							// Any missing field throws and skips the remaining setters. In that
							// case the catch block leaves the switch when errcode is null or ends
							// in "0", so a partly filled detail is never rendered.
							try {
								errcode = jsonObject.getString("errcode");
								mSupplyInfo.setSupply_id(jsonObject
										.getString("supply_id"));
								mSupplyInfo.setUser_id(jsonObject
										.getString("user_id"));
								mSupplyInfo.setDesc(jsonObject
										.getString("desc"));
								mSupplyInfo.setUrgent(jsonObject
										.getString("urgent"));
								mSupplyInfo.setAddress(jsonObject
										.getString("address"));
								mSupplyInfo.setCreate_time(jsonObject
										.getString("create_time"));
								mSupplyInfo.setNickname(jsonObject
										.getString("nickname"));
								mSupplyInfo.setAvatar(jsonObject
										.getString("avatar"));
								//认证
								mSupplyInfo.setIdentity_auth(jsonObject
										.getString("identity_auth"));
								mSupplyInfo.setLicense_auth(jsonObject
										.getString("license_auth"));
								mSupplyInfo.setAddress_auth(jsonObject
										.getString("address_auth"));
								mSupplyInfo.setPermit_auth(jsonObject
										.getString("permit_auth"));
								mSupplyInfo.setPhone(jsonObject
										.getString("phone"));
								mSupplyInfo.setShareurl(jsonObject
										.getString("url"));
								mSupplyInfo.setUrgent(jsonObject
										.getString("urgent"));
								// The "img" value is itself a JSON array string and is parsed into
								// the array that the grids read.
								mSupplyInfo.setImg(new JSONArray(jsonObject
										.getString("img")));
							} catch (JSONException e) {
								e.getMessage();
								if (errcode == null || errcode.endsWith("0")) {
									break;
								}
							}
							// endsWith matches both "0" and codes such as "10"; "3001" does not
							// match, because it ends in "1".
							if (errcode.endsWith("0")) {
								Log.i("chu", "---------用了多久-----------");
								setDemand();
							}
							// Code 3001 means the post no longer exists: a toast is shown and the
							// screen closes.
							if (errcode.endsWith("3001")) {
								Toast.makeText(SupplyDetailsActivity2.this,
										"该需求不存在或已被删除", Toast.LENGTH_LONG).show();

								 finish();

							}
							break;
						// Loads the first page with isFirst=true, which clears mDemandList. A
						// missing "list" field leaves data null, which getData treats as empty.
						case 2:// 获取第一页对话信息
							try {
								errcode = jsonObject.getString("errcode");
								data = jsonObject
										.getString("list");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							/** 第一次获取数据 **/
							if (errcode != null && errcode.endsWith("0")) {
								getData(data, true);
							}
							break;
						// After a plain reply succeeds, the input is cleared and page 1 is
						// reloaded so the new reply appears.
						case 3:// 5.发送对话

							try {
								errcode = jsonObject.getString("errcode");
								jsonObject.getString("reply_id");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");// 清空输入框
								currentPage = 1;
								onGetData(2,
										"http://203.0.113.10/api/Suply/index",
										AppData.UID, DemandRequestId);// 第一页对话
																			// 重新获取恢复列表
							}

							if (errcode.equals("3001")) {

								finish();
								Toast.makeText(SupplyDetailsActivity2.this,
										"该需求不存在或已被删除", Toast.LENGTH_LONG).show();
							}
							break;
						// After a threaded reply succeeds, the hint and the reply target are
						// cleared too, and page 1 is reloaded.
						case 4:// 6.发送对话
							try {
								errcode = jsonObject.getString("errcode");
								jsonObject.getString("reply_id");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");// 清空输入框
								replyET.setHint("");

								replyName = "";
								replyPuid = "";
								currentPage = 1;
								onGetData(2,
										"http://203.0.113.10/api/Suply/index",
										AppData.UID, DemandRequestId);// 第一页对话
																			// 重新获取恢复列表
							}
							break;
						// On success the detail is refetched, which runs setDemand again, the
						// collect icon is switched, and SquareFragment.sHandler is sent message 1
						// if that handler exists.
						case 5:// 7.收藏
							try {
								errcode = jsonObject.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Supply/detail",
										DemandRequestId);// 获取需求详情
								mCollectImg.setImageResource(R.drawable.collect_b);
								if (SquareFragment.sHandler != null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}


							}
							break;
						// Mirrors the collect branch and restores the uncollected icon.
						case 6:// 8.取消收藏
							try {
								errcode = jsonObject.getString("errcode");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Supply/detail",
										DemandRequestId);// 获取需求详情
								mCollectImg.setImageResource(R.drawable.collect_a);
								if (SquareFragment.sHandler != null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;
						// Appends the page to the end of the list (isFirst=false), leaving the
						// rows already shown.
						case 7:// 2.获取翻页对话信息

							try {
								errcode = jsonObject.getString("errcode");
								data = jsonObject
										.getString("list");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}

							if (errcode != null && errcode.endsWith("0")) {
								getData(data, false);
							}

							break;


						// Stores the current user's verification state in the global AppData, not
						// in this screen.
						case 8://11.获取认证信息
							try {
								errcode = jsonObject.getString("errcode");
								identity_auth = jsonObject
										.getString("identity_auth");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								//获取认证信息

								AppData.identityAuth = identity_auth;

							}
							break;




						// The notice-read result is checked, but nothing is done with it.
						case 10:
							try {
								String noticeReadErrcode = jsonObject
										.getString("errcode");
								if (noticeReadErrcode.equals("0")) {
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Stops both pull indicators whichever flag failed, so a refresh spinner
						// cannot stay stuck after an error.
						mListView.stopRefresh();
						mListView.stopLoadMore();

						// The network toast is shown only when the error carries a message.
						if (arg0.getMessage() != null) {

							AppToast.show(SupplyDetailsActivity2.this, "网络连接失败!");

						}
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}



	
	//////////////读图片
	private void setImage(ImageView imageView,String url){
		// Whitespace around the URL is trimmed first, so a null URL throws here. Both listeners
		// are empty.
		imageLoader.displayImage(url.trim(),imageView, options,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
			}
		});
	}


	/**
	 * Called only from the flag-2 and flag-7 responses. isFirst decides whether the list is
	 * cleared first and where new rows go.
	 */
	public void getData(String data, boolean isFirst) {
		if (isFirst) {
			mDemandList.clear();
			Log.i("chu", "---------清空了------------");
		}
		ArrayList<SuplyData> mReplyList = new ArrayList<SuplyData>();
		// null, "", "null" and "[]" all count as no rows.
		if (data==null || data.equals("") || data.equals("null") || data.equals("[]")) {
			// For load-more, currentPage keeps the value onLoadMore gave it, so the next pull-up
			// asks for the page after that one.
			if (!isFirst) {
				// listview设置无满更多
				AppToast.show(SupplyDetailsActivity2.this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
				// listview设置无满更多
				mListView.stopLoadMore();
				mListView.stopRefresh();
			}

		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			mReplyList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {

				// A failure here skips only this entry; the other entries in the page are still
				// added.
				try {
					SuplyData mSuplyData=new SuplyData();



					mSuplyData.setReply_id(jsonArray.getJSONObject(
							i).getString("reply_id"));
					mSuplyData.setUser_id(jsonArray.getJSONObject(
							i).getString("user_id"));
					mSuplyData.setSupply_id(jsonArray.getJSONObject(
							i).getString("supply_id"));

					mSuplyData.setPid(jsonArray.getJSONObject(
							i).getString("pid"));

					mSuplyData.setPuid(jsonArray.getJSONObject(
							i).getString("puid"));

					mSuplyData.setContent(jsonArray.getJSONObject(
							i).getString("content"));

					mSuplyData.setCreate_time(jsonArray.getJSONObject(
							i).getString("create_time"));

					mSuplyData.setNickname(jsonArray.getJSONObject(
							i).getString("nickname"));

					mSuplyData.setAvatar(jsonArray.getJSONObject(
							i).getString("avatar"));

					mSuplyData.setP_nickname(jsonArray.getJSONObject(
							i).getString("p_nickname"));

					mReplyList.add(mSuplyData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Since isFirst already cleared the list, addItemTop leaves it holding exactly this page.
		if (mReplyList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mReplyList);
			} else {
				mAdapter.addItemLast(mReplyList);
			}
		}
		// Called even when nothing was added, so an empty first page still clears the rows shown
		// on screen.
		mAdapter.notifyDataSetChanged();
	}




	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back: //返回
			finish();
			break;
		case R.id.phone_img: //打电话
			// ACTION_CALL dials the number directly rather than opening the dialer, which needs
			// the CALL_PHONE permission.
			Intent PhoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+mSupplyInfo.getPhone()));
			startActivity(PhoneIntent);
			break;
		case R.id.sendImg: //回复
			// Only exact "", "null" or "[]" are rejected, so text made only of spaces is still
			// sent.
			if (replyET.getText().toString().equals("") || replyET.getText().toString().equals("null") || replyET.getText().toString()== null || replyET.getText().toString().equals("[]")) {
				Toast.makeText(this, "回复为空",Toast.LENGTH_LONG).show();
			} else {
				// An empty replyName means no row was tapped, so a plain reply is sent. Otherwise
				// the reply goes to the tapped user and reply.
				if ("".equals(replyName)) {

					onGetData(3, "http://203.0.113.10/api/Suply/add",
							AppData.UID, DemandRequestId,
							replyET.getText().toString());

				} else {

					onGetData(4, "http://203.0.113.10/api/Suply/add",
							AppData.UID, DemandRequestId,
							replyET.getText().toString(), replyPuid, replyPid);

				}
				// 把回复名字清空 把指向用户，清空
				replyName = "";
				replyPuid = "";

				// 关闭输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput switches the keyboard's state; here it closes the keyboard that
				// is open while typing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}



			break;
		case R.id.transpond_layout://转发
			// These values come from the detail response and are unset until it has arrived.
			String mUrl=mSupplyInfo.getShareurl();
			String mDesc=mSupplyInfo.getDesc();
			String mStyle="【苗如意】供应信息";
			Log.i("chu",mUrl + mDesc + mStyle);
			Share share=new Share();
			share.getPopupWindow(SupplyDetailsActivity2.this, arg0, mUrl, mDesc, mStyle);
			break;
		case R.id.image_confirm:
			// The post id is passed under the key "request_id".
			Intent complainIntent = new Intent(this, ComplainActivity.class);
			complainIntent.putExtra("request_id", DemandRequestId);
			startActivity(complainIntent);
			break;
		}
	}

	//滑动刷新
	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 requests the page that onLoadMore has already advanced currentPage to.
		if (type == 2) {//上拉加载更多

			onGetData(7, "http://203.0.113.10/api/Suply/index", AppData.UID,
					DemandRequestId, currentPage+"");

		} else {//下拉刷新

			// A refresh empties the list at once, resets to page 1 and refetches; the response
			// then fills the list again through addItemTop.
			mDemandList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(2, "http://203.0.113.10/api/Suply/index", AppData.UID,
					DemandRequestId);
		}
	}


	@Override
	public void onRefresh() {
		// The increment has no lasting effect, because the refresh path sets currentPage back to
		// 1.
		AddItemToContainer(++currentPage, 1);
		
	}


	@Override
	public void onLoadMore() {
		// After page 1 this sends page=2. If that page comes back empty, currentPage stays at 2.
		AddItemToContainer(++currentPage, 2);
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The UMeng SDK needs this result to finish its single-sign-on flow; only request codes it
		// recognizes are passed on.
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Rows are read straight from mDemandList by position; getItem returns null and getItemId
	 * returns 0.
	 */
	public class DemandAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return mDemandList.size(); // 数据总数
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		//加入的item在容器的后面
		public void addItemLast(List<SuplyData> datas) {
			// Appends at the end and closes the load-more indicator.
			mDemandList.addAll(datas);

			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();  //上拉关闭
		}
		//加入的item在容器的前面
		public void addItemTop(ArrayList<SuplyData> datas) {
			// Walking backwards with addFirst keeps the batch in order: for [a,b,c], the calls
			// addFirst(c), addFirst(b), addFirst(a) leave a,b,c at the front.
			for (int i = datas.size()-1; i > -1 ; i--) {
				mDemandList.addFirst(datas.get(i));
			}

			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();  //下拉关闭
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each new row view stores its ViewHolder as its tag, and recycled views reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SupplyDetailsActivity2.this).inflate(R.layout.item_all_reply, null);
				
				viewHolder.mItemHeadView = (RoundedImageView)convertView.findViewById(R.id.head_view);
				viewHolder.mNameTV = (TextView)convertView.findViewById(R.id.name_textview);					
				viewHolder.mTimeTV = (TextView)convertView.findViewById(R.id.time_textview);
				viewHolder.mContentTV = (TextView)convertView.findViewById(R.id.id_content_tv);
				viewHolder.mReplyLayout = (LinearLayout)convertView.findViewById(R.id.reply_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			viewHolder.mNameTV.setText(mDemandList.get(position).getNickname());
			viewHolder.mTimeTV.setText(upTime.getUpTime(mDemandList.get(position).getCreate_time()));
			viewHolder.mContentTV.setText(mDemandList.get(position).getContent());
			// puid "0" marks a reply to the post itself. Any other value shows the text as
			// "回复<p_nickname>:<content>", which replaces the plain text set on the line above.
			if (mDemandList.get(position).getPuid().equals("0")){
				viewHolder.mContentTV.setText(mDemandList.get(position).getContent());
			}	else {
				viewHolder.mContentTV.setText( "回复"+mDemandList.get(position).getP_nickname()+":"+ mDemandList.get(position).getContent());
			}
			setImage(viewHolder.mItemHeadView, mDemandList.get(position).getAvatar());
			// Captured when the row is bound, so the avatar opens the user who was shown in that
			// row.
			final String userId = mDemandList.get(position).getUser_id();
			viewHolder.mItemHeadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(
							SupplyDetailsActivity2.this,
							BuyerMessageActivity.class);
					intent.putExtra("user_id", userId);
					startActivity(intent);
				}
			});
			final TextView nameTV = viewHolder.mNameTV;
			// Reads mDemandList at tap time using the position this row was bound with.
			viewHolder.mReplyLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					//获取焦点弹出软件盘


					replyName = "对话" + nameTV.getText().toString() + "：";
					// replyName is now non-empty, so the next send posts a threaded reply (flag 4)
					// to this row's author and reply id.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					replyET.setHint(replyName);
					replyPuid = mDemandList.get(position).getUser_id();

					replyPid = mDemandList.get(position).getReply_id();
					replyET.requestFocus();
				}
			});

			return convertView;
		}
	}


	/**
	 * Holds the views of one reply row so they are looked up only once per inflated row.
	 */
	public final class ViewHolder {
		RoundedImageView mItemHeadView;//头像
		TextView mNameTV;//昵称
		TextView mTimeTV;//时间
		TextView mContentTV;//内容
		LinearLayout mReplyLayout;//评论ll
	}

	/**
	 * 显示正方形图片类
	 */
	private class GridAdapter extends BaseAdapter {
		/**
		 * Fixed when the adapter is built, so the grid shows exactly as many cells as there were
		 * images at detail time.
		 */
		private int count;

		public GridAdapter(int count){

			this.count=count;
		}

		@Override
		public int getCount () {
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridImg gridImg;
			Log.i("chu", "---------------------------");
			if (convertView == null) {
				convertView = LayoutInflater.from(SupplyDetailsActivity2.this).inflate(R.layout.item_square_grid, null);
				gridImg=new GridImg();
				// This builds the shared options on each new cell inflation and stores them in the
				// activity field, where setImage also uses them for avatars.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon) //设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.drawable.default_icon)//设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.default_icon)  //设置图片加载/解码过程中错误时候显示的图片
						.cacheInMemory(true)//设置下载的图片是否缓存在内存中
						.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
						.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
						.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
						.build();//构建完成
				try{
					// Any exception from init is caught and ignored.
					imageLoader.init(ImageLoaderConfiguration.createDefault(SupplyDetailsActivity2.this));
				}catch(Exception e){}
				gridImg.mImage=(ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(gridImg);
			}else{
				gridImg=(GridImg) convertView.getTag();
			}

			// The loop runs once per image but always reads the entry at position, so imgList
			// holds the same URL repeated. With 3 images and position 1, the list is [u1,u1,u1],
			// and get(1) gives u1.
			JSONArray imgArry = mSupplyInfo.getImg();
			List<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgArry.length(); i++) {
				try {
					String url = imgArry.getJSONObject(position).getString("url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


			// Guards the get call when the detail has no images or every lookup failed.
			if(imgList.size() !=0){

				setImage(gridImg.mImage, imgList.get(position));
			}
			Log.i("chu",getCount()+"");
			return convertView;
		}

	}
	/**
	 * Tag holder caching the ImageView of one grid cell.
	 */
	private static class GridImg{
		public ImageView mImage;
	}


}
