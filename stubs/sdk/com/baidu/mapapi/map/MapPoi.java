// Stands in for the Baidu map SDK's MapPoi (never created here: no map POIs).
package com.baidu.mapapi.map;

public class MapPoi {
	MapPoi() {
	}
}
