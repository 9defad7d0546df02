// Stand-in for the Baidu map SDK: OverlayOptions, what BaiduMap.addOverlay is given.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** The overlay that addOverlay puts on the map for these options. */
	Overlay newOverlay() {
		return new Overlay(this);
	}
}
