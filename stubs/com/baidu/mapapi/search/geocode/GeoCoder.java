// Stand-in for the Baidu map SDK: GeoCoder. Its results go only to a result listener, and the app
// registers none, so the stand-in looks nothing up; it only checks the request.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** Whether the request was taken: it must name a point. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		return option != null && option.location != null;
	}
}
