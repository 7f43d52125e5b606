/*
 * Loads one demand record from the server by the request id passed in the fragment arguments,
 * copies the JSON fields into a DemandInfo, and then shows them in header text views, a
 * status-dependent quote button, a favourite icon and a picture grid. onCreateView sends the POST
 * request before InitView binds the widgets; Volley delivers the response later on the main
 * thread, so the view fields are bound by the time setDemand runs. The shared mDemandInfo is read
 * by setDemand, the grid adapter, the grid click handler and onClick, so sharing and quoting use
 * whatever it holds when they run. The request queue is created on first use and stopped in
 * onDestroy.
 */
package com.daldator.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.activity.DemandPhotoActivity;
import com.daldator.activity.QuetoListActivity;
import com.daldator.dao.DemandInfo;
import com.daldator.dao.ReplyData;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSquareFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener{

	private View view;
	/**
	 * Turns the creation time into the text shown in Mtime.
	 */
	private UpTime upTime = new UpTime();
	/**
	 * Assigned only in GridAdapter.getView when a new grid cell is inflated; setImage passes
	 * whatever it holds at call time, for the avatar as well as the grid pictures.
	 */
	DisplayImageOptions options;
	
	private LinkedList<ReplyData> mAllReplyList = new LinkedList<ReplyData>();
	private int currentPage = 1;
	private boolean isSelect = false;

	AllReplyFragment.AllReplyAdapter mAdapter;

	private GridView mGridView;
	private GridAdapter mGridAdapter;

	private ImageView MheadView;
	private TextView Mname;
	private TextView Mdate;
	private TextView Mtime;
	private TextView Maddress;
	private TextView Mdetail;
	private TextView Mnum;
	private TextView McollectNumTV;

	private TextView MpayFunction;
	
	private LinearLayout mTranspondLayout;
	private LinearLayout mCollectLayout;
	private ImageView mQuoteImg;
	private ImageView mCollectImg;
	private ImageView mTranspondImg;
	private ImageView mPhotoImg;
	
	// 需求数据封装类

	DemandInfo mDemandInfo = new DemandInfo();
	
	/**
	 * Process-wide loader instance; getView tries to initialise it with the default configuration.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Request id taken from the fragment arguments and sent as request_id.
	 */
	private String rid;
	/**
	 * Created by the first onGetData call and reused; onDestroy stops it and sets it back to null.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * 创建View方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_all_square, container, false);
		// getArguments() returns null when the fragment was created without a Bundle, so callers
		// must supply one containing "rid".
		rid = getArguments().getString("rid");
		// Varargs order matters: param[0] is the URL, param[1] the user id and param[2] the
		// request id, as read in onGetData.
		onGetData(1, "http://203.0.113.10/api/Request/detail", AppData.UID, rid);
		InitView();
		return view;
	}

	/**
	 * 获取组建
	 */
	private void InitView() {

		MheadView = (ImageView)view.findViewById(R.id.head_view);		
		Mname=(TextView) view.findViewById(R.id.name);
		
		Maddress=(TextView) view.findViewById(R.id.address);
		Mdate=(TextView) view.findViewById(R.id.date);
		Mtime=(TextView) view.findViewById(R.id.time);
		Mdetail=(TextView) view.findViewById(R.id.content);
		Mnum=(TextView) view.findViewById(R.id.quote_number_textview);
		MpayFunction=(TextView) view.findViewById(R.id.payment_method_textview);
		McollectNumTV = (TextView) view.findViewById(R.id.collect_number_textview);		
		
		mQuoteImg = (ImageView) view.findViewById(R.id.quote_img);
		mPhotoImg = (ImageView) view.findViewById(R.id.phone_img);
		mTranspondImg = (ImageView) view.findViewById(R.id.transpond_img);
		mCollectImg = (ImageView) view.findViewById(R.id.collect_img);
	
		mTranspondLayout = (LinearLayout) view.findViewById(R.id.transpond_layout);
		mCollectLayout = (LinearLayout) view.findViewById(R.id.collect_layout);
		
		mGridView = (GridView) view.findViewById(R.id.grid);
		// Only the transpond layout is given this fragment as its click listener here.
		mTranspondLayout.setOnClickListener(this);
	}

	private TextView findViewById(int nameTextview) {
		return null;
	}

	/**
	 * 请求数据方法
	 */
	private void onGetData(int flag, String... param) {
		// Used twice: to build the encrypted URL and, through AppNet.getMap, as the POST body.
		Map<String, String> requestParams = new HashMap<String, String>();
		// Flag 1 is the only handled case; any other flag sends an empty parameter map while still
		// using param[0] as the URL.
		switch (flag) {

		case 1:
			requestParams.put("user_id", param[1]);
			/*
			 * rid request_id 需求id
			 */
			requestParams.put("request_id", param[2]);
			break;
		default:
			break;

		}
		// 先加密，再进行post请求
		String url = AppNet.getEncryption(param[0], requestParams);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> req = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						// The same flag chooses how the response is parsed; only case 1 does
						// anything.
						switch (flag) {
						case 1:
							// Keys are read in order, so a missing key throws at that getString
							// and the setters after it are not run for this response.
							try {
								errcode = response.getString("errcode");
								mDemandInfo.setmRequestId(response
										.getString("request_id"));
								mDemandInfo.setmUserId(response
										.getString("user_id"));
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
								mDemandInfo.setmLocation(response
										.getString("location"));
								mDemandInfo.setmDesc(response.getString("desc"));
								mDemandInfo.setmOverTime(response
										.getString("over_time"));
								mDemandInfo.setmCreateTime(response
										.getString("create_time"));
								mDemandInfo.setmPayment(response
										.getString("payment"));
								mDemandInfo.setmBid_num(response
										.getString("bid_num"));
								mDemandInfo.setmStatus(response
										.getString("status"));
								mDemandInfo.setmAvatar(response
										.getString("avatar"));
								mDemandInfo.setmNickname(response
										.getString("nickname"));
								mDemandInfo.setmIsfaved(response
										.getString("isfaved"));
								mDemandInfo.setShareurl(response.getString("url"));
								// "img" is read as a string and parsed again as a JSON array; the
								// grid code expects each element to be an object with a "url" key.
								mDemandInfo.setmImgArray(new JSONArray(response
										.getString("img")));
							} catch (JSONException e) {
								e.getMessage();
							}
							// The detail is shown only when errcode was read and its text ends in
							// "0": "0" shows it, "1" does not.
							if (errcode != null && errcode.endsWith("0")) {
								setDemand();
							}
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("zhaolei", error.getMessage() + "      //");
						// A toast is shown only when the error carries a message; errors without
						// one are only logged.
						if (error.getMessage() != null) {
							AppToast.show(getActivity(), "网络连接失败!");
						}
					}
				}, AppNet.getMap(requestParams));

		// Enqueued without waiting; the listeners above run when the response or error arrives.
		requestQueue.add(req);
	}

	/**
	 * 显示需求详情
	 */
	public void setDemand() {
		Log.i("liming", mDemandInfo.getmNickname() + "------");
		Log.i("liming", mDemandInfo.getmImgArray() + "-----..-"
				+ mDemandInfo.getmImgArray().length());

		setImage(MheadView, mDemandInfo.getmAvatar());
		
		Mname.setText(mDemandInfo.getmNickname());
		
		String location = mDemandInfo.getmLocation();
		// Province, city, district and address are joined with no separator; this text is shown
		// only when location is an empty string.
		String address = mDemandInfo.getmProvince() + mDemandInfo.getmCity() + mDemandInfo.getmDdistrict() + mDemandInfo.getmAddress();
		if(location.equals("")){
			Maddress.setText("工地："+address);
		}else {
			Maddress.setText("工地："+location);
		}
		// over_time must have at least 12 characters, because getTimeString reads up to index 12.
		Mdate.setText("截止日期："+getTimeString(mDemandInfo.getmOverTime()));
		MpayFunction.setText("付款方式："+mDemandInfo.getmPayment());
		Mdetail.setText("详情描述："+mDemandInfo.getmDesc());
		Mnum.setText("已有" + mDemandInfo.getmBid_num() + "人接单");
		// A create_time sent as the literal text "null" is passed to UpTime as an empty string.
		Mtime.setText(upTime.getUpTime(mDemandInfo.getmCreateTime().equals("null") ? "" : mDemandInfo.getmCreateTime()));

		/*
		 * 根据需求状态显示报价按钮
		 */
		if ("-1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.INVISIBLE);
		}
		if ("0".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_1_btn);
		}
		if ("1".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_xg_1_btn);
		}
		if ("2".equals(mDemandInfo.getmStatus())) {
			mQuoteImg.setVisibility(View.VISIBLE);
			mQuoteImg.setImageResource(R.drawable.home_orders_3_btn);
		}
		
		/**
		 * 是否是已经收藏的icon
		 */
		if (mDemandInfo.getmIsfaved().equals("0")) {
			mCollectImg.setImageResource(R.drawable.home_collection_btn_up);
		}
		if (mDemandInfo.getmIsfaved().equals("1")) {
			mCollectImg.setImageResource(R.drawable.home_collection_btn_down);
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The full URL list and the clicked position are passed on, so the photo screen
				// receives every picture, not only the one tapped; elements that fail to parse are
				// left out of the list.
				JSONArray imgArry = mDemandInfo.getmImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						String url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Intent intent = new Intent(getActivity(),
						DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", position);
				intent.putExtra("isUser", false);
				startActivity(intent);

			}
		});
		// The cell count equals the length of the image array, so a demand with no pictures shows
		// an empty grid.
		mGridAdapter = new GridAdapter(mDemandInfo.getmImgArray().length());
		mGridView.setAdapter(mGridAdapter);
	}

	private void setImage(ImageView imageView, String url) {
		// url must not be null, since it is trimmed before loading; the listeners passed here do
		// nothing.
		imageLoader.displayImage(url.trim(), imageView, options,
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
	 * 时间转换
	 */
	private String getTimeString(String s) {

		// Reads the year from indexes 0–3, the month from 5–6 and the day from 8–9; any input
		// shorter than 12 characters makes substring throw StringIndexOutOfBoundsException.
		String mYear = s.substring(0, 4);
		String mMoth = s.substring(5, 7);
		String mDay = s.substring(8, 10);
		String mHour = s.substring(10, 12);

		String mTime = mYear + "年" + mMoth + "月" + mDay + "日";

		return mTime;
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Left empty; the data is requested directly from onCreateView instead.
	 */
	@Override
	protected void lazyLoad() {

	}	

	@Override
	public void onDestroy() {
		// Stopping the queue halts its dispatchers, and clearing the field makes any later
		// onGetData call build a new queue.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		super.onDestroy();
	}


	/**
	 * View.onclick点击事件方法
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.transpond_layout:

				// Shares the URL and description from the loaded record; before the response
				// arrives these are whatever a new DemandInfo holds.
				String mUrl = mDemandInfo.getShareurl();
				String mDesc = mDemandInfo.getmDesc();
				Share share = new Share();
				share.getPopupWindow(getActivity(), arg0, mUrl, mDesc, "【苗如意】需求信息");

			break;

		case R.id.quote_img:

			// Status "0" opens the quote list with first=true and status "1" with first=false;
			// other statuses do nothing when the button is tapped.
			if ("0".equals(mDemandInfo.getmStatus())) {
				Intent quTo = new Intent(getActivity(), QuetoListActivity.class);
				quTo.putExtra("detail", mDemandInfo.getmDesc());
				quTo.putExtra("request_id", mDemandInfo.getmRequestId());
				quTo.putExtra("first", true);
				startActivity(quTo);
			}
			if ("1".equals(mDemandInfo.getmStatus())) {
				Intent quTo = new Intent(getActivity(), QuetoListActivity.class);
				quTo.putExtra("detail", mDemandInfo.getmDesc());
				quTo.putExtra("request_id", mDemandInfo.getmRequestId());
				quTo.putExtra("first", false);
				startActivity(quTo);
			}

			break;

		default:
			break;

		}

	}

	/**
	 * 图片九宫格适配器
	 */
	private class GridAdapter extends BaseAdapter {

		/**
		 * Fixed when the adapter is built; getItem returns null and getItemId returns 0, so cells
		 * are identified only by position.
		 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("张华", "---------------------------");
			// The holder type comes from SquareFragment and is stored as the view tag so recycled
			// cells skip findViewById.
			SquareFragment.GridImg gridImg;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_square_grid, null);
				gridImg = new SquareFragment.GridImg();
				// Rebuilt every time a new cell is inflated; the shared field is then used by
				// every later setImage call.
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon)
						.showImageForEmptyUri(R.drawable.default_icon)
						.showImageOnFail(R.drawable.default_icon)
						.cacheInMemory(true).cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// Any exception thrown by init is caught and ignored.
				try {
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(getActivity()));
				} catch (Exception e) {

				}
				gridImg.mImage = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(gridImg);

			} else {
				gridImg = (SquareFragment.GridImg) convertView.getTag();
			}

			// Every loop pass reads the element at position, not at i, so the list holds that one
			// URL repeated. For example, with 3 images and position 1 it holds three copies of
			// element 1's URL, and get(1) returns it.
			JSONArray imgArry = mDemandInfo.getmImgArray();
			List<String> imgList = new ArrayList<String>();
			for (int i = 0; i < imgArry.length(); i++) {
				try {
					String url = imgArry.getJSONObject(position).getString(
							"url");
					imgList.add(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// When every read fails the list is empty, no load is started, and the cell keeps
			// whatever image it already shows.
			if (imgList.size() != 0) {
				setImage(gridImg.mImage, imgList.get(position));
			}

			return convertView;
		}
	}
}
