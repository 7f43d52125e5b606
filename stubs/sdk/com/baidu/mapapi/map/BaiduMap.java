// Stands in for the Baidu map SDK's BaiduMap: keeps its overlays and shown info window; performMarkerClick lets a test tap a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps overlays and the shown info window in memory without drawing; camera, my-location and
 * map-click calls do nothing here, unlike the Baidu map.
 */
public class BaiduMap {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Projection mProjection = new Projection();
	private InfoWindow mInfoWindow;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		mOverlays.add(overlay);
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
	}

	public InfoWindow getShownInfoWindow() {
		return mInfoWindow;
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public boolean performMarkerClick(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
