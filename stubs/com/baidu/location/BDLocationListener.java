// Stand-in for the Baidu location SDK: BDLocationListener, what LocationClient delivers fixes to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
