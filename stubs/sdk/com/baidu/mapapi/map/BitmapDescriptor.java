// Stands in for the Baidu map SDK's BitmapDescriptor (a marker image; nothing is drawn here).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
