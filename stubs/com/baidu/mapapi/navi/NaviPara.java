// Stand-in for the Baidu map SDK: NaviPara, a navigation request from one point to another.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
