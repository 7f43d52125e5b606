package com.daldator.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** 高德地图导航 */
public class AMapUtil {

	public static boolean isInstallByRead(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	public static void goToNaviActivity(Context context, String sourceApplication, String poiname, String lat, String lon, String dev, String style) {
		StringBuilder uri = new StringBuilder("androidamap://navi?sourceApplication=").append(sourceApplication);
		// poiname is added only when it is non-null and non-empty. The other parameters are
		// appended as given.
		if (poiname != null && poiname.length() > 0) {
			uri.append("&poiname=").append(poiname);
		}
		uri.append("&lat=").append(lat).append("&lon=").append(lon).append("&dev=").append(dev).append("&style=").append(style);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
		// Because setPackage pins the intent to one app, startActivity throws
		// ActivityNotFoundException if that app is not installed.
		intent.setPackage("com.autonavi.minimap");
		context.startActivity(intent);
	}
}
