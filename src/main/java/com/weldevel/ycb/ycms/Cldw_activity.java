/*
 * Shows the car's current position on a Baidu map and keeps it refreshed. onCreate looks up the
 * tid, builds the map view and starts a worker thread that queries the web service. The outcome
 * reaches MyHandler on the main thread as Data with the parsed location, or as DataNull. The first
 * Data message starts a scheduled task whose ReRunnable posts StartRequestLocation every minute,
 * which repeats the request with the update hint. MyHandler and ReRunnable hold weak references,
 * and onDestroy shuts the executor down.
 */
package com.weldevel.ycb.ycms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.weldevel.ycb.R;
import com.weldevel.ycb.activity.CarLocationSlideMenu;
import com.weldevel.ycb.util.ExceptionHelper;
import com.weldevel.ycb.util.ScreenshotTools;
import com.weldevel.ycb.ycms.util.CheckNetWork;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆定位界面
 *
 */
public class Cldw_activity extends BaseActivity {
	public static final String TAG = "Cldw_activity";
	/**
	 * Boolean intent extra; true hides the head view, and it is checked once in onCreate.
	 */
	public static final String DisableTop = "DisableTop";
	public static final String CarNoKey = "CarNoKey";
	public static final String CarLocationKey = "CarLocationKey";

	private String[] carNo;

	private Resources res;
	/**
	 * Message codes for MyHandler: Data carries the location JSONObject in obj, DataNull shows the
	 * no-data toast, and StartRequestLocation repeats the request.
	 */
	public final static int StartRequestLocation = 3;
	public final static int Data = 1;
	public final static int DataNull = 2;
	/**
	 * Cleared on the first Data message so that the repeating schedule is started only once.
	 */
	private boolean isFirstLoc = true;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private String tid;
	private ProgressDialog ringProgressDialog;// 用户提示
	/**
	 * Built during construction on the main thread, so it runs there and the worker thread can
	 * post results to it.
	 */
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Stays null until the first location arrives.
	 */
	private ScheduledThreadPoolExecutor executor;
	private Runnable runnable;

	private String picPath;

	//可以根据Intent状态去掉头部topBar
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cldw);
		intalTop();

		inital();

		// Runs after setContentView because it looks up the head view.
		ifDisableTop(getIntent());

	}

	/**
	 * The map snapshot arrives in a callback. The bitmap is written as PNG to share.png under the
	 * path ScreenshotTools gives, and the full path is then passed to the listener.
	 */
	public void getScreenshotPic(CarLocationSlideMenu.ScreenshotListener l){
		mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap bitmap) {
				String path = ScreenshotTools
						.getAvailablePath(Cldw_activity.this)+ File.separator
						+ ("/share.png");
				if (!path.equals("/share.png")) {
					File file = new File(path);
					try {
						FileOutputStream out = new FileOutputStream(file);
						// The stream is flushed and closed only when compress returns true, but
						// the listener gets the path in either case.
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
							out.flush();
							out.close();
						}
						l.screenShot(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return;
			}
		});
	}

	private void ifDisableTop(Intent intent) {
		boolean disable = intent.getBooleanExtra(DisableTop, false);
		if (disable) {
			findViewById(R.id.head).setVisibility(View.GONE);
		}
	}

	private void runExecutor() {
		 // With an initial delay of 0 the first scheduled run fires at once, so the first fix is
		 // followed straight away by a refresh, then by one every minute.
		 executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);
		runnable = new ReRunnable(myHandler);
		executor.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.MINUTES);
	}

	/**
	 * Keys are case-sensitive: "lat" and "Lon". Values are parsed from their string form, so JSON
	 * numbers and numeric strings both work; a fix without them (null) is not shown.
	 */
	private void setLocation(JSONObject one, BaiduMap mBaiduMap) {
		
		try {
			MyLocationData locData = generateMyLocationData("" + one.get("lat"), "" + one.get("Lon"));
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setMyLocationData(locData);
			// The map is centered on the same point as the location marker.
			LatLng ll = new LatLng(Double.valueOf("" + one.get("lat")), Double.valueOf("" + one.get("Lon")));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// executor is null when no location ever arrived.
		if (executor != null) {
			// shutdown stops further periodic runs of the refresh task.
			executor.shutdown();
		}
		super.onDestroy();
	}

	private void inital() {
		// tid is read through SaveConfigInfo for the user name stored under LoginUserName.
		SharedPreferences preference = getSharedPreferences("GlobalConficFileName", Context.MODE_PRIVATE);
		String loginUser = preference.getString("LoginUserName", "");
		SaveConfigInfo save = new SaveConfigInfo(this, loginUser);
		tid = save.getTid();

		// string resource
		res = getResources();
		LinearLayout mMapViewContainer = (LinearLayout) findViewById(R.id.mapViewContainer);

		// default zoomlevel
		MapStatus mapStatus = new MapStatus.Builder()
		.zoom(17).build();
		// baiduMapOptions
		BaiduMapOptions bmo = new BaiduMapOptions().zoomControlsEnabled(false)
		.mapStatus(mapStatus);
		mMapView = new MapView(this, bmo);
		mMapViewContainer.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mBaiduMap = mMapView.getMap();
		// The first request is made here, during onCreate, with the locating hint.
		requestCarCurLocation(tid, res.getString(R.string.locationHint));

	}


	private void requestCarCurLocation(final String tid, String hintStr) {
		// Without a network only a toast is shown; the schedule, once started, keeps trying every
		// minute.
		if (!CheckNetWork.checkNetwork(getApplicationContext())) {
			Toast.makeText(this, res.getString(R.string.netError), Toast.LENGTH_SHORT).show();
		} else {
			// The dialog cannot be cancelled, so it stays until MyHandler receives its next
			// message.
			ringProgressDialog = ProgressDialog.show(this, "", hintStr, true);
			ringProgressDialog.setCancelable(false);
			new Thread() {
				@Override
				public void run() {
					WebServiceHelper.setSERVICE_URL("http://www.service.example/Service/MobileAPI.asmx");
					String result = WebServiceHelper.requstLocation(tid);

					Log.d(TAG, "result:" + result);
					// A null, empty, refused or unreadable reply shows the no-data toast.
					if (ExceptionHelper.isNull(result)) {
						myHandler.sendEmptyMessage(DataNull);
					} else {
						try {
							JSONObject oneObject = new JSONObject(result.trim());
							// ResultFlag is read as a string and must be 0. ResultMsg is itself
							// JSON text holding the coordinates and is parsed a second time; for
							// example {"lat":"1.5","Lon":"2.5"} becomes the message obj.
							if (Integer.valueOf(oneObject.getString("ResultFlag")) == 0) {
								String resultMsg = oneObject.getString("ResultMsg");
								JSONObject one = new JSONObject(resultMsg);
								Message msg = myHandler.obtainMessage();
								msg.what = Data;
								msg.obj = one;
								myHandler.sendMessage(msg);
							} else {
								myHandler.sendEmptyMessage(DataNull);
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(DataNull);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 生成定位数据
	 * 
	 * @param latitude
	 *            纬度
	 * @param longtitude
	 *            经度
	 */
	private MyLocationData generateMyLocationData(String latitude, String longtitude) {
		// Accuracy and direction are fixed at 100; only the coordinates come from the reply.
		return new MyLocationData.Builder().accuracy(100)
				.direction(100).latitude(Double.valueOf(latitude))
				.longitude(Double.valueOf(longtitude)).build();
	}

	/**
	 * Holds the activity weakly and drops messages once it is gone.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Cldw_activity> wActivity;

		public MyHandler (Cldw_activity activity) {
			wActivity = new WeakReference<Cldw_activity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			Cldw_activity context = wActivity.get();
			if (context != null) {
				// Every message dismisses the current dialog first, whatever its code.
				if (context.ringProgressDialog != null) {
					context.ringProgressDialog.dismiss();
				}
				switch (msg.what) {
				case Data: {
					JSONObject one = (JSONObject) msg.obj;
					context.setLocation(one, context.mBaiduMap);

					if (context.isFirstLoc) {
						context.isFirstLoc = false;
						context.runExecutor();
					}
					break;
				}
				case DataNull: {
					Toast.makeText(context, context.getResources().getString(R.string.NoDataHint), Toast.LENGTH_SHORT).show();
					break;
				}
				case StartRequestLocation: {
					context.requestCarCurLocation(context.tid, context.res.getString(R.string.updateHint));
					break;
				}
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs on an executor thread and only posts StartRequestLocation. requestCarCurLocation is
	 * therefore called on the main thread, where it shows the dialog and starts its own worker
	 * thread.
	 */
	private static class ReRunnable implements Runnable {
		private WeakReference<MyHandler> wHandler;

		public ReRunnable(MyHandler handler) {
			wHandler = new WeakReference<MyHandler>(handler);
		}

		@Override
		public void run() {
			MyHandler handler = wHandler.get();
			if (handler != null) {
				handler.sendEmptyMessage(StartRequestLocation);
			}
		}

	}

}
