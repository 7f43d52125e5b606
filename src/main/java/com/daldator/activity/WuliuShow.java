/*
 * Shows shipment details for one goods id taken from the launching intent. onGetData posts that id
 * with Volley, and the response listener copies driver, phone, address, send time and image array
 * into myData. setDemand then fills two text views and a photo grid from that data. GridAdapter
 * reads image URLs from the same myData and loads them through the shared ImageLoader using the
 * options field, which getView builds before its first image request. Tapping a photo opens
 * DemandPhotoActivity with the URL list, the phone icon dials the driver, and the back bar
 * finishes the screen.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.WuliuData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.NormalPostRequest;
import com.daldator.utils.UpTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliuShow extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private ImageView mBackImage;
	private TextView mBackTitle;

	private GridAdapter mGridAdapter;

	private GridView mGridView;
	/**
	 * Display settings for every grid image; null until GridAdapter.getView inflates its first
	 * cell, which happens before setImage first reads it.
	 */
	DisplayImageOptions options;

	/**
	 * Goods id from the launching intent, sent as thegoods_id on every fetch.
	 */
	private String Thegoods_id = "";

	/**
	 * Holds the latest response. setDemand, the adapter and the click handlers all read from it,
	 * so a later response replaces what they show.
	 */
	WuliuData myData = new WuliuData();

	private UpTime upTime = new UpTime();
	private String DemandRequestId = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String selectString = null;
	private String notice_id = null;
	private TextView Mtext, Minfo;
	private ImageView Mtel;
	/**
	 * Created on the first fetch and reused by later ones; stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliushow);
		// 获取
		Intent intent = getIntent();
		// getExtras() is read with no fallback, so the launching intent must carry the thegoods_id
		// extra.
		Thegoods_id = intent.getExtras().getString("thegoods_id");
		// Flag 0 selects the branch that sends params[1] as thegoods_id; params[0] is the
		// endpoint.
		onGetData(0, "http://203.0.113.10/api/Mybid/wuliuInfo", Thegoods_id);
		// 获取控件
		setBackView();

	}

	@Override
	public void onStart() {
		// onStart also runs right after onCreate, so the first showing sends the request a second
		// time, and each return to the screen fetches again.
		super.onStart();
		// 更新
		onGetData(0, "http://203.0.113.10/api/Mybid/wuliuInfo", Thegoods_id);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so queued requests are not processed after the
		// activity is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Runs only after a response whose errcode ends in 0. It binds the views, writes myData into
	 * them and installs a new adapter sized to the current image array, so each refresh rebuilds
	 * the grid.
	 */
	private void setDemand() {

		Mtext = (TextView) findViewById(R.id.text);
		Minfo = (TextView) findViewById(R.id.info);
		Mtel = (ImageView) findViewById(R.id.tel);

		mGridView = (GridView) findViewById(R.id.grid);

		// 数据设置
		Mtext.setText("发货日期：" + myData.getCreate_time() + "\n" + "收货地址："
				+ myData.getAddress());
		Minfo.setText("司机姓名：" + myData.getDriver() + "\n联系方式：" + myData.getTel());

		// The phone icon is handled in onClick, which dials myData.getTel().
		Mtel.setOnClickListener(this);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> AdapterView, View view,
					int position, long id)

			{
				// The URL list is rebuilt from myData on each tap, and an entry without a "url"
				// key is left out. The tapped position is passed as the starting index into that
				// list.
				JSONArray imgArry = myData.getImgArray();
				ArrayList<String> imgList = new ArrayList<String>();
				for (int i = 0; i < imgArry.length(); i++) {
					try {
						String url = imgArry.getJSONObject(i).getString("url");
						imgList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(WuliuShow.this,
						DemandPhotoActivity.class);
				intent.putStringArrayListExtra("list", imgList);
				intent.putExtra("position", position);
				intent.putExtra("isUser", false);
				startActivity(intent);
			}
		});

		// The count is fixed here and the adapter never re-reads the array length, so a new
		// response needs this call again to change the number of cells.
		mGridAdapter = new GridAdapter(myData.getImgArray().length());
		mGridView.setAdapter(mGridAdapter);

	}

	// 控件初始化
	private void setBackView() {
		// The bar itself, not the arrow image, is the click target that onClick turns into
		// finish().
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);

		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("物流信息");

		mBackButton.setOnClickListener(this);
	}

	// 网络图片加载方法
	private void setImage(final ImageView imageView, final String url) {

		// trim() strips spaces around the URL before loading, so url must not be null. The
		// listeners are empty, so only the default_icon placeholders from options show while
		// loading or on failure.
		imageLoader.displayImage(url.trim(), imageView, options,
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

	// 点击事件集合
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回按钮
		case R.id.button_back:
			finish();
			break;

		case R.id.tel:

			// ACTION_CALL dials at once instead of opening the dialer, which Android allows only
			// with the CALL_PHONE permission. The number is the tel stored by the last response.
			Intent PhoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + myData.getTel()));

			startActivity(PhoneIntent);

			break;
		default:
			break;
		}
	}

	// get订单数据方法
	private void onGetData(final int flag, String... params) {
		// Builds the request parameters by flag: 0 puts params[1] under thegoods_id, and any other
		// flag sends an empty map.
		Map<String, String> params1 = new HashMap<String, String>();

		switch (flag) {
		case 0:
			params1.put("thegoods_id", params[1]);
			break;
		default:
			break;
		}
		// AppNet.getEncryption combines the endpoint and the parameter map into the URL actually
		// posted to.
		String url = AppNet.getEncryption(params[0], params1);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		final RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = null;
		request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// errcode is read first, so a JSONException on a later key still leaves it
						// set. The catch discards the exception, and only the fields parsed before
						// it are updated.
						String errcode = null;
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
								myData.setDriver(response.getString("driver"));
								myData.setTel(response.getString("tel"));
								myData.setAddress(response.getString("address"));
								myData.setCreate_time(response.getString("create_time"));
								// img arrives as a string holding a JSON array, so it is parsed a
								// second time here.
								myData.setImgArray(new JSONArray(response
										.getString("img")));

							} catch (JSONException e) {
								e.getMessage();
							}
							// Only an errcode ending in 0 renders the screen: "0" and "10" pass,
							// "1" does not. A missing errcode stays null, and nothing is shown.
							if (errcode != null && errcode.endsWith("0")) {
								setDemand();
							}
							break;
						default:
							break;
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A toast appears only when the Volley error carries a message; otherwise
						// the failure is silent.
						if (error.getMessage() != null) {
							AppToast.show(WuliuShow.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(params1));
		requestQueue.add(request);
	}

	// 图片适配器
	private class GridAdapter extends BaseAdapter {
		/**
		 * Number of cells, taken from the image array length when setDemand builds the adapter.
		 */
		private int count;

		public GridAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Items are not looked up through the adapter; getView reads myData directly.
		 */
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
			Log.i("李四", "---------------------------");
			GridImg gridImg;
			// convertView is null only for a newly created cell; reused cells carry their GridImg
			// holder in the tag set below.
			if (convertView == null) {
				convertView = LayoutInflater.from(WuliuShow.this).inflate(
						R.layout.item_square_grid, null);
				// The options field is rebuilt for each new cell and used by every later setImage
				// call: default_icon while loading, for an empty URL and on failure, cached in
				// memory and on disk, RGB_565 bitmaps.
				gridImg = new GridImg();
				// 初始化图片
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon)
						.showImageForEmptyUri(R.drawable.default_icon)
						.showImageOnFail(R.drawable.default_icon)
						.cacheInMemory(true).cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				// ImageLoader must be initialised before displayImage. Init is repeated for each
				// new cell, and any exception it throws is ignored.
				try {
					imageLoader.init(ImageLoaderConfiguration
							.createDefault(WuliuShow.this));
				} catch (Exception e) {
				}

				gridImg.mImage = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(gridImg);
			} else {
				gridImg = (GridImg) convertView.getTag();

			}
			// Each pass reads entry position of the image array, so imgList.get(position) yields
			// this cell's URL.
			JSONArray imgArry = myData.getImgArray();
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
			// An empty list, as when no entry parsed, leaves the cell without a loaded image.
			if (imgList.size() != 0) {

				setImage(gridImg.mImage, imgList.get(position));
			}
			return convertView;
		}
	}

	// 图片变量
	private static class GridImg {
		/**
		 * Cached in the cell's tag so reused cells skip findViewById.
		 */
		public ImageView mImage;
	}

}
