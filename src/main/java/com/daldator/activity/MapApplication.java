/*
 * Initializes the Baidu map SDK with the application context at process start and creates one
 * LocationClient, kept in a public field for other code.
 */
package com.daldator.activity;

import android.app.Application;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

public class MapApplication extends Application {

	public LocationClient bdLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("MapApplication", "初始化");
		SDKInitializer.initialize(getApplicationContext());
		bdLocationClient = new LocationClient(this);
	}
	
}
