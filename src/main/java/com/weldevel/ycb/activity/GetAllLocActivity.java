/*
 * Shows the last reported position of every car of the current user on a map. onCreate builds a
 * MapView in code inside the container, then requestAllLoc fetches the positions on a background
 * thread and posts either Result, carrying the ResultMsg JSON array, or Error to myHandler. On the
 * main thread, the handler turns each array item into a map of car number and LatLng, draws an
 * icon and a rotated label for each car, and centres the map on the first car. The icon descriptor
 * bd is shared by all markers and is released in onDestroy.
 */
package com.weldevel.ycb.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.ycms.BaseActivity;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllLocActivity extends BaseActivity {
	/**
	 * Taken from TabHostActivity's static user in onCreate, before the request thread reads it.
	 */
	private long uid;

	private MapView mMapView;

	private BaiduMap mBaiduMap;
	/**
	 * A single descriptor is shared by every marker; it is recycled in onDestroy only after the
	 * map view has been destroyed.
	 */
	private BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_man);
	/**
	 * Message codes for myHandler: Result carries the JSON array in obj, and Error carries
	 * nothing.
	 */
	public static final int Result = 1;
	public static final int Error = 2;
	/**
	 * Keys of the per-car maps that getCarInfos builds and initOverlay reads.
	 */
	public static final String CarLocationKey = "CarLocationKey";
	public static final String CarNoKey = "CarNo";
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);
		uid = TabHostActivity.user.getUserID();

		inital();

		requestAllLoc();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// The map view is destroyed and released before the shared icon is recycled.
		mMapView.onDestroy();
		mMapView = null;
		bd.recycle();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_test_get_all, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void initOverlay(ArrayList<HashMap<String, Object>> items,
			BaiduMap mBaiduMap) {
		LatLng one;
		String carNo;
		// Each car adds two overlays at the same point, an icon marker and a text label, so n cars
		// give 2n overlays; the label has an opaque white background and black text at size 24,
		// rotated by -30 degrees.
		for (HashMap<String, Object> oneMap : items) {
			one = (LatLng) oneMap.get(CarLocationKey);
			carNo = (String) oneMap.get(CarNoKey);
			OverlayOptions item = new MarkerOptions().position(one).icon(bd);
			mBaiduMap.addOverlay(item);

			OverlayOptions textOption = new TextOptions().bgColor(0xFFFFFFFF)
					.fontSize(24).fontColor(0xFF000000).text(carNo)
					.rotate(-30).position(one);
			mBaiduMap.addOverlay(textOption);
		}
	}

	private void setLocation(LatLng latlng, BaiduMap mBaiduMap) {
		MyLocationData locationData = generateMyLocationData(latlng);
		// The location layer is turned off, the location data is set, and then only the move of
		// the map centre to latlng is animated.
		mBaiduMap.setMyLocationEnabled(false);// 关闭定位
		mBaiduMap.setMyLocationData(locationData);
		// 设置地图中心点
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(u);
	}

	private MyLocationData generateMyLocationData(LatLng latlng) {
		// Accuracy and direction are fixed at 100 instead of coming from a measurement.
		MyLocationData locData = new MyLocationData.Builder().accuracy(100)
				.direction(100).latitude(latlng.latitude)
				.longitude(latlng.longitude).build();
		return locData;
	}

	private void inital() {
		// 初始隐藏顶部
		findViewById(R.id.head).setVisibility(View.GONE);

		// The map is built in code rather than from the layout, so that zoom level 17 and the
		// hidden zoom controls can be passed in at construction.
		LinearLayout mMapViewContainer = (LinearLayout) findViewById(R.id.mapViewContainer);
		// 地图初始化
		// 设置缩放级别
		MapStatus mapStatus = new MapStatus.Builder().zoom(17).build();

		// 设置ZoomControls不可见
		BaiduMapOptions bmo = new BaiduMapOptions().zoomControlsEnabled(false)
				.mapStatus(mapStatus);

		mMapView = new MapView(this, bmo);
		mMapViewContainer.addView(mMapView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mBaiduMap = mMapView.getMap();
	}

	public void requestAllLoc() {
		// 请求所有位置，下载车辆最后的回传位置的数据
		if (progressDialog == null) {
			// Created only once and not cancellable by the user; myHandler dismisses it on every
			// message it receives.
			progressDialog = ProgressDialog.show(this, "", "加载中...", true);
			progressDialog.setCancelable(false);
		}

		new Thread() {
			public void run() {
				// The service URL is set through a static setter on the helper just before each
				// request.
				WebServiceHelper
						.setSERVICE_URL("http://www.carservice.example/Service/MobileAPI.asmx");
				String result = WebServiceHelper.requestAllCarsLoc(uid);
				Message msg = myHandler.obtainMessage();
				try {
					JSONObject one = new JSONObject(result.trim());
					// A ResultFlag of 0 counts as success and sends ResultMsg on; any other value
					// sends Error with no data.
					if (Integer.valueOf(one.getString("ResultFlag")) == 0) {
						msg.what = Result;
						msg.obj = one.get("ResultMsg");
					} else {
						msg.what = Error;
					}
					myHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not a JSON object still sends Error, so the dialog is
					// dismissed.
					myHandler.sendEmptyMessage(Error);
				}
			};
		}.start();
	}

	/**
	 * Built at field initialisation on the UI thread, so handleMessage runs on the main thread
	 * where the map can be touched.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case Result:
				try {
					// If any item is missing a key, getCarInfos throws, and nothing is drawn for
					// any car.
					JSONArray oneArray = (JSONArray) msg.obj;
					ArrayList<HashMap<String, Object>> lists = getCarInfos(oneArray);
					if (lists != null && lists.size() > 0) {
						initOverlay(lists, mBaiduMap);
						// The first car in the reply decides where the map is centred.
						setLocation(
								(LatLng) lists.get(0).get(CarLocationKey),
								mBaiduMap);
					} else {
						Toast.makeText(GetAllLocActivity.this, "Data is Null",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case Error:
				Toast.makeText(GetAllLocActivity.this, "Get Data Error.",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

		private ArrayList<HashMap<String, Object>> getCarInfos(JSONArray array)
				throws JSONException {
			ArrayList<HashMap<String, Object>> oneList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> oneMap;
			JSONObject one;
			// Each item must have CarNo, lat and Lon, with the keys in exactly this case; the
			// coordinates are read as strings and parsed into doubles in getLatLng.
			for (int i = 0; i < array.length(); i++) {
				one = array.getJSONObject(i);
				oneMap = new HashMap<String, Object>();
				oneMap.put(CarNoKey, one.getString("CarNo"));
				oneMap.put(CarLocationKey,
						getLatLng(one.getString("lat"), one.getString("Lon")));
				oneList.add(oneMap);
			}
			return oneList;
		}

		private LatLng getLatLng(String lat, String lng) {
			LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
			return ll;
		}
	}

	/**
	 * Declared after requestAllLoc but initialised at construction, before onCreate starts the
	 * thread that uses it.
	 */
	private MyHandler myHandler = new MyHandler();
}
