// Stand-in for the Baidu map SDK: SupportMapFragment, a support-library fragment showing a MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		return mapView;
	}

	/** The fragment's map; null before its view is made. */
	public BaiduMap getBaiduMap() {
		return mapView != null ? mapView.getMap() : null;
	}
}
