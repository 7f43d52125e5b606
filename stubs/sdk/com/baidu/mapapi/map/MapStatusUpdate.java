// Stands in for the Baidu map SDK's MapStatusUpdate (nothing is rendered here).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	MapStatusUpdate() {
	}
}
