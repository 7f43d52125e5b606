/*
 * Shows and edits the signed-in user's profile. On creation it fills the avatar and id from the
 * user JSON cached in AppPreferences. Each onStart posts a query for AppData.UID, and the reply
 * fills the text rows and the cached field strings. Tapping a row opens MyInfomationChange with
 * that field's title, current value and type code, and returning here runs onStart again. Tapping
 * the avatar runs camera or gallery, then crop, saveBitmap and a multipart upload in onGetData2,
 * whose success starts a query that shows the new bitmap; both request paths share one lazily
 * created Volley queue that onDestroy stops.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.dao.UserDataDao;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.utils.NormalPostRequest;
import com.daldator.view.wheelcity.ActionSheetDialog;
import com.daldator.view.wheelcity.ActionSheetDialog.OnSheetItemClickListener;
import com.daldator.view.wheelcity.ActionSheetDialog.SheetItemColor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfomationActivity extends Activity implements OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private ImageView mBackImage;
	private RelativeLayout Mr_name;
	private RelativeLayout Mr_myname;
	private RelativeLayout Mr_company;
	private RelativeLayout Mr_job;
	private RelativeLayout Mr_phone;
	private RelativeLayout Mr_mail;
	private LinearLayout Mr_desc;
	private TextView Mname;
	private TextView Mmyname;
	private TextView Mcompany;
	private TextView Mjob;
	private TextView Mphone;
	private TextView Mmail;
	private TextView Mdesc;
	private RelativeLayout Mr_addre;
	private TextView Maddre;
	private ImageView mHeadView;
	private TextView mId;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Latest values copied from the flag 3 query reply; onClick passes them as the "names" extra,
	 * so each stays null until a reply containing its key arrives.
	 */
	private String nickname, myname, company, job, phone, mail, desc, addre;
	/**
	 * Filled from the cached user JSON in getData; only its avatar and user id reach the screen.
	 */
	private UserDataDao mUserData = new UserDataDao();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/* 请求识别码 */
	private static final int PHOTO_REQUEST_CAMERA = 2;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 3;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 4;// 结果
	private Bitmap bitmap;
	/**
	 * Name of the camera output file in the root of external storage; saveBitmap writes a file of
	 * the same name under a mst folder instead.
	 */
	private static final String PHOTO_FILE_NAME = "head_view.jpg";
	/**
	 * Set only on the camera path, pointing at the file the camera wrote so crop can read it.
	 */
	private File tempFile;
	/**
	 * Created by the first request and shared by onGetData and onGetData2.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_infomation);
		// ImageLoader初始化，获取ImageLoader类的单例。
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_error)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_error)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_error)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
		// The loader is a process-wide singleton, and init must come before getData calls
		// displayImage through showImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// setViews must run before getData, which writes into mHeadView and mId.
		setBackView();
		setViews();
		getData();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so values saved in MyInfomationChange appear
		// once it finishes; flag 3 fills the text rows.
		onGetData(3, "http://203.0.113.10/api/User/que", AppData.UID);
	}

	@Override
	protected void onDestroy() {
		// The queue exists only after a first request, hence the null check.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	private void setViews() {
		mId = (TextView) findViewById(R.id.id);
		Mr_name = (RelativeLayout) findViewById(R.id.r_name);
		Mr_myname = (RelativeLayout) findViewById(R.id.r_myname);
		Mr_company = (RelativeLayout) findViewById(R.id.r_company);
		Mr_job = (RelativeLayout) findViewById(R.id.r_job);
		Mr_phone = (RelativeLayout) findViewById(R.id.r_phone);
		Mr_mail = (RelativeLayout) findViewById(R.id.r_mail);
		Mr_desc = (LinearLayout) findViewById(R.id.r_desc);
		Mr_addre = (RelativeLayout) findViewById(R.id.r_addre);
		Mname = (TextView) findViewById(R.id.name);
		Mmyname = (TextView) findViewById(R.id.myname);
		Mcompany = (TextView) findViewById(R.id.company);
		Mjob = (TextView) findViewById(R.id.job);
		Mphone = (TextView) findViewById(R.id.phone);
		Mmail = (TextView) findViewById(R.id.mail);
		Mdesc = (TextView) findViewById(R.id.desc);
		Maddre = (TextView) findViewById(R.id.addre);
		mHeadView = (ImageView) findViewById(R.id.head_view);

		mHeadView.setOnClickListener(this);
		Mr_name.setOnClickListener(this);
		Mr_myname.setOnClickListener(this);
		Mr_company.setOnClickListener(this);
		Mr_job.setOnClickListener(this);
		Mr_phone.setOnClickListener(this);
		Mr_mail.setOnClickListener(this);
		Mr_desc.setOnClickListener(this);
		Mr_addre.setOnClickListener(this);
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("我的资料");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each row opens MyInfomationChange with a title, the field's current cached value and a
		// type code: 1 nickname, 2 real name, 3 company, 4 job, 5 phone, 6 mail, 7 company
		// description, 8 address.
		switch (view.getId()) {
		case R.id.head_view:// 头像
			// Both sheet items lead back through onActivityResult to crop.
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄照片",
							SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									camera();
								}
							})
					.addSheetItem("去相册选择头像",
							SheetItemColor.Blue,
							new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									gallery();
								}
							}).show();
			break;
		case R.id.button_back:// 返回
			finish();
			break;
		case R.id.r_name:// 昵称
			Intent intent2 = new Intent();
			intent2.setClass(this, MyInfomationChange.class);
			intent2.putExtra("title", "修改昵称");
			intent2.putExtra("names", nickname);
			intent2.putExtra("type", "1");
			startActivity(intent2);
			break;
		case R.id.r_myname:// 真实姓名
			Intent intent3 = new Intent();
			intent3.setClass(this, MyInfomationChange.class);
			intent3.putExtra("title", "修改真实姓名");
			intent3.putExtra("names", myname);
			intent3.putExtra("type", "2");
			startActivity(intent3);
			break;
		case R.id.r_company:// 单位
			Intent intent4 = new Intent();
			intent4.setClass(this, MyInfomationChange.class);
			intent4.putExtra("title", "修改单位");
			intent4.putExtra("names", company);
			intent4.putExtra("type", "3");
			startActivity(intent4);
			break;
		case R.id.r_job:// 职位
			Intent intent5 = new Intent();
			intent5.setClass(this, MyInfomationChange.class);
			intent5.putExtra("title", "修改职务");
			intent5.putExtra("names", job);
			intent5.putExtra("type", "4");
			startActivity(intent5);
			break;
		case R.id.r_phone:// 电话
			Intent intent6 = new Intent();
			intent6.setClass(this, MyInfomationChange.class);
			intent6.putExtra("title", "修改电话");
			intent6.putExtra("names", phone);
			intent6.putExtra("type", "5");
			startActivity(intent6);
			break;
		case R.id.r_addre:// 地址
			Intent intent10 = new Intent();
			intent10.setClass(this, MyInfomationChange.class);
			intent10.putExtra("title", "修改地址");
			intent10.putExtra("names", addre);
			// Address uses type 8 even though its case sits before mail (6) and description (7);
			// the code is forwarded unchanged to the server by MyInfomationChange.
			intent10.putExtra("type", "8");
			startActivity(intent10);
			break;
		case R.id.r_mail:// 邮箱
			Intent intent7 = new Intent();
			intent7.setClass(this, MyInfomationChange.class);
			intent7.putExtra("title", "修改邮箱");
			intent7.putExtra("names", mail);
			intent7.putExtra("type", "6");
			startActivity(intent7);
			break;
		case R.id.r_desc:// 公司简介
			Intent intent8 = new Intent();
			intent8.setClass(this, MyInfomationChange.class);
			intent8.putExtra("title", "修改公司简介");
			intent8.putExtra("names", desc);
			intent8.putExtra("type", "7");
			startActivity(intent8);
			break;
		default:
			break;
		}
	}

	// 拍照获取图片
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// The camera writes the full photo to head_view.jpg in the storage root, the same path
			// onActivityResult rebuilds before cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private boolean hasSdcard() {
		// True only when the state is exactly MEDIA_MOUNTED, so read-only media counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存方法
	 */
	public void saveBitmap(Bitmap bm) {
		// Writes the cropped bitmap to mst/head_view.jpg in external storage, replacing any
		// earlier file, then uploads that path.
		File f = new File(Environment.getExternalStorageDirectory() + "/mst/");
		if (!f.exists()) {
			f.mkdir();
		}
		File tempFile = new File(f, "head_view.jpg");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		// 在mst文件夹下面创建head_view.jpg文件
		try {
			FileOutputStream out = new FileOutputStream(tempFile);
			// The PNG encoder ignores the quality argument of 90.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs whether or not the write succeeded; the path serves both as a form field and as the
		// file to attach.
		onGetData2("http://203.0.113.10/api/User/upPhoto",
				AppData.UID, tempFile.getPath());
	}

	// 从相册中取图片
	public void gallery() {
		// The chosen image's Uri comes back in onActivityResult under PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	private void crop(Uri uri) {
		// Asks a crop activity for a square 1:1 region scaled to 250 by 250 pixels; return-data
		// true makes it return the bitmap itself in the "data" extra that the PHOTO_REQUEST_CUT
		// branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 获取用户信息
	private void getData() {
		// Reads the user JSON cached in preferences and stores it back re-serialized.
		JSONObject obj = JsonTools
				.getJsonObject(AppPreferences.getUserData(this));
		// 户主信息缓存
		AppPreferences.setUserData(this, obj.toString());
		/********************************** 设置数据 ********************************************/

		try {
			// getString throws on the first missing key, and the catch leaves that field and all
			// later ones unset, so the avatar and id below may be null.
			mUserData.setMobile(obj.getString("mobile"));
			mUserData.setAddress(obj.getString("address"));
			mUserData.setCompany(obj.getString("company"));
			mUserData.setJob(obj.getString("job"));
			mUserData.setPhone(obj.getString("phone"));
			mUserData.setLicense_auth(obj.getString("license_auth"));
			mUserData.setIdentity_auth(obj.getString("identity_auth"));
			mUserData.setAddress_auth(obj.getString("address_auth"));
			mUserData.setBuyer_grade(obj.getString("buyer_grade"));
			mUserData.setSeller_grade(obj.getString("seller_grade"));
			mUserData.setCompany_desc(obj.getString("company_desc"));
			mUserData.setNickname(obj.getString("nickname"));
			mUserData.setUser_id(obj.getString("user_id"));
			mUserData.setAvatar(obj.getString("avatar"));
			mUserData.setAddre(obj.getString("addre"));
			mUserData.setMyname(obj.getString("myname"));
			mUserData.setMail(obj.getString("mail"));
		} catch (Exception e) {
		}
		// A null or empty avatar shows the default_error drawable set through
		// showImageForEmptyUri.
		showImage(mHeadView, mUserData.getAvatar());
		mId.setText(mUserData.getUser_id());
	}

	private void showImage(ImageView iv, String urls) {
		imageLoader.displayImage(urls, iv, options,
				new SimpleImageLoadingListener());
	}

	/**
	 * Builds the form map by flag, posts it and handles the JSON reply by the same flag. params[0]
	 * is the address; flag 0 reads params[1] to params[8], flags 1 to 3 read only the user id in
	 * params[1], and any other flag sends an empty map.
	 */
	private void onGetData(int flag, String... params) {
		Map<String, String> mapParams = new HashMap<String, String>();
		// params[0]为接口地址
		switch (flag) {
		case 0:
			mapParams.put("user_id", params[1]);
			mapParams.put("nickname", params[2]);
			mapParams.put("company", params[3]);
			mapParams.put("company_desc", params[4]);
			mapParams.put("job", params[5]);
			mapParams.put("phone", params[6]);
			mapParams.put("myname", params[7]);
			mapParams.put("mail", params[8]);
			break;
		case 1:
			mapParams.put("user_id", params[1]);
			break;
		case 2:
			mapParams.put("user_id", params[1]);
			break;
		case 3:
			mapParams.put("user_id", params[1]);
			break;
		default:
			break;
		}
		// The request goes to the address AppNet.getEncryption derives from the base address and
		// the map, and the map is also passed as the body through AppNet.getMap.
		final String encryptUrl = AppNet.getEncryption(params[0], mapParams);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		Request<JSONObject> request = new NormalPostRequest(encryptUrl,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject arg0) {
						// The listener captures flag, so each reply is handled according to the
						// request that produced it.
						switch (flag) {
						case 0:
							/********************************** 这里是回传的参数 ********************************************/
							String data = null;
							try {
								data = arg0.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Success means the errcode string ends in 0: "0" passes, and so does
							// "10"; a missing errcode leaves data null and nothing happens. The
							// later cases use the same test.
							if (data != null && data.endsWith("0")) {
								// A successful save is followed by a fresh query under flag 1.
								onGetData(1, "http://203.0.113.10/api/User/que",
										AppData.UID);
							}
							break;
						case 1:
							/********************************** 这里是回传的参数 ********************************************/
							String data2 = null;
							try {
								data2 = arg0.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (data2 != null && data2.endsWith("0")) {
								// Caches the whole query reply as the user JSON that getData reads
								// next time, then closes the screen.
								AppPreferences.setUserData(
										MyInfomationActivity.this,
										arg0.toString());
								AppToast.show(MyInfomationActivity.this, "修改资料成功!");
								finish();
							}
							break;
						case 2:
							/********************************** 这里是回传的参数 ********************************************/
							mHeadView.setImageBitmap(bitmap);
							String data3 = null;
							try {
								data3 = arg0.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (data3 != null && data3.endsWith("0")) {
								// Stores the query reply as the cached user JSON, as flag 1 does,
								// but keeps the screen open.
								AppPreferences.setUserData(
										MyInfomationActivity.this,
										arg0.toString());
								AppToast.show(MyInfomationActivity.this, "修改头像成功!");
							}
							break;
						case 3:
							String data4 = null;
							try {
								data4 = arg0.getString("errcode");
								// Fields are copied one by one, and a missing key stops the copy
								// there, leaving later fields as they were; the text rows are
								// updated only when errcode passes.
								nickname = arg0.getString("nickname");
								myname = arg0.getString("myname");
								company = arg0.getString("company");
								job = arg0.getString("job");
								phone = arg0.getString("phone");
								mail = arg0.getString("mail");
								desc = arg0.getString("company_desc");
								addre = arg0.getString("addre");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (data4 != null && data4.endsWith("0")) {
								Mname.setText(nickname);
								Mmyname.setText(myname);
								Mcompany.setText(company);
								Mjob.setText(job);
								Mphone.setText(phone);
								Mmail.setText(mail);
								Mdesc.setText(desc);
								Maddre.setText(addre);
							}
							break;
						default:
							break;
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						/******************************** 这里是回传的参数 ********************************************/
						if (arg0.getMessage() != null) {
							AppToast.show(MyInfomationActivity.this, "网络连接失败!");
						}
					}
				}, AppNet.getMap(mapParams));
		mRequestQueue.add(request);
	}

	/**
	 * params[0] is the address, params[1] the user id and params[2] the saved image path, which
	 * goes into the form map and also, as a File, into the multipart part named file[].
	 */
	private void onGetData2(String... params) {
		Map<String, String> mapParams = new HashMap<String, String>();
		// params[0]为接口地址
		mapParams.put("user_id", params[1]);
		mapParams.put("file", params[2]);
		final String encryptUrl = AppNet.getEncryption(params[0], mapParams);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		// Unlike NormalPostRequest, this constructor takes the error listener before the success
		// listener.
		MultipartRequest multi = new MultipartRequest(encryptUrl,
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Any error shows the toast here, without the null-message check used in
						// onGetData.
						AppToast.show(MyInfomationActivity.this, "网络连接失败!");
					}
				}, new Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.d("kangte", "response -> " + arg0.toString());
						/********************************** 这里是回传的参数 ********************************************/
						String data = null;
						// The reply arrives as a string and is parsed here; a passing errcode
						// starts the flag 2 query, whose handler shows the new avatar.
						JSONObject obj = JsonTools.getJsonObject(arg0);
						try {
							data = obj.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (data != null && data.endsWith("0")) {
							onGetData(2, "http://203.0.113.10/api/User/que",
									AppData.UID);
						}
					}
				}, "file[]", new File(params[2]), AppNet.getMap(mapParams));
		mRequestQueue.add(multi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch starts the next step: gallery and camera results go to crop, and the crop
		// result is saved and uploaded.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// When no data comes back, nothing is cropped.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (hasSdcard()) {
				// Rebuilds the path passed as EXTRA_OUTPUT, because the photo is read from that
				// file rather than from the result Intent.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				AppToast.show(this, "未找到存储卡，无法存储照片！");
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// Any exception here, such as a null result Intent or a missing bitmap, is printed
				// and stops before the upload.
				bitmap = data.getParcelableExtra("data");
				saveBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
