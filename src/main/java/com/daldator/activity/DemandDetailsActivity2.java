/*
 * Shows one demand record with its reply thread and lets the user reply, favourite, share, call,
 * quote or complain about it. onCreate reads the request id from the launching Intent and fires
 * several onGetData calls. Each call is a Volley POST whose int flag picks both the parameters
 * sent and the branch that handles the JSON answer. The detail answer fills the shared
 * mDemandInfo, which setDemand renders into a header view above the XListView. Reply pages go
 * through getData into mDemandList, the list behind DemandAdapter2, and the replyName, replyPuid
 * and replyPid fields decide whether the next send is a new comment or a reply to a tapped row.
 */
package com.daldator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.daldator.dao.DemandInfo;
import com.daldator.dao.ReplyData;
import com.daldator.fragment.SquareFragment;
import com.daldator.lc.sharetool.Share;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.daldator.xlistview.XListView;
import com.daldator.xlistview.XListView.IXListViewListener;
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

public class DemandDetailsActivity2 extends Activity implements OnClickListener,IXListViewListener{

	private int demandposition;
	/**
	 * Raw authentication state from the flag 8 answer; IsUserDialog reads this field rather than
	 * AppData.identityAuth when deciding where the confirm button leads.
	 */
	private String identity_auth;
	private RelativeLayout mBackButton;
	private ImageView mPicBackImg;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private ImageView mConfirmImg;
	private XListView mListView;
	private TextView mName,mDate,mPayFunction,mDetail,mGongdi,mNum,mTime;
	private GridView mGridView;
	private GridView mGridView2;
	private GridView mGridView3;
	private GridAdapter mGridAdapter;
	private ImageView mQuoteImg;// 报价按钮
	private RoundedImageView mHeadView;
	private ImageView mPhotoImg;// 联系图片
	private ImageView sendImg;// 发送回复
	private ImageView mTranspondImg;
	private ImageView mCollectImg;
	DemandAdapter2 mAdapter;
	private ImageView mRz1;
	private ImageView mRz2;
	private LinearLayout mTranspondLayout;
	private LinearLayout mTalkLayout;
	private ImageView mYXJIV;//意向金的小图标
	private TextView mYXJTV;//意向金
	private EditText replyET;//回复的内容
	/**
	 * Built the first time GridAdapter inflates a cell and reused by every setImage call; until
	 * then it is null.
	 */
	DisplayImageOptions options;
	/**
	 * Single shared record: filled field by field in the flag 1 response branch and read by
	 * setDemand, the click handlers and the grid adapters.
	 */
	DemandInfo mDemandInfo = new DemandInfo();
	private UpTime upTime = new UpTime();
	/**
	 * Taken from the "request_id" extra in onCreate and sent with every request that targets this
	 * demand.
	 */
	private String DemandRequestId = "";//需求的ID
	/**
	 * Reply target state: set when a reply row is tapped and consumed by the send button, where an
	 * empty replyName means a new top-level comment.
	 */
	private String replyName = "";// 回复人的姓名
	private String replyPuid = "";// 回复人的Id
	private String replyPid = "";// 回复的评论id
	/**
	 * Page counter for the reply list; onRefresh and onLoadMore pre-increment it, and a refresh
	 * resets it to 1, so the first load-more after a refresh asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Created lazily on the first onGetData call, then shared by all later calls and stopped in
	 * onDestroy.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * A LinkedList so DemandAdapter2.addItemTop can insert at the head cheaply with addFirst.
	 */
	private LinkedList<ReplyData> mDemandList = new LinkedList<ReplyData>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used only in onActivityResult, to hand single sign-on results back to the social SDK.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_details2);
		Intent intent = getIntent();
		// getExtras() must be non-null here, so the activity has to be started with at least the
		// request_id extra.
		DemandRequestId = intent.getExtras().getString("request_id");
		Log.i("devlog需求详情", AppData.UID+"-----"+DemandRequestId);
		// The notice_id extra is optional; when present, the notice is marked read with flag 10,
		// and that answer is parsed but otherwise ignored.
		if (intent.getExtras().getString("notice_id") != null) {
			String notice_id = intent.getExtras().getString("notice_id");
			onGetData(10, "http://203.0.113.10/api/Notice/read", AppData.UID,notice_id);
		}
		setBackView();
		// The detail, first reply page and user-type requests run in parallel on the same queue,
		// so their responses may arrive in any order.
		onGetData(1, "http://203.0.113.10/api/Request/detail", AppData.UID, DemandRequestId);
		onGetData(2, "http://203.0.113.10/api/Reply/index", AppData.UID, DemandRequestId);
		onGetData(8, "http://203.0.113.10/api/User/que", AppData.UID);
		// Responses arrive on the main thread only after onCreate returns, so the header views
		// bound here already exist when the handlers use them.
		setHeadView();
	}

	/**
	 * Binds the top bar: the back area finishes the activity, and the confirm image opens the
	 * complaint screen through onClick.
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mPicBackImg.setImageResource(R.drawable.arrow_icon);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("需求详情");
		mConfirmImg = (ImageView) findViewById(R.id.image_confirm);
		mConfirmImg.setImageResource(R.drawable.soho_2_reportbuttun_up);
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
	}

	/**
	 * Inflates the detail header, binds its views, and wires the pull-to-refresh list to
	 * DemandAdapter2.
	 */
	public void setHeadView() {
		mListView = (XListView) findViewById(R.id.listview);
		sendImg = (ImageView) findViewById(R.id.sendImg);
		replyET = (EditText) findViewById(R.id.replyET);
		View mDemandDetailsHead = getLayoutInflater().inflate(R.layout.activity_demand_details_head, null);
		mName = (TextView) mDemandDetailsHead.findViewById(R.id.name_textview);
		mDate = (TextView) mDemandDetailsHead.findViewById(R.id.date_textview);
		mPayFunction = (TextView) mDemandDetailsHead.findViewById(R.id.payment_method_textview);
		mDetail = (TextView) mDemandDetailsHead.findViewById(R.id.content_textview);
		mGongdi = (TextView) mDemandDetailsHead.findViewById(R.id.gongdi);
		mNum = (TextView) mDemandDetailsHead.findViewById(R.id.num);
		mTime = (TextView) mDemandDetailsHead.findViewById(R.id.time);
		mQuoteImg = (ImageView) mDemandDetailsHead.findViewById(R.id.quote_img);
		mHeadView = (RoundedImageView) mDemandDetailsHead.findViewById(R.id.head_view);
		mPhotoImg = (ImageView) mDemandDetailsHead.findViewById(R.id.phone_img);
		mTranspondImg = (ImageView) mDemandDetailsHead.findViewById(R.id.transpond_img);
		mRz1 = (ImageView) mDemandDetailsHead.findViewById(R.id.renzhen1);
		mRz2 = (ImageView) mDemandDetailsHead.findViewById(R.id.renzhen2);
		mYXJIV = (ImageView) mDemandDetailsHead.findViewById(R.id.yxj);
		mYXJTV = (TextView) mDemandDetailsHead.findViewById(R.id.my_yxj);
		mTranspondLayout = (LinearLayout) mDemandDetailsHead.findViewById(R.id.transpond_layout);
		mTalkLayout = (LinearLayout) mDemandDetailsHead.findViewById(R.id.talk);
		mCollectImg = (ImageView) mDemandDetailsHead.findViewById(R.id.collect_img);
		mGridView = (GridView) mDemandDetailsHead.findViewById(R.id.grid);
		mGridView2 = (GridView) mDemandDetailsHead.findViewById(R.id.grid2);
		mGridView3 = (GridView) mDemandDetailsHead.findViewById(R.id.grid3);
		// The header is added before setAdapter, an order older ListView implementations require.
		mListView.addHeaderView(mDemandDetailsHead);
		mTranspondLayout.setOnClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// Pull gestures are routed to onRefresh and onLoadMore, which both go through
		// AddItemToContainer.
		mListView.setXListViewListener(this);
		mAdapter = new DemandAdapter2();
		mListView.setAdapter(mAdapter);
		mPhotoImg.setOnClickListener(this);
		sendImg.setOnClickListener(this);
		// This activity-level listener handles quote taps only until setDemand swaps in its own
		// listener for statuses 0 and 1.
		mQuoteImg.setOnClickListener(this);
		mCollectImg.setOnClickListener(this);
	}
	
	/**
	 * Expects a timestamp whose characters 0-3, 5-6 and 8-9 are year, month and day, and joins
	 * them with the Chinese year, month and day suffixes. The input must be at least 12 characters
	 * long, because substring(10, 12) throws otherwise.
	 */
	private String getTimeString(String time){
		String mYear = time.substring(0, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		time.substring(10, 12);
		String mTime = mYear + "年" + mMoth + "月" + mDay +"日";
		return mTime;
	}

	/**
	 * Renders mDemandInfo into the header. It runs only from the flag 1 success branch, which also
	 * follows every favourite toggle, so all text, icons and listeners are reset on each re-fetch.
	 */
	public void setDemand() {
		Log.i("devlog",  mDemandInfo.getmNickname()+"------");
		Log.i("devlog", "头像地址："+mDemandInfo.getmAvatar());
		setImage(mHeadView, mDemandInfo.getmAvatar());
		mName.setText(mDemandInfo.getmNickname());
		mDate.setText("截止日期：" + getTimeString(mDemandInfo.getmOverTime()));
		mPayFunction.setText("付款方式：" + mDemandInfo.getmPayment());
		mDetail.setText("详情描述：" + mDemandInfo.getmDesc());
		// A non-empty location wins; otherwise the site text is province, city, district and
		// address joined with no separator.
		String a = mDemandInfo.getmLocation();
		String b = mDemandInfo.getmProvince() + mDemandInfo.getmCity() + mDemandInfo.getmDdistrict() + mDemandInfo.getmAddress();
		if (a.equals("")) {
			mGongdi.setText("工地：" + b);
		}else{
			mGongdi.setText("工地：" + a);
		}
		mNum.setText("已有" + mDemandInfo.getmBid_num() + "人接单");
		// The literal string "null" from the server is turned into an empty string before UpTime
		// formats the creation time.
		mTime.setText(upTime.getUpTime(mDemandInfo.getmCreateTime().equals("null") ? "" : mDemandInfo.getmCreateTime()));
		// The status checks are independent ifs: "-1" hides both buttons, "0" and "1" show the
		// quote button with different images, and "2" shows quote and phone. Any other value
		// leaves visibility as it was.
		if ("-1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.INVISIBLE);
			mPhotoImg.setVisibility(View.GONE);
		}
		if ("0".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mPhotoImg.setVisibility(View.GONE);
			mQuoteImg.setImageResource(R.drawable.home_orders_1_btn);
			// Replaces the listener set in setHeadView, so onClick's quote_img case no longer runs
			// after this.
			mQuoteImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only AppData.identityAuth "1" opens the quote list as a first quote; any
					// other value, including null before flag 8 answers, shows the authentication
					// dialog.
					if ("1".equals(AppData.identityAuth)) {
						Intent intent = new Intent(DemandDetailsActivity2.this,QuetoListActivity.class);
						intent.putExtra("detail", mDemandInfo.getmDesc());
						intent.putExtra("request_id",mDemandInfo.getmRequestId());
						intent.putExtra("first", true);
						startActivity(intent);
					} else{// 等待认证，提示
						IsUserDialog();
					}
				}
			});
		}
		if ("1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mPhotoImg.setVisibility(View.GONE);
			mQuoteImg.setImageResource(R.drawable.home_xg_1_btn);
			mQuoteImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DemandDetailsActivity2.this,QuetoListActivity.class);
					intent.putExtra("detail", mDemandInfo.getmDesc());
					intent.putExtra("request_id",mDemandInfo.getmRequestId());
					// first=false tells QuetoListActivity this is not a first quote, unlike the
					// status 0 path.
					intent.putExtra("first", false);
					startActivity(intent);
				}
			});
		}
		// An intention money of "0" hides both the icon and the amount text; the text is still set
		// below, so it is ready if a later re-fetch makes it visible.
		if (mDemandInfo.getmYxj().equals("0")) {
			mYXJIV.setVisibility(View.GONE);
			mYXJTV.setVisibility(View.GONE);
		}else {
			mYXJIV.setVisibility(View.VISIBLE);
			mYXJTV.setVisibility(View.VISIBLE);
		}
		mYXJTV.setText("意向金：" + mDemandInfo.getmYxj() + "元");
		if ("2".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_3_btn);
			mPhotoImg.setVisibility(View.VISIBLE);
		}
		// Only "0" and "1" change the favourite icon; any other value keeps the current image.
		if (mDemandInfo.getmIsfaved().equals("0")) {
			mCollectImg.setImageResource(R.drawable.collect_a);
		}
		if (mDemandInfo.getmIsfaved().equals("1")) {
			mCollectImg.setImageResource(R.drawable.collect_b);
		}
		// Any identity value other than "0" shows the second image; the license icon below follows
		// the same rule.
		if (mDemandInfo.getmRenzhen1().equals("0")) {
			mRz1.setImageResource(R.drawable.identity_a);
		} else {
			mRz1.setImageResource(R.drawable.identity_b);
		}
		if (mDemandInfo.getmRenzhen2().equals("0")) {
			mRz2.setImageResource(R.drawable.license_a);
		} else {
			mRz2.setImageResource(R.drawable.license_b);
		}
		//联系采购商
		mHeadView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DemandDetailsActivity2.this,BuyerMessageActivity.class);
				intent.putExtra("user_id", mDemandInfo.getmUserId());
				intent.putExtra("title", "采购商");
				startActivity(intent);
			}
		});
		// The talk area opens the same buyer-profile screen as tapping the avatar.
		mTalkLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DemandDetailsActivity2.this,BuyerMessageActivity.class);
				intent.putExtra("user_id", mDemandInfo.getmUserId());
				intent.putExtra("title", "采购商");
				startActivity(intent);
			}
			
		});
		
		// A tap rebuilds the full URL list from the image array, skipping entries whose "url"
		// cannot be read, and passes the tapped index as the viewer's starting position.
		mGridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				JSONArray imgArry = mDemandInfo.getmImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					String url;
					try {
						url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(DemandDetailsActivity2.this,DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", arg2);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
			
		});
		
		// Same viewer launch as the first grid, for the layout used with 4 to 6 images.
		mGridView2.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				JSONArray imgArry = mDemandInfo.getmImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					String url;
					try {
						url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(DemandDetailsActivity2.this,DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", arg2);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
			
		});
		
		// Same viewer launch again, for the layout used with 7 to 9 images.
		mGridView3.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				JSONArray imgArry = mDemandInfo.getmImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					String url;
					try {
						url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(DemandDetailsActivity2.this,DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", arg2);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
			
		});
		
		// The adapter shows exactly one cell per image in the array.
		mGridAdapter = new GridAdapter(mDemandInfo.getmImgArray().length());
		Log.i("chu123----------", mDemandInfo.getmImgArray().length()+"");
		// Picks one grid by image count: 0 to 3 shows grid, 4 to 6 shows grid2, 7 to 9 shows
		// grid3. For example, 5 images make grid2 the only visible grid. With 10 or more,
		// visibility is left unchanged.
		if (mDemandInfo.getmImgArray().length() < 4) {
			mGridView.setVisibility(View.VISIBLE);
			mGridView2.setVisibility(View.GONE);
			mGridView3.setVisibility(View.GONE);
		}else if(mDemandInfo.getmImgArray().length() <7 && mDemandInfo.getmImgArray().length() >3){
			mGridView.setVisibility(View.GONE);
			mGridView2.setVisibility(View.VISIBLE);
			mGridView3.setVisibility(View.GONE);
		}else if(mDemandInfo.getmImgArray().length() <10 && mDemandInfo.getmImgArray().length() >6){
			mGridView.setVisibility(View.GONE);
			mGridView2.setVisibility(View.GONE);
			mGridView3.setVisibility(View.VISIBLE);
		}
		// All three grids share one adapter instance at this point.
		mGridView.setAdapter(mGridAdapter);
		mGridView2.setAdapter(mGridAdapter);
		mGridView3.setAdapter(mGridAdapter);
		// A second adapter with the same count then replaces it on the first grid only.
		mGridAdapter = new GridAdapter(mDemandInfo.getmImgArray().length());
		mGridView.setAdapter(mGridAdapter);
	}

	/**
	 * params[0] is always the base URL and params[1] the user id; the meaning of later params
	 * depends on flag, and a missing one throws ArrayIndexOutOfBoundsException.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:// 需求详情
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 2:// 评论列表
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			// The ordinary list load always asks for page 1; flag 7 is the paged variant.
			map.put("page", "1");
			break;
		case 3:// 发表评论
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("content", params[3]);
			break;
		case 4:// 回复评论
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("content", params[3]);
			map.put("puid", params[4]);
			map.put("pid", params[5]);
			break;
		// Favouriting and un-favouriting send identical fields and differ only in the URL the
		// caller passes.
		case 5:// 收藏
		case 6:// 取消收藏
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 7:// 回复列表的详情
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("page", params[3]);
			break;
		case 8:// 查询自己是商家还是采购人
			map.put("user_id", params[1]);
			break;
		case 10:// 点击查看消息
			map.put("user_id", params[1]);
			map.put("notice_id", params[2]);
			break;
		default:
			break;
		}

		// The request URL is built by AppNet.getEncryption from the base URL and the map, and the
		// same map is also sent as the POST body through AppNet.getMap.
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		// flag is final so this anonymous listener can branch on the same value that built the
		// request.
		Request<JSONObject> request = new NormalPostRequest(url,new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = null;
						switch (flag) {
						case 1:
							try {
								// errcode is read first, so it survives a JSONException thrown by
								// any later missing key; fields after the failing key stay at
								// their old values.
								errcode = response.getString("errcode");
								mDemandInfo.setmRequestId(response.getString("request_id"));
								mDemandInfo.setmUserId(response.getString("user_id"));
								mDemandInfo.setmConsignee(response.getString("consignee"));
								mDemandInfo.setmMobile(response.getString("mobile"));
								mDemandInfo.setmLocation(response.getString("location"));
								mDemandInfo.setmProvince(response.getString("province"));
								mDemandInfo.setmCity(response.getString("city"));
								mDemandInfo.setmDdistrict(response.getString("district"));
								mDemandInfo.setmAddress(response.getString("address"));
								mDemandInfo.setmDesc(response.getString("desc"));
								mDemandInfo.setmOverTime(response.getString("over_time"));
								mDemandInfo.setmCreateTime(response.getString("create_time"));
								mDemandInfo.setmPayment(response.getString("payment"));
								mDemandInfo.setmBid_num(response.getString("bid_num"));
								mDemandInfo.setmStatus(response.getString("status"));
								mDemandInfo.setmIsfaved(response.getString("isfaved"));
								mDemandInfo.setmAvatar(response.getString("avatar"));
								mDemandInfo.setShareurl(response.getString("url"));
								mDemandInfo.setmNickname(response.getString("nickname"));
								mDemandInfo.setmYxj(response.getString("intention_money"));
								mDemandInfo.setmRenzhen1(response.getString("identity_auth"));
								mDemandInfo.setmRenzhen2(response.getString("license_auth"));
								mDemandInfo.setmRenzhen3(response.getString("address_auth"));
								mDemandInfo.setmImgArray(new JSONArray(response.getString("img")));
							} catch (JSONException e) {
								e.getMessage();
							}

							// The success test accepts any errcode whose last character is 0.
							if (errcode != null && errcode.endsWith("0")) {
								Log.i("devtag", "---------用了多久-----------");
								setDemand();
							}
							// Code 3001 means the demand is gone: a toast is shown and the
							// activity closes.
							if (errcode.endsWith("3001")) {
								Toast.makeText(DemandDetailsActivity2.this, "该需求不存在或已被删除", Toast.LENGTH_LONG).show();
								DemandDetailsActivity2.this.finish();
							}
							break;
						case 2:// 评论列表
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// isFirst=true makes getData clear mDemandList before filling it
								// with this page.
								getData(list, true);
							}
							break;
						case 3:
							try {
								errcode = response.getString("errcode");
								response.getString("reply_id");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							// On success the input box is cleared and page 1 of the replies is
							// reloaded, so the new comment shows up.
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");
								onGetData(2, "http://203.0.113.10/api/Reply/index",AppData.UID, DemandRequestId);
							}
							if (errcode.equals("3001")) {
								DemandDetailsActivity2.this.finish();
								Toast.makeText(DemandDetailsActivity2.this,"该需求不存在或已被删除", Toast.LENGTH_LONG).show();
							}
							break;
						case 4:// 添加评回复论
							try {
								errcode = response.getString("errcode");
								response.getString("reply_id");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}

							// After a reply to a row succeeds, the hint and reply target are
							// cleared too; replyPid is left as is, but it is only sent when
							// replyName is non-empty.
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");
								replyET.setHint("");
								replyName = "";
								replyPuid = "";
								onGetData(2, "http://203.0.113.10/api/Reply/index", AppData.UID, DemandRequestId);
							}
							break;
						case 5:// 收藏
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// Re-fetching the detail refreshes isfaved in mDemandInfo, so the
								// next tap on the icon sends the opposite request; the icon itself
								// is updated at once.
								onGetData(1, "http://203.0.113.10/api/Request/detail",AppData.UID, DemandRequestId);
								mCollectImg.setImageResource(R.drawable.collect_b);
								// SquareFragment is told through its static handler only while
								// that handler exists.
								if (SquareFragment.sHandler!=null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;
						case 6:// 取消收藏
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Request/detail",AppData.UID, DemandRequestId);
								mCollectImg.setImageResource(R.drawable.collect_a);
								if (SquareFragment.sHandler!=null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;
						case 7:// 评论列表
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// isFirst=false appends the page, and an empty page shows the
								// no-more toast.
								getData(list, false);
							}
							break;
						case 8:
							try {
								errcode = response.getString("errcode");
								// identity_auth is stored on the field even when errcode reports
								// failure, but it is copied to AppData only on success.
								identity_auth = response.getString("identity_auth");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								//0未提交认证,1认证通过,2认证拒绝,3认证中
								AppData.identityAuth = identity_auth;
							}
							break;
						case 10:
							try {
								// The read-notice answer is parsed but its result is not used.
								response.getString("errcode").equals("0");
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
					public void onErrorResponse(VolleyError error) {
						// Any network error stops both list indicators, so a pending refresh or
						// load-more never stays spinning.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// The toast appears only when the error carries a message.
						if (error.getMessage() != null) {
							AppToast.show(DemandDetailsActivity2.this, "网络连接失败!");
						}
					}

				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	/**
	 * The URL must be non-null because it is trimmed before loading; the image listeners are empty
	 * hooks.
	 */
	private void setImage(ImageView imageView, String url) {// 设置图片
		imageLoader.displayImage(url.trim(), imageView, options,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,int current, int total) {
					}
				});
	}

	/**
	 * Turns one page of reply JSON into ReplyData rows. isFirst selects replace (refresh or first
	 * load) over append (load-more).
	 */
	public void getData(String data, boolean isFirst) {
		if (isFirst) {
			mDemandList.clear();
			Log.i("devtag", "---------清空了------------");
		}
		ArrayList<ReplyData> mReplyList = new ArrayList<ReplyData>();
		// "", "null" and "[]" all count as an empty page; only a load-more then shows the no-more
		// toast, and both paths stop the indicators.
		if (data == null || data.equals("") || data.equals("null") || data.equals("[]")) {
			if (!isFirst) {
				AppToast.show(this, "没有更多!");
				mListView.stopLoadMore();
				mListView.stopRefresh();
			} else {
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
			// Each row is parsed on its own, so a row missing any key is skipped while the rest
			// are kept.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					ReplyData mReplyData = new ReplyData();
					mReplyData.setReply_id(jsonArray.getJSONObject(i).getString("reply_id"));
					mReplyData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mReplyData.setRequest_id(jsonArray.getJSONObject(i).getString("request_id"));
					mReplyData.setPid(jsonArray.getJSONObject(i).getString("pid"));
					mReplyData.setPuid(jsonArray.getJSONObject(i).getString("puid"));
					mReplyData.setContent(jsonArray.getJSONObject(i).getString("content"));
					mReplyData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mReplyData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					mReplyData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					mReplyData.setP_nickname(jsonArray.getJSONObject(i).getString("p_nickname"));
					mReplyList.add(mReplyData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A first page goes to addItemTop, which fills the list already cleared above in server
		// order; later pages go to addItemLast.
		if (mReplyList.size() != 0) {
			if (isFirst) {
				mAdapter.addItemTop(mReplyList);
			} else {
				mAdapter.addItemLast(mReplyList);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.phone_img:
			// ACTION_CALL dials at once and needs the CALL_PHONE permission; the number is the
			// mobile from the detail response.
			Intent PhoneIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + mDemandInfo.getmMobile()));
			startActivity(PhoneIntent);
			break;
		case R.id.sendImg:
			// Empty text is rejected, and so are the literal texts "null" and "[]".
			if(replyET.getText().toString().equals("")|| replyET.getText().toString().equals("null")|| replyET.getText().toString() == null|| replyET.getText().toString().equals("[]")){
				Toast.makeText(DemandDetailsActivity2.this, "回复为空", Toast.LENGTH_LONG).show();
			}else{
				// An empty replyName means nothing was tapped, so a top-level comment (flag 3) is
				// sent; otherwise a reply (flag 4) with the tapped row's puid and pid.
				if ("".equals(replyName)) {// 发表评论
					onGetData(3, "http://203.0.113.10/api/Reply/add", AppData.UID, DemandRequestId, replyET.getText().toString());
				} else {//评论回复
					onGetData(4, "http://203.0.113.10/api/Reply/add", AppData.UID, DemandRequestId, replyET.getText().toString(),replyPuid, replyPid);
				}
				// The reply target is cleared right after sending, before the server answers.
				replyName = "";
				replyPuid = "";
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput toggles the keyboard, so it hides a keyboard that is showing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.transpond_layout:
			String mUrl = mDemandInfo.getShareurl();
			String mDesc = mDemandInfo.getmDesc();
			Share mShare = new Share();
			mShare.getPopupWindow(DemandDetailsActivity2.this, arg0, mUrl, mDesc, "【绿野】需求信息");
			break;
		case R.id.quote_img:
			// Runs only while the setHeadView listener is still attached; statuses other than "0"
			// and "1" do nothing here.
			if("0".equals(mDemandInfo.getmStatus())){
				Intent intent = new Intent(DemandDetailsActivity2.this,QuetoListActivity.class);
				intent.putExtra("detail", mDemandInfo.getmDesc());
				intent.putExtra("request_id",mDemandInfo.getmRequestId());
				intent.putExtra("first", true);
				startActivity(intent);
			}
			if("1".equals(mDemandInfo.getmStatus())){
				Intent intent = new Intent(DemandDetailsActivity2.this,QuetoListActivity.class);
				intent.putExtra("detail", mDemandInfo.getmDesc());
				intent.putExtra("request_id",mDemandInfo.getmRequestId());
				intent.putExtra("first", false);
				startActivity(intent);
			}
			break;
		case R.id.collect_img:
			// The current isfaved value picks the request: "0" sends flag 5 to the favourite URL;
			// anything else, for example "1", sends flag 6 to the cancel URL.
			boolean fav = "0".equals(mDemandInfo.getmIsfaved());
			onGetData(fav ? 5 : 6, "http://203.0.113.10/api/Fav/" + (fav ? "favRequest" : "cancelRequest"), AppData.UID, DemandRequestId);
			break;
		case R.id.image_confirm:
			Intent complainIntent = new Intent(DemandDetailsActivity2.this,ComplainActivity.class);
			complainIntent.putExtra("request_id", DemandRequestId);
			startActivity(complainIntent);
			break;
		default:
			break;
		}
	}
    /**
     * Shown when a status 0 quote tap finds the user not authenticated; the confirm button
     * branches on the identity_auth field.
     */
    public void IsUserDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The window layout is set before setView and show so the dialog fills the screen.
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout views = (LinearLayout) layoutInflater.inflate(R.layout.dialog_is_offer, null);
        dlg.setView(views);
        TextView titleTV = (TextView) views.findViewById(R.id.title_textview);
        titleTV.setText("商户才可以接单，是否认证商户");
        TextView cancelTV = (TextView) views.findViewById(R.id.cancelTV);
        TextView confirmTV = (TextView) views.findViewById(R.id.confirmTV);
        cancelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        confirmTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per the status key below: "3" and "2" show a toast, "1" does nothing, and "0",
                // null or any other value opens the authentication screen. The dialog closes in
                // every case.
                if ("3".equals(identity_auth)) {
                    Toast.makeText(DemandDetailsActivity2.this, "您的资料已提交,请等待审核通过", Toast.LENGTH_SHORT).show();
                } else if ("2".equals(identity_auth)) {
                    Toast.makeText(DemandDetailsActivity2.this, "审核失败", Toast.LENGTH_SHORT).show();
                } else if ("1".equals(identity_auth)) {
                } else if ("0".equals(identity_auth)) {
                	//0未提交认证,1认证通过,2认证拒绝,3认证中
                	Intent intent = new Intent(DemandDetailsActivity2.this,AuthenticationActivity.class);
    				startActivity(intent);
                } else {
                	Intent intent = new Intent(DemandDetailsActivity2.this,AuthenticationActivity.class);
                	startActivity(intent);
                }
                dlg.cancel();

            }
        });
        dlg.show();
    }

	/**
	 * Grid adapter whose cell count is fixed at construction; getItem and getItemId return
	 * placeholders, and each cell reads its URL from mDemandInfo.
	 */
	private class GridAdapter extends BaseAdapter {
		private int count;

		public GridAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Log.i("devtag", "---------------------------");
			GridImg gridImg;
			if (convertView == null) {
				convertView = LayoutInflater.from(DemandDetailsActivity2.this).inflate(R.layout.item_square_grid,null);
				gridImg = new GridImg();
				// The shared display options are rebuilt and the loader initialised each time a
				// new cell is inflated; any exception from init is swallowed.
				options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon).showImageForEmptyUri(R.drawable.default_icon).showImageOnFail(R.drawable.default_icon).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				try {
					imageLoader.init(ImageLoaderConfiguration.createDefault(DemandDetailsActivity2.this));
				} catch (Exception e) {
				}
				gridImg.mImage = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(gridImg);
			} else {
				gridImg = (GridImg) convertView.getTag();
			}
			
			JSONArray imgArry = mDemandInfo.getmImgArray();
			List<String> imgList= new ArrayList<String>();
			// Each pass reads the entry at position, so the list holds that one URL repeated once
			// per image, and get(position) returns it when position is in range.
			for (int i = 0; i < imgArry.length(); i++) {
				String url;
				try {
					url = imgArry.getJSONObject(position).getString("url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// With no readable URL, the cell keeps whatever image its recycled view last showed.
			if (imgList.size()!=0) {
				setImage(gridImg.mImage, imgList.get(position));
			}
			return convertView;
		}
	}
	
	/**
	 * View holder cached in each grid cell's tag so recycled cells skip findViewById.
	 */
	private static class GridImg {
		public ImageView mImage;
	}

	/**
	 * Adapter over mDemandList; callers must modify that list only through these helpers or follow
	 * up with notifyDataSetChanged.
	 */
	public class DemandAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
			return mDemandList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Appends a later page and stops the load-more indicator.
		 */
		public void addItemLast(List<ReplyData> datas) {
			mDemandList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}
		
		/**
		 * Walks the batch backwards with addFirst so it keeps its order at the head: for [a, b,
		 * c], c goes in first, then b, then a, giving a, b, c, then the older rows.
		 */
		public void addItemTop(ArrayList<ReplyData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mDemandList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DemandDetailsActivity2.this).inflate(R.layout.item_all_reply, null);
				viewHolder.mItemHeadView = (RoundedImageView) convertView.findViewById(R.id.head_view);
				viewHolder.mNameTV = (TextView) convertView.findViewById(R.id.name_textview);
				viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.time_textview);
				viewHolder.mContentTV = (TextView) convertView.findViewById(R.id.id_content_tv);
				viewHolder.mReplyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows are read from the LinkedList by index on every bind.
			viewHolder.mNameTV.setText(mDemandList.get(position).getNickname());
			viewHolder.mTimeTV.setText(mDemandList.get(position).getCreate_time());
			// A puid of "0" marks a top-level comment shown plainly; any other value is prefixed
			// with the reply marker and the parent's nickname.
			if (mDemandList.get(position).getPuid().equals("0")) {
				viewHolder.mContentTV.setText(mDemandList.get(position).getContent());
			} else {
				viewHolder.mContentTV.setText("回复"+ mDemandList.get(position).getP_nickname() + ":"+ mDemandList.get(position).getContent());
			}
			setImage(viewHolder.mItemHeadView,mDemandList.get(position).getAvatar());
			// The user id is captured per bind so a recycled row's avatar opens the profile of the
			// row it now shows.
			final String userId = mDemandList.get(position).getUser_id();
			viewHolder.mItemHeadView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DemandDetailsActivity2.this,BuyerMessageActivity.class);
					intent.putExtra("user_id", userId);
					startActivity(intent);
				}
			});
			final TextView nameTV = viewHolder.mNameTV;
			// Tapping a row makes it the reply target: the hint names its author, puid becomes the
			// author's id and pid the reply's id, and the send button then uses flag 4.
			viewHolder.mReplyLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					replyName = "对话" + nameTV.getText().toString() + "：";
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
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
	 * Holder for one reply row's views, stored in the row's tag.
	 */
	public final class ViewHolder {
		RoundedImageView mItemHeadView;
		TextView mNameTV, mTimeTV, mContentTV;
		LinearLayout mReplyLayout;
	}
	
	/**
	 * type 2 is a load-more of currentPage, which onLoadMore has already incremented. Any other
	 * type is a refresh: it empties the list, resets currentPage to 1 and reloads the first page.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if (type == 2) {// 上拉
			onGetData(7, "http://203.0.113.10/api/Reply/index", AppData.UID,DemandRequestId, currentPage+"");
		} else {
			mDemandList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(2, "http://203.0.113.10/api/Reply/index", AppData.UID, DemandRequestId);
		}
	}
	
	@Override
	public void onRefresh() {
		// The pre-increment is undone by the refresh branch, which sets currentPage back to 1.
		AddItemToContainer(++currentPage, 1);
	}
	
	@Override
	public void onLoadMore() {
		// After a refresh this asks for page 2, then 3, and so on.
		AddItemToContainer(++currentPage, 2);
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so queued requests are no longer processed
		// once the activity is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Passes the result to the social SDK's single sign-on handler for this requestCode, if
	    // there is one, so an authorization started from this activity can finish.
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
}
