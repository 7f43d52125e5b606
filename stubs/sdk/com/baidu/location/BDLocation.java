// Stands in for the Baidu location SDK's BDLocation: one reported position.
package com.baidu.location;

public class BDLocation {
	private final double mLatitude, mLongitude;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	/**
	 * Fixed 0; the SDK gives accuracy.
	 */
	public float getRadius() {
		return 0f;
	}
}
