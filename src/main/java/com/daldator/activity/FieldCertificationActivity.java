/*
 * Collects an on-site certification request (an address, three photos taken by camera or picked
 * from the gallery, and a service station) and uploads it as one multipart request. Tapping a
 * photo slot sets mPicNum before the camera or gallery opens, so onActivityResult knows which path
 * field and ImageView to fill. Submitting checks the inputs, then compression() compresses the
 * three files on a new thread and hands them to onGetData, which builds the parameters and queues
 * a Volley request. On success the image cache and camera files are deleted and the screen closes.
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
import android.widget.Button;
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
import com.daldator.mine.dialog.FuwuzhanDialog;
import com.daldator.mine.dialog.NoticeDialog;
import com.daldator.mine.view.UploadWaitDialog;
import com.daldator.selectpic.Bimp;
import com.daldator.utils.AppData;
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

public class FieldCertificationActivity extends Activity implements View.OnClickListener{

	private RelativeLayout mBackButton;//返回按钮
	private TextView mBackTitle;
	
	
	/**
	 * Selected photo slot: -1 until a slot is tapped, then 1, 2 or 3; the switches in
	 * onActivityResult ignore any other value, so a result with no slot selected changes nothing.
	 */
	private  int mPicNum=-1;
	private ImageView mPic01,mPic02,mPic03;
	private  TextView mFwz,mCz;
	private Button mRz,MFWZ;
	private EditText mAddress;
	private LinearLayout mAlipay,mFwzIv;
	static final int DATE_DIALOG_ID = 0;
  /* 用来标识请求照相功能的activity */
    private static final int PHOTO_REQUEST_CAMERA = 2;
    /* 用来标识请求gallery的activity */
    private static final int PHOTO_REQUEST_GALLERY = 3;
    /* 用来标识请求裁剪图片后的activity */
    private static final int PHOTO_REQUEST_CUT = 4;

    /**
     * Local file paths of the three photos, read again when the upload thread runs; an empty
     * string means "not chosen yet" and blocks submission.
     */
    private  String mOne="",mTwo="",mThree="";

    /* 拍照的照片存储位置 */
    private static final String PHOTO_FILE_NAME01 = "pic01.jpg";
    /**
     * Fixed file names under the external storage root: the camera writes here, onActivityResult
     * rebuilds the same path to read the photo back, and RecursionDeleteFile removes them after a
     * successful upload.
     */
    private static final String PHOTO_FILE_NAME02 = "pic02.jpg";
    private static final String PHOTO_FILE_NAME03 = "pic03.jpg";
    /**
     * Only assigned in the PHOTO_REQUEST_CUT branch of onActivityResult.
     */
    private Bitmap bitmap;
	
    
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Filled from the form only when the submit view is tapped.
	 */
	private String address ="",fwz="",money="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_field_certification);
		setBackView();
		setView();
		// default_error is shown while loading, for an empty URI and on failure; RGB_565 uses 2
		// bytes per pixel instead of 4 for ARGB_8888, and EXIF parameters are taken into account
		// when decoding.
		options =  new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_error) 
				.showImageForEmptyUri(R.drawable.default_error)   
				.showImageOnFail(R.drawable.default_error)        
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The shared ImageLoader must be initialised before showImage calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
	
	
	/**
	 * Only the dialog's confirm action finishes the activity; dismissing it any other way keeps
	 * the user on the form.
	 */
	public void setDialog() {
		final CommonDialog dialog=new CommonDialog(this, "提示：", "退出此次编辑?");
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
		// Back goes through the same confirmation as the title-bar back button, so edits are not
		// dropped without asking.
		setDialog();
	}

	AppPreferences mAppPreferences= new AppPreferences();
	private void setView() {
		

		mPic01= (ImageView) findViewById(R.id.pic01);
		mPic02= (ImageView) findViewById(R.id.pic02);
		mPic03= (ImageView) findViewById(R.id.pic03);
		mAddress= (EditText) findViewById(R.id.address);
	
		mFwz= (TextView) findViewById(R.id.fwz_tv);
		mFwzIv= (LinearLayout) findViewById(R.id.fwz_iv);
		mRz= (Button) findViewById(R.id.rz_btn);
		MFWZ= (Button) findViewById(R.id.fwz_btn);
		mAlipay= (LinearLayout) findViewById(R.id.alipay);
		mPic01.setOnClickListener(this);
		mPic02.setOnClickListener(this);
		mPic03.setOnClickListener(this);
		mFwzIv.setOnClickListener(this);
		mRz.setOnClickListener(this);
		MFWZ.setOnClickListener(this);
		mAlipay.setOnClickListener(this);
	}
	
	private void setBackView() {
		mBackButton=(RelativeLayout)findViewById(R.id.button_back);
		mBackTitle=(TextView)findViewById(R.id.button_title);
		mBackTitle.setText("实地认证");
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The notice dialog's confirm button only dismisses it.
		case R.id.notice:
			final NoticeDialog noticeDialog=new NoticeDialog(this);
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

		case R.id.pic01:
			// The slot number is set before the sheet opens because the gallery result carries no
			// file name; each slot's camera option writes to its own file.
			mPicNum=1;
			
			new ActionSheetDialog(this).builder().setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							
							 camera(PHOTO_FILE_NAME01);
							
						}
					})
			 .addSheetItem("去相册选择图片", ActionSheetDialog.SheetItemColor.Blue,
					 new ActionSheetDialog.OnSheetItemClickListener() {
	                @Override
	                public void onClick(int which) {
	                	gallery();
	                }
			  })
			 .show();
			
			 break;
			
		case R.id.pic02:
			mPicNum=2;
			new ActionSheetDialog(this).builder().setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							
							camera(PHOTO_FILE_NAME02);
							
						}
					})
			 .addSheetItem("去相册选择图片", ActionSheetDialog.SheetItemColor.Blue,
					 new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                	gallery();
                }
		  })
			 .show();
			
			 break;

		case R.id.pic03:
			mPicNum=3;
			new ActionSheetDialog(this).builder().setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("拍摄照片", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							
							camera(PHOTO_FILE_NAME03);
							
						}
					})
			 .addSheetItem("去相册选择图片", ActionSheetDialog.SheetItemColor.Blue,
					 new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                	gallery();
                }
		  })
			 .show();
			
			break;
			
			
		case R.id.fwz_iv:
			// The chosen station name is written into mFwz, which the submit branch reads as fwz.
			final FuwuzhanDialog sDialog=new FuwuzhanDialog(this, "", "授权服务站选择");
			sDialog.show();
			sDialog.setFuwuzhanSureListener(new FuwuzhanDialog.OnSureFuwuzhanListener() {
				
				@Override
				public void onClick(String mFwzd) {
					mFwz.setText(mFwzd);
					
				}
			});
			break;

		case R.id.alipay:
			
			// Checks run in order: address, then the first, second and third photo, then the
			// station; the first empty one shows its toast and nothing is sent. The amount is
			// always "300".
			address = mAddress.getText().toString().trim();
			fwz= mFwz.getText().toString().trim();
			money = "300";
		
			if(address.length()<1)
			{
				AppToast.show(this, "地址不能为空!");
			}
			else if(mOne.length()<1)
			{
				AppToast.show(this, "请上传公司门牌照");
			}
			else if(mTwo.length()<1)
			{
				AppToast.show(this, "请上传办公室一角照!");
			}
			else if(mThree.length()<1)
			{
				AppToast.show(this, "请上传苗圃一角照!");
			}
			else if(fwz.length()<1)
			{
				AppToast.show(this, "授权服务站不能为空!");
			}
			else
			{
				// The wait dialog shown here is removed in both Volley callbacks in onGetData.
				UploadWaitDialog.showLoading(this);
				compression(address,fwz,money);
			}
			break;
			
			
			
		case R.id.fwz_btn:
			Intent intent = new Intent(FieldCertificationActivity.this, MyFWZ.class);
			startActivity(intent);
			break;
		case R.id.rz_btn:
			Intent intent2 = new Intent(FieldCertificationActivity.this, FieldCertificationCaseActivity.class);
			startActivity(intent2);
			break;
		default :
			break;
		}
		
	}
	
	 /**
     * 使用照相功能
     */
	public void camera(String fileName) {
		
	    
		  // If external storage is not mounted, no intent is started and tapping the camera option
		  // does nothing.
		  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	       // 判断存储卡是否可以用，可用进行存储
	        if (hasSdcard()) {
	            intent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(new File(Environment
	                            .getExternalStorageDirectory(),
	                            fileName)));
	            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	        }
		
	}

	 private boolean hasSdcard() {
	        String state = Environment.getExternalStorageState();
	        if (state.equals(Environment.MEDIA_MOUNTED)) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	 /**
	     * 使用相册功能
	     */

	public void gallery() {

		// Returns with PHOTO_REQUEST_GALLERY; the target slot comes from mPicNum.
		Intent intent = new Intent(Intent.ACTION_PICK);
        // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        // 这里配置能够上传所有类型的图片
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
        	if (data != null)
    		{
    			
    			// 得到图片的全路径
    			  Uri selectedImage = data.getData();  
    			  /* 取得URI */
    		        
    			  String[] filePathColumn = { MediaStore.Images.Media.DATA };  
    			  // Resolves the picked content URI to a file path through the MediaStore DATA
    			  // column; if the cursor is null, has no row or lacks the column, picturePath
    			  // stays null and the method returns without touching any slot.
    			  Cursor cursor = getContentResolver().query(selectedImage,  
    			   filePathColumn, null, null, null);  
    			  String picturePath = null;
    			  if (cursor != null) {
    				  if (cursor.moveToFirst()) {
    					  int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
    					  /*获取图片在手机上的路径*/
    					  if (columnIndex >= 0) {
    						  picturePath = cursor.getString(columnIndex);  
    					  }
    				  }
    				  cursor.close();
    			  }
    			  if (picturePath == null) {
    				  return;
    			  }
    			 
    			  switch (mPicNum) {
				case 1:
					// The path field holds the file path used for upload, while the preview is
					// loaded by ImageLoader from the content URI string.
					mOne=picturePath;
					  {
						       showImage(mPic01, data.getDataString());
					  }
					break;
				case 2:
					mTwo=picturePath;
					  {
						     showImage(mPic02, data.getDataString());
					  }
					break;
				case 3:
					mThree=picturePath;
					{
					     showImage(mPic03, data.getDataString());
				  }
					break;

				default:
					break;
				}
    			    
    		}
    			
		}  else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// The camera saved the photo to the slot's fixed file, so its path is rebuilt from the
			// same name; the bitmap that PhotoBitmapUtils.amendRotatePhoto returns for that path
			// becomes the preview.
			Bitmap mbitmap=null;
			 switch (mPicNum) {
				case 1:
					mOne = Uri.fromFile(new File(Environment
		                    .getExternalStorageDirectory(),
		                    PHOTO_FILE_NAME01)).getPath(); 
					mbitmap = PhotoBitmapUtils.amendRotatePhoto(mOne);
					mPic01.setImageBitmap(mbitmap);
					break;
				case 2:
					mTwo = Uri.fromFile(new File(Environment
		                    .getExternalStorageDirectory(),
		                    PHOTO_FILE_NAME02)).getPath();
					mbitmap = PhotoBitmapUtils.amendRotatePhoto(mTwo);
					mPic02.setImageBitmap(mbitmap);
					break;
				case 3: 
					mThree = Uri.fromFile(new File(Environment
		                    .getExternalStorageDirectory(),
		                    PHOTO_FILE_NAME03)).getPath();
					mbitmap = PhotoBitmapUtils.amendRotatePhoto(mThree);
					mPic03.setImageBitmap(mbitmap);
					break;

				default:
					break;
			}
			
		} else if (requestCode == PHOTO_REQUEST_CUT) {
	            try {
	            	bitmap = data.getParcelableExtra("data");

					
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	}
		 
		 private void showImage(ImageView imageView,String aurl) {
				imageLoader.displayImage(aurl,imageView,options,new SimpleImageLoadingListener());
		 }
		 
		 /**
		  * Positional arguments: string[0] endpoint URL, [1] user id, [2] address, [3] service
		  * station, [4] amount. The address is wrapped as a JSON object under "data" with type
		  * "address"; the URL is built by AppNet.getEncryption from the same map, the form fields
		  * come from AppNet.getMap(param), and the files are sent under the part name "file[]".
		  */
		 private void onGetData(final List<File> mFileList,final File mFile,String... string) {//传递可变的参数
				Map<String, String> param = new HashMap<String, String>();
				Map<String, String> tparam = new HashMap<String, String>();
				 /*这里上传了user_id*/
				param.put("user_id", string[1]);
				param.put("type", "address");
				tparam.put("address", string[2]);
				param.put("data", AppNet.getJson(tparam));
				param.put("service_station", string[3]);
				param.put("money", string[4]);
				
				RequestQueue aQueue;
				
			   // Instantiate the RequestQueue.
			    aQueue = Volley.newRequestQueue(this);
			    String url =AppNet.getEncryption(string[0], param);
			    MultipartRequest aTest = new MultipartRequest(
			    		url, 
			    		new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	if (error.networkResponse != null) {
	                    		byte[] htmlBodyBytes = error.networkResponse.data;
	                    	}
	                        
	                        // Any Volley error dismisses the wait dialog and shows a
	                        // network-failure toast; the form stays filled so the user can retry.
	                        UploadWaitDialog.removeLoddingDialog();
	                        AppToast.show(FieldCertificationActivity.this, "网络连接失败!");
	                    }
	                },
	                    new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String string) {
	                    	
	                    	// Success means errcode is present and ends with the character 0 (for
	                    	// example "0"); a missing key leaves sString null and falls through to
	                    	// the failure toast.
	                    	JSONObject mObject=JsonTools.getJsonObject(string);
							String sString = null;
							try {
								sString = mObject.getString("errcode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(sString != null && sString.endsWith("0"))
							{
								UploadWaitDialog.removeLoddingDialog();
								// mFile is the compressed-image cache directory passed in by
								// compression(); it is deleted only after a successful submit.
								RecursionDeleteFile(mFile);
								AppToast.show(FieldCertificationActivity.this, "您已成功提交实地审核!");
								finish();
								
							}
							else
							{
								UploadWaitDialog.removeLoddingDialog();
								AppToast.show(FieldCertificationActivity.this, "提交失败!");
							}
	                    	
	                    	
	                    }
	                }, 
	                "file[]", mFileList, AppNet.getMap(param));
			    aQueue.add(aTest);
		}	
		 
		 /**
		  * Runs off the UI thread and reads mOne, mTwo and mThree when it starts.
		  * Bimp.compressImage gets the index 0–2 with each path, and the returned path is used as
		  * the upload file. The three arguments become positions 2–4 of onGetData's varargs, after
		  * the URL and AppData.UID.
		  */
		 private void compression(final String string1,final String string2,final String string3) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						List<File> ft=new ArrayList<File>();
						File file01 = new File(mOne);
						File file02 = new File(mTwo);
						File file03 = new File(mThree);
						ft.add(file01);
						ft.add(file02);
						ft.add(file03);
						
						List<File> mr_List=new ArrayList<File>();
						for (int i = 0; i < ft.size(); i++) {
							mr_List.add(new File(Bimp.compressImage(i,ft.get(i).getPath())));
							
						}
						
						// Cache directory "mst/image_cache" under external storage, removed after
						// a successful upload.
						File myFile=new File(android.os.Environment.getExternalStorageDirectory().getPath(),"mst/image_cache");
						onGetData(mr_List, myFile, "http://203.0.113.10/api/User/auth_onsite",AppData.UID,string1,string2,string3);
					}
				}).start();
			}
		

		 /**
		  * Deletes a file, or a directory depth-first with children before the parent, because
		  * File.delete does not remove a directory that still has entries. A file or an empty
		  * directory returns early. A non-empty directory, or a path that does not exist, goes on
		  * to delete the three camera files, and this also runs inside each recursive call that
		  * reaches that point.
		  */
		 public  void RecursionDeleteFile(File file){  

			 
			    if(file.isFile()){  
			        file.delete();  
			        return;  
			    }  

			    if(file.isDirectory()){  
			        File[] childFile = file.listFiles();  
			        if(childFile == null || childFile.length == 0){  
			            file.delete();  
			            return;  
			        }  
			          
			        for(File f : childFile){  
			        	RecursionDeleteFile(f);  
			        }  
			        file.delete();  
			    }  
			    
			    File dirFile01 = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME01); 
			    File dirFile02 = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME02); 
			    File dirFile03 = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME03);

			    try {
					dirFile01.delete();
					dirFile02.delete();
					dirFile03.delete();
				} catch (Exception e) {
				}
			    
			    
			}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only calls the superclass; the activity is recreated or kept as the manifest declares.
		super.onConfigurationChanged(newConfig);
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
	     // Locks the screen to portrait each time the activity resumes.
	     this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

}
