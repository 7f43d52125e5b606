// Stands in for the Baidu map SDK's InfoWindow.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final OnInfoWindowClickListener mListener;

	public InfoWindow(BitmapDescriptor view, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mListener = listener;
	}

	/** A tap on the shown window (for tests: there is no renderer to tap). */
	public void performClick() {
		mListener.onInfoWindowClick();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
