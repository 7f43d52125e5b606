// Stands in for the Baidu map SDK's Projection: a linear mapping of LatLng to screen points (1e-5 degree a pixel).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private static final double SCALE = 100000;

	Projection() {
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(latLng.longitude * SCALE), (int) Math.round(-latLng.latitude * SCALE));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(-point.y / SCALE, point.x / SCALE);
	}
}
