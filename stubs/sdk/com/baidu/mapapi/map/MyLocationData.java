// Stands in for the Baidu map SDK's MyLocationData (the position is accepted and not drawn).
package com.baidu.mapapi.map;

public class MyLocationData {
	MyLocationData() {
	}

	public static class Builder {
		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
