/*
 * Lets the user edit a bid they already placed on a request. The edit can set the total price,
 * place of origin, coordinates, description and new photos. onCreate queues two requests: a user
 * query (onGetData2, then getData2), which fills the coin balance label and myRyb, and a bid
 * detail fetch (onGetData flag 1), which fills mSupplyInfo and the form through setDemand. On
 * submit with no new photos the edit is a plain form post (flag 0). With photos, they are
 * compressed on a worker thread and sent by the multipart onGetData overload, which falls back to
 * the plain post on errcode "4002". Photos live in the static Bimp lists, with bmp holding the
 * bitmaps and drr their paths at the same index. All requests share one lazily created Volley
 * queue.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorvenia.R;
import com.daldator.dao.BidData;
import com.daldator.dao.UserMoneyDataDao;
import com.daldator.lc.PhotoBitmapUtils;
import com.daldator.mine.dialog.AboutDialog;
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves every clickable view; onClick dispatches on the view id.
 */
public class QuetoListActivity extends Activity implements View.OnClickListener {

	/** 分配的请求ID */
	private String mRequestId;
	/** 需求描述 */
	private String mDesc;
	private TextView mAddressTV;// 地址
	private TextView mDemandContentTV;// 需求
	private EditText mQuoteContentET;// 报价
	private ImageView mPhotoImg;
	private LinearLayout mAddressLayout;
	private GridView mGridView;
	/**
	 * Stays null until setDemand or a camera result builds one, so setHeadView attaches a null
	 * adapter and the grid is empty at first.
	 */
	private GridAdapter mGridAdapter;
	private AboutDialog dialog;
	private TextView mLoaction;
	private TextView mLog;
	private TextView mLat;

	//返回键（有标题）
		private RelativeLayout mBackButton;
		private TextView mBackTitle;
		private ImageView mPicBackImg;
		//显示未确认订单
		private TextView mBackConfirm;
		private ImageView mConfirmImg;

	//内容
	private String content = null;
	/**
	 * Filled from the bid detail response; location, log and lat are overwritten by the location
	 * picker result and are then sent on submit.
	 */
	private String money;
	private String location;
	private String log;
	private String lat;
	private UserMoneyDataDao mUserData = new UserMoneyDataDao();// 用户资金
	private TextView mRYB;
	private String ryb = "5";
	/**
	 * Set from the user query's ruyi_money and sent as "myryb" by both submit paths; it is null
	 * until that response has arrived.
	 */
	private String myRyb;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in GridAdapter.getView when a cell is first inflated, then read by setImage.
	 */
	DisplayImageOptions options;

	/**
	 * The two request codes must differ so that onActivityResult can tell a camera result from a
	 * location picker result.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private static final int RESULT_CD = 2;  //位置选择

	/**
	 * Holds the parsed bid detail; its img array sets the grid size in setDemand and supplies the
	 * image URLs in getView.
	 */
	BidData mSupplyInfo = new BidData();
	/**
	 * Written by photo() before the camera starts and read back in onActivityResult, because the
	 * camera only writes to the file and returns no path.
	 */
	private String path = "";
	private TextView Mid_ok;
	private LinearLayout mLocationll;

	private EditText mMoney;
	/**
	 * Created by whichever request method runs first and shared by all of them; onDestroy stops
	 * it.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote_list);
		//用户信息获取
		onGetData2("http://203.0.113.10/api/User/que",AppData.UID);
		setBackView();
		// This must run before the detail request below, which sends mRequestId read from the
		// intent.
		getSquareIntent();  // 传值
		onGetData(1, "http://203.0.113.10/api/Bid/detail", AppData.UID, mRequestId);  // 获取内容
		setHeadView();
	}

	private void setHeadView() {
		mAddressTV = (TextView) findViewById(R.id.address_textview);
		mDemandContentTV = (TextView) findViewById(R.id.xuqiu);
		mPhotoImg = (ImageView) findViewById(R.id.photo_img);
		mQuoteContentET = (EditText) findViewById(R.id.content_textview);
		mGridView = (GridView) findViewById(R.id.grid);
		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		mMoney = (EditText) findViewById(R.id.id_money);
		mLocationll = (LinearLayout) findViewById(R.id.id_location_ll);
		mLoaction = (TextView) findViewById(R.id.id_loaction);
		mLog = (TextView) findViewById(R.id.id_log);
		mLat = (TextView) findViewById(R.id.id_lat);
		mRYB = (TextView) findViewById(R.id.id_ryb);
		//提交
		Mid_ok = (TextView) findViewById(R.id.id_ok);
		Mid_ok.setOnClickListener(this);
		//位置
		mLocationll.setOnClickListener(this);
		mPhotoImg.setOnClickListener(this);
		// If the "detail" extra is absent, string concatenation shows the word "null" after the
		// label.
		mDemandContentTV.setText("需求："+mDesc);
		mGridView.setAdapter(mGridAdapter);
	}

	private String imgs() {

		return null;
	}


	private void getSquareIntent() {
		Intent intent=getIntent();
		// Requires the launching intent to carry extras; getExtras() is dereferenced directly.
		mDesc = intent.getExtras().getString("detail");
		mRequestId=intent.getExtras().getString("request_id");
		
	}
	private void setBackView() {
		mBackButton=(RelativeLayout) findViewById(R.id.button_back);
		mBackTitle=(TextView)findViewById(R.id.button_title);
		mPicBackImg=(ImageView)findViewById(R.id.pic_back);
		mBackConfirm=(TextView)findViewById(R.id.button_confirm);
		mConfirmImg=(ImageView)findViewById(R.id.image_confirm);
		mBackTitle.setText("修改接单");
		mBackButton.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.finish();
			break;
		case R.id.id_ok:
			//合计费用
			String mmoney = mMoney.getText().toString().trim();
			if (mmoney.length() <1){
				AppToast.show(QuetoListActivity.this, "合计费用不能为空!");
				break;
			}
			//产地
			String slocation = mLoaction.getText().toString().trim();
			if (slocation.length()<1){
				AppToast.show(QuetoListActivity.this, "产地不能为空!");
				break;
			}
			//说明
			if (mQuoteContentET.getText().toString().equals("") || mQuoteContentET.getText().toString().equals("null") || mQuoteContentET.getText().toString() == null || mQuoteContentET.getText().toString().equals("[]")){
				Toast.makeText(QuetoListActivity.this, "说明不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			//图片
			if (Bimp.bmp.size() == 0){
				onGetData(0, "http://203.0.113.10/api/Bid/mod123",AppData.UID,mRequestId,mQuoteContentET.getText().toString(),mMoney.getText().toString(),slocation,log,lat,"0",myRyb);
				break;
			}
			// Paths come from Bimp.drr indexed up to Bimp.bmp's size, which relies on
			// onActivityResult appending to both lists together.
			List<File> files = new ArrayList<File>();
			for (int i = 0; i < Bimp.bmp.size(); i++) {

				files.add(new File(Bimp.drr.get(i)));
			}
			// The loading dialog is removed only in the multipart request's listeners.
			UploadWaitDialog.showLoading(QuetoListActivity.this);
			compression(files);
			break;
			//位置
		case R.id.id_location_ll:
			// The picker's reply arrives in onActivityResult under RESULT_CD, carrying location,
			// log and lat extras.
			Intent intent = new Intent(QuetoListActivity.this,Chandi.class);
			startActivityForResult(intent,RESULT_CD);
			break;
			//拍照
		case R.id.photo_img:
			photo();
			break;
		default:
			break;
		}
	}
	// 加载网络数据（String[0]中放入URL，后面内容放加密内容）
	private void onGetData(final int flag,String... args) {  // 0,提交，1，接单消息
		Map<String, String> params = new HashMap<String, String>();
		switch (flag) {
		case 0:     
			//修改
			// 拼接请求参数
			params.put("user_id", args[1]);
			params.put("request_id", args[2]);
			params.put("content", args[3]);
			params.put("money", args[4]);
			params.put("location", args[5]);
			params.put("log", args[6]);
			params.put("lat", args[7]);
			params.put("ryb", args[8]);
			params.put("myryb", args[9]);

			break;
		case 1://接单消息
			params.put("user_id", args[1]);
			params.put("request_id", args[2]);

			break;
		default:
			break;
		}
		String requestURL = AppNet.getEncryption(args[0], params);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(requestURL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("张三", "出来吧------->" + response.toString());
						// This stays null if the response has no errcode.
						String code = null;
						switch (flag) {
						case 0: //修改接单
							try {
								code = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A code ending in "0", such as "0", counts as success; the user is
							// sent back to MainActivity and this screen closes.
							if (code != null && code.endsWith("0")) {
								Toast.makeText(QuetoListActivity.this, "修改成功",Toast.LENGTH_LONG).show();
								Intent intent = new Intent(QuetoListActivity.this,MainActivity.class);
								startActivity(intent);
								finish();
							}
							// Code "4001" means the edit can no longer be made, so the screen
							// closes without saving.
							if (code.endsWith("4001")){
								Toast.makeText(QuetoListActivity.this, "改单已经结束，请刷新",Toast.LENGTH_LONG).show();
								finish();
							}
							break;

						case 1: //接单消息
							// All fields are read in one try block, so the first missing or
							// malformed key skips the ones after it, and those keep their earlier
							// values.
							try {
								code = response.getString("errcode");
								mSupplyInfo.setBid_id(response.getString("bid_id"));
								mSupplyInfo.setUser_id(response.getString("user_id"));
								mSupplyInfo.setRequest_id(response.getString("request_id"));
								// img arrives as a JSON-encoded string and is parsed into an
								// array; getView expects each element to be an object with a "url"
								// key.
								mSupplyInfo.setImg(new JSONArray(response.getString("img")));
								mSupplyInfo.setContent(response.getString("content"));
								mSupplyInfo.setMoney(response.getString("money"));
								mSupplyInfo.setLocation(response.getString("location"));
								mSupplyInfo.setLog(response.getString("log"));
								mSupplyInfo.setLat(response.getString("lat"));
								mSupplyInfo.setCreate_time(response.getString("create_time"));
								content = response.getString("content");
								money = response.getString("money");
								location = response.getString("location");
								log = response.getString("log");
								lat = response.getString("lat");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The form is filled only on a success code, so a failed fetch leaves
							// the fields empty.
							if (code != null && code.endsWith("0")) {
								setDemand();
							}
							break;

						default:
							break;
						}

					}
				}, new Response.ErrorListener() { // 错误监听接口，即访问出现异常时回调该接口
					// Only errors that carry a message produce a toast; others pass silently.
					public void onErrorResponse(VolleyError error) {
						if (error.getMessage() != null) {
							AppToast.show(QuetoListActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(params));
		requestQueue.add(request);

	}
	//设置需求
		public void setDemand(){

			//设置网格
			mGridAdapter = new GridAdapter(mSupplyInfo.getImg().length());
			// Cell count equals the number of server images; for example, 3 entries give 3 cells.
			mGridView.setAdapter(mGridAdapter);

			// Seeds the form with the bid's current values so the user edits from them.
			mQuoteContentET.setText(content);
			mMoney.setText(money);
			mLoaction.setText(location);
			mLog.setText(log);
			mLat.setText(lat);
		}

	/**
	 * 解析地址的bitmap
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapFromUrl(String url) {
		// This is a blocking network read, called from NewsAsyncTask.doInBackground. It returns
		// null on an IOException or when the data cannot be decoded.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url2 = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
			is = new BufferedInputStream(connection.getInputStream());
			bitmap=BitmapFactory.decodeStream(is);
			// The connection is dropped before returning; the finally block still closes the
			// stream on both paths.
			connection.disconnect();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(is!=null){
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
			
		}
		return null;
		
	}

	// 打开照相机
	public void photo() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// 自定义目录
		File file3 = new File(Environment.getExternalStorageDirectory()
				+ "/mst/");
		// The result of mkdirs is not checked.
		if (!file3.exists()) {
			file3.mkdirs();
		}
		// The file is named by the current time in milliseconds plus ".jpg", so successive photos
		// get distinct names.
		File file2 = new File(Environment.getExternalStorageDirectory()
				+ "/mst/", new StringBuilder(
						(System.currentTimeMillis() + "").toString()).append(
								".jpg").toString());
		// 保存文件路径
		path = file2.getPath();

		Uri imageUri = Uri.fromFile(file2);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
		// returning a thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, TAKE_PICTURE);

	}

	private void setImage(ImageView im,String url) {
		// The URL is trimmed before loading; the listeners do nothing, so the cell relies on the
		// placeholder images set in options.
		imageLoader.displayImage(url.trim(), im, options,new SimpleImageLoadingListener() {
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

	// 截取字符出来
	public String getString(String string) {
		if (string == null) {
			return "";
		} else {
			for (int i = string.length() - 1; i > 0; i--) {
				string.charAt(i);
			}
		}

		return null;
	}
	

	/**
	 * The count is fixed at construction, so callers replace the whole adapter when the number of
	 * images changes.
	 */
	private class GridAdapter extends BaseAdapter {
		private int picNum;

		public GridAdapter(int len) {
			picNum = len;
		}

		@Override
		public int getCount() {
			return picNum;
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
			Log.i("zhangsan", "---------------------------");
			GridImg mGridImg = null;
			// The view holder pattern: the holder is created once per inflated view and stored in
			// its tag, then reused when the view is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(QuetoListActivity.this).inflate(R.layout.item_square_grid, null);
				mGridImg = new GridImg();
				//初始化
				//配置图片加载参数
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_icon)
						.showImageForEmptyUri(R.drawable.default_icon)
						.showImageOnFail(R.drawable.default_icon)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				// Any exception from init is ignored so the cell still renders.
				try {
					//初始化imageloader参数
					imageLoader.init(ImageLoaderConfiguration.createDefault(QuetoListActivity.this));
				}catch (Exception e){

				}
				mGridImg.mImage = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(mGridImg);
			} else {
				mGridImg = (GridImg) convertView.getTag();
			}
			//本地拍的照片
			if (position < Bimp.bmp.size()) {
				mGridImg.mImage.setImageBitmap(Bimp.bmp.get(position));
				return convertView;
			}
			//JSON数组imgArry 得到所有图片
			JSONArray imgArry = mSupplyInfo.getImg();
			List<String> imgList = new ArrayList<>();
			//将图片抽出来，得到URL已List存放
			for (int i =0; i< imgArry.length(); i++){
				try {
					String s = imgArry.getJSONObject(position).getString("url");
					imgList.add(s);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// When the server array is empty, no load starts and a recycled view keeps its
			// previous image.
			if (imgList.size() !=0){
				setImage(mGridImg.mImage, imgList.get(position));
			}

			Log.i("zhangsan", getCount() + "");
			return convertView;
		}
	}

	private static class GridImg {
		public ImageView mImage;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The location reply is applied whenever data is present, whatever the result code; the
		// label and the location field are set together.
		if (requestCode == RESULT_CD && data != null) {
			mLoaction.setText(location = data.getStringExtra("location"));
			log = data.getStringExtra("log");
			lat = data.getStringExtra("lat");
		} else if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			Bimp.drr.add(path);
			Bimp.bmp.add(PhotoBitmapUtils.amendRotatePhoto(path));
			// The grid now counts only local photos; after the first photo it shows one cell, with
			// that photo at position 0.
			mGridAdapter = new GridAdapter(Bimp.bmp.size());
			mGridView.setAdapter(mGridAdapter);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 取消图片显示
		Bimp.bmp.clear();
		Bimp.max = 0;
		Bimp.drr.clear();
		Bimp.act_bool = true;
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			// Stopping the shared queue halts its dispatch threads, so pending responses are not
			// handled after the activity is gone.
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	// 加载网络数据（String[0]中放入URL，后面内容放加密内容）
	private void onGetData2(String... params) {
		Map<String, String> tmps = new HashMap<String, String>();
		// 拼接请求参数
		tmps.put("user_id", params[1]);
		String requestURL = AppNet.getEncryption(params[0], tmps);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(requestURL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String errcode = null;
						try {
							errcode = response.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							// The whole response string is handed on; getData2 reparses it.
							getData2(response.toString());
						}
					}
				}, new Response.ErrorListener() { // 错误监听接口，即访问出现异常时回调该接口
					public void onErrorResponse(VolleyError error) {
						Log.e("张三",error.getMessage() + "      //");
						if (error.getMessage() != null) {
							AppToast.show(QuetoListActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(tmps));
		requestQueue.add(request);

	}

	// 获取参数信息

	private void getData2(String string) {

		if (string.equals("") || string.equals("null") || string == null
				|| string.equals("[]")) {
			return;
		}
		JSONObject obj = JsonTools.getJsonObject(string);
		// The full user JSON is stored in preferences before the individual fields are read.
		AppPreferences.setUserData(this, obj.toString());

		// A missing key is only logged, and the setters after it are skipped.
		try {
			mUserData.setBalance_money(obj.getString("balance_money"));
			mUserData.setIntention_money(obj.getString("intention_money"));
			mUserData.setMargin_money(obj.getString("margin_money"));
			mUserData.setRuyi_money(obj.getString("ruyi_money"));

		} catch (Exception e) {
			Log.e("张三", e.getMessage() + "           //");
		}
		//设置如意币
		myRyb = mUserData.getRuyi_money();
		// myRyb is set here, after the screen opens, so a submit made before this response sends a
		// null myryb.
		mRYB.setText("如意币余数：" + myRyb + "个");
	}





	// 从网络获取图片
	private class NewsAsyncTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Runs off the main thread because getBitmapFromUrl blocks; onPostExecute then appends the
		 * result, which may be null, to Bimp.bmp on the main thread.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			// 解析参数
			return getBitmapFromUrl(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// 将得到的bitmap放入list中

			Bimp.bmp.add(result);

		}
	}


		// 图片压缩
	private void compression(final List<File> f) {
		// Compression and the upload call run on a worker thread. Bimp.compressImage receives each
		// photo's index and path and returns the path of the compressed copy that is uploaded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<File> files = new ArrayList<File>();
				for (int i = 0; i < f.size(); i++) {

					File file = new File(Bimp.compressImage(i, f.get(i).getPath()));
					files.add(file);
				}


				// The arguments after the path and file list follow the flag 0 layout, with the
				// location field in place of the trimmed label text.
				onGetData(Environment.getExternalStorageDirectory().getPath(),files,"http://203.0.113.10/api/Bid/mod123",AppData.UID,mRequestId,mQuoteContentET.getText().toString(),mMoney.getText().toString(),location,log,lat,"0",myRyb);
			}
		}).start();
	}

	// 把文件删除
	public void RecursionDeleteFile(File file) {
		// Files are deleted at once; directories are emptied depth-first and then removed. An
		// unlistable directory is treated as empty, and delete results are ignored.
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File childFile2 : childFile) {
				RecursionDeleteFile(childFile2);
			}
			file.delete();
		}
	}

	// 加载网络数据（String[0]中放入URL，后面内容放加密内容）
	private void onGetData(String path,final List<File> files,final String... params) {
		// This cache directory is deleted only after a successful upload.
		final File file  = new File(path,"mst/image_cache");
		// 多表单上传
		Map<String, String> requestParams = new HashMap<String, String>();
		// 拼接请求参数
		requestParams.put("user_id", params[1]);
		requestParams.put("request_id", params[2]);
		requestParams.put("content", params[3]);
		requestParams.put("money", params[4]);
		requestParams.put("location", params[5]);
		requestParams.put("log", params[6]);
		requestParams.put("lat", params[7]);
		requestParams.put("ryb", params[8]);
		requestParams.put("myryb", params[9]);

		String requestURL = AppNet.getEncryption(params[0], requestParams);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		// The error listener comes first and the success listener second; the files are sent under
		// the form field "file[]".
		MultipartRequest multipartRequest = new MultipartRequest(requestURL,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						UploadWaitDialog.removeLoddingDialog();
						AppToast.show(QuetoListActivity.this, "网络连接失败!");
					}

				}, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String errcode = null;

				JSONObject obj = JsonTools.getJsonObject(response);
				try {
					errcode = obj.getString("errcode");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// On success, each bitmap is recycled before the list is cleared, so the native
				// memory is freed. The cache is then deleted, Bimp is reset and the screen closes.
				if (errcode != null && errcode.endsWith("0")) {
					UploadWaitDialog.removeLoddingDialog();
					AppToast.show(QuetoListActivity.this, "修改成功!");

					for (int i = 0; i < Bimp.bmp.size(); i++) {

						Bimp.bmp.get(i).recycle();
					}
					RecursionDeleteFile(file);
					Bimp.bmp.clear();
					Bimp.max = 0;
					Bimp.drr.clear();
					Bimp.act_bool = true;
					finish();
					return;
				} else if (errcode.endsWith("-2")) {
					UploadWaitDialog.removeLoddingDialog();
					AppToast.show(QuetoListActivity.this, "修改失败!");
				} else if (errcode.equals("4002")) {
					UploadWaitDialog.removeLoddingDialog();

					onGetData(0, params);

				} else {
					UploadWaitDialog.removeLoddingDialog();
					AppToast.show(QuetoListActivity.this, "修改失败!");
				}
			}
		}, "file[]", files, AppNet.getMap(requestParams));
		requestQueue.add(multipartRequest);

	}
}
