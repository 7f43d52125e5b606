/*
 * Shows the supply posts of the user whose id is AppData.UID in a pull-to-refresh, load-more list,
 * fetched page by page from a remote API, and lets the user share, delete, flag with the Mjj
 * button, or open the images of each post. onCreate sets up the image loader and adapter and sends
 * the first page request. onGetData builds and queues every HTTP request, and its response
 * listener passes the JSON list to getData, which parses SupplyDao items and prepends or appends
 * them through MyAdapter. The activity and adapter share mDatas, currentPage and mPosition; a
 * thumbnail click writes mPosition, and the static sUpdate handler later removes that row.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.daldator.lc.sharetool.Share;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.dialog.CommonDialog.OnSureListener;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.daldator.xlistview.XListView;
import com.daldator.xlistview.XListView.IXListViewListener;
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
 * Acts as the click listener for its own header views; row buttons get their own anonymous
 * listeners in getView.
 */
public class MySupplyList extends Activity implements OnClickListener{
	
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	private XListView mLisView;
	private MyAdapter mAdapter ;
	private String UserId;
	/**
	 * Backing list for the adapter, in display order. It is a LinkedList so refresh results can be
	 * pushed onto the front with addFirst. Volley's default delivery and the handler both run on
	 * the main thread, so it is only changed there.
	 */
	private LinkedList<SupplyDao> mDatas = new LinkedList<SupplyDao>();	
	/**
	 * Last page number requested. Each pull gesture increments it first, and a refresh through
	 * AddItemToContainer sets it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Public and static so code outside this instance can post to it; any message removes the row
	 * at mPosition. Each onCreate replaces it, so it points at the newest instance.
	 */
	public static Handler sUpdate;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Index in mDatas of the row whose thumbnail was last tapped, stored just before PullViewPager
	 * starts; -1 until then.
	 */
	private int mPosition = -1;
	/**
	 * Created on the first request and stopped in onDestroy so its dispatcher threads end with
	 * this screen.
	 */
	private RequestQueue mRequestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_list);
		// Captured once. Pull gestures and the image viewer extras use this copy, while the delete
		// and Mjj requests read AppData.UID again at click time.
		UserId = AppData.UID;
		setBackView();
		mLisView = (XListView) findViewById(R.id.list);
		
		// One options object shared by every row image. RGB_565 stores 2 bytes per pixel instead
		// of the 4 of ARGB_8888, halving bitmap memory but dropping alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_error)		// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_error)	// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_error)			// 设置图片加载/解码过程中错误时候显示的图片		
		.cacheInMemory(true)								// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)									// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)							// 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)				// 设置图片的解码类型
		.build();
		
		// ImageLoader is a process-wide singleton; this initializes it with the default
		// configuration on every onCreate.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
		imageLoader.init(config);
		
		// A fully transparent selector removes the pressed highlight from rows.
		mLisView.setSelector(new ColorDrawable(0));
		mAdapter = new MyAdapter();
		mLisView.setAdapter(mAdapter);
		mLisView.setPullLoadEnable(true);
		// Both gestures pre-increment currentPage; refresh passes type 1 and load-more passes type
		// 2 to AddItemToContainer.
		mLisView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Type 1 takes the reset branch of AddItemToContainer, so the incremented page
				// number is never sent and currentPage ends at 1.
				AddItemToContainer(++currentPage, 1);
			}
			@Override
			public void onLoadMore() {
				// After the first page currentPage is 1, so the first load-more asks for page 2
				// and appends it; the next asks for page 3.
				AddItemToContainer(++currentPage, 2);
			}
		});
		
		// Flag 0 asks for the first page without a page parameter; its result is prepended, which
		// on the empty list just fills it.
		onGetData(0, "http://203.0.113.10/api/Supply/index", UserId);
		/** 移除最后一次打开查看的条目 */
		sUpdate = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.i("SupplyLog", "第几个----------------："+mPosition);
				// Removal is by the index stored when the thumbnail was tapped, which assumes
				// mDatas has not been reordered since.
				mDatas.remove(mPosition);
				mAdapter.notifyDataSetChanged();
				
			}

		};
		
	}
	
	@Override
	protected void onDestroy() {
		// Null when this screen never sent a request.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Binds the shared header views: title text, an empty confirm label, and this activity as
	 * click listener for both.
	 */
	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle 	= (TextView) findViewById(R.id.button_title);
		mBackConfirm= (TextView) findViewById(R.id.button_confirm);
		mBackTitle	.setText("返回");
		mBackConfirm.setText("");
		// Overwrites the text set two lines above, so the header shows this title.
		mBackTitle	.setText("供应信息");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the parameters for one of four request kinds and queues a POST. urls[0] is always the
	 * endpoint. Flag 0 reads urls[1] as the viewed user id, flag 1 also reads urls[2] as the page
	 * number, and flags 2 and 3 read urls[1] as user id and urls[2] as supply id. Passing fewer
	 * strings than the flag reads throws ArrayIndexOutOfBoundsException before anything is sent.
	 */
	private void onGetData(final int flag, String... urls)
	{
		Map<String, String> map  = new HashMap<String, String>();
		// Flags 0 and 1 page through the list ten items at a time. Flags 2 and 3 send identical
		// parameters and differ only in endpoint. Any other flag sends no parameters.
		switch (flag)
		{
		case 0:
			map.put("size", "10");// 每页数
			map.put("view_uid", urls[1]);// 用户ID
			break;
		case 1:
			map.put("size", "10");// 每页数
			map.put("view_uid", urls[1]);// 用户ID
			map.put("page", urls[2]);// 页码
			break;
		case 2:
			map.put("user_id", urls[1]);// 用户ID
			map.put("supply_id", urls[2]);// 供应ID
			break;
		case 3:
			map.put("user_id", urls[1]);// 用户ID
			map.put("supply_id", urls[2]);// 供应ID
			break;

		default:
			break;
		}
		
		// The same map is used twice: AppNet.getEncryption combines it with the endpoint to form
		// the URL, and AppNet.getMap supplies it as the request body.
		String url = AppNet.getEncryption(urls[0], map);
		// One queue per activity instance, reused by every later call.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		// The listeners run on the main thread, so they touch views and mDatas directly; flag is
		// final so each listener knows which kind of request it answers.
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String errcode = null;
				String list = null;
				// Each branch reads errcode and list. A missing key prints a stack trace and
				// leaves that value null, and a null errcode skips the update. Success is a suffix
				// test, so errcode "0" passes, as does any value ending in 0 such as "10".
				switch (flag)
				{
				case 0:
					try
					{
						errcode = response.getString("errcode");
						list 	= response.getString("list");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					if(errcode != null && errcode.endsWith("0"))
					{
						// A first-page response is prepended; on the empty initial list this is
						// the same as filling it.
						getData(list, true);
					}
					break;
				case 1:
					try
					{
						errcode = response.getString("errcode");
						list 	= response.getString("list");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					if(errcode != null && errcode.endsWith("0"))
					{
						// Later pages are appended; if the parsed page is empty, getData shows the
						// no-more toast and stops load-more.
						getData(list, false);
					}
					break;
				case 2:
					try
					{
						errcode = response.getString("errcode");
						list 	= response.getString("list");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					// After a successful delete, any returned list is prepended and page 1 is
					// requested again. Then a new MySupplyList is started while onBackPressed
					// finishes this one, so the visible list comes from the new instance's first
					// load.
					if(errcode != null && errcode.endsWith("0"))
					{
						getData(list, true);
						onGetData(0, "http://203.0.113.10/api/Supply/index", UserId);
						
						Intent intent=new Intent(MySupplyList.this,MySupplyList.class);
						startActivity(intent);
						onBackPressed();
					}
					break;
					
				case 3:
					try
					{
						errcode = response.getString("errcode");
						list 	= response.getString("list");
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					// The Mjj request takes the same success path as delete: prepend, request page
					// 1 again, then replace this screen with a new instance.
					if(errcode != null && errcode.endsWith("0"))
					{
						getData(list, true);
						onGetData(0, "http://203.0.113.10/api/Supply/index", UserId);
						
						Intent intent=new Intent(MySupplyList.this,MySupplyList.class);
						startActivity(intent);
						onBackPressed();
					}
					break;

				default:
					break;
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				AppToast.show(MySupplyList.this, "网络连接失败!");
				mLisView.stopRefresh();
				mLisView.stopLoadMore();
			}
		}, AppNet.getMap(map));
		requestQueue.add(request);
	}
	/**
	 * Turns the list string of a response into SupplyDao items and hands them to the adapter:
	 * isFirst true prepends through addItemTop, false appends through addItemLast. Empty results
	 * stop the pull indicators here, and addItemTop and addItemLast stop them for non-empty ones.
	 */
	protected void getData(String response ,boolean isFirst)
	{
		ArrayList<SupplyDao> dynamics = new ArrayList<SupplyDao>();
		dynamics.clear();
		// An empty string, the text null, and an empty array all count as no data. On the first
		// page this only stops refresh; on a later page it also shows a toast and stops load-more.
		if(response == null || response.equals("") || response.equals("null") || response.equals("[]"))
		{
			mLisView.stopRefresh();
			if(!isFirst){
				AppToast.show(MySupplyList.this, "没有更多!");
				mLisView.stopLoadMore();
				mLisView.stopRefresh();
			}
		} else {
			// Each array element is one post; its img field is itself a JSON array string of
			// objects with a url key.
			JSONArray jsonArray = JsonTools.getJSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++)
			{
				if(!jsonArray.equals("") && !jsonArray.equals("null") && !(jsonArray == null) && !jsonArray.equals("[]"))
				{
					SupplyDao mDao = new SupplyDao();
					String files = "";
					// Fields are filled in order and the catch swallows any failure, so a missing
					// key leaves the later fields unset and files empty, yet the item is still
					// added below.
					try {
						
					mDao.setSupply_id(jsonArray.getJSONObject(i).getString("supply_id"));
					mDao.setUser_id(jsonArray.getJSONObject(i).getString("user_id"));
					mDao.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					mDao.setCreate_time(jsonArray.getJSONObject(i).getString("create_time"));
					mDao.setAvatar(jsonArray.getJSONObject(i).getString("avatar"));
					mDao.setUrl(jsonArray.getJSONObject(i).getString("url"));
					mDao.setUrgent(jsonArray.getJSONObject(i).getString("urgent"));
					files = jsonArray.getJSONObject(i).getString("img");
					} catch (Exception e){}
					ArrayList<String> url = new ArrayList<String>();
					// Urls are collected in array order, and an element without url is skipped.
					// The row's thumbnail slots follow the order of the urls that remain.
					JSONArray jsonArray2 = JsonTools.getJSONArray(files);
					if(!jsonArray2.equals("") && !jsonArray2.equals("null") && !(jsonArray2 == null) && !jsonArray2.equals("[]"))
					{
						for (int j = 0; j < jsonArray2.length(); j++)
						{
							try {
								url.add(jsonArray2.getJSONObject(j).getString("url"));
							} catch (Exception e){}
						}
						mDao.setImg(url);
					}
					dynamics.add(mDao);
				}
			}
		}
		
		// Parsed items are placed only when at least one exists. An empty result on a later page
		// repeats the toast and stop calls, and on the first page changes nothing more.
		if(dynamics.size() != 0)
		{
			if(isFirst)
			{
				mAdapter.addItemTop(dynamics);
			} else {
				mAdapter.addItemLast(dynamics);
			}
		} else {
			if(!isFirst){
				AppToast.show(MySupplyList.this, "没有更多!");
				mLisView.stopLoadMore();
				mLisView.stopRefresh();
			}
		}
	}
	
	
	/**
	 * Loads url into imageView asynchronously with the shared options. The placeholder shows until
	 * the download or cache hit completes, and both listeners do nothing.
	 */
	private void showImage(ImageView imageView, String url)
	{
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener(),
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						
					}
	    });
		
	}
	
	/**
	 * Adapter over the activity's mDatas with no list of its own, so every change to mDatas made
	 * elsewhere needs notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		
		public MyAdapter() {
		}

		/**
		 * Appends a page in server order, repaints, and ends the load-more footer.
		 */
		public void addItemLast(List<SupplyDao> datas) {
			mDatas.addAll(datas);
			mAdapter.notifyDataSetChanged();
			mLisView.stopLoadMore();
		}

		/**
		 * Walks datas backwards and pushes each item onto the front so the batch keeps its order.
		 * With [A, B, C] before old item X, it pushes C, then B, then A, giving [A, B, C, X].
		 */
		public void addItemTop(ArrayList<SupplyDao> datas) {
			for (int i = datas.size() - 1 ; i > - 1 ; i--) 
			{
				mDatas.addFirst(datas.get(i));
			}
			mAdapter.notifyDataSetChanged();
			mLisView.stopRefresh();
		}

		@Override
		public int getCount() {
			return mDatas.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The layout is inflated only when no recycled view is offered, and its children are
			// cached in the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(MySupplyList.this).inflate(R.layout.item_my_supply_list, null);
				ItemViewCache viewCache = new ItemViewCache();
				viewCache.Mimgs1 		= (LinearLayout) convertView.findViewById(R.id.imgs1);
				viewCache.Mimgs2 		= (LinearLayout) convertView.findViewById(R.id.imgs2);
				viewCache.Mimgs3 		= (LinearLayout) convertView.findViewById(R.id.imgs3);
				viewCache.mImageView1 	= (ImageView) convertView.findViewById(R.id.image1);
				viewCache.mImageView2 	= (ImageView) convertView.findViewById(R.id.image2);
				viewCache.mImageView3 	= (ImageView) convertView.findViewById(R.id.image3);
				viewCache.mImageView4 	= (ImageView) convertView.findViewById(R.id.image4);
				viewCache.mImageView5 	= (ImageView) convertView.findViewById(R.id.image5);
				viewCache.mImageView6 	= (ImageView) convertView.findViewById(R.id.image6);
				viewCache.mImageView7 	= (ImageView) convertView.findViewById(R.id.image7);
				viewCache.mImageView8 	= (ImageView) convertView.findViewById(R.id.image8);
				viewCache.mImageView9 	= (ImageView) convertView.findViewById(R.id.image9);
				viewCache.mData_ll 		= (LinearLayout) convertView.findViewById(R.id.date_ll);
				viewCache.message 		= (TextView) convertView.findViewById(R.id.message);
				viewCache.month 		= (TextView) convertView.findViewById(R.id.month);
				viewCache.day 			= (TextView) convertView.findViewById(R.id.day);
				viewCache.num 			= (TextView) convertView.findViewById(R.id.num);
				viewCache.mDel 			= (Button) convertView.findViewById(R.id.id_del);
				viewCache.Mshare 		= (Button) convertView.findViewById(R.id.share);
				viewCache.Mjj 			= (Button) convertView.findViewById(R.id.jj);
				convertView.setTag(viewCache);
			}
			// Everything below is set on every call, visibility included, because a recycled view
			// still carries the previous row's state.
			ItemViewCache cache = (ItemViewCache) convertView.getTag();
			mDatas.get(position).getCreate_time().substring(0, 10);
			cache.num.setText("共" + mDatas.get(position).getImg().size() + "张");
			cache.message.setText(mDatas.get(position).getDesc());
			/** 首条数据和非第一条数据的不同显示 */
			
			if(position != 0 &&mDatas.get(position).getCreate_time().substring(0, 10).endsWith(mDatas.get(position - 1).getCreate_time().substring(0, 10)))
			{
				// Same date as the row above, so both labels are blanked. Both substrings are ten
				// characters long, so the suffix test holds only when the two dates are equal.
				cache.month.setText("");
				cache.day.setText("");
			}
			else 
			{
				// First row or a new date. For create_time shaped yyyy-MM-dd, characters 5 and 6
				// are the month, so "03" parses to 3 and selects the third month name. Characters
				// 8 and 9 become the day text. A value shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				int j = Integer.parseInt(mDatas.get(position).getCreate_time().substring(5, 7));
				switch (j)
				{
				case 1:
					cache.month.setText("一月");
					break;
				case 2:
					cache.month.setText("二月");
					break;
				case 3:
					cache.month.setText("三月");
					break;
				case 4:
					cache.month.setText("四月");
					break;
				case 5:
					cache.month.setText("五月");
					break;
				case 6:
					cache.month.setText("六月");
					break;
				case 7:
					cache.month.setText("七月");
					break;
				case 8:
					cache.month.setText("八月");
					break;
				case 9:
					cache.month.setText("九月");
					break;
				case 10:
					cache.month.setText("十月");
					break;
				case 11:
					cache.month.setText("十一月");
					break;
				case 12:
					cache.month.setText("十二月");
					break;
				}
				cache.day.setText(mDatas.get(position).getCreate_time().substring(8, 10));
			}
			
			/** 图片 */
			cache.num.setVisibility(View.VISIBLE);
			// num was made visible just above so branches with images show it. With zero images
			// the count and all three thumbnail rows are hidden, and the text gets two lines on a
			// tinted background instead of three lines on white.
			if(mDatas.get(position).getImg().size() == 0)
			{
				cache.num.setVisibility(View.GONE);
				cache.Mimgs1.setVisibility(View.GONE);
				cache.Mimgs2.setVisibility(View.GONE);
				cache.Mimgs3.setVisibility(View.GONE);
				cache.message.setMaxLines(2);
				cache.message.setBackgroundColor(getResources().getColor(R.color.text_background));
			}
				else if(mDatas.get(position).getImg().size() == 1){
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.GONE);
					cache.Mimgs3.setVisibility(View.GONE);
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.GONE);
					cache.mImageView3 	.setVisibility(View.GONE);
					cache.mImageView4 	.setVisibility(View.GONE);
					cache.mImageView5 	.setVisibility(View.GONE);
					cache.mImageView6 	.setVisibility(View.GONE);
					cache.mImageView7 	.setVisibility(View.GONE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 2){
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.GONE);
					cache.Mimgs3.setVisibility(View.GONE);
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.GONE);
					cache.mImageView4 	.setVisibility(View.GONE);
					cache.mImageView5 	.setVisibility(View.GONE);
					cache.mImageView6 	.setVisibility(View.GONE);
					cache.mImageView7 	.setVisibility(View.GONE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 3){
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.GONE);
					cache.Mimgs3.setVisibility(View.GONE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.GONE);
					cache.mImageView5 	.setVisibility(View.GONE);
					cache.mImageView6 	.setVisibility(View.GONE);
					cache.mImageView7 	.setVisibility(View.GONE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 4){
					// Four images open the second row, with image4 as its first slot.
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.VISIBLE);
					cache.Mimgs3.setVisibility(View.GONE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					showImage(cache.mImageView4, mDatas.get(position).getImg().get(3));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.VISIBLE);
					cache.mImageView5 	.setVisibility(View.GONE);
					cache.mImageView6 	.setVisibility(View.GONE);
					cache.mImageView7 	.setVisibility(View.GONE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 5){
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.VISIBLE);
					cache.Mimgs3.setVisibility(View.GONE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					showImage(cache.mImageView4, mDatas.get(position).getImg().get(3));
					showImage(cache.mImageView5, mDatas.get(position).getImg().get(4));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.VISIBLE);
					cache.mImageView5 	.setVisibility(View.VISIBLE);
					cache.mImageView6 	.setVisibility(View.GONE);
					cache.mImageView7 	.setVisibility(View.GONE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 6){
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.VISIBLE);
					cache.Mimgs3.setVisibility(View.GONE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					showImage(cache.mImageView4, mDatas.get(position).getImg().get(3));
					showImage(cache.mImageView5, mDatas.get(position).getImg().get(4));
					showImage(cache.mImageView6, mDatas.get(position).getImg().get(5));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.VISIBLE);
					cache.mImageView5 	.setVisibility(View.VISIBLE);
					cache.mImageView6 	.setVisibility(View.VISIBLE);
					cache.mImageView7 	.setVisibility(View.GONE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 7){
					// Seven images open the third row, with image7 as its first slot.
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.VISIBLE);
					cache.Mimgs3.setVisibility(View.VISIBLE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					showImage(cache.mImageView4, mDatas.get(position).getImg().get(3));
					showImage(cache.mImageView5, mDatas.get(position).getImg().get(4));
					showImage(cache.mImageView6, mDatas.get(position).getImg().get(5));
					showImage(cache.mImageView7, mDatas.get(position).getImg().get(6));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.VISIBLE);
					cache.mImageView5 	.setVisibility(View.VISIBLE);
					cache.mImageView6 	.setVisibility(View.VISIBLE);
					cache.mImageView7 	.setVisibility(View.VISIBLE);
					cache.mImageView8 	.setVisibility(View.GONE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 8){
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.VISIBLE);
					cache.Mimgs3.setVisibility(View.VISIBLE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					showImage(cache.mImageView4, mDatas.get(position).getImg().get(3));
					showImage(cache.mImageView5, mDatas.get(position).getImg().get(4));
					showImage(cache.mImageView6, mDatas.get(position).getImg().get(5));
					showImage(cache.mImageView7, mDatas.get(position).getImg().get(6));
					showImage(cache.mImageView8, mDatas.get(position).getImg().get(7));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.VISIBLE);
					cache.mImageView5 	.setVisibility(View.VISIBLE);
					cache.mImageView6 	.setVisibility(View.VISIBLE);
					cache.mImageView7 	.setVisibility(View.VISIBLE);
					cache.mImageView8 	.setVisibility(View.VISIBLE);
					cache.mImageView9 	.setVisibility(View.GONE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
				}
				else if(mDatas.get(position).getImg().size() == 9){
					cache.Mimgs1.setVisibility(View.VISIBLE);
					cache.Mimgs2.setVisibility(View.VISIBLE);
					cache.Mimgs3.setVisibility(View.VISIBLE);
					showImage(cache.mImageView1, mDatas.get(position).getImg().get(0));
					showImage(cache.mImageView2, mDatas.get(position).getImg().get(1));
					showImage(cache.mImageView3, mDatas.get(position).getImg().get(2));
					showImage(cache.mImageView4, mDatas.get(position).getImg().get(3));
					showImage(cache.mImageView5, mDatas.get(position).getImg().get(4));
					showImage(cache.mImageView6, mDatas.get(position).getImg().get(5));
					showImage(cache.mImageView7, mDatas.get(position).getImg().get(6));
					showImage(cache.mImageView8, mDatas.get(position).getImg().get(7));
					showImage(cache.mImageView9, mDatas.get(position).getImg().get(8));
					
					cache.mImageView1 	.setVisibility(View.VISIBLE);
					cache.mImageView2 	.setVisibility(View.VISIBLE);
					cache.mImageView3 	.setVisibility(View.VISIBLE);
					cache.mImageView4 	.setVisibility(View.VISIBLE);
					cache.mImageView5 	.setVisibility(View.VISIBLE);
					cache.mImageView6 	.setVisibility(View.VISIBLE);
					cache.mImageView7 	.setVisibility(View.VISIBLE);
					cache.mImageView8 	.setVisibility(View.VISIBLE);
					cache.mImageView9 	.setVisibility(View.VISIBLE);
					cache.message.setMaxLines(3);
					cache.message.setBackgroundColor(getResources().getColor(R.color.white));
					
				}
			
			/** 加急 */
			if(mDatas.get(position).getUrgent().equals("1"))
			{
				// urgent equal to "1" hides the Mjj button and any other value shows it. A null
				// urgent makes equals throw NullPointerException.
				cache.Mjj.setVisibility(View.GONE);
			} else {
				cache.Mjj.setVisibility(View.VISIBLE);
			}
			
			
			
			/** 分享 */
			cache.Mshare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the post at click time through the captured position, then opens the
					// share popup anchored at the tapped button.
					String mUrl 	= mDatas.get(position).getUrl();
					String mDesc 	= mDatas.get(position).getDesc();
					String mStyle 	= "【苗如意】供应信息";
					Share share = new Share();
					share.getPopupWindow(MySupplyList.this, v, mUrl, mDesc, mStyle);
				}
			});
			
			/** 删除 */
			cache.mDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing is sent until the dialog's sure listener fires; then flag 2 sends
					// the current user id and this post's supply id.
					CommonDialog commonDialog = new CommonDialog(MySupplyList.this, "确定删除?","取消删除?");
					commonDialog.show();
					commonDialog.setSureListener(new OnSureListener() {
						@Override
						public void onClick() {
							onGetData(2, "http://203.0.113.10/api/Supply/del", AppData.UID, mDatas.get(position).getSupply_id());
						}
					});
				}
			});
			/** 加急 */
			cache.Mjj.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same confirm-then-send pattern as delete, with flag 3 and the Mjj endpoint.
					CommonDialog commonDialog = new CommonDialog(MySupplyList.this, "提示：","加急扣除10个如意币!");
					commonDialog.show();
					commonDialog.setSureListener(new OnSureListener() {
						@Override
						public void onClick() {
							onGetData(3, "http://203.0.113.10/api/Supply/jjupdate", AppData.UID, mDatas.get(position).getSupply_id());
						}
					});
				}
			});
			
			// Each thumbnail opens PullViewPager with the post's image urls, text, supply id, an
			// isUser flag, the user id and a position extra. mPosition is stored first so the
			// sUpdate handler can find this row later.
			cache.mImageView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			
			cache.mImageView2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			
			cache.mImageView3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					// The position extra is a fixed value for each thumbnail slot.
					intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			
			cache.mImageView4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 0);
					mPosition = position;
					startActivity(intent);
				}
			});
			
			cache.mImageView5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			
			cache.mImageView6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					// Slot 6 chooses its position extra by image count: 2 when the post has more
					// than three images, otherwise 1.
					if(mDatas.get(position).getImg().size() > 3)
						intent.putExtra("position", 2);
					else
						intent.putExtra("position", 1);
					mPosition = position;
					startActivity(intent);
				}
			});
			
			cache.mImageView7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MySupplyList.this ,PullViewPager.class);
					intent.putStringArrayListExtra("list", mDatas.get(position).getImg());
					intent.putExtra("string", mDatas.get(position).getDesc());
					intent.putExtra("id", mDatas.get(position).getSupply_id());
					intent.putExtra("isUser", true);
					intent.putExtra("UserId", UserId);
					// Slot 7 chooses its position extra the same way: 3 for more than three
					// images, otherwise 2.
					if(mDatas.get(position).getImg().size() > 3)
						intent.putExtra("position", 3);
					else
						intent.putExtra("position", 2);
					mPosition = position;
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * View holder kept in each row's tag; static, so it holds no reference to the activity.
	 */
	private static class ItemViewCache {									
		public TextView message, num;
		private TextView month, day;
		public ImageView mImageView1, mImageView2, mImageView3, mImageView4, mImageView5, mImageView6, mImageView7, mImageView8, mImageView9;	
		public LinearLayout Mimgs1, Mimgs2, Mimgs3, mData_ll;
		private Button mDel, Mshare, Mjj;
	}
	
	
	
	/**
	 * Type 2 requests pageindex and appends it. Any other type clears the list, repaints it empty,
	 * sets currentPage to 1 and requests the first page again.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		if(type == 2)
		{
			onGetData(1, "http://203.0.113.10/api/Supply/index", UserId, pageindex +"");
		} else {
			// Clearing before the request leaves the list empty until the response arrives, and
			// still empty if the request fails.
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			currentPage = 1;
			onGetData(0, "http://203.0.113.10/api/Supply/index", UserId);
		}
	}
}
