// Stand-in for the Baidu map SDK: BitmapDescriptorFactory. The drawable is only named, not loaded, so
// this works in field initializers before any context exists.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
