/*
 * Shows nearby requests as avatar markers on a Baidu map around the user's position. onCreate
 * posts the stored coordinates and user id through Volley. A response whose errcode ends in "0"
 * goes to setDataList, which parses the "list" JSON array into LocationR entries in the static
 * mRimList, turns them into InfoCope items and passes them to addOverlays. For each item the
 * avatar is loaded asynchronously, and its marker is added only from the load callback. Tapping a
 * marker shows an info window that opens the detail screen, while a periodic location client draws
 * the user's position and recenters the map on the first fix.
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
import com.daldator.dao.LocationR;
import com.daldator.utils.AppData;
import com.daldator.utils.AppNet;
import com.daldator.utils.AppToast;
import com.daldator.utils.JsonTools;
import com.daldator.utils.NormalPostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RimRequirementActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static, so the list is shared by every instance of this screen; setDataList clears and
	 * refills it on each accepted response that is not empty.
	 */
	public static List<LocationR> mRimList = new ArrayList<LocationR>();
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private RelativeLayout mBackButton;
	private ImageView mPicBackImg;
	private TextView mDesc;
	private RelativeLayout mMarkerLy;
	private RelativeLayout mUserfacebg;
	private ImageView mUserface;
	private ImageView mMyLocation;

	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private OnLoadImageView listener;
	/**
	 * Last fix written by MyLocationListener; both stay 0.0 until the first fix, so myLocation
	 * before then pans to latitude 0, longitude 0.
	 */
	private double mLatitude, mLongtitude;
	private String mAddrStr;

	private int couts;
	/**
	 * Cleared on the first fix so the recentering and the address toast happen once, while later
	 * fixes only move the location dot.
	 */
	private volatile boolean isFristLocation = true;

	private BitmapDescriptor mIconLocation;
	/**
	 * mMarker starts as a drawable icon from initMarker, but showBaiduMap replaces it with a
	 * snapshot of the userfacebg layout for every marker it adds.
	 */
	private BitmapDescriptor mMarker, mMarkerLy2;
	private InfoWindow.OnInfoWindowClickListener mInfoClickListener;
	/**
	 * Scratch fields reused by each pass of the loop in setDataList; after it they hold the values
	 * of the last entry, and addOverlays logs Request_id from here.
	 */
	private String Nickname, desc, Request_id;
	private Double Lat, log;
	DisplayImageOptions options1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<InfoCope> infos;
	private String avatar;
	private String company;
	private String distance;
	private String mAddressJson = "";
	private RequestQueue mRequestQueue;

	/**
	 * Passed to onGetData and seen again by its response listener, so both switches must handle
	 * the same flag values.
	 */
	private static final int GET_NEAR_DATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before setContentView because the layout inflates a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_rim_requirement);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				RimRequirementActivity.this).threadPoolSize(3).build();

		// Positional arguments: URL, then longitude, latitude and user id, matching params[0..3]
		// in onGetData. The response is delivered later on the main thread, after mBaiduMap is
		// assigned below.
		onGetData(GET_NEAR_DATA, "http://203.0.113.10/api/Request/location",
				AppData.LOG, AppData.LAT, AppData.UID);

		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mBaiduMap = mMapView.getMap();

		mBackButton = (RelativeLayout) findViewById(R.id.button_back);
		mPicBackImg = (ImageView) findViewById(R.id.pic_back);
		mPicBackImg.setImageResource(R.drawable.arrow_icon);
		mBackButton.setOnClickListener(this);

		mMarkerLy = (RelativeLayout) findViewById(R.id.id_marker_info);

		// 隐藏缩放控件
		View child = mMapView.getChildAt(1);
		if (child != null
				&& (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		mBaiduMap = mMapView.getMap();
		// 设置默认缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);

		// initLocation only configures the client; onStart starts it.
		initLocation();
		initMarker();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// 获得marker中的数据
				final InfoCope info = (InfoCope) marker.getExtraInfo().get(
						"info");
				ImageView iv = (ImageView) mMarkerLy.findViewById(R.id.info_img);
				TextView mDesc = (TextView) mMarkerLy.findViewById(R.id.desc);
				mDesc.setText(info.getGongdi());

				TextView mName = new TextView(getApplicationContext());
				mName.setBackgroundResource(R.drawable.location_tips);
				mName.setPadding(30, 20, 30, 50);
				mName.setText(info.getName());
				LatLng latLng = marker.getPosition();
				// The anchor is raised 80 screen pixels above the marker and converted back to a
				// LatLng, so the window sits over the icon instead of covering it.
				Point p = mBaiduMap.getProjection().toScreenLocation(latLng);
				p.y -= 80;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

				int yOffset = 0;

				// The layout is snapshotted before the picture loads; setImage with mark 1 takes a
				// second snapshot once the bitmap arrives, reusing mInfoClickListener kept in the
				// field.
				mMarkerLy2 = BitmapDescriptorFactory.fromView(mMarkerLy);
				mInfoClickListener = new InfoWindow.OnInfoWindowClickListener() {

							@Override
							public void onInfoWindowClick() {
								// 设置详情页面点击事件
								Intent intent = new Intent(
										RimRequirementActivity.this,
										DemandDetailsActivity2.class);
								intent.putExtra("request_id",
										info.getRequestid());
								startActivity(intent);
							}
						};
				InfoWindow mInfoWindow = new InfoWindow(mMarkerLy2, llInfo,
						yOffset, mInfoClickListener);
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);
				setImage(iv, info.getImgId(), 1, llInfo, info);
				// Returning true consumes the tap.
				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {

				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// 点击地图时影藏隐藏坐标点
				mMarkerLy.setVisibility(View.GONE);
				// Clicking empty map hides both the layout and any open info window.
				mBaiduMap.hideInfoWindow();
			}
		});

		mMyLocation = (ImageView) findViewById(R.id.my_location);
		mMyLocation.setOnClickListener(this);
	}

	/**
	 * 把数据添加到baidu地图的marker里面
	 * 
	 * @param infos
	 */

	private void addOverlays(List<InfoCope> infos) {

		// Removes earlier markers and any info window, so each response replaces the whole set.
		mBaiduMap.clear();

		LatLng latLng = null;
		// Shared display options for every setImage call, including later marker taps; a failed or
		// empty URI shows default_icon.
		options1 = new DisplayImageOptions.Builder()

		.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.showImageOnFail(R.drawable.default_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Any exception from init is swallowed so marker loading continues even if the loader was
		// set up before.
		try {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(RimRequirementActivity.this));
		} catch (Exception e) {
		}
		// Each item starts its own async load and its marker is added in that load's callback, so
		// markers appear in completion order, not list order.
		for (int i = 0; i < infos.size(); i++) {
			InfoCope info = infos.get(i);
			latLng = new LatLng(info.getLatitude(), info.getLongitude());
			Log.e("ysh....", i + "getImgId=" + info.getImgId()
					+ "info.getLatitude()=" + info.getLatitude() + ",Longitude="
					+ info.getLongitude() + ",Nickname= " + info.getName()
					+ ",infos.size=" + infos.size() + ",Request_id="
					+ Request_id);
			// One ImageView is reused for all items; each successful load sets the bitmap and
			// showBaiduMap snapshots the surrounding layout right away.
			mUserface = (ImageView) findViewById(R.id.userface);
			setImage(mUserface, info.getImgId(), 0, latLng, info);
			Log.e("图片URL", info.getImgId() + "11111");
		}
		// Centers on the last item's position; latLng is never null here because setDataList calls
		// this only with at least one item.
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.setMapStatus(msu);
	}

	// 在地图上添加头像标记
	private void showBaiduMap(List<InfoCope> infos, LatLng latLng,
			InfoCope info) {

		mUserfacebg = (RelativeLayout) findViewById(R.id.userfacebg);
		// fromView captures the layout as it looks now, so after a failed or cancelled load the
		// marker shows whatever bitmap the avatar view last held. Every marker gets the same
		// zIndex, the item count.
		mMarker = BitmapDescriptorFactory.fromView(mUserfacebg);
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(mMarker).zIndex(infos.size());
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);

		Bundle arg0 = new Bundle();
		// InfoCope is stored with putSerializable, so it must stay Serializable for the marker
		// click handler to read it back.
		arg0.putSerializable("info", info);
		marker.setExtraInfo(arg0);

	}

	private void initMarker() {
		mMarker = BitmapDescriptorFactory.fromResource(R.drawable.maker);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.my_location:
			myLocation();
			break;
		}

	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {

		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		// 注册监听
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 设置是否需要地址信息
		option.setIsNeedAddress(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描间隔，单位是毫秒
		int span = 1000;
		// 1000 ms interval, so onReceiveLocation runs repeatedly while the client is started.
		option.setScanSpan(span);
		mLocationClient.setLocOption(option);
		mMapView.showZoomControls(false);

	}

	// 定位到当前位置
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// 地图上绘制自己所在位置
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			mAddrStr = location.getAddrStr();
			// NORMAL mode does not make the map follow the user; recentering happens only through
			// myLocation.
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true,
					mIconLocation);
			mBaiduMap.setMyLocationConfigeration(config);
			if (isFristLocation) {
				isFristLocation = false;
				myLocation();

				Toast.makeText(RimRequirementActivity.this, mAddrStr,
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		mBaiduMap.setMyLocationEnabled(true);
		// The isStarted check avoids a second start when onStart runs again after onStop.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onStop() {
		mBaiduMap.setMyLocationEnabled(false);
		// Location updates stop while the screen is hidden and restart in onStart.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView lifecycle is mirrored here and in onResume and onPause as the map SDK
		// requires.
		mMapView.onDestroy();
		if (mRequestQueue != null) {
			// Stops the shared queue so no further queued requests are dispatched after the screen
			// is gone.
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
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 返回当前位置
	private void myLocation() {
		// Pans to the last stored fix with an animation, keeping the current zoom.
		LatLng ll = new LatLng(mLatitude, mLongtitude);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * params[0] is the base URL; the rest depend on flag, and GET_NEAR_DATA needs exactly three
	 * more or the array index fails. The same map feeds both AppNet.getEncryption for the URL and
	 * AppNet.getMap for the post body.
	 */
	private void onGetData(final int flag, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		switch (flag) {
		case GET_NEAR_DATA:

			map.put("lng", params[1]);
			map.put("lat", params[2]);
			map.put("user_id", params[3]);
			break;

		}
		String url = AppNet.getEncryption(params[0], map);
		// The queue is created once, reused by later calls and stopped in onDestroy.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(RimRequirementActivity.this);
		}
		RequestQueue requestQueue = mRequestQueue;
		NormalPostRequest normalPostRequest = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String result = null;

						String list = "";
						switch (flag) {
						case GET_NEAR_DATA:
							try {
								// If "errcode" is missing, the exception leaves result null and
								// nothing is drawn. Any code ending in "0", such as "0" or "10",
								// is accepted, and a missing "list" leaves it "" so setDataList
								// returns early.
								result = response.getString("errcode");

								list = response.getString("list");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result != null && result.endsWith("0")) {
								Log.e("李华123", list + "//123123");

								setDataList(list);

							}
							break;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors without a message show no toast.
						if (error.getMessage() != null)
							AppToast.show(RimRequirementActivity.this, "网络连接失败!");
					}
				}, AppNet.getMap(map));
		requestQueue.add(normalPostRequest);
	}

	/**
	 * 自定义接口
	 */
	public interface OnLoadImageView {
		void Loadfinish(String data);
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	private void setDataList(String data) {

		// Empty or "[]" input returns before mRimList is cleared, so the previous markers stay on
		// the map.
		if (data.equals("") || data.equals("null") || data == null
				|| data.equals("[]")) {
			return;
		}
		JSONArray jArray = JsonTools.getJSONArray(data);
		LocationR mRimData = null;
		// Counts the raw array, including entries later skipped for missing keys.
		couts = jArray.length();
		mRimList.clear();
		for (int i = 0; i < jArray.length(); i++) {
			mRimData = new LocationR();
			// An entry missing any of the eight keys throws and is skipped whole.
			try {
				mRimData.setRequest_id(jArray.getJSONObject(i).getString(
						"request_id"));
				mRimData.setUser_id(jArray.getJSONObject(i).getString("user_id"));
				mRimData.setNickname(jArray.getJSONObject(i).getString(
						"nickname"));
				mRimData.setAvatar(jArray.getJSONObject(i).getString("avatar"));
				mRimData.setDesc(jArray.getJSONObject(i).getString("desc"));
				mRimData.setLog(jArray.getJSONObject(i).getString("log"));
				mRimData.setLat(jArray.getJSONObject(i).getString("lat"));
				mRimData.setJl(jArray.getJSONObject(i).getString("jl"));
				Log.e("Nickname", "," + Nickname + ",Lat=" + Lat + ",distance="
						+ distance + ",avatar=" + avatar);
			} catch (Exception e) {
				continue;
			}
			mRimList.add(mRimData);
		}
		infos = new ArrayList<InfoCope>();
		infos.clear();
		for (int i = 0; i < mRimList.size(); i++) {
			mRimData = mRimList.get(i);
			// Coordinates are parsed from strings here; a non-numeric lat or log throws out of
			// setDataList because no try surrounds this loop.
			Lat = new Double(mRimData.getLat());
			log = new Double(mRimData.getLog());
			Request_id = mRimData.getRequest_id();
			desc = mRimData.getDesc();
			Nickname = mRimData.getNickname();
			desc = mRimData.getDesc();
			// The suffix is appended to the avatar URL, which setImage then loads as given; the
			// distance text passed below is the same fixed string for every entry.
			avatar = mRimData.getAvatar() + "-m50x50";
			Log.e("Nickname", i + "," + Nickname + ",Lat=" + Lat + ",distance="
					+ distance + ",avatar=" + avatar);
			infos.add(new InfoCope(Lat, log, avatar, Nickname, desc, "距离6.7公里",
					Request_id));
			System.out.println(mRimList.get(i)
					+ "==================================");
		}
		if (infos != null && infos.size() > 0) {
			addOverlays(infos);
		}
	}

	/**
	 * mark 0 is the marker-creation path from addOverlays, and mark 1 refreshes the info window
	 * from a marker tap. latLng is the marker position for 0 and the raised window anchor for 1.
	 */
	private void setImage(ImageView imageView, String imgID, final int mark,
			final LatLng latLng, final InfoCope info) {

		imageLoader.loadImage(imgID.trim(), options1, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failed load still adds the marker in the creation path, only without a fresh
				// avatar.
				if (mark == 0) {
					showBaiduMap(infos, latLng, info);
				}
				Toast.makeText(RimRequirementActivity.this, "头像获取失败,重新进入试一试",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (mark == 0) {
					imageView.setImageBitmap(loadedImage);
					showBaiduMap(infos, latLng, info);
				} else {
					imageView.setImageBitmap(loadedImage);
					// The marker layout is snapshotted again now that the picture is set, and the
					// new window replaces the one opened by the tap at the same anchor.
					mMarkerLy2 = BitmapDescriptorFactory.fromView(mMarkerLy);
					mBaiduMap.showInfoWindow(new InfoWindow(mMarkerLy2, latLng,
							0, mInfoClickListener));
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load also still adds the marker, using the layout as it stands.
				if (mark == 0) {
					showBaiduMap(infos, latLng, info);
				}
				Toast.makeText(RimRequirementActivity.this, "头像获取被取消了",
						Toast.LENGTH_SHORT).show();

			}
		});

	}

	public void setOnladImageView(OnLoadImageView listener) {
		this.listener = listener;
	}
}
