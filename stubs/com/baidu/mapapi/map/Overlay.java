// Stand-in for the Baidu map SDK: Overlay, something BaiduMap.addOverlay put on the map.
package com.baidu.mapapi.map;

public class Overlay {

	private final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	/** The options the overlay was added with. */
	public OverlayOptions getOptions() {
		return options;
	}
}
