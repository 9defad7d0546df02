// Stand-in for the Baidu map SDK: BitmapDescriptor, an icon for a marker, named by its drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public boolean isRecycled() {
		return recycled;
	}

	/**
	 * Only sets the flag and nothing is freed, whereas the SDK's recycle releases the icon's
	 * bitmap.
	 */
	public void recycle() {
		recycled = true;
	}
}
