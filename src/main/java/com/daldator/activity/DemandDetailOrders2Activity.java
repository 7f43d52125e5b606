/*
 * Shows one posted demand and the bids on it. onCreate fires several POST requests through
 * onGetData, where an int flag picks both the form fields sent and how the JSON reply is handled.
 * The detail reply fills the shared mDemandInfo, and setDemand then paints the header view that
 * sits above the bids in the XListView. Bid-list replies pass through getData into mBidList, which
 * DemandAdapter2 renders row by row, each row with its own GridAdapter for the bid's images.
 * Pull-to-refresh and load-more run AddItemToContainer, which tracks currentPage and reissues the
 * bid query.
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
import android.view.ViewGroup.LayoutParams;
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
import com.daldator.dao.OfferData;
import com.daldator.fragment.SquareFragment;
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
 * Acts as the click listener for the title bar, the header's call, quote and forward views and the
 * report image. It is also the XListView's refresh and load-more listener.
 */
public class DemandDetailOrders2Activity extends Activity implements OnClickListener, XListView.IXListViewListener {

	/**
	 * Filled in place by each flag 1 reply and read later by setDemand and the click handlers, so
	 * they always see the latest detail reply; before the first reply arrives its fields are
	 * unset.
	 */
	DemandInfo mDemandInfo = new DemandInfo();
	
	/**
	 * Created in setHeadView; it reads mBidList directly instead of keeping its own copy.
	 */
	DemandAdapter2 mAdapter;
	private RoundedImageView mHeadView;
	private TextView mName,mAddress,mDate,mPayFunction,mDetail,mTime,mNum,mCollectNumTV;
	private ImageView mPhotoImg,mTranspondImg,mCollectImg,mQuoteImg,sendImg,mPicBackImg,mConfirmImg;
	private LinearLayout mTranspondLayout,mReplyLayout;
	private GridView mGridView;
	private RelativeLayout mBackButton;
	private TextView mBackTitle,mBackConfirm;
	private EditText replyET;

	/**
	 * Turns the demand's create_time into the text shown in mTime.
	 */
	private UpTime upTime = new UpTime();
	
	/**
	 * Taken from the "request_id" and "userId" extras. The bid queries (flags 9 and 10) send
	 * DemandUserId as user_id, while the detail, reply and collect requests send AppData.UID.
	 */
	private String DemandRequestId="";
	private String DemandUserId="";
	
	/**
	 * When replyName is non-empty, a send uses flag 4: replyName is put in front of the typed text
	 * and replyPuid goes as "puid". Both are reset to empty after any send.
	 */
	private String replyName = "";

	private String replyPuid = "";
	
	/**
	 * Written from the "status" field of flag 9 and flag 10 replies.
	 */
	private String status;

	/**
	 * This field and the ones down to img are copied from a flag 11 reply, one JSON key each.
	 */
	private String bid_id;
	
	private String user_id;
	
	private String content;
	
	private String is_select;
	
	private String create_time;
	
	private String nickname;
	
	private String avatar;
	
	private String is_appraise;
	
	private String img;
	
	private int demandposition;




	/*
	 * 分页
	 */
	private int currentPage = 1;	
	/**
	 * Bids in display order. A LinkedList lets addItemTop insert at the front, and first-page
	 * loads clear it. currentPage starts at 1 and is raised by onRefresh and onLoadMore before
	 * AddItemToContainer runs.
	 */
	private LinkedList<OfferData> mBidList = new LinkedList<OfferData>();
	private XListView mListView;
	
	/**
	 * Shared loader singleton. options stays null until the first GridAdapter cell is inflated, so
	 * any setImage call before that passes null display options.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();  
	DisplayImageOptions options; 
	
	/**
	 * Created lazily on the first onGetData call and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * Used only in onActivityResult, to look up the social SDK's SSO handler for a request code.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	
	/**
	 * getExtras() must be non-null, because every read here goes through it. The requests are
	 * asynchronous and Volley delivers replies on the main thread, so their callbacks run after
	 * setHeadView below has created the views they touch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_details2);
		final Intent intent = getIntent();
		DemandRequestId = intent.getExtras().getString("request_id");
		DemandUserId = intent.getExtras().getString("userId");
		// When the screen is opened from a notice, flag 12 marks that notice read. Its reply is
		// parsed but changes nothing on screen.
		if(intent.getExtras().getString("notice_id")!=null){
			String notice_id = intent.getExtras().getString("notice_id");
            onGetData(12, "http://203.0.113.10/api/Notice/read", AppData.UID, notice_id);
		}

		setBackView();
	
		// Flag 1 loads the demand detail; a success reply leads to setDemand.
		onGetData(1, "http://203.0.113.10/api/Request/detail", AppData.UID, DemandRequestId);

		
        // Flag 9 loads the bids as a first page, so getData clears mBidList and puts the result at
        // the top.
        onGetData(9, "http://203.0.113.10/api/Bid/my" ,DemandUserId,DemandRequestId);

        
        // Flag 8 stores the user's identity_auth in AppData.identityAuth, which the status "0"
        // quote button checks before opening the quote screen.
        onGetData(8, "http://203.0.113.10/api/User/que",AppData.UID);

		setHeadView();
	}
	/*
	 * 设置标题
	 */
	private void setBackView() {
		// Title bar: the back button finishes the activity, and the confirm image opens the
		// complaint screen for this request.
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mConfirmImg = (ImageView) findViewById(R.id.image_confirm);
		mBackTitle.setText("需求详情");
		mPicBackImg.setImageResource(R.drawable.arrow_icon);
		mConfirmImg.setImageResource(R.drawable.soho_2_reportbuttun_up);
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
		mConfirmImg.setOnClickListener(this);
		
	}

	/**
	 * Inflates the demand header and adds it to the list, so it scrolls with the bids, then wires
	 * the list's pull callbacks and the adapter. Clicks on the quote image land in onClick only
	 * until setDemand swaps that listener for status "0" or "1".
	 */
	public void setHeadView() {
		mListView = (XListView) findViewById(R.id.listview);
		sendImg = (ImageView) findViewById(R.id.sendImg);
		replyET = (EditText) findViewById(R.id.replyET);
		mReplyLayout = (LinearLayout) findViewById(R.id.reply_layout);
		View mDemandDetailsHead = getLayoutInflater().inflate(R.layout.activity_demand_details_head, null);
		mName = (TextView) mDemandDetailsHead.findViewById(R.id.name_textview);
		mAddress = (TextView) mDemandDetailsHead.findViewById(R.id.gongdi);
		mDate = (TextView) mDemandDetailsHead.findViewById(R.id.date_textview);
		mPayFunction = (TextView) mDemandDetailsHead.findViewById(R.id.payment_method_textview);
		mDetail = (TextView) mDemandDetailsHead.findViewById(R.id.content_textview);
		mNum = (TextView) mDemandDetailsHead.findViewById(R.id.num);
		mTime = (TextView) mDemandDetailsHead.findViewById(R.id.time);
		mCollectNumTV = (TextView) mDemandDetailsHead.findViewById(R.id.collect_number_textview);
		mQuoteImg = (ImageView) mDemandDetailsHead.findViewById(R.id.quote_img);
		mHeadView = (RoundedImageView) mDemandDetailsHead.findViewById(R.id.head_view);
		mPhotoImg = (ImageView) mDemandDetailsHead.findViewById(R.id.phone_img);
		mTranspondImg = (ImageView) mDemandDetailsHead.findViewById(R.id.transpond_img);
		mCollectImg = (ImageView) mDemandDetailsHead.findViewById(R.id.collect_img);
		mTranspondLayout = (LinearLayout) mDemandDetailsHead.findViewById(R.id.transpond_layout);
		mGridView = (GridView) mDemandDetailsHead.findViewById(R.id.grid);
		// The reply bar starts hidden, and no code here shows it again.
		mReplyLayout.setVisibility(View.GONE);
		mListView.addHeaderView(mDemandDetailsHead);
		mTranspondLayout.setOnClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter =  new DemandAdapter2();
		mListView.setAdapter(mAdapter);
		mPhotoImg.setVisibility(View.VISIBLE);
		mPhotoImg.setOnClickListener(this);
		
		mQuoteImg.setOnClickListener(this);

	}

	/**
	 * Reads fixed character offsets, so the input must start as "YYYY-MM-DD" and be at least 12
	 * characters long. Shorter input throws StringIndexOutOfBoundsException, because the unused
	 * 10..12 slice is still taken. For "YYYY-MM-DD hh:mm" the slices 0-4, 5-7 and 8-10 give
	 * "YYYY年MM月DD日".
	 */
	private String getTimeString(String time) {
		String mYear = time.substring(0, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		time.substring(10, 12);
		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
		return mTime;
	}

	/**
	 * Paints the header from mDemandInfo. It runs only after a flag 1 reply whose errcode ends in
	 * "0". The status string picks the quote button: "-1" hides it, "0" shows the take-order image
	 * with an auth check, "1" shows the modify image, and "2" shows a third image and keeps the
	 * listener from setHeadView. For "2", onClick's quote_img case matches neither status, so a
	 * tap does nothing.
	 */
	public void setDemand() {
		Log.i("devlog_a", mDemandInfo.getmNickname()+"------");
		// getmImgArray() must already be set, or length() throws; the flag 1 handler sets it as
		// its last field.
		Log.i("devlog_a", mDemandInfo.getmImgArray()+ "-----..-"+mDemandInfo.getmImgArray().length());
		Log.i("devlog_a","头像地址："+ mDemandInfo.getmAvatar());
		setImage(mHeadView, mDemandInfo.getmAvatar());
		mName.setText(mDemandInfo.getmNickname());
		mAddress.setText("工地："+mDemandInfo.getmProvince()+mDemandInfo.getmCity()+mDemandInfo.getmDdistrict());
		mDate.setText("截止日期："+getTimeString(mDemandInfo.getmOverTime()));
		mPayFunction.setText("付款方式："+mDemandInfo.getmPayment());
		mDetail.setText("详情描述："+mDemandInfo.getmDesc());
		mNum.setText("已有" + mDemandInfo.getmBid_num() + "人接单");
		// A literal "null" create_time is passed to UpTime as an empty string.
		mTime.setText(upTime.getUpTime(mDemandInfo.getmCreateTime().equals("null")?"":mDemandInfo.getmCreateTime()));
		Log.e("devlog_a", "----时间-------"+mDemandInfo.getmCreateTime());
			if("-1".equals(mDemandInfo.getmStatus())){
				mQuoteImg.setVisibility(View.INVISIBLE);
			}
		
		if("0".equals(mDemandInfo.getmStatus())){
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_1_btn);
			// This listener replaces the activity as the quote image's listener, so onClick's
			// quote_img branch stops handling this view once status "0" is shown.
			mQuoteImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// identityAuth comes from the flag 8 reply. Only "1" opens the quote screen as
					// a first quote; any other value, including null before that reply arrives,
					// shows the authentication prompt.
					if("1".equals(AppData.identityAuth)){
						Intent intent = new Intent(DemandDetailOrders2Activity.this, QuetoListActivity.class);
						intent.putExtra("detail", mDemandInfo.getmDesc());
						intent.putExtra("request_id", mDemandInfo.getmRequestId());
						intent.putExtra("first", true);
						startActivity(intent);
					}else{
						IsUserDialog();
					}
			}
		});
		}
		
		if("1".equals(mDemandInfo.getmStatus())){
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_xg_1_btn);
			mQuoteImg.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DemandDetailOrders2Activity.this, QuetoListActivity.class);
							intent.putExtra("detail", mDemandInfo.getmDesc());
							intent.putExtra("request_id", mDemandInfo.getmRequestId());
							intent.putExtra("first", false);
							startActivity(intent);
						}
					});
		}
		
		// Status "2" only changes the image; the click listener set earlier stays in place.
		if("2".equals(mDemandInfo.getmStatus())){
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_3_btn);
		}
				
		
		// isfaved must be non-null. Only "0" and "1" change the collect icon; any other value
		// keeps the current icon.
		if(mDemandInfo.getmIsfaved().equals("0")){
			mCollectImg.setImageResource(R.drawable.home_collection_btn_up);
		}
		if(mDemandInfo.getmIsfaved().equals("1")){
			mCollectImg.setImageResource(R.drawable.home_collection_btn_down);
		}
		
		mHeadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandDetailOrders2Activity.this, MerchantsMessageActivity.class);
				intent.putExtra("user_id", mDemandInfo.getmUserId());
				startActivity(intent);
			}
		});
		
		// A tap collects every "url" from the demand's img array into a list and opens the photo
		// viewer at the tapped index. An entry without "url" is skipped, so later indexes shift by
		// one.
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				JSONArray imgArry = mDemandInfo.getmImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i0 = 0; i0 < imgArry.length(); i0++) {
					try {
					String url = imgArry.getJSONObject(i0).getString("url");
					imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(DemandDetailOrders2Activity.this, DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", index);
				intent.putExtra("isUser", false);
				startActivity(intent);
				
			}
		});
		 
		
		Log.e("devlog_a", "55555555555555555555");
	}
	/**
	 * params[0] is always the endpoint URL; the rest are positional fields whose meaning depends
	 * on flag. For example, flag 4 needs five params (url, user_id, request_id, content, puid);
	 * fewer throw ArrayIndexOutOfBoundsException while the map is built. An unknown flag sends an
	 * empty map. The map is used twice: AppNet.getEncryption builds the request URL from it, and
	 * AppNet.getMap builds the POST body. flag is final so the reply callback can branch on it.
	 */
	private void  onGetData(final int flag,String... params){
		 Map<String,String> map = new HashMap<String,String>();
		 switch (flag) {
		case 1:
			// 需求详情 
			 map.put("user_id", params[1]);
			 map.put("request_id", params[2]);
			break;
		case 2:
			// 需求下报价列表
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			// Flag 2 always asks for page 1, whereas flags 7 and 10 take the page from params[3].
			map.put("page", "1");//第一页
			break;
		case 3:
			// 发送回复 
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("content", params[3]);
			break;
			
		case 4:
			// 指定回复
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("content", params[3]);
			map.put("puid", params[4]);
			break;	
		case 5:
			// 加入收藏
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 6:
			// 取消收藏
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 7:
			// 需求下报价列表  更多
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("page", params[3]);
			break;		
		case 8:
			// 获取用户身份认证
			map.put("user_id", params[1]);
			break;
		case 9:
			 map.put("user_id", params[1]);//获取报价详情
			 map.put("request_id", params[2]);
			break;
			
		case 10:
			// 需求下报价列表  更多
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			map.put("page", params[3]);
			break;
						
		case 11:
			// 详情
			map.put("user_id", params[1]);
			map.put("request_id", params[2]);
			break;
		case 12:
			//设置消息已读
			map.put("user_id", params[1]);
			map.put("notice_id", params[2]);	
			break;
		default:
			break;
		}
		String url = AppNet.getEncryption(params[0], map);

		// One queue is reused for every request from this screen.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e("devlog_a", "response -> " + response.toString());
					String errcode = null;
					String identity_auth = null;
					String list = null;
					// The reply is handled by the same flag that built the request.
					switch (flag) {
					case 1:
						try {
							
							// errcode is read first. If a later key is missing, getString throws
							// and the remaining fields are skipped, but errcode still drives the
							// checks below.
							errcode = response.getString("errcode");
							mDemandInfo.setmRequestId(response.getString("request_id"));
							mDemandInfo.setmUserId(response.getString("user_id"));
							mDemandInfo.setmConsignee(response.getString("consignee"));
							mDemandInfo.setmMobile(response.getString("mobile"));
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
							mDemandInfo.setmImgArray(new JSONArray(response.getString("img")));

						} catch (JSONException e) {
							e.getMessage();
							Log.e("devlog_a", e.getMessage()+"----5555555----");
						}
						// 获取详情
						if (errcode != null && errcode.endsWith("0")) {
							setDemand();
						}
						//需求已被删除或者不存在
						if(errcode.endsWith("3001")){
							Toast.makeText(DemandDetailOrders2Activity.this, "该需求不存在或已被删除", Toast.LENGTH_LONG).show();
							finish();
						}

						break;
					case 2:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");//报价列表
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							getData(list, true);// 获取列表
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
						// After a successful reply, the input is cleared and flag 9 reloads the
						// bid list, which replaces the rows shown before.
						if (errcode != null && errcode.endsWith("0")) {
							replyET.setText("");
							onGetData(9, "http://203.0.113.10/api/Bid/my", DemandUserId,DemandRequestId);
						}
						if(errcode.equals("3001")){
							finish();
							Toast.makeText(DemandDetailOrders2Activity.this, "该需求不存在或已被删除", Toast.LENGTH_LONG).show();
						}
						break;
					case 4:
						try {
							errcode = response.getString("errcode");
							response.getString("reply_id");
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						// A directed reply also clears the hint and the reply target before
						// reloading the bids.
						if (errcode != null && errcode.endsWith("0")) {
							Log.e("devlog_a","------------指定回复成功----4---------");
							replyET.setText("");
							replyET.setHint("");
							replyName = "";
							replyPuid = "";
							onGetData(9, "http://203.0.113.10/api/Bid/my", DemandUserId,DemandRequestId);
						}
						break;
					case 5:
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// After collecting, the detail is fetched again so mDemandInfo catches up,
						// and the icon is switched at once without waiting for that reply. The
						// static SquareFragment handler gets message 1 only if it exists.
						if (errcode != null && errcode.endsWith("0")) {
							onGetData(1, "http://203.0.113.10/api/Request/detail",AppData.UID, DemandRequestId);
							mCollectImg.setImageResource(R.drawable.home_collection_btn_down);
							Log.e("devlog_b","1111111111111111111111111111111111");
							if (SquareFragment.sHandler != null) {
								Log.e("devlog_b","-----------收藏1----");
								SquareFragment.sHandler.sendEmptyMessage(1);
							}
						}
						break;

					case 6:
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Same as flag 5, but the icon goes back to the not-collected image.
						if (errcode != null && errcode.endsWith("0")) {
							onGetData(1, "http://203.0.113.10/api/Request/detail",AppData.UID, DemandRequestId);
							Log.e("devlog_b","2222222222222222222222222222");
							mCollectImg.setImageResource(R.drawable.home_collection_btn_up);
							if (SquareFragment.sHandler != null) {
								Log.e("devlog_b","-----------收藏2----");
								SquareFragment.sHandler.sendEmptyMessage(1);
							}
						}
	
						break;
					case 7:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");//报价列表
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							getData(list, false);// 获取列表
						}
						break;
					case 8:
						try {
							errcode = response.getString("errcode");
							identity_auth = response.getString("identity_auth");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Stored globally, so the value outlives this screen.
						if (errcode != null && errcode.endsWith("0")) {
							AppData.identityAuth = identity_auth;
						}
						break;		
					case 9:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");//报价详情
								status = response.getString("status");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							// Flag 9 counts as a first page: getData clears mBidList and inserts
							// at the top.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);// 获取列表
							}
							break;
											
					case 10:
						try {
							errcode = response.getString("errcode");
							list = response.getString("list");//报价列表
							status = response.getString("status");
						} catch (JSONException e) {
							e.getMessage();
							e.printStackTrace();
						}
						// Flag 10 is load-more: results are appended after the existing rows.
						if (errcode != null && errcode.endsWith("0")) {
							getData(list, false);// 获取列表
						}
						break;					
					case 11:					
							try {
								errcode = response.getString("errcode");
								bid_id = response.getString("bid_id");
								user_id = response.getString("user_id");
								content = response.getString("content");
								is_select = response.getString("is_select");
								create_time = response.getString("create_time");
								nickname = response.getString("nickname");
								avatar = response.getString("avatar");
								is_appraise = response.getString("is_appraise");
								 img = response.getString("img");

							} catch (JSONException e) {
								 e.printStackTrace();
							}
						break;	
					// Flag 12 only reads errcode and then falls through into default.
					case 12:
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					default:
						break;
					}
				}
			}, 
			
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
                	Log.e("devlog_b",error.getMessage()+"      //");
					if (error.getMessage()!=null)
						AppToast.show(DemandDetailOrders2Activity.this, "网络连接失败!");
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			}, 
			
			AppNet.getMap(map));
		
		requestQueue.add(request);
		 
		}
	/*
	 * 获取图片
	 */
	private void setImage(ImageView imageView, String url) {
		imageLoader.displayImage(url.trim(), imageView, options, new SimpleImageLoadingListener() {  
		       @Override  
		       public void onLoadingStarted(String imageUri, View view) {
		       }  
		  
		       @Override  
		       public void onLoadingComplete(String imageUri, View view,  
		               Bitmap loadedImage) {  
		       }  
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {
			}
		});
	}
	
	/**
	 * With isFirst set, mBidList is cleared before anything else, so a first page replaces the
	 * list even when it comes back empty. An empty string, "null" or "[]" adds nothing: both
	 * spinners stop, and only a load-more shows the "no more" toast. Each array element is parsed
	 * in its own try, so an element with a missing key or a bad "img" is dropped and the rest are
	 * kept.
	 */
	public void getData(String data,boolean isFirst) {
		if (isFirst) {
			mBidList.clear();
		}
		// 转化Json数组
		ArrayList<OfferData> mOfferList = new ArrayList<OfferData>();
		if (data == null || data.equals("") || data.equals("null") || data.equals("[]")) {
			if (!isFirst) {
				AppToast.show(DemandDetailOrders2Activity.this, "没有更多!");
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
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mOfferList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					OfferData mOfferData = new OfferData();
					mOfferData.setBid_id(jsonArray.getJSONObject(i).getString("bid_id"));
					mOfferData.setRequest_id(jsonArray.getJSONObject(i).getString("request_id"));
					mOfferData.setIs_select(jsonArray.getJSONObject(i).getString("is_select"));
					mOfferData.setIs_appraise(jsonArray.getJSONObject(i).getString("is_appraise"));
					mOfferData.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mOfferData.setContent(jsonArray.getJSONObject(i).getString("content"));
					mOfferData.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mOfferData.setNickname(jsonArray.getJSONObject(i).getString("nickname"));
					mOfferData.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					mOfferData.setImg(new JSONArray((jsonArray.getJSONObject(i).getString("img"))));
					mOfferList.add(mOfferData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Example: a load-more with 3 bids after 10 rows gives 13 rows, and addItemLast stops the
		// load-more spinner. A first page goes to the top through addItemTop, which stops the
		// refresh spinner.
		if (mOfferList.size() != 0) {
			if (isFirst) {
				//第一次获取的放置头部
				mAdapter.addItemTop(mOfferList);
			} else {
				mAdapter.addItemLast(mOfferList);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.phone_img://拨打电话
				// ACTION_CALL dials at once without showing the dialer, and it needs the
				// CALL_PHONE permission. The number comes from the last detail reply.
				Intent PhoneIntent = new Intent("android.intent.action.CALL",  
				Uri.parse("tel:"+ mDemandInfo.getmMobile())); 
				startActivity(PhoneIntent); 
				break;
			case R.id.sendImg:
				// Text that is "", "null" or "[]" is refused with a toast. An empty replyName
				// sends a plain reply (flag 3); otherwise a directed reply is sent (flag 4).
				if(!replyET.getText().toString().equals("")&&!replyET.getText().toString().equals("null")
						&& replyET.getText().toString()!=null&&!replyET.getText().toString().equals("[]")){
					if("".equals(replyName)){
						onGetData(3, "http://203.0.113.10/api/Reply/add", AppData.UID,DemandRequestId,replyET.getText().toString());
					}else{
						onGetData(4, "http://203.0.113.10/api/Reply/add", AppData.UID,DemandRequestId,replyName+replyET.getText().toString(),replyPuid);
					}
					// The reply target is cleared as soon as the request is queued, without
					// waiting for its reply.
					replyName = "";
					replyPuid = "";
				}else{
					Toast.makeText(this, "回复为空", Toast.LENGTH_LONG).show();
				}
				break;	
			case R.id.quote_img:
					// Same routing as the listeners setDemand installs, minus the identity check
					// that the status "0" path applies there.
					if("0".equals(mDemandInfo.getmStatus())){
							Intent intent = new Intent(DemandDetailOrders2Activity.this, QuetoListActivity.class);
							intent.putExtra("detail", mDemandInfo.getmDesc());
							intent.putExtra("request_id", mDemandInfo.getmRequestId());
							intent.putExtra("first", true);
							startActivity(intent);
					}
				
					if("1".equals(mDemandInfo.getmStatus())){
						Intent intent = new Intent(DemandDetailOrders2Activity.this, QuetoListActivity.class);
						intent.putExtra("detail", mDemandInfo.getmDesc());
						intent.putExtra("request_id", mDemandInfo.getmRequestId());
						intent.putExtra("first", false);
						startActivity(intent);
					}	
				break;
			case R.id.image_confirm:
				// The report screen gets the request id from the launch intent, not the one from
				// the detail reply.
				Intent complainIntent = new Intent(this, ComplainActivity.class);
				complainIntent.putExtra("request_id", DemandRequestId);
				startActivity(complainIntent);
				break;
				default:
					break;
		}
	}
	
	/**
	 * Builds a custom-layout prompt asking the user to verify as a merchant. Confirm opens the
	 * authentication screen and cancel closes the dialog; confirm also closes it after starting
	 * the new screen.
	 */
	public void IsUserDialog() {
		
		//报价弹框是否认证
		 final AlertDialog dlg = new AlertDialog.Builder(this).create();
		 LayoutInflater layoutInflater = LayoutInflater.from(this);
		 // The window layout is set to full width and height before show().
		 dlg.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT); 
		 LinearLayout views = (LinearLayout) layoutInflater.inflate(R.layout.dialog_is_offer, null);
		 dlg.setView(views);	
		 TextView title_textview = (TextView) views.findViewById(R.id.title_textview);
		 title_textview.setText("商户才可以接单，是否认证商户");
			 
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
							Intent intent = new Intent(DemandDetailOrders2Activity.this, AuthenticationActivity.class);
							startActivity(intent);
							dlg.cancel();
						}
					});
			dlg.show();	
	
	}

	// 刷新加载
	private void AddItemToContainer(int pageindex, int type) {
		// Type 2 is load-more: it sends flag 10 with the already-raised currentPage as "page". Any
		// other type is a refresh: rows are cleared and redrawn empty, currentPage goes back to 1,
		// and flag 9 fetches the first page again.
		if (type == 2) {
			onGetData(10, "http://203.0.113.10/api/Bid/my", DemandUserId,DemandRequestId,
					currentPage + "");
		} else {
			mBidList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(9, "http://203.0.113.10/api/Bid/my",DemandUserId,DemandRequestId);
		}
	}
	

	@Override
	public void onRefresh() {
		// currentPage is raised here, then reset to 1 by AddItemToContainer, so a refresh from
		// page 3 ends at page 1.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment: the first load-more after the initial load asks for page 2, the next for
		// page 3.
		AddItemToContainer(++currentPage, 2);
	}
	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatch threads, so queued requests are not sent after the
		// screen is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Passes the result to the SSO handler registered for this request code; codes with no
	    // handler are ignored.
	    super.onActivityResult(requestCode, resultCode, data);
	    /**使用SSO授权必须添加如下代码 */
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
	
	/*
	 * 适配器
	 */
	public class DemandAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
			return mBidList.size();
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
		 * Appends in the given order, then stops the load-more spinner.
		 */
		public void addItemLast(List<OfferData> datas) {
			mBidList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * Walks backwards with addFirst so the batch keeps its order: adding [a, b, c] before x
		 * gives a, b, c, x.
		 */
		public void addItemTop(ArrayList<OfferData> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mBidList.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DemandDetailOrders2Activity.this).inflate(
						R.layout.item_all_offer_list, null);
				viewHolder.mItemHeadView = (RoundedImageView) convertView
						.findViewById(R.id.head_view);
				viewHolder.mItemSelectImg = (ImageView) convertView
						.findViewById(R.id.item_select_img);
				viewHolder.mItemNameTV = (TextView) convertView
						.findViewById(R.id.item_name_textview);
				viewHolder.mItemTimeTV = (TextView) convertView
						.findViewById(R.id.item_time_textview);
				viewHolder.mItemAddressTV = (TextView) convertView
						.findViewById(R.id.item_address_textview);
				viewHolder.mItentContentTV = (TextView) convertView
						.findViewById(R.id.item_content_textview);
				viewHolder.mGridView = (GridView) convertView
						.findViewById(R.id.grid);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 加载图片
			setImage(viewHolder.mItemHeadView, mBidList.get(position).getAvatar());

			viewHolder.mItemNameTV.setText(mBidList.get(position).getNickname());
			viewHolder.mItemTimeTV.setText(mBidList.get(position).getCreate_time());
			viewHolder.mItentContentTV.setText(mBidList.get(position).getContent());
			final String userId =mBidList.get(position).getUser_id();
			viewHolder.mItemHeadView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandDetailOrders2Activity.this, MerchantsMessageActivity.class);
					intent.putExtra("user_id", userId);
					startActivity(intent);
				}
			});
			// A new GridAdapter is bound to this row's position on every bind, so its cell count
			// follows that bid's img array.
			viewHolder.mGridView.setAdapter(new GridAdapter(position));

			
			
			// Only "1" and "0" set the select icon; any other value keeps the recycled row's icon.
			if("1".equals(mBidList.get(position).getIs_select())){
				viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_2_icon);
			}
			
			if("0".equals(mBidList.get(position).getIs_select())){
				viewHolder.mItemSelectImg.setImageResource(R.drawable.soho_kuang_3_icon);
			}
			

			// position is captured as final, so the click reads the bid this row was last bound
			// to. With no images, the tap does nothing.
			viewHolder.mGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					JSONArray imgArry = mBidList.get(position).getImg();
					ArrayList<String> imgList = new ArrayList<String>();
					if(mBidList.get(position).getImg().length()!=0){
					for (int i0 = 0; i0 < imgArry.length(); i0++) {
						try {
							String url = imgArry.getJSONObject(i0).getString("url");
							imgList.add(url);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Intent intent = new Intent(DemandDetailOrders2Activity.this, DemandPhotoActivity.class);
					intent.putStringArrayListExtra("list", imgList);
					intent.putExtra("position", index);	
					intent.putExtra("isUser", false);
					startActivity(intent);
					}
					
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the views found in a row layout, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		RoundedImageView mItemHeadView;
		ImageView mItemSelectImg;
		TextView mItemNameTV,mItemTimeTV;		
		TextView mItemAddressTV,mItentContentTV;
		GridView mGridView;
		ImageView mImage;

	}
	

		
	//gridview
	private class GridAdapter extends BaseAdapter{
		
		/**
		 * Holds the index of the bid row, not a count; getCount reads that bid's img array on
		 * every call.
		 */
		private int count;

		public GridAdapter(int position) {
			count = position;
		}

		@Override
		public int getCount() {
			return mBidList.get(count).getImg().length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			GridImg gridImg ;
			if(convertView==null){
				convertView = LayoutInflater.from(DemandDetailOrders2Activity.this).inflate(R.layout.item_square_grid, null);
				gridImg = new GridImg();
				options = new DisplayImageOptions.Builder()  
					.showImageOnLoading(R.drawable.default_icon)   
					.showImageForEmptyUri(R.drawable.default_icon)   
					.showImageOnFail(R.drawable.default_icon)   
					.cacheInMemory(true)					
					.cacheOnDisc(true)						
					.considerExifParams(true)    
					.bitmapConfig(Bitmap.Config.RGB_565)		
					.build();      
				try{
					imageLoader.init(ImageLoaderConfiguration.createDefault(DemandDetailOrders2Activity.this));  
				}catch (Exception e) {
				}
				gridImg.mImage = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(gridImg);
			}else{
				gridImg = (GridImg) convertView.getTag();
			}	
			JSONArray imgArry = mBidList.get(count).getImg();
			List<String> imgList = new ArrayList<String>();
			// Every pass reads the entry at position, so imgList ends up holding that one url
			// imgArry.length() times. For example, with 3 images and position 1, the list holds
			// the second url three times, and get(1) returns it.
			for (int i0 = 0; i0 < imgArry.length(); i0++) {
				try {
				String url = imgArry.getJSONObject(position).getString("url");
				imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.e("devlog_a",imgList.size()+"");
			if (imgList.size() != 0) {
				setImage(gridImg.mImage,imgList.get(position));
			}

			return convertView;
		}

	};
	/**
	 * Cell holder for GridAdapter, stored as the recycled view's tag.
	 */
	private static class GridImg {
	  public ImageView mImage;
	  }
}
