/*
 * Service-station application form, plus two helpers that other screens reuse. send posts a field
 * map as a plain request when no photos are picked, or as a multipart upload of compressed images
 * otherwise; on success it empties the shared Bimp picture state, then hands the raw response to
 * the caller. GridAdapter shows the Bimp pictures as a grid ending in an add cell that opens the
 * gallery, and its add method turns the gallery result into a path and a rotated bitmap. Bimp.drr
 * holds file paths and Bimp.bmp the matching bitmaps at the same index.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.lc.PhotoBitmapUtils;
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.utils.NormalPostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务站申请
 */
public class MyFWZ extends Activity implements View.OnClickListener {
	/**
	 * Gallery request code used by every screen that hosts GridAdapter; a host's own request codes
	 * must differ from 3.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 3;// 相册
	private RelativeLayout mBackButton;
	private TextView mBackTitle;
	private EditText mName, mTel, mCompany, mArea, mAddress, mZipcode;
	private GridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fwz);
		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackTitle.setText("服务站申请");
		mBackButton.setOnClickListener(this);
		mName = (EditText) findViewById(R.id.name);
		mTel = (EditText) findViewById(R.id.tel);
		mCompany = (EditText) findViewById(R.id.company);
		mArea = (EditText) findViewById(R.id.area);
		mAddress = (EditText) findViewById(R.id.address);
		mZipcode = (EditText) findViewById(R.id.zipcode);
		mAdapter = new GridAdapter(this, (GridView) findViewById(R.id.grid));
		findViewById(R.id.btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.btn:
			String[] values = { mName.getText().toString().trim(), mTel.getText().toString().trim(),
					mCompany.getText().toString().trim(), mArea.getText().toString().trim(),
					mAddress.getText().toString().trim(), mZipcode.getText().toString().trim() };
			String[] hints = { "姓名", "手机号码", "单位", "乡镇街道", "详细地址" };
			// The loop runs over hints, checking the first five values in order and reporting the
			// first empty one by its hint.
			for (int i = 0; i < hints.length; i++) {
				if (values[i].length() < 1) {
					AppToast.show(this, hints[i] + "不能为空!");
					return;
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", AppData.UID);
			map.put("name", values[0]);
			map.put("tel", values[1]);
			map.put("company", values[2]);
			map.put("area", values[3]);
			map.put("address", values[4]);
			map.put("zipcode", values[5]);
			// The current coordinates from AppData are sent with the application.
			map.put("lng", AppData.LOG);
			map.put("lat", AppData.LAT);
			send(this, "http://203.0.113.10/api/Station/add", map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String errcode = JsonTools.getJsonObject(response).optString("errcode");
					// A code ending in 9101 reports an earlier application; one ending in 0 counts
					// as success and closes the form.
					if (errcode.endsWith("9101")) {
						AppToast.show(MyFWZ.this, "抱歉！您已经申请过了，不能再次申请...");
					} else if (errcode.endsWith("0")) {
						AppToast.show(MyFWZ.this, "服务站申请资料提交成功!");
						finish();
					}
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mAdapter.add(requestCode, resultCode, data);
	}

	/** 提交表单：有图片时多表单上传(file[])，否则普通提交；成功后清空已选图片 */
	public static void send(final Context context, String url, final Map<String, String> map,
			final Response.Listener<String> listener) {
		// A new Volley queue is made for each submission.
		final RequestQueue requestQueue = Volley.newRequestQueue(context);
		// The URL is built once from the original map and is used by both request kinds.
		final String requestURL = AppNet.getEncryption(url, map);
		// Both request paths end here: the loading dialog is removed, a success code clears the
		// Bimp state, and the caller's listener runs for every reply, so callers check errcode
		// themselves.
		final Response.Listener<String> done = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UploadWaitDialog.removeLoddingDialog();
				if (JsonTools.getJsonObject(response).optString("errcode").endsWith("0")) {
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
				}
				listener.onResponse(response);
			}
		};
		// A network failure removes the dialog and shows a toast; the caller's listener is not
		// called.
		final Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				UploadWaitDialog.removeLoddingDialog();
				AppToast.show(context, "网络连接失败!");
			}
		};
		// With no picked paths there is no loading dialog and only a plain form post; the JSON
		// reply is turned into a string so callers always receive one response type.
		if (Bimp.drr.size() == 0) {
			requestQueue.add(new NormalPostRequest(requestURL, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					done.onResponse(response.toString());
				}
			}, error, AppNet.getMap(map)));
			return;
		}
		// The dialog is shown only for uploads; compression runs on a worker thread, and the
		// request is queued from that thread.
		UploadWaitDialog.showLoading(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<File> files = new ArrayList<File>();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					// Bimp.compressImage receives the index and the original path and returns the
					// path of the file to upload.
					files.add(new File(Bimp.compressImage(i, Bimp.drr.get(i))));
				}
				// Every file goes under the repeated part name file[] alongside the map fields.
				requestQueue.add(new MultipartRequest(requestURL, error, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						for (File file : files) {// 删除压缩图
							// A returned path that is one of the originals is kept; only separate
							// compressed copies are deleted, and only after the server replies.
							if (!Bimp.drr.contains(file.getPath())) {
								file.delete();
							}
						}
						done.onResponse(response);
					}
				}, "file[]", files, AppNet.getMap(map)));
			}
		}).start();
	}

	/** 已选图片网格，最后一格从相册添加 */
	public static class GridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Activity mActivity;

		public GridAdapter(Activity activity, GridView grid) {
			mActivity = activity;
			// Each new adapter resets the shared picture lists, so every screen that builds one
			// starts with no pictures.
			Bimp.bmp.clear();
			Bimp.drr.clear();
			grid.setAdapter(this);
			grid.setOnItemClickListener(this);
		}

		public void update() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// One cell per picture plus the add cell, capped at nine: 3 pictures give 4 cells, 8
			// give 9 with the add cell last, and 9 or more give 9 picture cells with no add cell.
			return Math.min(Bimp.bmp.size() + 1, 9);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView == null ? new ImageView(mActivity) : (ImageView) convertView;
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Cells are fixed at 200 by 200 pixels, and recycled views are set up again on every
			// call.
			image.setLayoutParams(new GridView.LayoutParams(200, 200));
			if (position < Bimp.bmp.size()) {
				image.setImageBitmap(Bimp.bmp.get(position));
			} else {
				image.setImageResource(R.drawable.add);
			}
			return image;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the cell just past the last picture opens the gallery; taps on pictures do
			// nothing.
			if (position == Bimp.bmp.size()) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// The picker is started on the host activity, so the host must forward
				// onActivityResult to add.
				mActivity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		}

		/** 相册返回：记下路径和图片 */
		public void add(int requestCode, int resultCode, Intent data) {
			// Ignores any result that is not a successful gallery pick with data, so hosts can
			// forward all their results here.
			if (requestCode != PHOTO_REQUEST_GALLERY || resultCode != RESULT_OK || data == null) {
				return;
			}
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Resolves the content URI to a file path through the MediaStore DATA column; a null
			// cursor, an empty result or a missing column adds nothing.
			Cursor cursor = mActivity.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			if (cursor == null) {
				return;
			}
			String picturePath = null;
			try {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
			} finally {
				cursor.close();
			}
			if (picturePath == null) {
				return;
			}
			// The path and the bitmap are appended together so their indexes stay matched; the
			// bitmap comes from PhotoBitmapUtils.amendRotatePhoto.
			Bimp.drr.add(picturePath);
			Bimp.bmp.add(PhotoBitmapUtils.amendRotatePhoto(picturePath));
			update();
		}
	}
}
