// Stand-in for the Baidu map SDK: Marker, an icon at a point, as added for MarkerOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;

	Marker(MarkerOptions options) {
		super(options);
		position = options.getPosition();
		icon = options.getIcon();
		zIndex = options.getZIndex();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}
}
