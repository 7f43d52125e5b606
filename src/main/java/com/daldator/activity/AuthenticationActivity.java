/*
 * Collects a name, an identity number and three photos for identity verification, then uploads
 * them together in one multipart request. Each photo slot can be filled from the camera or the
 * gallery. onClick records the tapped slot in mPicNum, and onActivityResult uses it to store the
 * local path in mOne, mTwo or mThree and show a preview. Confirming validates all five inputs and
 * compresses the three files on a background thread. It then hands them to onGetData, which posts
 * them through a Volley queue. When the server reports success, the image cache and camera files
 * are deleted and the screen closes.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.lc.PhotoBitmapUtils;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.dialog.NoticeDialog;
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.view.wheelcity.ActionSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends Activity implements View.OnClickListener {
	static final int DATE_DIALOG_ID = 0;
	private ImageView mPic1;
	private ImageView mPic2;
	private ImageView mPic3;
	/**
	 * Slot (1 to 3) that the next camera or gallery result belongs to. It starts at -1, so a
	 * result arriving before any slot was tapped matches no case and is dropped.
	 */
	private int mPicNum = -1;
	/**
	 * Each slot has its own fixed file at the external storage root. Retaking slot 1 overwrites
	 * only pic1.jpg, and onActivityResult can rebuild the path from the same name.
	 */
	private static final String PHOTO_FILE_NAME1 = "pic1.jpg";
	private static final String PHOTO_FILE_NAME2 = "pic2.jpg";
	private static final String PHOTO_FILE_NAME3 = "pic3.jpg";
	private static final int PHOTO_REQUEST_CAMERA = 2;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 3;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 4;// 结果
	private File tempFile;// 照片
	
	/**
	 * Local file paths of the three chosen photos. The empty string means "not chosen yet", which
	 * the confirm checks test through length() < 1.
	 */
	private String mOne = "";
	private String mTwo = "";
	private String mThree = "";
	
	private EditText mName;
	private EditText mIdNum;
	
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private TextView mBackConfirm;
	private TextView mNotice;
	
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Form values read at confirm time. address, company and company_info are reset to "" before
	 * each submit, so they are always sent empty.
	 */
	private String name = "";
	private String address = "";
	private String id_num = "";
	private String company = "";
	private String company_info = "";
	
	private WebView mWeb;
	
	private EditText mEditText;
	
	AppPreferences mAppPreferences = new AppPreferences();
	private Bitmap bitmap;
	/**
	 * Created on first upload, reused for later uploads, and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_authentication);
		setBackView();
		setView();
		// The default_error drawable stands in while loading, for an empty URI and on failure.
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		// 加载中的图片
				.showImageOnLoading(R.drawable.default_error)
				// uri为空的图片
				.showImageForEmptyUri(R.drawable.default_error)
				// 加载异常的图片
				.showImageOnFail(R.drawable.default_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared ImageLoader is initialised here, so previews shown by showImage depend on
		// onCreate having run.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
	/**
	 * 设置退出弹窗
	 */
	public void setDialog(){
		// The activity closes only when the dialog's confirm listener fires. Dismissing the dialog
		// any other way keeps the edit in progress.
		final CommonDialog commonDialog = new CommonDialog(this,"提示：","退出此次编辑?");
		commonDialog.show();
		commonDialog.setSureListener(new CommonDialog.OnSureListener() {
			
			@Override
			public void onClick() {
				finish();
				
			}
		});
		
	}
	/**
	 * 继承监听手机返回键事件
	 */
	@Override
	public void onBackPressed() {
		// The back key does not finish directly. It goes through the same confirmation as the
		// title bar's back button.
		setDialog();
	}
	
	private void setView() {
		mPic1 = (ImageView) findViewById(R.id.pic1);
		mPic2 = (ImageView) findViewById(R.id.pic2);
		mPic3 = (ImageView) findViewById(R.id.pic3);
		mName = (EditText) findViewById(R.id.name);
		mIdNum = (EditText) findViewById(R.id.id_num);
		
		mNotice = (TextView) findViewById(R.id.notice);
		// The notice text and the three photo views all route to onClick, which tells them apart
		// by view id.
		mNotice.setOnClickListener(this);
		mPic1.setOnClickListener(this);
		mPic2.setOnClickListener(this);
		mPic3.setOnClickListener(this);
		
		mWeb = (WebView) findViewById(R.id.web);
		mWeb.loadUrl("http://www.shop.example/mry/1.html");
		
	}

	private void setBackView() {
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("身份认证");
		mBackConfirm.setText("完成");
		mBackButton.setOnClickListener(this);
		// Runs the submit checks when the confirm text is touched. It returns false, so the touch
		// is not consumed and the view's normal handling still runs.
		mBackConfirm.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				name = mName.getText().toString().trim();
				id_num = mIdNum.getText().toString().trim();

				address = "";
				company = "";
				company_info = "";

				// Checks run in a fixed order and only the first failure is shown. For example,
				// with a name and ID number entered but only the front photo chosen, the toast
				// asks for the back photo, and the recent photo is not checked.
				if (name.length() < 1) {
					AppToast.show(AuthenticationActivity.this, "姓名不能为空!");
				} else if (id_num.length() < 1) {
					AppToast.show(AuthenticationActivity.this, "身份证号码不能为空!");
				} else if (mOne.length() < 1) {
					AppToast.show(AuthenticationActivity.this, "请上传身份证正面照");
				} else if (mTwo.length() < 1) {
					AppToast.show(AuthenticationActivity.this, "请上传身份证反面照!");
				} else if (mThree.length() < 1) {
					AppToast.show(AuthenticationActivity.this, "请上传近照!");
				} else {
					// The loading dialog opened here is removed by the error or response listener
					// in onGetData.
					UploadWaitDialog.showLoading(AuthenticationActivity.this);
					// 压缩图片，上传五部分
					compression(name, address, id_num, company, company_info);
				}

				return false;
			}
		});

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.pic1:
			// Set before the sheet opens so that onActivityResult knows which slot and which
			// camera file the result fills.
			mPicNum = 1;
			new ActionSheetDialog(AuthenticationActivity.this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							camera(PHOTO_FILE_NAME1);

						}
					}).addSheetItem("去相册选择图片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The gallery intent is the same for every slot; only mPicNum tells
							// the result apart.
							gallery();

						}
					}).show();

			

			break;
		case R.id.pic2:
			mPicNum = 2;
			new ActionSheetDialog(AuthenticationActivity.this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							camera(PHOTO_FILE_NAME2);

						}
					}).addSheetItem("去相册选择图片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gallery();

						}
					}).show();

			break;
		case R.id.pic3:
			mPicNum = 3;
			new ActionSheetDialog(AuthenticationActivity.this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							camera(PHOTO_FILE_NAME3);

						}
					}).addSheetItem("去相册选择图片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gallery();

						}
					}).show();

			

			break;
		case R.id.notice:
			final NoticeDialog noticeDialog = new NoticeDialog(this);
			noticeDialog.show();
			noticeDialog.setNoticeSureListener(new NoticeDialog.OnNoticeSureListener() {
				
				@Override
				public void onClick() {
					noticeDialog.dismiss();
				}
			});
			break;
		case R.id.button_back:
			
				setDialog();
			
			break;
		// Performs the same checks and upload as the touch listener in setBackView.
		case R.id.button_confirm:


			name = mName.getText().toString().trim();
			id_num = mIdNum.getText().toString().trim();

			address = "";
			company = "";
			company_info = "";

			if (name.length() < 1) {
				AppToast.show(AuthenticationActivity.this, "姓名不能为空!");
			} else if (id_num.length() < 1) {
				AppToast.show(AuthenticationActivity.this, "身份证号码不能为空!");
			} else if (mOne.length() < 1) {
				AppToast.show(AuthenticationActivity.this, "请上传身份证正面照");
			} else if (mTwo.length() < 1) {
				AppToast.show(AuthenticationActivity.this, "请上传身份证反面照!");
			} else if (mThree.length() < 1) {
				AppToast.show(AuthenticationActivity.this, "请上传近照!");
			} else {
				UploadWaitDialog.showLoading(AuthenticationActivity.this);
				// 压缩图片，上传五部分
				compression(name, address, id_num, company, company_info);
			}

			

			break;
		}
	}

	/**
	 * 拍照
	 * 
	 * @param name
	 */
	public void camera(String name) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// The camera writes the full-size image to this file instead of returning it in the
			// intent. The camera branch of onActivityResult therefore reads the file back by name.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name)));
			startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡未挂载", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean hasSdcard() {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as unavailable.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/******************************
	 * 从图库中选择图片
	 *******************************/
	public void gallery() {
		// 在Intent中设置进入图库(gallery)的action及数据类型
		Intent intent = new Intent(Intent.ACTION_PICK);// 申请图库
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the picked content URI is resolved to a file path, because the upload
		// needs a File rather than a URI.
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 游标
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0) {
								picturePath = cursor.getString(columnIndex);
							}
						}
					} finally {
						cursor.close();
					}
				}
				// When the path cannot be resolved (no cursor, no row or no column), the slot and
				// its preview are left unchanged.
				if (picturePath == null) {
					return;
				}
				switch (mPicNum) {
				case 1:
					mOne = picturePath;
					// The preview loads from the content URI string, while the upload later uses
					// the resolved file path stored in the slot field.
					showImage(mPic1, data.getDataString());
					
					break;
				case 2:
					mTwo = picturePath;
					showImage(mPic2, data.getDataString());
					break;
				case 3:
					mThree = picturePath;
					showImage(mPic3, data.getDataString());
					
					break;

				}

			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			Bitmap mbitmap =null;
			   switch (mPicNum) {
				case 1:
					// Rebuilds the same path that camera() gave the camera for this slot's fixed
					// file name.
					mOne = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME1)).getPath();
					// The preview shows the bitmap that PhotoBitmapUtils returns for the saved
					// file, not the raw file.
					mbitmap = PhotoBitmapUtils.amendRotatePhoto(mOne);
					mPic1.setImageBitmap(mbitmap);
				
					break;
				case 2:
					mTwo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME2)).getPath();
					mbitmap = PhotoBitmapUtils.amendRotatePhoto(mTwo);
					mPic2.setImageBitmap(mbitmap);
					
					break;
				case 3:
					mThree = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME3)).getPath();
					mbitmap = PhotoBitmapUtils.amendRotatePhoto(mThree);
					mPic3.setImageBitmap(mbitmap);
	
					break;

				}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The result's "data" extra is kept in the bitmap field. Any exception, such as a
				// null intent, is caught and printed.
				bitmap = (Bitmap) data.getParcelableExtra("data");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * ImageLoader加载并显示图片
	 */
	private void showImage(ImageView imageView, String url) {

		// Loads asynchronously with the display options built in onCreate. The listener adds no
		// behaviour.
		imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener());

	}

/************************************** 图片的上传 **********************************/	
	/**
	 * 请求数据
	 */
	private void onGetData(List<File> files , final File file , String... paramsValue) {
		Map<String, String> paramsName = new HashMap<String, String>();
		Map<String, String> paramsData = new HashMap<String, String>();
		// Parameters are positional. compression passes (url, uid, "identity", name, address, id,
		// company, company_info), so index 1 is user_id and indices 3 to 7 are the identity
		// fields.
		paramsName.put("user_id", paramsValue[1]);
		paramsName.put("type", paramsValue[2]);
		paramsData.put("id_name", paramsValue[3]);
		paramsData.put("id_address", paramsValue[4]);
		paramsData.put("id_num", paramsValue[5]);
		paramsData.put("id_company", paramsValue[6]);
		paramsData.put("id_desc", paramsValue[7]);
		// The five identity fields travel as a single JSON string under the "data" key, alongside
		// user_id and type.
		paramsName.put("data", AppNet.getJson(paramsData));
		// 获取请求队列
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(AuthenticationActivity.this);
		}
		RequestQueue queue = mRequestQueue;
		// The request address is derived by AppNet from the base address in paramsValue[0] and the
		// top-level parameters.
		String url = AppNet.getEncryption(paramsValue[0], paramsName);
		// Any network failure only closes the loading dialog and shows a toast; the chosen photos
		// remain so the user can retry.
		MultipartRequest multipartRequest = new MultipartRequest(url,new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						byte[] htmlBodyBytes = error.networkResponse != null ? error.networkResponse.data : null;
						UploadWaitDialog.removeLoddingDialog();
						AppToast.show(AuthenticationActivity.this, "网络连接失败!");
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String errcode = null;
						JSONObject jsonObject = JsonTools.getJsonObject(response);
						try {
							// A missing or malformed errcode leaves errcode null, which falls
							// through to the failure branch.
							errcode = jsonObject.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success is decided by errcode ending in "0". Only then is the cache
						// directory deleted and the activity finished.
						if(errcode != null && errcode.endsWith("0")){
							UploadWaitDialog.removeLoddingDialog();
							RecursionDeleteFile(file);
							AppToast.show(AuthenticationActivity.this, "您已成功提交身份审核!");
							finish();
							
						} else {
							UploadWaitDialog.removeLoddingDialog();
							AppToast.show(AuthenticationActivity.this, "提交失败!");
						}
					}
				}, "file[]", files,AppNet.getMap(paramsName));
		
		queue.add(multipartRequest);

	}

	/**
	 * 异步线程压缩图片
	 */
	private void compression(final String name , final String address , final String id , final String company , final String company_info) {
		// Compression runs off the UI thread. The upload is queued from this same thread once
		// every file has been compressed.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The list order fixes the order of the uploaded files, and each file's index is
				// passed to Bimp.compressImage.
				List<File> files = new ArrayList<File>();
				files.add(new File(mOne));
				files.add(new File(mTwo));
				files.add(new File(mThree));

				List<File> file = new ArrayList<File>();
				for (int i = 0; i < files.size(); i++) {
					// 压缩
					String filePath = Bimp.compressImage(i, files.get(i).getPath());
					// 压缩后的文件
					File imageFile = new File(filePath);
					// Each compressed output is wrapped as a File in the same position. The list
					// is then sent along with the "mst/image_cache" directory, which is deleted
					// after a successful upload.
					file.add(imageFile);

				}
				// 上传网络图片数据
				onGetData(file, new File(Environment.getExternalStorageDirectory().getPath(), "mst/image_cache"),
						"http://203.0.113.10/api/User/auth",
						AppPreferences.getUid(AuthenticationActivity.this), "identity",
						name, address, id, company, company_info);

			}
		}).start();
	}
	
	/**
	 * 删除文件以及目录
	 * @param file（文件路径）
	 */
	public void RecursionDeleteFile(File file){
		// A plain file is deleted and the method returns at once, skipping the camera-file cleanup
		// below.
		if(file.isFile()){
			file.delete();
			return;
		}
		// An empty or unlistable directory is deleted and the method returns early. A non-empty
		// one has its children removed recursively before the directory itself is deleted.
		if(file.isDirectory()){
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}
		
		// Reached only for a non-empty directory or a path that is neither a file nor a directory.
		// It removes the three camera files at the storage root and ignores any errors.
		File dirFile1 = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME1);
		File dirFile2 = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME2);
		File dirFile3 = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME3);
		
		try {
			dirFile1.delete();
			dirFile2.delete();
			dirFile3.delete();
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 固定竖屏
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		// Applied on every resume, which locks the screen to portrait while it is visible.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue when the activity is destroyed keeps queued or in-flight uploads from
		// delivering responses to it afterwards.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}
}
