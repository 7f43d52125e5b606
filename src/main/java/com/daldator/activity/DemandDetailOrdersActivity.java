/*
 * Shows one demand with its details in a list header and the bids on it in a pull-to-refresh list
 * below. onCreate reads the request id and publisher id from the intent extras, then queues
 * detail, first-bid-page and authentication-status calls through onGetData. onGetData builds
 * parameters for a numeric flag, posts them through one shared Volley queue, and handles the
 * response by switching on the same flag. Detail responses fill mDemandInfo and setDemand binds
 * the header; bid-list responses go through getData into mBidList via DemandAdapter2. Volley
 * delivers responses on the main thread after onCreate returns, so setHeadView binding the views
 * after the requests are queued still happens before any callback uses them.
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
import android.view.ViewGroup;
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
 * Listens for clicks on the title bar, phone, quote and send controls, and handles the XListView
 * pull-down and pull-up gestures through onRefresh and onLoadMore.
 */
public class DemandDetailOrdersActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	private GridView mGridView;
	private LinearLayout mTranspondLayout;
	private LinearLayout mCollectLayout;
	private TextView mAddress;
	private TextView mName;
	private TextView mDate;
	private TextView mPayFunction;
	private TextView mDetail;
	private TextView mTime;
	private TextView mCollectNumTV;
	private LinearLayout mReplyLayout;
	private ImageView mQuoteImg;// 接单按钮背景
	private RoundedImageView mHeadView;
	private ImageView mPhotoImg;
	private ImageView mTranspondImg;
	private ImageView mCollectImg;
	private TextView mNum;
	private EditText replyET;
	private ImageView sendImg;
	private XListView mListView;
	/**
	 * Adapter over mBidList, created in setHeadView; getData pushes parsed bids into it through
	 * addItemTop or addItemLast.
	 */
	DemandAdapter2 mAdapter;

	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mPicBackImg;
	private TextView mBackConfirm;
	private ImageView mConfirmImg;

	/**
	 * Written from the status field of bid-list responses for flags 9 and 10.
	 */
	private String status;
	/**
	 * 回复的id
	 */
	private String bid_id;
	/**
	 * 回复的user_id
	 */
	private String user_id;
	/**
	 * 回复的内容
	 */
	private String content;
	/**
	 * 回复的状态
	 */
	private String is_select;
	/**
	 * 回复添加的时间
	 */
	private String create_time;
	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 头像
	 */
	private String avatar;
	/**
	 * 是否订单评论
	 */
	private String is_appraise;
	/**
	 * 报价图片
	 */
	private String img;
	private int demandposition;
	/**
	 * Request id and publisher id taken from the launching intent; every detail, bid-list and
	 * reply call in this class reuses them.
	 */
	private String DemandRequestId = "";
	private String DemandUserId = "";
	/**
	 * Name prefix and target user id for a reply to one person: when replyName is empty the send
	 * button posts a plain reply with flag 3, otherwise flag 4 with puid; both are reset after
	 * each send and after a flag 4 success.
	 */
	private String replyName = "";
	private String replyPuid = "";
	// 需求实体类
	DemandInfo mDemandInfo = new DemandInfo();
	// 用于处理时间的工具类
	private UpTime upTime = new UpTime();

	/**
	 * Page counter for bid paging; onRefresh and onLoadMore each add one before loading, and a
	 * pull-down resets it to 1, so from a fresh start two pull-ups send page "2" and then page
	 * "3".
	 */
	private int currentPage = 1;

	/**
	 * Backing list for DemandAdapter2; a LinkedList so addItemTop can use addFirst; cleared by
	 * getData on a top load and by a pull-down in AddItemToContainer.
	 */
	private LinkedList<OfferData> mBidList = new LinkedList<OfferData>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Assigned only in GridAdapter.getView when a grid cell is first inflated, so setImage calls
	 * made earlier pass whatever value it holds at that moment.
	 */
	DisplayImageOptions options;

	/**
	 * Created lazily by the first onGetData call and shared by all later calls; stopped in
	 * onDestroy.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Social SDK controller, used here only to route SSO results in onActivityResult.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_details2);
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the activity must be started with extras
		// carrying request_id and userId.
		DemandRequestId = intent.getExtras().getString("request_id");
		DemandUserId = intent.getExtras().getString("userId");
		Log.i("DemandTrace", AppData.UID + "------");
		Log.i("DemandTrace", DemandRequestId + "------");

		// 从推送消息进入时通知服务器该消息已读
		if (intent.getExtras().getString("notice_id") != null) {
			String notice_id = intent.getExtras().getString("notice_id");
			// Flag 12 posts the user id and notice id; its response is only parsed for errcode.
			onGetData(12, "http://203.0.113.10/api/Notice/read", AppData.UID, notice_id);
		}
		setBackView();
		// Detail (flag 1) and authentication status (flag 8) use the current user's id, while the
		// bid list (flag 9) is keyed by the publisher's userId; flag 8 stores
		// AppData.identityAuth, which gates the quote and collect controls.
		onGetData(1, "http://203.0.113.10/api/Request/detail", AppData.UID, DemandRequestId);
		onGetData(9, "http://203.0.113.10/api/Bid/index", DemandUserId, DemandRequestId);
		onGetData(8, "http://203.0.113.10/api/User/que", AppData.UID);
		// Binds the list, header and adapter after the requests are queued; the responses reach
		// these views only after onCreate has finished.
		setHeadView();
	}

	/**
	 * Binds the title bar; back finishes the activity and the confirm image opens the complaint
	 * screen, both through onClick.
	 */
	private void setBackView() {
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
	 * Inflates the detail header, stores its views in the fields that setDemand fills later, and
	 * attaches it to the XListView ahead of the bid rows.
	 */
	public void setHeadView() {

		mListView = (XListView) findViewById(R.id.listview);
		sendImg = (ImageView) findViewById(R.id.sendImg);
		replyET = (EditText) findViewById(R.id.replyET);
		mReplyLayout = (LinearLayout) findViewById(R.id.reply_layout);
		View mDemandDetailsHead = getLayoutInflater().inflate(
				R.layout.activity_demand_details_head, null);
		mName = (TextView) mDemandDetailsHead.findViewById(R.id.name_textview);
		mAddress = (TextView) mDemandDetailsHead.findViewById(R.id.gongdi);
		mDate = (TextView) mDemandDetailsHead
				.findViewById(R.id.date_textview);
		mPayFunction = (TextView) mDemandDetailsHead
				.findViewById(R.id.payment_method_textview);
		mDetail = (TextView) mDemandDetailsHead
				.findViewById(R.id.content_textview);
		mNum = (TextView) mDemandDetailsHead.findViewById(R.id.num);
		mTime = (TextView) mDemandDetailsHead
				.findViewById(R.id.time);
		mCollectNumTV = (TextView) mDemandDetailsHead
				.findViewById(R.id.collect_number_textview);
		mQuoteImg = (ImageView) mDemandDetailsHead
				.findViewById(R.id.quote_img);
		mHeadView = (RoundedImageView) mDemandDetailsHead
				.findViewById(R.id.head_view);
		mPhotoImg = (ImageView) mDemandDetailsHead
				.findViewById(R.id.phone_img);
		mTranspondImg = (ImageView) mDemandDetailsHead
				.findViewById(R.id.transpond_img);
		mCollectImg = (ImageView) mDemandDetailsHead
				.findViewById(R.id.collect_img);
		mTranspondLayout = (LinearLayout) mDemandDetailsHead
				.findViewById(R.id.listview);
		mCollectLayout = (LinearLayout) mDemandDetailsHead
				.findViewById(R.id.collect_layout);
		mGridView = (GridView) mDemandDetailsHead.findViewById(R.id.grid);
		// 隐藏回复输入栏
		mReplyLayout.setVisibility(View.GONE);
		// The header is added before setAdapter below, so it sits at list position 0 in front of
		// the bid rows.
		mListView.addHeaderView(mDemandDetailsHead);

		mTranspondLayout.setOnClickListener(this);
		// Both pull gestures are enabled; setXListViewListener routes them to onRefresh and
		// onLoadMore here.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new DemandAdapter2();
		mListView.setAdapter(mAdapter);
		// The phone image is shown and routed to onClick, which calls the publisher's mobile
		// number stored in mDemandInfo.
		mPhotoImg.setVisibility(View.VISIBLE);
		mPhotoImg.setOnClickListener(this);
		mQuoteImg.setOnClickListener(this);

	}

	/**
	 * Cuts fixed character positions, so time needs at least 12 characters; a value shaped like
	 * yyyy-MM-dd hh:mm gives yyyy年MM月dd日, and the hours piece is computed but left out of the
	 * result.
	 */
	private String getTimeString(String time) {
		String mYear = time.substring(0, 4);
		String mMoth = time.substring(5, 7);
		String mDay = time.substring(8, 10);
		String mHours = time.substring(10, 12);
		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";
		return mTime;
	}

	// 将需求单内的内容展示到界面
	public void setDemand() {
		// Runs only after a flag 1 response whose errcode ends in 0, so mDemandInfo holds the
		// detail fields; the image array must be non-null because its length is logged.
		Log.i("DemandInfoLog", mDemandInfo.getmNickname() + "------");
		Log.i("DemandInfoLog", mDemandInfo.getmImgArray() + "-----..-"
				+ mDemandInfo.getmImgArray().length());
		Log.i("DemandInfoLog", "头像地址：" + mDemandInfo.getmAvatar());

		setImage(mHeadView, mDemandInfo.getmAvatar());
		mName.setText(mDemandInfo.getmNickname());
		mAddress.setText("工地：" + mDemandInfo.getmLocation());
		// over_time goes through getTimeString, so the server value must have at least 12
		// characters.
		mDate.setText("截止日期：" + getTimeString(mDemandInfo.getmOverTime()));
		mPayFunction.setText("付款方式：" + mDemandInfo.getmPayment());
		mDetail.setText("详情描述：" + mDemandInfo.getmDesc());
		mNum.setText("已有" + mDemandInfo.getmBid_num() + "人接单");
		// The server may send the text "null" for create_time; it is swapped for an empty string
		// before UpTime formats it.
		mTime.setText(upTime.getUpTime((mDemandInfo.getmCreateTime()
				.equals("null")) ? "" : mDemandInfo.getmCreateTime()));

		// 需求状态 ： 0 ： 审核中，未被接单 , 1 ： 被接单，但未被选中 ， 2 ： 单子已经关联到订单
		// -1 : 被删除
		if ("-1".equals(mDemandInfo.getmStatus())) {
			// Status -1 hides the quote button but keeps its space, because INVISIBLE still takes
			// part in layout.
			mQuoteImg.setVisibility(View.INVISIBLE);
		}
		if ("0".equals(mDemandInfo.getmStatus())) {
			// Status 0 opens the quote screen as a first bid, and only for authenticated users;
			// everyone else gets IsUserDialog. This listener replaces the activity listener set in
			// setHeadView, so the quote_img branch of onClick no longer runs for this view.
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_1_btn);
			mQuoteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if ("1".equals(AppData.identityAuth)) {
						Intent intent = new Intent(
								DemandDetailOrdersActivity.this,
								QuetoListActivity.class);
						intent.putExtra("detail", mDemandInfo.getmDesc());
						intent.putExtra("request_id", mDemandInfo.getmRequestId());
						intent.putExtra("first", true);
						startActivity(intent);
					} else {
						IsUserDialog();
					}
				}

			});
		}
		// Status 1 opens the same quote screen with first set to false and does no authentication
		// check.
		if ("1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_xg_1_btn);
			mQuoteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(DemandDetailOrdersActivity.this,
							QuetoListActivity.class);
					intent.putExtra("detail", mDemandInfo.getmDesc());
					intent.putExtra("request_id", mDemandInfo.getmRequestId());
					intent.putExtra("first", false);
					startActivity(intent);

				}

			});
		}
		// Status 2 only swaps the image; the listener installed before this call stays in place.
		if ("2".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_3_btn);
		}
		// isfaved "0" and "1" pick the not-collected and collected icons; any other value leaves
		// the icon as it was.
		if (mDemandInfo.getmIsfaved().equals("0")) {
			mCollectImg.setImageResource(R.drawable.home_collection_btn_up);
		}
		if (mDemandInfo.getmIsfaved().equals("1")) {
			mCollectImg.setImageResource(R.drawable.home_collection_btn_down);

		}

		// Only authenticated users see the collect control. A tap sends flag 5 or 6 depending on
		// the current isfaved, and a successful response re-fetches the detail so isfaved is
		// current for the next tap.
		if ("1".equals(AppData.identityAuth)) {
			mCollectLayout.setVisibility(View.VISIBLE);
			mCollectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if ("0".equals(mDemandInfo.getmIsfaved())) {
						onGetData(5, "http://203.0.113.10/api/Fav/favRequest", AppData.UID,
								mDemandInfo.getmRequestId());
						Log.i("DemandInfoLog","需求的ID：" + mDemandInfo.getmRequestId());
					} else {
						onGetData(6, "http://203.0.113.10/api/Fav/cancelRequest", AppData.UID,
								mDemandInfo.getmRequestId());
					}
				}

			});
		} else {
			mCollectLayout.setVisibility(View.GONE);
		}

		// Tapping the publisher's avatar opens that user's profile by the publisher id from the
		// detail response.
		mHeadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DemandDetailOrdersActivity.this,
						MerchantsMessageActivity.class);
				intent.putExtra("user_id", mDemandInfo.getmUserId());
				startActivity(intent);
			}
		});
		// 图片
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long id) {
				// Collects each image's url in array order; an entry whose url fails to parse is
				// skipped, and the tapped grid position goes to the photo viewer as the start
				// index.
				final JSONArray imgArry = mDemandInfo.getmImgArray();
				List<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						String url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(DemandDetailOrdersActivity.this,
						DemandPhotoActivity.class);
				// The cast holds because imgList is created as an ArrayList just above.
				intent.putStringArrayListExtra("list", (ArrayList<String>) imgList);
				intent.putExtra("position", position);
				intent.putExtra("isUser", false);
				startActivity(intent);

			}

		});

	}

	/**
	 * 请求，string[0] 为接口地址，其后为请求参数
	 */
	private void onGetData(final int flag, String... string) {
		// string[0] is always the endpoint and the remaining arguments fill the keys in order, so
		// each caller must pass as many extra strings as its case reads; a flag outside 1 to 12
		// sends an empty map.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			// 请求参数
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			break;
		case 2:
			// 请求参数
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			// Flag 2 always asks for page "1", unlike flags 7 and 10, which take the page from the
			// caller.
			map.put("page", "1");
			break;
		case 3:
			// 请求参数,添加回复
			map.put("user_id", string[1]);// 用户ID
			map.put("request_id", string[2]);
			map.put("content", string[3]);// 回复内容
			break;
		case 4:
			// 请求参数,添加回复
			map.put("user_id", string[1]);// 用户ID
			map.put("request_id", string[2]);
			map.put("content", string[3]);// 回复内容
			map.put("puid", string[4]);// 受复人的ID
			break;
		case 5:
			// 关注需求
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			break;
		case 6:
			// 取消关注需求
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			break;
		case 7:
			// 报价列表新的接口
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			map.put("page", string[3]);
			break;
		case 8:
			// 获取是否认证接口
			map.put("user_id", string[1]);// 当前登录用户ID
			break;
		case 9:
			// 报价列表新的接口
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			break;
		case 10:
			// 上拉加载
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			map.put("page", string[3]);
			break;
		case 11:
			// 报价详情
			map.put("user_id", string[1]);
			map.put("request_id", string[2]);
			break;
		case 12:
			// 点击消息后回调通知
			map.put("user_id", string[1]);
			map.put("notice_id", string[2]);
			break;
		}
		//加密参数
		String url = AppNet.getEncryption(string[0], map);
		// Reuses one queue for the life of the activity, so every call made here is stopped
		// together in onDestroy.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		// Both callbacks capture flag, so one listener handles every request kind by switching on
		// it.
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					/**
					 * 响应成功的回调
					 */
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						String list = null;
						switch (flag) {
						case 1:
							try {
								// A JSONException stops at the first missing key and leaves the
								// later mDemandInfo fields unchanged, while errcode keeps whatever
								// was read before the failure.
								errcode = response.getString("errcode");
								mDemandInfo.setmRequestId(response
										.getString("request_id"));
								mDemandInfo.setmUserId(response
										.getString("user_id"));// 发单人ID
								mDemandInfo.setmConsignee(response
										.getString("consignee"));
								mDemandInfo.setmMobile(response
										.getString("mobile"));
								mDemandInfo.setmProvince(response
										.getString("province"));
								mDemandInfo.setmCity(response.getString("city"));
								mDemandInfo.setmDdistrict(response
										.getString("district"));
								mDemandInfo.setmAddress(response
										.getString("address"));
								mDemandInfo
										.setmDesc(response.getString("desc"));
								mDemandInfo.setmOverTime(response
										.getString("over_time"));
								mDemandInfo.setmCreateTime(response
										.getString("create_time"));
								mDemandInfo.setmPayment(response
										.getString("payment"));
								mDemandInfo.setmBid_num(response
										.getString("bid_num"));
								// 需求的状态
								// 需求状态 ： 0 ： 审核中，未被接单 , 1 ： 被接单，但未被选中 ， 2 ： 单子已经关联到订单
								// -1 : 被删除
								mDemandInfo.setmStatus(response
										.getString("status"));

								// 是否被关注 ： 0 ： 没有被关注过， 1 ： 已经被关注
								mDemandInfo.setmIsfaved(response
										.getString("isfaved"));
								mDemandInfo.setmAvatar(response
										.getString("avatar"));

								// The share link is stored from the response's url key.
								mDemandInfo.setShareurl(response.getString("url"));
								mDemandInfo.setmNickname(response
										.getString("nickname"));
								mDemandInfo.setmLocation(response
										.getString("location")); // 工地地址
								// img arrives as a JSON array inside a string and is parsed into a
								// JSONArray for the photo grid and viewer.
								mDemandInfo.setmImgArray(new JSONArray(response
										.getString("img")));// 需求图片

							} catch (JSONException e) {
								e.getMessage();
							}
							// The suffix test separates the outcomes: errcode "0" ends in 0 and
							// binds the header, while "3001" ends in 1, skips setDemand and takes
							// the branch below that toasts and finishes.
							if (errcode.endsWith("0")) {
								setDemand();// 得到了
							}
							if (errcode.endsWith("3001")) {
								Toast.makeText(DemandDetailOrdersActivity.this,
										"该需求不存在或已被删除", Toast.LENGTH_LONG)
										.show();
								finish();
							}
							break;
						case 2:
							try {
								// Flag 2 replaces the list from the top, the same as flag 9.
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);// 得到了
							}
							break;
						case 3:
							try {
								errcode = response.getString("errcode");
								String reply_id = response.getString("reply_id");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							// A successful reply clears the input and reloads the first bid page
							// with flag 9 so the new entry shows.
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");
								onGetData(9, "http://203.0.113.10/api/Bid/index",
										DemandUserId, DemandRequestId);// 重新获取
							}
							// "3001" finishes the activity first; the toast is built from the
							// activity context and is still shown.
							if (errcode.equals("3001")) {
								finish();
								Toast.makeText(DemandDetailOrdersActivity.this,
										"该需求不存在或已被删除", Toast.LENGTH_LONG)
										.show();
							}
							break;

						case 4:
							// 请求参数,添加回复
							try {
								errcode = response.getString("errcode");
								String reply_id = response.getString("reply_id");
							} catch (JSONException e) {

								e.getMessage();
								e.printStackTrace();
							}
							// Besides reloading, a successful targeted reply clears the hint and
							// the reply target so the next send is a plain reply.
							if (errcode != null && errcode.endsWith("0")) {
								replyET.setText("");
								replyET.setHint("");
								replyName = "";
								replyPuid = "";
								onGetData(9, "http://203.0.113.10/api/Bid/index",
										DemandUserId, DemandRequestId);// 重新获取
							}
							break;
						case 5:
							// 关注需求成功
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// On success the detail is re-fetched, which runs setDemand again; the
							// collected icon is set at once, and message 1 goes to
							// SquareFragment's static handler only when that page has set it.
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Request/detail",
										AppData.UID, DemandRequestId);// 重新获取
								mCollectImg
										.setImageResource(R.drawable.home_collection_btn_down);
								// 通知广场页刷新
								if (SquareFragment.sHandler != null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;
						case 6:
							// 取消关注需求
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {

								e.printStackTrace();
							}
							// Mirror of flag 5: on success it re-fetches the detail, sets the
							// not-collected icon and notifies the square page.
							if (errcode != null && errcode.endsWith("0")) {
								onGetData(1, "http://203.0.113.10/api/Request/detail",
										AppData.UID, DemandRequestId);// 重新获取
								mCollectImg
										.setImageResource(R.drawable.home_collection_btn_up);
								// 通知广场页刷新
								if (SquareFragment.sHandler != null) {
									SquareFragment.sHandler.sendEmptyMessage(1);
								}
							}
							break;

						case 7:
							// 新的报价列表
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							// Flag 7 appends to the bottom, like a pull-up load.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, false);// 得到了
							}
							break;
						case 8:
							// 是否认证
							errcode = null;
							String identity_auth = null;
							try {
								errcode = response.getString("errcode");
								identity_auth = response
										.getString("identity_auth");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Stores identity_auth globally; the quote and collect controls
							// compare it with "1".
							if (errcode != null && errcode.endsWith("0")) {
								AppData.identityAuth = identity_auth;// 得到了
							}
							break;
						case 9:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
								// Flags 9 and 10 also read status; a missing status key stops the
								// parse and leaves list null.
								status = response.getString("status");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							// Flag 9 replaces the list from the top; flag 10 below appends the
							// next page.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);// 得到了
							}
							break;
						case 10:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
								status = response.getString("status");
							} catch (JSONException e) {
								e.getMessage();
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, false);// 得到了
							}
							break;

						case 11:
							// 报价详情
							try {
								errcode = response.getString("errcode");
								// Flag 11 stores one bid's details into the activity fields and
								// updates no views.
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
						
						case 12 :
							try {
								// Flag 12 reads errcode and nothing else depends on its value.
								errcode = response.getString("errcode");
								if (errcode.equals("0")) {
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					/**
					 * 响应失败的回调
					 */
					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast appears only when the error carries a message, but both list
						// indicators stop every time so a failed pull does not keep spinning.
						if (error.getMessage() != null) {
							
							AppToast.show(DemandDetailOrdersActivity.this, "网络连接失败!");
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, AppNet.getMap(map));
		requestQueue.add(request);

	}

	/**
	 * 加载图片方法
	 * 
	 * @param img
	 * @param url
	 */
	private void setImage(ImageView img, String url) {
		// url must be non-null because it is trimmed before loading; all three listener callbacks
		// have empty bodies.
		imageLoader.displayImage(url.trim(), img, options,
				new SimpleImageLoadingListener() {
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
	 * firts = true ;添加到最上，false ,添加到最下
	 */
	public void getData(String Data, boolean firts) {
		// firts=true clears mBidList and puts the parsed bids at the top; firts=false appends
		// them. Empty, "null" and "[]" strings count as no data.
		if (firts) {
			mBidList.clear();
		}

		ArrayList<OfferData> mOfferList = new ArrayList<OfferData>();
		JSONArray jsonArray = null;
		if (!Data.equals("") && !Data.equals("null") && Data != null
				&& !Data.equals("[]")) {
			try {
				jsonArray = new JSONArray(Data);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			mOfferList.clear();
			// Each bid is parsed on its own; one with a missing key or a non-array img is dropped
			// by the catch and the rest are kept, so three bids where the second lacks money give
			// two.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					OfferData mOfferData = new OfferData();
					mOfferData.setBid_id(jsonArray.getJSONObject(i).getString(
							"bid_id"));
					mOfferData.setLocation(jsonArray.getJSONObject(i).getString(
							"location"));
					mOfferData.setRequest_id(jsonArray.getJSONObject(i)
							.getString("request_id"));
					mOfferData.setIs_select(jsonArray.getJSONObject(i)
							.getString("is_select"));
					mOfferData.setIs_appraise(jsonArray.getJSONObject(i)
							.getString("is_appraise"));
					mOfferData.setUser_id(jsonArray.getJSONObject(i).getString(
							"user_id"));
					mOfferData.setContent(jsonArray.getJSONObject(i).getString(
							"content"));
					mOfferData.setCreate_time(jsonArray.getJSONObject(i)
							.getString("create_time"));
					mOfferData.setNickname(jsonArray.getJSONObject(i).getString(
							"nickname"));
					mOfferData.setAvatar(jsonArray.getJSONObject(i).getString(
							"avatar"));
					mOfferData.setImg(new JSONArray(jsonArray.getJSONObject(i)
							.getString("img")));
					mOfferData.setMoney(jsonArray.getJSONObject(i).getString(
							"money"));

					mOfferList.add(mOfferData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (!firts) {
			AppToast.show(this, "没有更多!");
			mListView.stopLoadMore();
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
			mListView.stopRefresh();
		}
		// addItemTop and addItemLast each stop the matching indicator, so they run only when at
		// least one bid was parsed.
		if (mOfferList.size() != 0) {
			if (firts) {
				mAdapter.addItemTop(mOfferList);
			} else {
				mAdapter.addItemLast(mOfferList);
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 报价列表Adpter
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
		 * 将内容添加到最后面
		 */
		public void addItemLast(List<OfferData> datas) {
			// Appends in order and stops the load-more indicator once the rows are added.
			mBidList.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		}

		/**
		 * 将内容传入AddFirst,即最前面
		 */
		public void addItemTop(ArrayList<OfferData> datas) {

			// Walks datas backward with addFirst so they keep their order at the front: [a, b, c]
			// inserts c, then b, then a, ending as a, b, c ahead of any existing items.
			for (int i = datas.size() - 1; i > -1; i--) {
				mBidList.addFirst(datas.get(i));
			}

			mAdapter.notifyDataSetChanged();
			mListView.stopRefresh();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						DemandDetailOrdersActivity.this).inflate(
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

			setImage(viewHolder.mItemHeadView, mBidList.get(position)
					.getAvatar());

			viewHolder.mItemNameTV.setText(mBidList.get(position).getNickname());
			viewHolder.mItemTimeTV.setText(mBidList.get(position)
					.getCreate_time());

			viewHolder.mItentContentTV.setText(mBidList.get(position)
					.getContent());
			// Captured per bind so the avatar tap opens the profile of the bidder shown in this
			// row.
			final String userId = mBidList.get(position).getUser_id();
			viewHolder.mItemHeadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent(
							DemandDetailOrdersActivity.this,
							MerchantsMessageActivity.class);
					intent.putExtra("user_id", userId);
					startActivity(intent);
				}
			});

			// 九宫格图片
			viewHolder.mGridView.setAdapter(new GridAdapter(position));
			// 单子状态 -1: 被删除 0:未选中 1 : 选中 2 : 已经关联到订单

			// 根据是否被选中来设置中标标记的图片
			if ("1".equals(mBidList.get(position).getIs_select())) {

				viewHolder.mItemSelectImg
						.setImageResource(R.drawable.soho_kuang_2_icon);
			}
			
			if ("0".equals(mBidList.get(position).getIs_select())) {

				viewHolder.mItemSelectImg
						.setImageResource(R.drawable.soho_kuang_3_icon);
			}

			
			// 报价图片
			viewHolder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int index, long arg3) {
					// position is fixed at bind time, so a tap reads that bid's images; a bid with
					// no images returns without opening the viewer.
					final JSONArray imgArry = mBidList.get(position).getImg();
					List<String> imgList = new ArrayList<String>();
					if(mBidList.get(position).getImg().length() != 0){
						for (int i = 0; i < imgArry.length(); i++) {
							try {
								String url = imgArry.getJSONObject(i).getString("url");
								imgList.add(url);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						return;
					}
					Intent intent = new Intent(DemandDetailOrdersActivity.this, DemandPhotoActivity.class);
					intent.putStringArrayListExtra("list", (ArrayList<String>) imgList);
					intent.putExtra("position", index);
					intent.putExtra("isUser", false);
					startActivity(intent);
					
				}
			});

			return convertView;
		}
	}

	/**
	 * count holds the bid's position in mBidList, not an item total; getCount returns the length
	 * of that bid's image array.
	 */
	private class GridAdapter extends BaseAdapter {
		private int count;

		public GridAdapter(int count) {
			this.count = count;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			GridImg picGridImg;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						DemandDetailOrdersActivity.this).inflate(
						R.layout.item_square_grid, null);
				picGridImg = new GridImg();
				// 初始化图片相关
				options = new DisplayImageOptions.Builder()
						// 上传等待时载入的默认图片
						.showImageOnLoading(R.drawable.default_icon)
						// 空地址时展示的图片
						.showImageForEmptyUri(R.drawable.default_icon)
						// 加载失败时展示的图片
						.showImageOnFail(R.drawable.default_icon)
						// 设置将加载完的图片缓存在内存中
						.cacheInMemory(true)
						// 设置将加载完的图片缓存到磁盘上
						.cacheOnDisc(true)
						// 使用EXIF信息解码图片的方向
						.considerExifParams(true)
						// 设置带进的图片类型
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				try {
					// init runs on each new cell, and any exception it throws is ignored.
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(DemandDetailOrdersActivity.this));
				} catch (Exception e) {
				}
				picGridImg.mImage = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(picGridImg);
			} else {
				picGridImg = (GridImg) convertView.getTag();
			}

			JSONArray imgArry = mBidList.get(count).getImg();
			List<String> imgList = new ArrayList<String>();
			// Each pass reads the object at position, so imgList holds that one url repeated once
			// per image and get(position) returns it; three images at position 2 give [u2, u2, u2]
			// and u2.
			for (int i = 0; i < imgArry.length(); i++) {
				try {
					String url = imgArry.getJSONObject(position).getString(
							"url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// If that entry fails to parse, imgList stays empty and the cell keeps its previous
			// image.
			if (imgList.size() != 0) {
				setImage(picGridImg.mImage, imgList.get(position));
			}

			return convertView;
		}

	}

	/**
	 * Holds the grid cell's image view in the cell's tag so recycled cells skip findViewById.
	 */
	private static class GridImg {
		public ImageView mImage;
	}

	/**
	 * 显示listView的控件
	 */
	public final class ViewHolder {
		RoundedImageView mItemHeadView;// 头像
		ImageView mItemSelectImg;// 选中标记
		TextView mItemNameTV;// 报价人姓名
		TextView mItemTimeTV;// 时间
		TextView mItemAddressTV;// 地址
		TextView mItentContentTV;// 报价内容
		ImageView mImage;
		GridView mGridView;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.phone_img:
			// Uses the CALL action, which places the call directly rather than opening the dialer,
			// so the app needs the call-phone permission.
			Intent PhoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mDemandInfo.getmMobile()));
			startActivity(PhoneIntent);
			break;
		case R.id.sendImg:
			// Text that is empty, "null" or "[]" is rejected with a toast; otherwise flag 3 or 4
			// is chosen by replyName, and the reply target is cleared right after queuing.
			if (!replyET.getText().toString().equals("")
					&& !replyET.getText().toString().equals("null")
					&& replyET.getText().toString() != null
					&& !replyET.getText().toString().equals("[]")) {
				if ("".equals(replyName)) {
					onGetData(3, "http://203.0.113.10/api/Reply/add", AppData.UID,
							DemandRequestId, replyET.getText().toString());// 发给自己
				} else {

					onGetData(4, "http://203.0.113.10/api/Reply/add", AppData.UID,
							DemandRequestId, replyName
									+ replyET.getText().toString(), replyPuid);// 回复单个人
				}
				// 提交完成后将回复对象清空
				replyName = "";
				replyPuid = "";
			} else {
				Toast.makeText(this, "回复为空", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.quote_img:
			// Reached only while mQuoteImg still has the activity as its listener, that is until
			// setDemand sees status 0 or 1 and installs its own; here it acts only on those same
			// two statuses.
			if ("0".equals(mDemandInfo.getmStatus())) {
				Intent intent = new Intent(DemandDetailOrdersActivity.this,
						QuetoListActivity.class);
				intent.putExtra("detail", mDemandInfo.getmDesc());// 内容
				intent.putExtra("request_id", mDemandInfo.getmRequestId());
				intent.putExtra("first", true);
				startActivity(intent);
			}
			
			if ("1".equals(mDemandInfo.getmStatus())) {
				Intent intent = new Intent(DemandDetailOrdersActivity.this,
						QuetoListActivity.class);
				intent.putExtra("detail", mDemandInfo.getmDesc());// 内容
				intent.putExtra("request_id", mDemandInfo.getmRequestId());
				intent.putExtra("first", false);
				startActivity(intent);

			}
			break;

		case R.id.image_confirm:
			// Opens the complaint screen for this request id.
			Intent complainIntent = new Intent(DemandDetailOrdersActivity.this,
					ComplainActivity.class);
			complainIntent.putExtra("request_id", DemandRequestId);
			startActivity(complainIntent);
			break;
		}
	}
	
	/**
	 * 对话框方法
	 */
	public void IsUserDialog() {

		// Asks an unauthenticated user to authenticate: confirm opens the authentication screen
		// and closes the dialog, and cancel only closes it.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		dlg.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout Views = (LinearLayout) layoutInflater.inflate(
				R.layout.dialog_is_offer, null);
		dlg.setView(Views);
		TextView title = (TextView) Views.findViewById(R.id.title_textview);
		title.setText("商户才可以接单，是否认证商户");
		TextView cancelTV = (TextView) Views.findViewById(R.id.cancelTV);
		TextView confirmTV = (TextView) Views.findViewById(R.id.confirmTV);
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandDetailOrdersActivity.this,
						AuthenticationActivity.class);
				startActivity(intent);
				dlg.cancel();
			}
		});
		dlg.show();
	}

	/**
	 * 加载报价列表
	 * 
	 * @param i
	 *            页码
	 * @param type
	 *            1：下拉刷新,2：上拉加载
	 */
	private void AddItemToContainer(int i, int type) {
		// Type 2 asks for page currentPage with flag 10 and appends; any other type clears the
		// list, resets currentPage to 1 and reloads with flag 9. The i argument is not read.
		if (type == 2) {
			onGetData(10, "http://203.0.113.10/api/Bid/index", DemandUserId,
					DemandRequestId, currentPage + "");
		} else {
			mBidList.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(9, "http://203.0.113.10/api/Bid/index", DemandUserId,
					DemandRequestId);
		}
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onRefresh() {
		// The increment is overwritten by the reset to 1 in AddItemToContainer, so after a
		// pull-down the next pull-up asks for page 2.
		currentPage = currentPage + 1;
		AddItemToContainer(currentPage, 1);
	}

	/**
	 * 上拉加载监听
	 */
	@Override
	public void onLoadMore() {
		// Increments first, so the first pull-up after the initial load asks for page 2.
		currentPage = currentPage + 1;
		AddItemToContainer(currentPage, 2);
	}

	/**
	 * 授权成功后回调判断
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SDK's SSO handler only when one is registered for this request
		// code.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so no further queued requests are processed once the
		// activity is destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

}
