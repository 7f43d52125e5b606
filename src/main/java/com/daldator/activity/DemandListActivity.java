/*
 * Shows a paged list of demand entries for the user id passed in the launching intent, fetched as
 * JSON from a fixed address through a Volley request queue. onGetData posts the request, and its
 * listener hands the "list" text to getData. getData turns each element into a SupplyDao and gives
 * the batch to MyAdapter, which puts it at the top (first page) or the bottom (next page) of the
 * shared mDatas list that getView renders. Pull to refresh clears mDatas and reloads page one, and
 * load more asks for the next currentPage. Tapping an image opens a pager and records that row in
 * mPosition, so a later message to the static sUpdate handler removes the row; tapping a row opens
 * one of two detail screens.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.SupplyDao;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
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

/**
 * The activity itself is the click listener for the title bar and the item-click listener for the
 * list, so onClick and onItemClick below receive those events.
 */
public class DemandListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	/**
	 * The only data the adapter reads; a LinkedList so addItemTop can use addFirst. It is also
	 * changed by the sUpdate handler and by AddItemToContainer, all on the main thread.
	 */
	private LinkedList<SupplyDao> mDatas = new LinkedList<SupplyDao>();
	private XListView mLisView;
	/**
	 * Page counter for load more. It starts at 1 for the first page, which is fetched without a
	 * page parameter, so the first load more asks for page 2.
	 */
	private int currentPage = 1;
	private String UserId;
	private MyAdapter mAdapter;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Public and static so other code can post to it; it ignores the message content and removes
	 * the row at mPosition. It is created in onCreate, so it runs on the main thread's looper.
	 */
	public static Handler sUpdate;
	/**
	 * Index in mDatas of the row whose image was last tapped; -1 until the first image tap.
	 */
	private int mPosition = -1;
	/**
	 * Created lazily in onGetData and reused for every request; stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_list);
		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing "user_id" key leaves UserId null, and that null goes into every
		// request.
		UserId = intent.getExtras().getString("user_id");
		setBackView();
		mLisView = (XListView) findViewById(R.id.list);
		// Shared by every showImage call, so all row images use the same placeholder and caching
		// settings.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_error) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();

		// Must run before the first displayImage call made from getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this)); // 单例
		mLisView.setSelector(new ColorDrawable(0));// 背景透明，默认灰色
		// The adapter is set before the first request is sent, because the response path calls
		// mAdapter's add methods.
		mAdapter = new MyAdapter();
		mLisView.setAdapter(mAdapter);
		mLisView.setPullLoadEnable(true);
		// Both callbacks pre-increment currentPage. For refresh the new value is discarded,
		// because AddItemToContainer resets currentPage to 1.
		mLisView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Result 1 takes the clear-and-reload branch of AddItemToContainer.
				AddItemToContainer(++currentPage,1);
			}

			@Override
			public void onLoadMore() {
				// Example: after the first page currentPage is 1, so the first pull-up requests
				// page "2" and the next requests page "3".
				AddItemToContainer(++currentPage,2);
			}

		});
		mLisView.setOnItemClickListener(this);
		// Flag 0 sends no page parameter; its response is handled with result true, so the rows go
		// to the top of the still-empty list.
		onGetData(0, "http://203.0.113.10/api/Request/myList", UserId);
		
		// 删除最近一次点开图片的那条需求
		sUpdate = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
               // Removes by index, so it needs mPosition to still point at the tapped row; with
               // the initial -1, LinkedList.remove throws IndexOutOfBoundsException.
               mDatas.remove(mPosition);
               mAdapter.notifyDataSetChanged();
            }
        };

	}
	private void setBackView() {

		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("返回");
		// The confirm text is emptied, and onClick does nothing for it anyway.
		mBackConfirm.setText("");
		mBackTitle.setText("需求列表");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is acted on; the confirm view falls to default.
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * params[0] is the base address, params[1] the user id, and params[2] the page number as a
	 * string (read only for flag 1). Flag 0 is the first page, flag 1 a later page; any other flag
	 * sends an empty map.
	 */
	private void onGetData(int flag, String... params) {
		String url = null;
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("size", "10");
			map.put("user_id", params[1]);
			break;
		case 1:
			map.put("size", "10");
			map.put("user_id", params[1]);
			map.put("page", params[2]);
			break;

		default:
			break;
		}
		url = AppNet.getEncryption(params[0], map);
		// Created on the first call only, so every request shares one queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		// NormalPostRequest is used as a raw type, hence the unchecked suppression.
		@SuppressWarnings("unchecked")
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						String errcode = null;
						String list = null;
						// flag is read inside this callback, so it must stay effectively final;
						// assigning to it anywhere in onGetData would stop this compiling.
						switch (flag) {
						case 0:
							try {
								// A missing key throws JSONException, which is only printed.
								// errcode then stays null, and the response is ignored without
								// stopping the list's indicators.
								errcode = arg0.getString("errcode");
								list = arg0.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Accepts any errcode whose text ends in "0"; for example "0" passes
							// and "1" does not. Other codes show nothing, and the indicators are
							// not stopped here.
							if (errcode != null && errcode.endsWith("0")) {
								getData(list, true);
							}

							break;
						case 1:
							try {
								errcode = arg0.getString("errcode");
								list = arg0.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								// false appends the rows. Control then runs into default, which
								// only breaks.
								getData(list, false);
							}

						default:
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						// The same error listener serves the first load, refresh and load more, so
						// it stops both indicators.
						AppToast.show(DemandListActivity.this, "网络连接失败!");
						mLisView.stopLoadMore();
						mLisView.stopRefresh();
					}

				}, AppNet.getMap(map)); // 设置参数
		requestQueue.add(request);
	}
	/**
	 * string is the raw "list" value from the response. result is true for the first page or a
	 * refresh (rows go on top) and false for load more (rows go at the bottom).
	 */
	protected void getData(String string, boolean result) {
		SupplyDao mDao;
		ArrayList<SupplyDao> dynamics = new ArrayList<SupplyDao>();
		dynamics.clear();
		// Treats null, "", "null" and "[]" as no data. Only load more shows 没有更多, while the
		// refresh indicator is stopped in every case.
		if (string == null||string.equals("")||string.equals("null")||string.equals("[]")) {
			if(!result){
				AppToast.show(DemandListActivity.this, "没有更多!");
				mLisView.stopLoadMore();
				mLisView.stopRefresh();
			}
			mLisView.stopRefresh();

		} else {

			// Turns the text into a JSONArray, one element per entry.
			JSONArray array = JsonTools.getJSONArray(string);
			for (int i = 0; i < array.length(); i++) {
				if(!array.equals("")&&!array.equals("null")&&array!=null&&!array.equals("[]")){
					mDao = new SupplyDao();
					String Img = "";
					try {
						// request_id is stored through setSupply_id, and onItemClick sends it back
						// as "request_id". All five reads share one try, so a failure leaves the
						// later fields unset and Img stays "".
						mDao.setSupply_id(array.getJSONObject(i).getString("request_id"));
						mDao.setUser_id(array.getJSONObject(i).getString("user_id"));
						mDao.setDesc(array.getJSONObject(i).getString("desc"));
						mDao.setCreate_time(array.getJSONObject(i).getString("create_time"));
						Img = array.getJSONObject(i).getString("img");
					} catch (Exception e) {
					}
					ArrayList<String> Imgs = new ArrayList<String>();
					// Each element must be an object with a "url" key. A failing element is
					// skipped on its own, so a row keeps the URLs that did parse, in server order.
					JSONArray Imgarray = JsonTools.getJSONArray(Img);
					if(!Imgarray.equals("")&&!Imgarray.equals("null")&&Imgarray!=null&&!Imgarray.equals("[]")){
						for (int j = 0; j < Imgarray.length(); j++) {
							try {
								Imgs.add(Imgarray.getJSONObject(j).getString("url"));
							} catch (Exception e) {
							}
						}
						// getView calls getImg().size() on every row, so each row needs a non-null
						// image list once it reaches the adapter.
						mDao.setImg(Imgs);
					}
					// The row is added even if some field reads failed above.
					dynamics.add(mDao);
				}
				
			}

		}
		// A non-empty batch goes to the adapter, which also stops the matching indicator.
		if (dynamics.size() != 0) {

			if (result) {
				mAdapter.addItemTop(dynamics);
			} else {
				mAdapter.addItemLast(dynamics);
			}

		} else {
			// An array that parses to no rows on load more is reported the same way as an empty
			// string.
			if(!result){
				AppToast.show(DemandListActivity.this, "没有更多!");
				mLisView.stopLoadMore();
				mLisView.stopRefresh();
			}

		}

	}
	/**
	 * Loads Url into v asynchronously with the shared options; default_error shows until the load
	 * finishes or if it fails. Both listeners passed here do nothing.
	 */
	private void showImage(ImageView v, String Url){
		imageLoader.displayImage(Url, v, options,
				new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri,
							View view, int current, int total) {
					}
				});
	}
	/**
	 * Holds no state of its own: it reads and changes the outer mDatas and calls the outer
	 * mAdapter and mLisView.
	 */
	class MyAdapter extends BaseAdapter {
		

		/**
		 * Appends in server order, refreshes the list, then ends the load-more indicator.
		 */
		public void addItemLast(List<SupplyDao> datas) {

			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mLisView.stopLoadMore();

		}

		/**
		 * Walks the batch backwards with addFirst so its order is kept. Example: batch [A,B,C]
		 * over existing [X] adds C, then B, then A, giving [A,B,C,X].
		 */
		public void addItemTop(ArrayList<SupplyDao> datas) {
			for (int i = datas.size() - 1; i > -1; i--) {
				mDatas.addFirst(datas.get(i));
			}

			mAdapter.notifyDataSetChanged();
			mLisView.stopRefresh();
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		/**
		 * getItem and getItemId return fixed values; onItemClick reads mDatas directly instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewCache viewCache;
			// Inflating with a null parent means the root layout params of item_supply_list are
			// not applied.
			if (convertView == null) {
				convertView = LayoutInflater.from(DemandListActivity.this).inflate(
						R.layout.item_supply_list, null);
				viewCache = new ItemViewCache();
				viewCache.Mll1 = (LinearLayout) convertView
						.findViewById(R.id.ll1);
				viewCache.Mll2 = (LinearLayout) convertView
						.findViewById(R.id.ll2);
				viewCache.Mll3 = (LinearLayout) convertView
						.findViewById(R.id.ll3);
				viewCache.mImages = (RelativeLayout) convertView
						.findViewById(R.id.images);
				viewCache.mImageView1 = (ImageView) convertView
						.findViewById(R.id.image1);
				viewCache.mImageView2 = (ImageView) convertView
						.findViewById(R.id.image2);
				viewCache.mImageView3 = (ImageView) convertView
						.findViewById(R.id.image3);
				viewCache.mImageView4 = (ImageView) convertView
						.findViewById(R.id.image4);
				viewCache.mImageView5 = (ImageView) convertView
						.findViewById(R.id.image5);
				viewCache.mImageView6 = (ImageView) convertView
						.findViewById(R.id.image6);
				viewCache.mImageView7 = (ImageView) convertView
						.findViewById(R.id.image7);
				viewCache.mImageView8 = (ImageView) convertView
						.findViewById(R.id.image8);
				viewCache.mImageView9 = (ImageView) convertView
						.findViewById(R.id.image9);
				viewCache.mData_ll = (LinearLayout) convertView
						.findViewById(R.id.date_ll);
				viewCache.message = (TextView) convertView
						.findViewById(R.id.message);
				viewCache.month = (TextView) convertView
						.findViewById(R.id.month);
				viewCache.day = (TextView) convertView.findViewById(R.id.day);
				viewCache.num = (TextView) convertView.findViewById(R.id.num);
				// The cache is kept as the tag, so a recycled row skips the findViewById calls.
				convertView.setTag(viewCache);
			} else {

				viewCache = (ItemViewCache) convertView.getTag();
				

			}
			String Year = mDatas
					.get(position)
					.getCreate_time().substring(0,10);
			// Example: three images give 共3张. The label is hidden again below when there are no
			// images.
			viewCache.num.setText("共"+mDatas.get(position).getImg().size()+"张");
			viewCache.num.setVisibility(View.VISIBLE);
			viewCache.message.setText(mDatas.get(position).getDesc());
			
			// A month and day header is shown for the first row, and for any later row whose date
			// differs from the row above. This groups rows that fall on the same day.
			if(position == 0){
				// create_time is read as yyyy-MM-dd…: characters 5–6 are the month and 8–9 the
				// day. For example "03" gives month 3, shown as 三月; non-digits there make parseInt
				// throw.
				int month = Integer.parseInt(mDatas.get(position).getCreate_time()
						.substring(5, 7));
				switch (month) {
				case 1:
					viewCache.month.setText("一月");
					break;
				case 2:
					viewCache.month.setText("二月");
					break;
				case 3:
					viewCache.month.setText("三月");
					break;
				case 4:
					viewCache.month.setText("四月");
					break;
				case 5:
					viewCache.month.setText("五月");
					break;
				case 6:
					viewCache.month.setText("六月");
					break;
				case 7:
					viewCache.month.setText("七月");
					break;
				case 8:
					viewCache.month.setText("八月");
					break;
				case 9:
					viewCache.month.setText("九月");
					break;
				case 10:
					viewCache.month.setText("十月");
					break;
				case 11:
					viewCache.month.setText("十一月");
					break;
				case 12:
					viewCache.month.setText("十二月");
					break;
				}
				viewCache.day.setText(mDatas.get(position)
						.getCreate_time().substring(8,10));
			}else{
				// Both substrings are ten characters long, so endsWith holds only when the two
				// dates are equal.
				if(mDatas
						.get(position)
						.getCreate_time().substring(0,10).endsWith(mDatas
								.get(position-1)
								.getCreate_time().substring(0,10))){
					// The labels are blanked explicitly because a recycled row may still show a
					// previous row's header.
					viewCache.month.setText("");
					viewCache.day.setText("");
				}else{
					int month = Integer.parseInt(mDatas.get(position).getCreate_time()
							.substring(5, 7));
					switch (month) {
					case 1:
						viewCache.month.setText("一月");
						break;
					case 2:
						viewCache.month.setText("二月");
						break;
					case 3:
						viewCache.month.setText("三月");
						break;
					case 4:
						viewCache.month.setText("四月");
						break;
					case 5:
						viewCache.month.setText("五月");
						break;
					case 6:
						viewCache.month.setText("六月");
						break;
					case 7:
						viewCache.month.setText("七月");
						break;
					case 8:
						viewCache.month.setText("八月");
						break;
					case 9:
						viewCache.month.setText("九月");
						break;
					case 10:
						viewCache.month.setText("十月");
						break;
					case 11:
						viewCache.month.setText("十一月");
						break;
					case 12:
						viewCache.month.setText("十二月");
						break;
					}
					viewCache.day.setText(mDatas.get(position)
							.getCreate_time().substring(8,10));
				}
			}
			

			// No images hides the grid and the count label, and lets the description use two
			// lines.
			if(mDatas.get(position).getImg().size()==0){
				
				viewCache.mImages.setVisibility(View.GONE);
				viewCache.num.setVisibility(View.GONE);
				viewCache.message.setMaxLines(2);
			}else if(mDatas.get(position).getImg().size()==1){
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.GONE);
				viewCache.Mll3.setVisibility(View.GONE);
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.GONE);
				viewCache.mImageView3.setVisibility(View.GONE);
				viewCache.mImageView4.setVisibility(View.GONE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				// Rows that have images get three text lines and a white text background.
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==2){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.GONE);
				viewCache.Mll3.setVisibility(View.GONE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.GONE);
				viewCache.mImageView4.setVisibility(View.GONE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==3){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.GONE);
				viewCache.Mll3.setVisibility(View.GONE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.GONE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==4){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.GONE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg().get(3));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.GONE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==5){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.GONE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg().get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg().get(4));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.GONE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==6){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.GONE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg().get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg().get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg().get(5));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.GONE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==7){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.VISIBLE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg().get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg().get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg().get(5));
				showImage(viewCache.mImageView7, mDatas.get(position).getImg().get(6));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.VISIBLE);
				viewCache.mImageView8.setVisibility(View.GONE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==8){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.VISIBLE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg().get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg().get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg().get(5));
				showImage(viewCache.mImageView7, mDatas.get(position).getImg().get(6));
				showImage(viewCache.mImageView8, mDatas.get(position).getImg().get(7));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.VISIBLE);
				viewCache.mImageView8.setVisibility(View.VISIBLE);
				viewCache.mImageView9.setVisibility(View.GONE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}else if(mDatas.get(position).getImg().size()==9){
				viewCache.Mll1.setVisibility(View.VISIBLE);
				viewCache.Mll2.setVisibility(View.VISIBLE);
				viewCache.Mll3.setVisibility(View.VISIBLE);
				showImage(viewCache.mImageView1, mDatas.get(position).getImg().get(0));
				showImage(viewCache.mImageView2, mDatas.get(position).getImg().get(1));
				showImage(viewCache.mImageView3, mDatas.get(position).getImg().get(2));
				showImage(viewCache.mImageView4, mDatas.get(position).getImg().get(3));
				showImage(viewCache.mImageView5, mDatas.get(position).getImg().get(4));
				showImage(viewCache.mImageView6, mDatas.get(position).getImg().get(5));
				showImage(viewCache.mImageView7, mDatas.get(position).getImg().get(6));
				showImage(viewCache.mImageView8, mDatas.get(position).getImg().get(7));
				showImage(viewCache.mImageView9, mDatas.get(position).getImg().get(8));
				viewCache.mImageView1.setVisibility(View.VISIBLE);
				viewCache.mImageView2.setVisibility(View.VISIBLE);
				viewCache.mImageView3.setVisibility(View.VISIBLE);
				viewCache.mImageView4.setVisibility(View.VISIBLE);
				viewCache.mImageView5.setVisibility(View.VISIBLE);
				viewCache.mImageView6.setVisibility(View.VISIBLE);
				viewCache.mImageView7.setVisibility(View.VISIBLE);
				viewCache.mImageView8.setVisibility(View.VISIBLE);
				viewCache.mImageView9.setVisibility(View.VISIBLE);
				viewCache.message.setMaxLines(3);
				viewCache.message.setBackgroundColor(getResources().getColor(
						R.color.white));
				viewCache.mImages.setVisibility(View.VISIBLE);
			}
			
			// The tap handlers are set again on every bind because they capture position, so a
			// recycled row opens the entry it now shows. The "position" extra per image is: 1→0,
			// 2→0, 3→1, 4→0, 5→1.
			viewCache.mImageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					// Set before startActivity so that a later sUpdate message removes this row.
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					// Image 6 sends 2 when the row has more than three images and 1 otherwise; for
					// example a six-image row sends 2.
					if(mDatas.get(position).getImg().size()>3){
						intent.putExtra("position", 2);
					}else{
						intent.putExtra("position", 1);
					}
					mPosition = position;
					startActivity(intent);
				}
			});
			viewCache.mImageView7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DemandListActivity.this,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", false);
					intent.putExtra("UserId", UserId);
					// Image 7 sends 3 when the row has more than three images and 2 otherwise.
					// Images 8 and 9 get no tap handler here.
					if(mDatas.get(position).getImg().size()>3){
						intent.putExtra("position", 3);
					}else{
						intent.putExtra("position", 2);
					}
					mPosition = position;
					startActivity(intent);
				}
			});
			return convertView;
		}

	}


	/**
	 * Per-row view holder stored as the row's tag. Being static, it holds no reference to the
	 * activity.
	 */
	private static class ItemViewCache {
		private LinearLayout Mll1;
		private LinearLayout Mll2;
		private LinearLayout Mll3;
		public TextView num;// 图片张数
		public LinearLayout mData_ll;// 布局
		public TextView message;// 消息
		private TextView day;// 日
		private TextView month;// 月

		private RelativeLayout mImages; 
		public ImageView mImageView1;
		public ImageView mImageView2;
		public ImageView mImageView3;
		public ImageView mImageView4;
		public ImageView mImageView5;
		public ImageView mImageView6;
		public ImageView mImageView7;
		public ImageView mImageView8;
		public ImageView mImageView9;


	}

	/**
	 * Result 2 asks for page pageindex. Any other value clears mDatas, resets the counter to 1 and
	 * requests the first page again.
	 */
	private void AddItemToContainer(int pageindex, int result) {
		if(result ==2){
			onGetData(1, "http://203.0.113.10/api/Request/myList", UserId,pageindex+"");
		}else{
			mDatas.clear();
			// Notified right after the clear so the list stops showing removed rows while the new
			// request is pending.
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Request/myList", UserId);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps its dispatchers from processing further queued requests after
		// the activity is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the list position, so list position 0 is not treated as a data row
		// and position 1 maps to mDatas index 0. Entries whose user_id matches AppData.UID open
		// DemandDetailsActivity.
		if (AppData.UID.equals(mDatas.get(position-1).getUser_id())) {
			Intent intent = new Intent(DemandListActivity.this,
							DemandDetailsActivity.class);
			intent.putExtra("request_id", mDatas.get(position-1).getSupply_id());
			// select_string "0" is sent only for the user's own entries; the other screen gets
			// only the request_id.
			intent.putExtra("select_string", "0");
			startActivity(intent);
		} else {
			Intent intent = new Intent(DemandListActivity.this,
							DemandDetailsActivity2.class);
			intent.putExtra("request_id", mDatas.get(position-1).getSupply_id());
			startActivity(intent);
		}
	}
}
