// Stand-in for the Baidu map SDK: BaiduMapNavigation. Navigation is handed to another app through a
// view intent: the map app (it must be installed, else BaiduMapAppNotSupportNaviException), the
// browser, or the app store. The last request is kept in lastRequest.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	/** The package of the map app that navigates. */
	private static final String MAP_APP = "com.baidu.BaiduMap";

	public static NaviPara lastRequest;

	public static void openBaiduMapNavi(NaviPara para, Context context)
			throws BaiduMapAppNotSupportNaviException {
		lastRequest = para;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point(para.endPoint) + "?q="
				+ point(para.endPoint) + "(" + Uri.encode(para.endName) + ")")).setPackage(MAP_APP);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			throw new BaiduMapAppNotSupportNaviException("no map app to navigate");
		}
		start(context, intent);
	}

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		lastRequest = para;
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://map.baidu.com/?origin="
				+ point(para.startPoint) + "&destination=" + point(para.endPoint) + "&mode=driving")));
	}

	public static void getLatestBaiduMapApp(Context context) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAP_APP)));
	}

	private static String point(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
