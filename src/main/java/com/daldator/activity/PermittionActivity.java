/*
 * Collects a permit number, a company name and one photo, then uploads them together as a
 * multipart request. The photo path lands in mUrl in onActivityResult, either from the camera,
 * which writes to a fixed file on external storage, or from the gallery picker. On submit a worker
 * thread compresses the image and calls onGetData, which creates the Volley queue on first use and
 * posts the request. The response closes the wait dialog and, on success, finishes the screen.
 * Back, from the key or the title bar, asks for confirmation first.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.lc.PhotoBitmapUtils;
import com.daldator.mine.dialog.CommonDialog;
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.view.wheelcity.ActionSheetDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 苗木生产经营许可证认证
 */
public class PermittionActivity extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle, mBackConfirm;
	private EditText mName, mCompanyName;
	private ImageView mImage;
	private LinearLayout mUpload;
	/**
	 * Path of the chosen photo; it stays empty until a pick succeeds, and that is what the submit
	 * check tests.
	 */
	private String mUrl = "";
	private static final int PHOTO_REQUEST_CAMERA = 2;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 3;// 相册
	/**
	 * Used both for the capture intent's output Uri and for the path rebuilt in onActivityResult,
	 * so both point at the same file.
	 */
	private static final String PHOTO_FILE_NAME = "pic.jpg";
	/**
	 * Created only on the first upload, so onDestroy has to null-check it.
	 */
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_permit_certfication);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		mBackTitle.setText("许可证认证");
		mBackConfirm.setText("提交");
		mBackButton.setOnClickListener(this);
		mBackConfirm.setOnClickListener(this);
		mName = (EditText) findViewById(R.id.name);
		mCompanyName = (EditText) findViewById(R.id.company_name);
		mUpload = (LinearLayout) findViewById(R.id.upload_picture);
		mImage = (ImageView) findViewById(R.id.image);
		mUpload.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back from the key or the title bar finishes only from the dialog's sure button;
		// dismissing the dialog keeps the form open.
		CommonDialog dialog = new CommonDialog(this, "提示：", "退出此次编辑?");
		dialog.show();
		dialog.setSureListener(new CommonDialog.OnSureListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_picture:
			new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
							startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
						}
					}).addSheetItem("去相册选择照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
						}
					}).show();
			break;
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.button_confirm:
			final String name = mName.getText().toString().trim();
			final String companyName = mCompanyName.getText().toString().trim();
			// Checks run in this order and stop at the first failure, so only one toast shows per
			// tap.
			if (name.length() < 1) {
				AppToast.show(this, "许可证编号不能为空!");
			} else if (companyName.length() < 1) {
				AppToast.show(this, "公司全称不能为空!");
			} else if (mUrl.length() < 1) {
				AppToast.show(this, "请先上传照片!");
			} else {
				UploadWaitDialog.showLoading(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Argument order is URL, user id, permit number, company name, matching
						// params[0] to params[3] in onGetData.
						onGetData(new File(Bimp.compressImage(0, mUrl)), "http://203.0.113.10/api/User/auth", AppData.UID, name, companyName);
					}
				}).start();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture leaves mUrl and the preview unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PHOTO_REQUEST_GALLERY && data != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			String path = null;
			if (cursor != null) {
				// If there is no row or no DATA column, path stays null and the return below keeps
				// the previous photo.
				if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
					path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				}
				cursor.close();
			}
			if (path == null) {
				return;
			}
			mUrl = path;
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The camera was told through EXTRA_OUTPUT to write to this file, so the path is
			// rebuilt here rather than read from data.
			mUrl = Environment.getExternalStorageDirectory() + "/" + PHOTO_FILE_NAME;
		} else {
			return;
		}
		mImage.setImageBitmap(PhotoBitmapUtils.amendRotatePhoto(mUrl));
	}

	/**
	 * user_id and type=permit go into the outer map, while the permit number and company name are
	 * turned into JSON by AppNet.getJson and stored under its data key. AppNet builds both the URL
	 * and the form fields from that one map. Volley calls the listeners on the main thread even
	 * though this runs on the worker thread.
	 */
	private void onGetData(final File file, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> maps = new HashMap<String, String>();
		map.put("user_id", params[1]);
		map.put("type", "permit");
		maps.put("permit_number", params[2]);
		maps.put("company_name", params[3]);
		map.put("data", AppNet.getJson(maps));
		String url = AppNet.getEncryption(params[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		mRequestQueue.add(new MultipartRequest(url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UploadWaitDialog.removeLoddingDialog();
				AppToast.show(PermittionActivity.this, "网络连接失败!");
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UploadWaitDialog.removeLoddingDialog();
				// The compressed copy is deleted only when it is a different file from the picked
				// one, so the user's own photo is kept.
				if (!file.getPath().equals(mUrl)) {// 删除压缩图
					file.delete();
				}
				// Success is judged by the errcode text ending in 0; any other value keeps the
				// form open for another try.
				if (JsonTools.getJsonObject(response).optString("errcode").endsWith("0")) {
					AppToast.show(PermittionActivity.this, "您已成功提交许可证审核!");
					finish();
				} else {
					AppToast.show(PermittionActivity.this, "提交失败!");
				}
			}
		}, "file[]", file, AppNet.getMap(map)));
	}
}
