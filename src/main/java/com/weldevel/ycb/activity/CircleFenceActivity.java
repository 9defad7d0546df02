/*
 * Lets the user set a circular fence for the terminal id read from the logged-in user's saved
 * config. On start it asks the web service for the previously saved fence. On success the map
 * centres there and the saved radius becomes the default. On failure it falls back to asking for
 * the car's current location. Tapping the map draws a marker and a circle at that point and opens
 * a dialog prefilled with the default radius; submitting sends the fence to the service. Each
 * request runs on its own thread and reports one int code through MyHandler. The handler closes
 * the shared progress dialog and updates the map on the UI thread.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.weldevel.ycb.R;
import com.weldevel.ycb.view.CustomFenceDialog;
import com.weldevel.ycb.ycms.util.CheckNetWork;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleFenceActivity extends Activity {
	private MapView mapView = null;
	private BaiduMap mBaiduMap;
	private GeoCoder search; // 搜索模块
	private boolean isFirstLoc = true;
	public String lat, lon;
	public String tid;
	private String TAG = "CircleFenceActivity";
	private ProgressDialog ringProgressDialog;
	/**
	 * Message codes. Each worker thread sends exactly one of them, and MyHandler.handleMessage
	 * switches on them.
	 */
	public static final int Location = 1;
	public static final int FenceRaduious = 2;
	public static final int SetFence = 3;
	public static final int LocationError = 4;
	public static final int GetFenceError = 5;
	public static final int SetFenceError = 6;
	public static String address = "";
	private BitmapDescriptor bdB = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_markercenter);
	/**
	 * Radius for every drawn circle and the dialog's default. It stays 0 until a saved fence
	 * arrives through FenceRaduious.
	 */
	private int DefaultR = 0;
	/**
	 * Holds the activity only weakly, so a pending thread does not keep a finished activity in
	 * memory.
	 */
	private MyHandler myHandler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_fence);

		search = GeoCoder.newInstance();
		mapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mapView.getMap();

		SharedPreferences sp = getSharedPreferences(
				"GlobalConficFileName", MODE_PRIVATE);
		// The config is looked up by the login user name stored in shared preferences; that name
		// is the empty string if none was saved.
		SaveConfigInfo save = new SaveConfigInfo(CircleFenceActivity.this,
				sp.getString("LoginUserName", ""));
		this.tid = save.getTid();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setOnMapClickListener(mapClickListener);
		// Starts the request chain: saved fence first, then the car's location if that fails.
		requestPreviousFenceR(tid);

	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
		/**
		 * 地图单击事件回调函数
		 * 
		 * @param point
		 *            点击的地理坐标
		 */
		public void onMapClick(LatLng point) {
			search.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			final double logitude = point.longitude;
			final double latitude = point.latitude;
			// Removes the earlier marker and circle, so only the newly tapped fence is shown.
			mBaiduMap.clear();
			addOverlayMarker(latitude, logitude, mBaiduMap, bdB);
			// Uses DefaultR, so the circle has the saved radius, or 0 if none was loaded.
			addOverlayTomap(latitude, logitude, mBaiduMap, DefaultR);
			showDialog(latitude, logitude, tid, DefaultR);
		}

		public boolean onMapPoiClick(MapPoi poi) {
			return true;
		}
	};

	private void showDialog(final double lat, final double lon,
			final String tid, final int radious) {
		final CustomFenceDialog dialog = new CustomFenceDialog(
				CircleFenceActivity.this, R.layout.select_fence_radious_layout);
		dialog.show();
		final EditText edit = (EditText) dialog.getWindow().findViewById(
				R.id.edit_fence);
		Button submitBtn = (Button) dialog.getWindow().findViewById(
				R.id.btn_submit);
		edit.setText("" + radious);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// an empty or overlong radius goes out as 0, which the server refuses
				int radius = 0;
				try {
					// Any int the field parses is sent as typed; negative values are not rejected
					// here.
					radius = Integer.valueOf(edit.getText().toString());
				} catch (NumberFormatException e) {
				}
				// The dialog closes right after the request starts; the outcome arrives later as
				// SetFence or SetFenceError.
				setFence(lat, lon, radius, tid);
				dialog.dismiss();
			}
		});
	}

	// 根据位置信息，设置当前位置
	private void setLocation(JSONObject one, BaiduMap mBaiduMap) {
		try {
			MyLocationData locationData = generateMyLocationData("" + one.get("lat"), "" + one.get("Lon"));
			mBaiduMap.setMyLocationEnabled(true); // 该图层,图层可用
			mBaiduMap.setMyLocationData(locationData);
			// 定位到指定位置
			LatLng ll = new LatLng(Double.valueOf("" + one.get("lat")),
					Double.valueOf("" + one.get("Lon")));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			//画个圆表示该位置
			addOverlayTomap(ll.latitude, ll.longitude, mBaiduMap, DefaultR);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used by the handler for both the current location and the saved fence. Double.valueOf throws
	 * on non-numeric text, and the handler's catch-all swallows that.
	 */
	private void setLocation(String lat, String lon, BaiduMap mBaiduMap) {
		MyLocationData locationData = generateMyLocationData("" + lat, "" + lon);
		mBaiduMap.setMyLocationEnabled(true); // 该图层,图层可用
		mBaiduMap.setMyLocationData(locationData);
		LatLng ll = new LatLng(Double.valueOf("" + lat), Double.valueOf("" + lon));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		// For a saved fence, DefaultR was updated just before this call, so the circle shows the
		// saved radius.
		addOverlayTomap(ll.latitude, ll.longitude, mBaiduMap, DefaultR);
	}

	public void setFence(final double lat, final double lon, final int radious,
			final String tid) {
		// Without a network connection only a toast appears; no dialog is opened and no thread is
		// started.
		if (!CheckNetWork.checkNetwork(getApplicationContext())) { // 判断网络连接是否正常
			Toast.makeText(this,
					getResources().getString(R.string.netError),
					Toast.LENGTH_SHORT).show();
			return;
		}
		ringProgressDialog = ProgressDialog.show(
				CircleFenceActivity.this,
				"",
				"设置电子围栏.",
				true);
		// Cannot be cancelled, so only the handler's dismiss closes it, once the thread reports.
		ringProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				String result = "";
				// The URL is set on the static helper before every call.
				WebServiceHelper.setSERVICE_URL("http://api.service.example/Service/MobileAPI.asmx");
				result = WebServiceHelper.setFenceRadious(tid,
						String.valueOf(lat), String.valueOf(lon),
						String.valueOf(radious));
				Log.d(TAG, "setFence result:" + result);
				JSONObject oneObject = null;
				Integer flag = 0;
				try {
					// ResultFlag 0 means success; any other value, or unparsable JSON, ends as
					// SetFenceError.
					oneObject = new JSONObject(result.trim());
					flag = Integer.valueOf(oneObject.getString("ResultFlag"));
					if (flag == 0) {
						myHandler.sendEmptyMessage(SetFence);
					} else {
						// 关闭不可取消的进度框
						myHandler.sendEmptyMessage(SetFenceError);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(SetFenceError);

				}
			}
		}.start();
	}

	// 向地图添加Marker点
	private void addOverlayMarker(double lat, double logitude,
			BaiduMap mBaiduMap, BitmapDescriptor bdB) {
		LatLng llB = new LatLng(lat, logitude);
		OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdB)
				.zIndex(5);
		mBaiduMap.addOverlay(ooB);
	}

	private void addOverlayTomap(double latitude, double logitude,
			BaiduMap mBaiduMap, int r) {
		LatLng llCircle = new LatLng(latitude, logitude);
		// 构建圆形覆盖物的Option对象
		OverlayOptions ooCircle = new CircleOptions().fillColor(0xDEE3EF00)
				.center(llCircle).stroke(new Stroke(3, 0xDEE3EF00))
				.fillColor(0xDEE3EF00).radius(r);
		// 添加覆盖物
		mBaiduMap.addOverlay(ooCircle);
	}

	public void requestPreviousFenceR(String tid) {
		// 请求上次设置的电子栅栏半径，并且第一次进来的时候请求该请求
		if (!CheckNetWork.checkNetwork(getApplicationContext())) { // 判断网络连接是否正常
			Toast.makeText(this,
					getResources().getString(R.string.netError),
					Toast.LENGTH_SHORT).show();
			return;
		}
		ringProgressDialog = ProgressDialog
				.show(CircleFenceActivity.this,
						"",
						"请求电子围栏半径...",
						true);
		// Cancelling only hides the dialog; the thread keeps running and still posts its result.
		ringProgressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				String result = "";
				WebServiceHelper.setSERVICE_URL("http://api.service.example/Service/MobileAPI.asmx");
				result = WebServiceHelper.requestPreviouseFence(tid);
				Log.d(TAG, "result:" + result);
				JSONObject oneObject = null;
				Integer flag = 0;
				try {
					oneObject = new JSONObject(result.trim());
					flag = Integer.valueOf(oneObject.getString("ResultFlag"));
					if (flag == 0) {
						// ResultMsg is itself a JSON string and is parsed a second time. The
						// handler reads "radius", "lat" and "lng" from it.
						String resultMsg = oneObject.getString("ResultMsg");
						JSONObject one = new JSONObject(resultMsg);
						Message msg = myHandler.obtainMessage();
						msg.what = FenceRaduious;
						msg.obj = one;
						myHandler.sendMessage(msg);
					} else {
						// no saved fence: the car's present location instead
						myHandler.sendEmptyMessage(GetFenceError);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(GetFenceError);
				}
			}
		}.start();
	}

	/**
	 * Fallback when no saved fence comes back. hintStr is the progress text, and ResultMsg is
	 * expected to carry "lat" and "Lon".
	 */
	private void requestCarCurLocation(String tid, String hintStr) {
		if (!CheckNetWork.checkNetwork(getApplicationContext())) { // 判断网络连接是否正常
			Toast.makeText(this,
					getResources().getString(R.string.netError),
					Toast.LENGTH_SHORT).show();
			return;
		}
		ringProgressDialog = ProgressDialog.show(CircleFenceActivity.this, "",
				hintStr, true);
		ringProgressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				String result = "";
				WebServiceHelper.setSERVICE_URL("http://api.service.example/Service/MobileAPI.asmx");
				result = WebServiceHelper.requstLocation(tid);
				Log.d(TAG, "result:" + result);
				JSONObject oneObject = null;
				Integer flag = 0;
				try {
					oneObject = new JSONObject(result.trim());
					flag = Integer.valueOf(oneObject.getString("ResultFlag"));
					if (flag == 0) {
						String resultMsg = oneObject.getString("ResultMsg");
						JSONObject one = new JSONObject(resultMsg);
						Message msg = myHandler.obtainMessage();
						msg.what = Location;
						msg.obj = one;
						myHandler.sendMessage(msg);
					} else {
						myHandler.sendEmptyMessage(LocationError);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(LocationError);
				}
			}
		}.start();
	}

	// 根据经纬度封装当前位置，然后mBaiduMap.setMyLocationData（）
	private MyLocationData generateMyLocationData(String latitude,
			String longtitude) {
		// Accuracy and direction are fixed at 100; only the position comes from the caller.
		MyLocationData locData = new MyLocationData.Builder().accuracy(100)
				// 方向信息，顺时针0-360
				.direction(100).latitude(Double.valueOf(latitude))
				.longitude(Double.valueOf(longtitude)).build();
		return locData;
	}

	private static class MyHandler extends Handler {
		private WeakReference<CircleFenceActivity> wActivity;

		public MyHandler(CircleFenceActivity activity) {
			wActivity = new WeakReference<CircleFenceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CircleFenceActivity activity = wActivity.get();
			// The activity is gone, so the result is dropped.
			if (activity == null)
				return;
			// Dismissed before every code, so each request's dialog closes whatever the outcome.
			if (activity.ringProgressDialog != null) {
				activity.ringProgressDialog.dismiss();
			}

			// Any JSON or number error while handling a result is swallowed here, and the map
			// stays as it was.
			try {
				switch (msg.what) {
				case Location:
					JSONObject one = (JSONObject) msg.obj;
					activity.setLocation(one.getString("lat"),
							one.getString("Lon"), activity.mBaiduMap);
					break;
				case FenceRaduious:
					JSONObject previous = (JSONObject) msg.obj;
					// 设置确认框的值
					activity.DefaultR = Integer.valueOf(
							previous.getString("radius")).intValue();
					activity.setLocation(previous.getString("lat"),
							previous.getString("lng"), activity.mBaiduMap);
					break;
				case SetFence:
					Toast.makeText(
							activity,
							"设置电子围栏半径成功.",
							Toast.LENGTH_SHORT).show();
					break;
				case LocationError:
					Toast.makeText(
							activity,
							"错误，没有获得相应位置信息.",
							Toast.LENGTH_SHORT).show();
					break;
				case GetFenceError:
					// Starts a second request with its own progress dialog, centring the map on
					// the car instead.
					activity.requestCarCurLocation(activity.tid, activity
							.getResources().getString(R.string.locationHint));
					break;
				case SetFenceError:
					Toast.makeText(
							activity,
							"设置电子围栏半径失败.",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}

	}
};
