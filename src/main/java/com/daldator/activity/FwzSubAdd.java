/*
 * Lets the user fill in and submit an application form, prefilled from the user's profile.
 * onCreate requests the profile with onGetData flag 1, and its response fills the text fields and
 * takes area and class_id from the launching Intent. The submit button checks the four fields,
 * then sends them with onGetData flag 0 on a lazily created Volley queue that onDestroy stops. A
 * second path, compression then onGetData2, compresses the images listed in Bimp on a worker
 * thread, uploads them as a multipart request, and on success clears Bimp's shared lists and the
 * cache folder.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvenia.R;
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppPreferences;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.utils.NormalPostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FwzSubAdd extends Activity implements View.OnClickListener {
	private EditText Mname, Mtel, Mcompany, Marea;
	private Button Mbtn;
	private MyFWZ.GridAdapter mAdapter;
	private RelativeLayout mBackButton;
	private ImageView mBackImage;
	private TextView mBackTitle;
	private String class_id;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fwz_sub_add);
		// The profile request is sent before setViews runs; Volley delivers its response on the
		// main thread once onCreate has returned, so the EditText fields exist by the time the
		// response fills them.
		onGetData(1,"http://203.0.113.10/api/User/info",AppData.UID);
		setBackView();
		setViews();
	}

	public String format(int x) {
		String s = String.valueOf(x);
		if (x < 10)
			s = "" + s;
		return s;
	}

	private void setViews() {
		Mname = (EditText) findViewById(R.id.name);
		Mtel = (EditText) findViewById(R.id.tel);
		Mcompany = (EditText) findViewById(R.id.company);
		Marea = (EditText) findViewById(R.id.area);
		Mbtn = (Button) findViewById(R.id.btn);
		Mbtn.setOnClickListener(this);
	}

	private void setBackView() {

		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mBackTitle = (TextView) findViewById(R.id.button_title);
		mBackImage = (ImageView) findViewById(R.id.pic_back);
		mBackImage.setImageResource(R.drawable.arrow_icon);
		mBackTitle.setText("副站长申请表");

		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The submit button and the back bar share this listener, and the view id decides which
		// runs.
		switch (v.getId()) {
		case R.id.btn:
			String name = Mname.getText().toString().trim();
			String tel = Mtel.getText().toString().trim();
			String company = Mcompany.getText().toString().trim();
			String area = Marea.getText().toString().trim();
			// The checks run in form order and stop at the first empty trimmed field, so only one
			// message shows per tap.
			if (name.length() < 1) {
				AppToast.show(this, "姓名不能为空!");
				return;
			}
			if (tel.length() < 1) {
				AppToast.show(this, "手机号码不能为空!");
				return;
			}
			if (company.length() < 1) {
				AppToast.show(this, "单位不能为空!");
				return;
			}
			if (area.length() < 1) {
				AppToast.show(this, "乡镇街道不能为空!");
				return;
			}
			List<File> list = new ArrayList<File>();
			for (int i = 0; i < Bimp.bmp.size(); i++) {
				list.add(new File(Bimp.drr.get(i)));
			}
			// class_id is only set by a successful profile response; until then this sends it as
			// null.
			onGetData(0, "http://203.0.113.10/api/Station/addsub", AppData.UID, class_id, name, tel,
					company, area);
			break;
		case R.id.button_back:
			finish();
			break;
		default:
			break;
		}
	}

	public String getString(String s) {
		String res = null;

		if (s == null) {
			res = "";
		} else {
			for (int i = s.length() - 1; i > 0; i--) {
				char ch = s.charAt(i);
			}
		}
		return res;
	}

	@Override
	protected void onRestart() {
		if (mAdapter != null) {
			mAdapter.update();
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * urls is positional: urls[0] is the endpoint and the rest are parameter values in a fixed
	 * order per flag. For flag 0 that is user, class id, name, tel, company, area (indexes 1 to
	 * 6); for flag 1 it is only the user id. The same map both signs the URL through
	 * AppNet.getEncryption and becomes the POST parameters through AppNet.getMap.
	 */
	private void onGetData(final int flag,String...urls){
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 0:
			map.put("user_id", urls[1]);
			map.put("classid", urls[2]);
			map.put("name", urls[3]);
			map.put("tel", urls[4]);
			map.put("company", urls[5]);
			map.put("area", urls[6]);
			break;
		case 1:
			map.put("user_id", urls[1]);
			break;
		default:
			break;
		}
	    String url = AppNet.getEncryption(urls[0], map);
        // The queue is created once and reused, so onDestroy has one queue to stop.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue requestQueue = mRequestQueue;
        Request<JSONObject> request = new NormalPostRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
						String errcode = null;
						String myname = null;
						String mobile = null;
						String company = null;
						// flag is final and captured, so each response is routed by the kind of
						// request that produced it.
						switch (flag) {
						case 0:
							try {
								errcode = response.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Success is a suffix test on errcode, so any code whose last
							// character is 0 counts, for example "0".
							if (errcode != null && errcode.endsWith("0")) {
								// The raw submit response is stored as the user's data before the
								// screen closes.
								AppPreferences.setUserData(FwzSubAdd.this, response.toString());
								AppToast.show(FwzSubAdd.this, "服务站申请资料提交成功!");
								finish();
							} else if (errcode.endsWith("9101")) {
								AppToast.show(FwzSubAdd.this, "抱歉！您已经申请过了，不能再次申请...");
								finish();
							}
							break;
						case 1:
							// All four keys are read in one try; if one is missing, it and the
							// later values stay null and errcode decides whether the fields are
							// still filled.
							try {
								errcode = response.getString("errcode");
								myname = response.getString("myname");
								mobile = response.getString("mobile");
								company = response.getString("company");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (errcode != null && errcode.endsWith("0")) {
								Mname.setText(myname);
								Mtel.setText(mobile);
								Mcompany.setText(company);
								Intent intent = getIntent();
								Marea.setText(intent.getExtras().getString(
										"area"));
								class_id = intent.getExtras().getString(
										"class_id");
								// Appending "" turns a missing extra into the text "null" instead
								// of a null reference.
								class_id = class_id+"";
							}
							break;
						default:
							break;
						}
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures with no message show no toast.
                        if(error.getMessage() != null){
						    AppToast.show(FwzSubAdd.this, "网络连接失败!");
				        }
                    }
                }, AppNet.getMap(map));
        requestQueue.add(request);

	}


	/**
	 * Deletes depth-first, children before their folder, because File.delete does not remove a
	 * folder that still has entries. listFiles returns null when the folder cannot be read, and
	 * the folder delete is then tried directly.
	 */
	public void RecursionDeleteFile(final File file) {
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
			for (File f : childFile) {
				RecursionDeleteFile(f);

			}
			file.delete();
		}
	}

	private void compression(final List<File> files, final String addressView,
			final String mesg, final String address, final String arddddd) {
		// Compression runs off the main thread. Each file i is passed to Bimp.compressImage with
		// its index, and the returned paths form the list that is uploaded.
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<File> list = new ArrayList<File>();

				for (int i = 0; i < files.size(); i++) {
					list.add(new File(Bimp.compressImage(i, files.get(i)
							.getPath())));
				}

				onGetData2(
						new File(Environment.getExternalStorageDirectory()
								.getPath(), "mst/image_cache"), list, "http://203.0.113.10/api/Station/addsub", AppData.UID,
						class_id, addressView, mesg, address, arddddd);
			}
		}).start();
	}

	/**
	 * Builds the same form parameters as onGetData flag 0, but under the key class_id, and sends
	 * the files as parts named "file[]". It creates a new queue on each call and keeps no
	 * reference to it, so onDestroy does not stop it. file is the cache folder deleted after a
	 * successful upload.
	 */
	private void onGetData2(final File file, List<File> files,
			String...url) {
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("user_id", url[1]);
		map2.put("class_id", url[2]);
		map2.put("name", url[3]);
		map2.put("tel", url[4]);
		map2.put("company", url[5]);
		map2.put("area", url[6]);
		String urls = AppNet.getEncryption(url[0], map2);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		MultipartRequest multipartRequest = new MultipartRequest(urls,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UploadWaitDialog.removeLoddingDialog();
						AppToast.show( FwzSubAdd.this, "网络连接失败!"+ error.toString());
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String errcode = null;
						JSONObject jsonObject = JsonTools.getJsonObject(response);
						try {
							errcode = jsonObject.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errcode != null && errcode.endsWith("0")) {
							UploadWaitDialog.removeLoddingDialog();
							AppToast.show(FwzSubAdd.this, "提交成功!");
							RecursionDeleteFile(file);

							// Every bitmap is recycled before the lists are cleared, because once
							// cleared they can no longer be reached to free their memory.
							for (int i = 0; i < Bimp.bmp.size(); i++) {
								Bimp.bmp.get(i).recycle();
							}

							Bimp.bmp.clear();
							// Resets the shared picker state so the next selection starts empty.
							Bimp.max = 0;
							Bimp.drr.clear();
							Bimp.act_bool = true;
							finish();
						} else if (errcode.endsWith("-2")) {
						} else if (errcode.endsWith("9101")) {
							AppToast.show(FwzSubAdd.this, "抱歉，您已经申请，不能再次申请!!");
						}
					}
				}, "file[]", files, AppNet.getMap(map2));
		requestQueue.add(multipartRequest);
	}
}
