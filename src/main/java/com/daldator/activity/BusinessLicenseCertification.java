/*
 * Collects a business-license number and company full name together with one photo, then uploads
 * them as a multipart request. The upload area opens an action sheet that starts either the camera
 * or the gallery. onActivityResult stores the chosen file path in mUrl and shows a preview. Submit
 * checks the fields, shows a loading dialog and compresses the photo on a background thread;
 * onGetData then builds the request and queues it on a lazily created Volley queue. On success it
 * deletes the cache and temp files and finishes; the on-screen back button and the back key both
 * pass through a confirmation dialog.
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
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.MultipartRequest;
import com.daldator.view.wheelcity.ActionSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *企业营业执照认证
 */
public class BusinessLicenseCertification extends Activity implements View.OnClickListener {
	private RelativeLayout mBackButton;
	private TextView mBackTitle,mBackConfirm;
	private EditText mName,mCompanyName;
    private ImageView mImage;
    private LinearLayout mUpload;
    /**
     * Path of the photo to upload; empty means no photo yet, and submit refuses while it is empty.
     * It is set only by onActivityResult.
     */
    private String mUrl="";
    private WebView mWeb;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * These request codes are what onActivityResult compares against to tell a camera result from
	 * a gallery result.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 2;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 3;// 相册
	private static final int PHOTO_REQUEST_CUT = 4;// 结果
	/**
	 * The camera writes into the external storage root under this name; onActivityResult rebuilds
	 * the same path, and RecursionDeleteFile removes the file after a successful submit.
	 */
	private static final String PHOTO_FILE_NAME = "pic.jpg";// 头像文件
	private File tempFile;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Created on the first submit in onGetData, reused for later submits, and stopped in
	 * onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_license_certification);
		setBackView();
		setView();
	}
    /**
     * Finishes the activity only when the user confirms; dismissing the dialog keeps the current
     * edits.
     */
    public void setDialog(){
    	CommonDialog dialog = new CommonDialog(BusinessLicenseCertification.this,"提示：","退出此次编辑?");
		dialog.show();
		dialog.setSureListener(new CommonDialog.OnSureListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
    }
    @Override
    public void onBackPressed() {
    	setDialog();
    }
	private void setView() {
		this.mName = (EditText)findViewById(R.id.name);
		this.mCompanyName = (EditText)findViewById(R.id.company_name);
		this.mUpload = (LinearLayout)findViewById(R.id.upload_picture);
		this.mImage = (ImageView)findViewById(R.id.image);
		this.mUpload.setOnClickListener(this);
		this.mWeb = (WebView)findViewById(R.id.web);
	    mWeb.loadUrl("http://www.nursery.example/mry/2.html");
	}
	private void setBackView() {
		this.mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		this.mBackTitle = (TextView) findViewById(R.id.button_title);
		this.mBackConfirm = (TextView) findViewById(R.id.button_confirm);
		this.mBackTitle.setText("营业执照认证");
		this.mBackConfirm.setText("提交");
		this.mBackButton.setOnClickListener(this);
		this.mBackConfirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_picture:
			 new ActionSheetDialog(BusinessLicenseCertification.this)
             .builder()
             .setCancelable(true)
             .setCanceledOnTouchOutside(true)
             .addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue,  new ActionSheetDialog.OnSheetItemClickListener() {
	          @Override
	          public void onClick(int which) {	
	        	  camera(PHOTO_FILE_NAME);
	          }

             }).addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                 @Override
                 public void onClick(int which) {
              	   gallery();
                 }
             }).show();
			break;
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.button_confirm:
			 // This local shadows the EditText field of the same name, which is why the field is
			 // read through this.
			 String mName = this.mName.getText().toString().trim();
		     String mConpanyName =  this.mCompanyName.getText().toString().trim();
		     // Inputs are trimmed, so whitespace-only counts as empty; the checks run in order and
		     // only the first failure is shown.
		     if(mName.length()<1){
		    	AppToast.show(BusinessLicenseCertification.this, "营业执照号码不能为空!");
		     } else if(mConpanyName.length()<1){
		    	AppToast.show(BusinessLicenseCertification.this, "公司全称不能为空!");
		     }else if(mUrl.length()<1){
		    	AppToast.show(BusinessLicenseCertification.this, "请先上传照片!");
		     }else{
		    	// Shown before the background work starts; both listeners in onGetData remove it.
		    	UploadWaitDialog.showLoading(BusinessLicenseCertification.this); 
		    	compression(mName,mConpanyName);
		     }
			break;
		default:
			break;
		}
	}
	 /**
	  * The second parameter carries the company name, not an address. Compression runs off the UI
	  * thread and the request is queued from that same thread; the list holds the single path in
	  * mUrl.
	  */
	 private void compression(final String name,final String address) {
			new Thread(new Runnable() {
			 @Override public void run() {
				    List<File> list = new ArrayList<File>();
					list.add(new  File(mUrl));
					List<File> files = new ArrayList<File>();
					int i;
		            for (i = 0; i < list.size(); i++)
		                {
		                	files.add(new File(Bimp.compressImage(i,list.get(i).getPath())));
		                } 
		            // Varargs order matters to onGetData: params[0] is the endpoint, [1] the user
		            // id, [2] the license number, [3] the company name. The cache directory is
		            // passed so it can be deleted after success.
		            onGetData(files,new File(Environment.getExternalStorageDirectory().getPath(),"mst/image_cache"),"http://203.0.113.10/api/User/auth", AppData.UID, name,address); 
			  }
			}).start();
	 }
	 public void camera(String PhotoPath) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (hasSdcard()) {
				// With EXTRA_OUTPUT the camera writes to this file instead of returning data, so
				// the camera branch of onActivityResult reads the fixed path rather than the
				// Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PhotoPath)));
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			} else {
				Toast.makeText(getApplicationContext(), "SD卡未挂载", Toast.LENGTH_SHORT).show();
			}
		}
	  private boolean hasSdcard() {
		 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		 } else {
			 return false;
		 }
	}
	 public void gallery() {
	   Intent intent = new Intent(Intent.ACTION_PICK);
	   intent.setType("image/*");
	   startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	 }
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results come back as a content Uri; its MediaStore DATA column is queried to get
		// a file path. If the cursor is null, has no row or lacks the column, the method returns
		// and the previous mUrl stays.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(uri,
					filePathColumn, null, null, null);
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
					if (picturePath == null) {
						return;
					}
					this.mUrl =  picturePath;
					// The bitmap is used only for the preview; the upload reads the file at mUrl.
					Bitmap bm = PhotoBitmapUtils.amendRotatePhoto(picturePath);
					mImage.setImageBitmap(bm);
				}
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// 从相机返回的数据
			if (resultCode == RESULT_OK) {
				// Rebuilds the same path camera() passed as EXTRA_OUTPUT; a cancelled capture
				// leaves mUrl unchanged.
				String photoPath = Environment.getExternalStorageDirectory() +"/" + PHOTO_FILE_NAME;
				this.mUrl = photoPath;
				Bitmap bm = PhotoBitmapUtils.amendRotatePhoto(photoPath);       
		        mImage.setImageBitmap(bm);
			}

		}

	}
	private void showImage(ImageView img, String imgAddress) {
		imageLoader.displayImage(imgAddress,img, options, new SimpleImageLoadingListener());
	}
	private void onGetData(List<File> files,final File file, String... params) {
		 Map<String, String> map = new HashMap<String, String>();
	     Map<String, String> maps = new HashMap<String, String>();
		 // map holds user_id, type and data, where data is the two form fields serialized as JSON
		 // from maps. The same map is used both to build the request URL and, via getMap, as the
		 // multipart parameters.
		 map.put("user_id", params[1]);
		 map.put("type", "license");
		 maps.put("business_license", params[2]);
		 maps.put("company_name",params[3]);
		 map.put("data", AppNet.getJson(maps));
		 final String url = AppNet.getEncryption(params[0], map);
		 if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(BusinessLicenseCertification.this);
		 }
		 final MultipartRequest mMultipartRequest = new MultipartRequest(url,
					new Response.ErrorListener() {
						@Override public void onErrorResponse(  VolleyError error) {
							UploadWaitDialog.removeLoddingDialog();
							AppToast.show(BusinessLicenseCertification.this,"网络连接失败!");
					  }
					},
					new Response.Listener<String>() {
						@Override public void onResponse(String response) {						
						  String errcode=null;
						  JSONObject jsonObject = JsonTools.getJsonObject(response);
						try {
							errcode = jsonObject.getString("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Success requires errcode to be present and to end with the character 0.
						// A response without errcode leaves it null and goes to the failure
						// branch.
						if (errcode != null && errcode.endsWith("0")){
							UploadWaitDialog.removeLoddingDialog();
							// Cleanup runs before finish: the cache directory passed in, and the
							// temp camera file.
							RecursionDeleteFile(file);
							AppToast.show(BusinessLicenseCertification.this,"您已成功提交营业执照审核!");
							BusinessLicenseCertification.this.finish();
						  } else {
							UploadWaitDialog.removeLoddingDialog();
							AppToast.show(BusinessLicenseCertification.this, "提交失败!");
						  }
					}
				},"file[]",files.get(0), AppNet.getMap(map));
				mRequestQueue.add(mMultipartRequest);
	}
	 /**
	  * 递归删除文件
	  * @param path
	  */
	    public void RecursionDeleteFile(File path) {
	    	// Plain files are deleted and return at once. Directories are emptied depth-first
	    	// before deleting themselves, since a non-empty directory cannot be deleted. The temp
	    	// camera photo below is removed only on the directory path or when the path does not
	    	// exist, and again after each nested directory.
	    	if (path.isFile()) {
	    		path.delete();
	    		return;
	    	}
	    	if (path.isDirectory()) {
	    		File[] childFile = path.listFiles();
	    		if (childFile == null || childFile.length == 0) {
	    			path.delete();
	    			return;
	    		}
	    		for (File childFiles : childFile) {
	    			RecursionDeleteFile(childFiles);
	    		}
	    		path.delete();
	    	}
	    	File  temp = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
	    	try{
	    		temp.delete();
	    	}catch(Exception e){
	    		
	    	}
	    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	   // Portrait is requested again on every resume, not just once at creation.
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
}
