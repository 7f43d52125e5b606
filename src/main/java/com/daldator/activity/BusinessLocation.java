/*
 * Shows nearby merchants on a Baidu map and tracks the device's own position. onCreate posts the
 * stored coordinates and user id with Volley. A successful reply is parsed by setDataList into the
 * static mRimList and then into InfoRim entries. addOverlays turns those entries into markers once
 * each avatar finishes loading through setImage. Tapping a marker fills the shared mMarkerLy
 * layout and shows it as an InfoWindow that opens MerchantsMessageActivity, and tapping the map
 * hides it. A LocationClient feeds MyLocationListener, which keeps mLatitude and mLongtitude
 * current for the locate-me button, while the lifecycle methods start, stop and release the
 * client, map view and request queue.
 */
package com.daldator.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lorvenia.R;
import com.daldator.dao.LocationU;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click handler for the back button and the locate-me icon; onClick tells them apart by
 * view id.
 */
public class BusinessLocation extends Activity implements View.OnClickListener {
	/**
	 * mMarkerLy is one popup layout reused for every tapped marker; the InfoWindow shows a bitmap
	 * copy of it taken when the window is built.
	 */
	private RelativeLayout mBackButton, mMarkerLy;
	private ImageView mPicBackImg;
	private ImageView mUserface;
	private RelativeLayout mUserfacebg;

	private Context context;

	// 百度地图
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ImageView mMyLocation;// 定位到我的地图
	public MyLocationListener mMyLocationListener;
	private BitmapDescriptor mIconLocation;
	private LocationClient mLocationClient;
	// 百度地图定位纬度
	private double mLatitude;
	// 百度地图定位经度
	private double mLongtitude;
	// 定义字符串保存定位位置信息
	private String mAddrStr;
	private OnLoadImageView listener;
	// 标记和弹出窗口用到的图片
	private BitmapDescriptor mMarker, mMarkerLy2;
	/**
	 * Built on each marker tap and reused by setImage when the popup is redrawn, so the redrawn
	 * window opens the same merchant.
	 */
	private InfoWindow.OnInfoWindowClickListener mInfoClickListener;
	private List<InfoRim> infos;
	private Double lat, lng;
	private String userid;
	private String Nickname;
	private String company;
	private String avatar;
	private String distance;
	private int couts;
	/**
	 * Static, so the list outlives a single instance; each accepted reply clears and refills it.
	 */
	public static List<LocationU> mRimList = new ArrayList<LocationU>();
	private TextView mName, mDesc;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options1;
	/**
	 * Written from the location callback; stays true until the first fix has centered the map.
	 */
	private volatile boolean isFristLocation = true;

	private String mAddressJson = "";
	/**
	 * Created lazily in onGetData and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_business_location);

		// 创建ImageLoader配置参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				// connectTimeout (10 s),readTimeout (30 s)超时时间
				.imageDownloader(new BaseImageDownloader(this, 10 * 1000, 30 * 1000))
				.threadPoolSize(3).build();

		// For flag 1, onGetData reads the arguments as url, lng, lat and user_id, so AppData.LOG
		// is sent as longitude and AppData.LAT as latitude. The reply arrives asynchronously.
		onGetData(1, "http://203.0.113.10/api/User/location", AppData.LOG, AppData.LAT,
				AppData.UID);

		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mBaiduMap = mMapView.getMap();

		mBackButton = (RelativeLayout) findViewById(R.id.button_back);

		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mPicBackImg.setImageResource(R.drawable.arrow_icon);

		mBackButton.setOnClickListener(this);

		mMarkerLy = (RelativeLayout) findViewById(R.id.id_marker_info);
		// 隐藏百度图标
		View child = mMapView.getChildAt(1);
		// Checks the child at index 1 by type and hides it only if it is an ImageView or
		// ZoomControls; any other child is left visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);

		// initLocation only configures the client; onStart starts it.
		initLocation();
		initMarker();

		// 设置marker点击
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 获取marker的信息
				final InfoRim info = (InfoRim) marker.getExtraInfo().get("info");
				// 以下为自定义商家弹出窗口中显示的组件
				ImageView iv = (ImageView) mMarkerLy.findViewById(R.id.info_img);
				TextView name = (TextView) mMarkerLy.findViewById(R.id.info_name);
				TextView desc = (TextView) mMarkerLy.findViewById(R.id.desc);
				name.setText(info.getName());
				desc.setText(info.getGongdi());

				// 自定义TextView的样式
				TextView tv = new TextView(getApplicationContext());

				tv.setBackgroundResource(R.drawable.location_tips);
				tv.setPadding(30, 20, 30, 50);

				tv.setText(info.getName());

				// Replaced on every tap, so the layout always opens the merchant tapped most
				// recently.
				mMarkerLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BusinessLocation.this,
								MerchantsMessageActivity.class);
						intent.putExtra("title", "商户信息");
						intent.putExtra("user_id", info.getUserid());
						startActivity(intent);
					}
				});
				// 定义用于显示该InfoWindow的坐标点
				LatLng latLng = marker.getPosition();
				// Moves the anchor 80 screen pixels up, e.g. a marker drawn at (500, 900) anchors
				// the window at (500, 820), then converts back so it sits above the icon at the
				// current zoom.
				Point p = mBaiduMap.getProjection().toScreenLocation(latLng);
				p.y -= 80;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				// Snapshot taken before the avatar loads; setImage with type 1 redraws the window
				// once iv has its image.
				mMarkerLy2 = BitmapDescriptorFactory.fromView(mMarkerLy);

				mInfoClickListener = new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								Intent intent = new Intent(
										BusinessLocation.this,
										MerchantsMessageActivity.class);
								intent.putExtra("user_id", info.getUserid());
								startActivity(intent);
							}
						};
				InfoWindow mInfoWindow = new InfoWindow(mMarkerLy2, llInfo, 0,
						mInfoClickListener);
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);
				setImage(iv, info.getImgId(),1,llInfo,info);

				return true;
			}
		});

		// 设置地图点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				// 隐藏InfoWindow
				mMarkerLy.setVisibility(View.GONE);
				mBaiduMap.hideInfoWindow();
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		// 在地图上添加标记
		addOverlays(InfoRim.infos);

		// 定位到我的位置
		mMyLocation = (ImageView) findViewById(R.id.my_location);

		mMyLocation.setOnClickListener(this);
	}

	/**
	 * Clears every overlay, then starts one asynchronous avatar load per entry; the markers are
	 * added later by the setImage callbacks, not in this loop.
	 */
	private void addOverlays(List<InfoRim> infos) {
		mBaiduMap.clear();
		LatLng latLng = null;
		// Shared with setImage for marker and popup avatars; default_icon covers loading, empty
		// URIs and failures.
		options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_icon) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		// Any exception from initializing the singleton loader is ignored.
		try {
			// 初始化ImageLoader对象
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		} catch (Exception e) {
		}

		// 循环加入Marker
		for (int i = 0; i < infos.size(); i++) {
			final InfoRim info = infos.get(i);
			// 设置Marker的位置坐标
			latLng = new LatLng(info.getLatitude(), info.getLongitude());

			// 选择所添加Marker的图标
			mUserface = (ImageView) findViewById(R.id.userface);

			setImage(mUserface, info.getImgId(),0,latLng,info);
		}
		// 将地图移到到最后一个经纬度位置
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.setMapStatus(msu);
	}

	private void showBaiduMap(List<InfoRim> infos, LatLng latLng, InfoRim info) {
		mUserfacebg = (RelativeLayout) findViewById(R.id.userfacebg);
		// Renders the userfacebg layout to a bitmap, so the icon carries the avatar that was just
		// set into userface.
		mMarker = BitmapDescriptorFactory.fromView(mUserfacebg);

		// zIndex is the size of the list passed in, so all markers from one batch share the same
		// value.
		OverlayOptions options = new MarkerOptions().position(latLng)
				.icon(mMarker).zIndex(infos.size());
		// 获取返回的Marker用于更新或显示InfoWindow
		Marker marker = (Marker) mBaiduMap.addOverlay(options);
		// 将信息封装到Marker中
		Bundle bundle = new Bundle();
		// The click handler reads this back under the same key.
		bundle.putSerializable("info", info);
		marker.setExtraInfo(bundle);
	}

	private void initMarker() {
		// Default icon; showBaiduMap replaces mMarker with a view snapshot for each marker it
		// adds.
		mMarker = BitmapDescriptorFactory.fromResource(R.drawable.maker);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.my_location:
			// 点击定位到我的位置的小图标
			myLocation();
			break;
		default:
			break;
		}
	}

	private void initLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();

		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		// 设置坐标类型为BD09LL
		option.setCoorType("bd09ll");

		// 设置定位请求的间隔时间为1000ms
		option.setScanSpan(1000);

		mLocationClient.setLocOption(option);
		mMapView.showZoomControls(false);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The location layer is enabled before the client starts, so the first fix can be drawn.
		mBaiduMap.setMyLocationEnabled(true);

		if (!mLocationClient.isStarted())
			mLocationClient.start();
	}

	@Override
	protected void onStop() {
		mBaiduMap.setMyLocationEnabled(false);
		// Stopped whenever the activity leaves the foreground, and restarted by onStart.
		mLocationClient.stop();

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is told about destroy, resume and pause, and the request queue's dispatchers
		// are stopped.
		mMapView.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; other items fall through to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 定位到我的位置
	 */
	private void myLocation() {
		// Uses the last stored fix; before any fix arrives, both fields hold 0.0.
		LatLng ll = new LatLng(mLatitude, mLongtitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Runs for each fix, about every 1000 ms given the scan span set in initLocation.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);

			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			mAddrStr = location.getAddrStr();

			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true,
					mIconLocation);

			mBaiduMap.setMyLocationConfigeration(config);

			// Only the first fix centers the map and toasts the address; later fixes only move the
			// location marker.
			if (isFristLocation) {
				isFristLocation = false;
				myLocation();
				Toast.makeText(BusinessLocation.this, mAddrStr,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 请求网络，获取数据
	 * 
	 * @param flag
	 *            区分每个不同的接口
	 */
	private void onGetData(final int flag, String... args) {
		// Only flag 1 fills the map; any other flag sends no parameters.
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case 1:
			map.put("lng", args[1]);
			map.put("lat", args[2]);
			map.put("user_id", args[3]);
			break;

		}
		// The same map is encoded into the URL by AppNet.getEncryption and sent as the POST body
		// through AppNet.getMap.
		String url = AppNet.getEncryption(args[0], map);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		RequestQueue requestQueue = mRequestQueue;
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// errcode stays null if either key is missing, which skips setDataList.
						String errcode = null;
						String list = "";

						switch (flag) {
						case 1:
							try {
								errcode = response.getString("errcode");
								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// endsWith accepts "0" and any code ending in 0, such as "10".
							if (errcode != null && errcode.endsWith("0")) {
								setDataList(list);
							}

							break;

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A toast appears only when Volley supplies a message.
						if (null != arg0.getMessage())
						{
							AppToast.show(BusinessLocation.this, "网络连接失败!");
						}

					}
				}, AppNet.getMap(map));
		requestQueue.add(request);
	}

	private void setDataList(String data) {
		// Rejects empty, literal "null" and empty-array replies.
		if (!data.equals("") && !data.equals("null") && data != null
				&& !data.equals("[]")) {
			JSONArray array = JsonTools.getJSONArray(data);
			// couts counts raw entries, including ones skipped below.
			couts = array.length();
			mRimList.clear();
			for (int i = 0; i < array.length(); i++) {
				LocationU mRimData = new LocationU();
				// A missing key throws, and continue skips that entry, so mRimList can hold fewer
				// items than couts.
				try {
					mRimData.setUser_id(array.getJSONObject(i).getString(
							"user_id"));
					mRimData.setNickname(array.getJSONObject(i).getString(
							"nickname"));
					mRimData.setAvatar(array.getJSONObject(i)
							.getString("avatar"));
					mRimData.setCompany(array.getJSONObject(i).getString(
							"company"));
					mRimData.setLng(array.getJSONObject(i).getString("lng"));
					mRimData.setLat(array.getJSONObject(i).getString("lat"));
				} catch (Exception e) {
					continue;
				}
				mRimList.add(mRimData);
				
			}

			
			infos = new ArrayList<InfoRim>();
			infos.clear();
			for (int j = 0; j < mRimList.size(); j++) {
				LocationU mRimData = mRimList.get(j);
				// A non-numeric coordinate string throws NumberFormatException out of setDataList.
				lat = new Double(mRimData.getLat());
				lng = new Double(mRimData.getLng());
				userid = mRimData.getUser_id();
				Nickname = mRimData.getNickname();
				company = mRimData.getCompany();
				// The suffix is appended to the URL as returned, e.g. ".../a.jpg" becomes
				// ".../a.jpg-m50x50".
				avatar = mRimData.getAvatar() + "-m50x50";
				Log.e("Nickname", j + "," + Nickname + ",Lng=" + lng + ",Lat="
						+ lat + ",distance=" + distance + ",avatar=" + avatar);
				// The distance label is fixed text, not computed from the coordinates.
				infos.add(new InfoRim(lat, lng, avatar, Nickname, company, "距离6.7公里",userid));
				System.out.println(mRimList.get(j) + "==================================");
			}

			// The map is redrawn only when at least one entry survived parsing.
			if (infos != null && infos.size() > 0) {
				addOverlays(infos);
			}
		}
	}

	/**
	 * type 0 adds a marker for info at latLng, and type 1 redraws the open InfoWindow at latLng;
	 * url must be non-null because trim is called on it.
	 */
	private void setImage(ImageView imageView,String url,final int type,final LatLng latLng,final InfoRim info) {
		imageLoader.loadImage(url.trim(), options1,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure or cancel, a type 0 entry still gets a marker, using whatever
						// userface currently shows.
						if(type==0){
							showBaiduMap(infos, latLng, info);
						}
						Toast.makeText(BusinessLocation.this,
								"头像获取失败,重新进入试一试",Toast.LENGTH_SHORT);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(type==0){
							imageView.setImageBitmap(loadedImage);
							showBaiduMap(infos, latLng, info);
						}else{
							imageView.setImageBitmap(loadedImage);
							// Re-snapshots mMarkerLy now that its image is set, and replaces the
							// open window.
							mMarkerLy2 = BitmapDescriptorFactory.fromView(mMarkerLy);
							mBaiduMap.showInfoWindow(new InfoWindow(mMarkerLy2, latLng,
									0, mInfoClickListener));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if(type==0){
							showBaiduMap(infos, latLng, info);
						}
						Toast.makeText(BusinessLocation.this, "头像获取被取消了",Toast.LENGTH_SHORT);
					}
				});

	}

	public interface OnLoadImageView {
		public void Loadfinish(String path);
	}

	/**
	 * Replaces any callback stored earlier.
	 */
	public void setOnladImageView(OnLoadImageView listener) {
		this.listener = listener;
	}

}
