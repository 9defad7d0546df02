// Stand-in for the Baidu map SDK: BaiduMapOptions, how a MapView built in code starts.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	MapStatus mapStatus;

	/** The stand-in map draws no zoom controls, so this changes nothing. */
	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
		return this;
	}
}
