// Stand-in for the Baidu map SDK: MapView, the view that shows a BaiduMap. Built in code or from a layout.
// A tap on it is a map click at the point under the finger (performClick: at the centre), reckoned on a
// Web Mercator map of 256-pixel tiles around the map's centre at its zoom level.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap map;
	private boolean destroyed;

	public MapView(Context context) {
		this(context, (BaiduMapOptions) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this, null);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(this, options != null ? options.mapStatus : null);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Lifecycle calls from the host; the stand-in holds nothing to pause or free, and only records the destroy. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		destroyed = true;
	}

	/** Whether the host has called onDestroy (for the tests). */
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every lifted finger counts as a click, even after a drag, and no gesture moves or zooms
		// the map, unlike the SDK's view, which pans and zooms on touch.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			map.performMapClick(pointAt(event.getX(), event.getY()));
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		map.performMapClick(pointAt(getWidth() / 2f, getHeight() / 2f));
		return true;
	}

	private LatLng pointAt(float x, float y) {
		MapStatus status = map.getMapStatus();
		LatLng centre = status.target != null ? status.target : new LatLng(0, 0);
		double degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
		double lng = centre.longitude + (x - getWidth() / 2f) * degreesPerPixel;
		double lat = centre.latitude
				- (y - getHeight() / 2f) * degreesPerPixel * Math.cos(Math.toRadians(centre.latitude));
		return new LatLng(lat, lng);
	}
}
