/*
 * Finds the phone's location, fetches the car's current position from a web service, marks both on
 * a Baidu map and hands them to Baidu navigation. onCreate runs inital, which reads tid and builds
 * the map, before startLoc. startLoc asks MyApplication for a fix. locCallBack marks the user
 * point and then starts a background request for the car. That thread posts Data or DataNull to
 * myHandler, which marks the car and draws a line between the two points. startNavi checks both
 * points and GPS, then doNavi opens the Baidu Map app, falling back to web navigation.
 */
package com.weldevel.ycb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.weldevel.ycb.MyApplication;
import com.weldevel.ycb.R;
import com.weldevel.ycb.util.ExceptionHelper;
import com.weldevel.ycb.ycms.BaseActivity;
import com.weldevel.ycb.ycms.util.CheckNetWork;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航到车的当前位置.
 */
public class NaviToMyCurCar extends BaseActivity
{
	public static final String TAG = "NaviToMyCurCar";
	// 从服务器取得数据.
	public static final int Data = 1;
	// 从服务器取得数据为空.
	public static final int DataNull = 2;
	// 开始定位.
	public static final int StartRequestLocation = 3;
	/**
	 * Read in inital from the config named by the stored login user name and sent to
	 * WebServiceHelper.requstLocation.
	 */
	private String tid;
	// User当前位置信息.
	private LatLng curUserLoc;
	// 车当前位置信息.
	private LatLng curCarPoint;
	private MapView mMapView;
	// 地图控制器.
	private BaiduMap mBaiduMap;
	// 等待视窗.
	private ProgressDialog ringProgressDialog;
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nav_to_mycar);
		intalTop();
		inital();
		// Must run after inital, because it reads res, and locCallBack later uses mBaiduMap and
		// tid, all of which inital sets.
		startLoc(res.getString(R.string.locationHint));
	}

	@Override
	protected void onPause()
	{
		// The MapView is created in code, so its lifecycle callbacks are forwarded here by hand.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 初始化Views和参数
	 */
	private void inital()
	{
		// If no login user name is stored, the empty default selects the config file for
		// SaveConfigInfo.
		SharedPreferences loginSp = getSharedPreferences("GlobalConficFileName", MODE_PRIVATE);
		String fileName = loginSp.getString("LoginUserName", "");
		SaveConfigInfo saveConfigInfo = new SaveConfigInfo(this, fileName);
		tid = saveConfigInfo.getTid();
		res = getResources();
		LinearLayout mMapViewContainer = (LinearLayout) findViewById(R.id.mapViewContainer);
		// Starts at zoom 17 with zoom controls hidden. The view fills mapViewContainer.
		MapStatus mapStatus = new MapStatus.Builder().zoom(17.0f).build();
		BaiduMapOptions bmo = new BaiduMapOptions().zoomControlsEnabled(false).mapStatus(mapStatus);
		mMapView = new MapView(this, bmo);
		mMapViewContainer.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBaiduMap = mMapView.getMap();
	}

	/**
	 * 从服务器请求数据.
	 */
	private void requestCarCurLocation(final String tid, String hintStr)
	{
		// With no network only a toast is shown, so curCarPoint stays null and startNavi will
		// refuse to navigate.
		if (!CheckNetWork.checkNetwork(getApplicationContext()))
		{
			Toast.makeText(this, res.getString(R.string.netError), Toast.LENGTH_SHORT).show();
		}
		else
		{
			ringProgressDialog = ProgressDialog.show(this, "", hintStr, true);
			ringProgressDialog.setCancelable(true);
			// The web call runs off the main thread. Results reach the UI only through myHandler
			// messages.
			new Thread()
			{
				@Override
				public void run()
				{
					WebServiceHelper.setSERVICE_URL("http://api.example/Service/MobileAPI.asmx");
					String result = WebServiceHelper.requstLocation(tid);
					Log.d(TAG, "result:" + result);
					// An empty result posts DataNull. ResultFlag 0 posts Data with ResultMsg
					// parsed as a nested JSON object. Any other flag, or a JSONException, posts
					// nothing.
					if (ExceptionHelper.isNull(result))
					{
						myHandler.sendEmptyMessage(DataNull);
					}
					else
					{
						try
						{
							result = result.trim();
							JSONObject oneObject = new JSONObject(result);
							int resultFlag = Integer.valueOf(oneObject.getString("ResultFlag"));
							if (resultFlag == 0)
							{
								String resultMsg = oneObject.getString("ResultMsg");
								JSONObject one = new JSONObject(resultMsg);
								Message msg = myHandler.obtainMessage();
								msg.what = Data;
								msg.obj = one;
								myHandler.sendMessage(msg);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}
			}.start();
		}
	}

	private boolean ifGpsSettingEnable()
	{
		// gps定位服务是否打开
		return ((LocationManager) getSystemService(LOCATION_SERVICE))
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	private void doNavi(LatLng curUserLoc, LatLng curCarPoint)
	{
		NaviPara para = new NaviPara();
		para.startPoint = curUserLoc;
		para.startName = "从这里开始";
		para.endPoint = curCarPoint;
		para.endName = "到这里结束";
		try
		{
			// Hands the route to the installed Baidu Map app. If that throws, a dialog offers to
			// install the latest app on confirm, or to open web navigation on cancel.
			BaiduMapNavigation.openBaiduMapNavi(para, this);
		}
		catch (BaiduMapAppNotSupportNaviException e)
		{
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					BaiduMapNavigation.getLatestBaiduMapApp(NaviToMyCurCar.this);
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					startWebNavi();
				}
			});

			builder.create().show();
		}
	}

	/**
	 * 开始导航，判断GPS是否打开，没打开则弹Dialog提示用户.
	 * 
	 * @param view
	 */
	public void startNavi(View view)
	{
		// A coordinate of exactly 0 is treated as missing. For example, a car point of (0.0,
		// 116.4) is rejected just like a null point.
		if (curUserLoc == null || curCarPoint == null || curUserLoc.latitude == 0 || curUserLoc.longitude == 0
				|| curCarPoint.latitude == 0 || curCarPoint.longitude == 0)
		{
			Toast.makeText(this, "没有符合要求的坐标信息，导航失败.", Toast.LENGTH_SHORT).show();
			return;
		}

		// With GPS off, cancel still navigates. Confirm only opens the location settings screen,
		// so the user must tap navigate again afterwards.
		if (!ifGpsSettingEnable())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("为了提高导航准确程度，请打开GPS.");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// 执行剩下的工作.
					doNavi(curUserLoc, curCarPoint);
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					// 打开GPS设置界面
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			builder.create().show();
		}
		else
		{
			// 执行剩下的工作.
			doNavi(curUserLoc, curCarPoint);
		}

	}

	public void startWebNavi()
	{
		// Uses the same two points as doNavi, without start or end names.
		NaviPara para = new NaviPara();
		para.startPoint = curUserLoc;
		para.endPoint = curCarPoint;
		BaiduMapNavigation.openWebBaiduMapNavi(para, this);

	}

	/**
	 * @description: 获取手机当前位置信息
	 * @param: @param hintStr
	 * @return: void
	 */
	private void startLoc(String hintStr)
	{
		// The dialog is cancelable. locCallBack dismisses it and clears the field when the fix
		// arrives.
		ringProgressDialog = ProgressDialog.show(this, "", hintStr, true);
		ringProgressDialog.setCancelable(true);
		MyApplication myApp = (MyApplication) getApplication();
		myApp.startLoc(locCallBack);
	}

	private MyApplication.LocationCallBack locCallBack = new MyApplication.LocationCallBack()
	{

		@Override
		public void dealWithTheLatLng(LatLng ll)
		{
			if (ringProgressDialog != null)
			{
				ringProgressDialog.dismiss();
				ringProgressDialog = null;
			}

			// 设置当前手机位置.
			curUserLoc = ll;
			// 标记地图上当前手机位置.
			addOnePointToMap(ll, mBaiduMap, R.drawable.icon_st);
			naviToLocation(ll);

			// 请求车的当前位置.
			requestCarCurLocation(tid, res.getString(R.string.locationHint));
		}
	};

	/**
	 * 在地图上显示并移动到指定位置.
	 * 
	 * @param ll
	 */
	private void naviToLocation(LatLng ll)
	{
		// Turns on the my-location layer with this point and animates the map centre to it.
		MyLocationData locationData = generateMyLocationData(ll.latitude + "", ll.longitude + "");
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationData(locationData);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * 生成定位数据.
	 */
	private MyLocationData generateMyLocationData(String latitude, String longtitude)
	{
		// Accuracy and direction are fixed values. Only the position comes from the fix.
		MyLocationData locData = new MyLocationData.Builder().accuracy(100.0f).direction(100f)
				.latitude(Double.valueOf(latitude)).longitude(Double.valueOf(longtitude)).build();
		return locData;
	}

	/**
	 * 将一个坐标点在百度地图上标注出来.
	 * 
	 * @param onePoint
	 * @param mBaiduMap
	 * @param drawableId
	 */
	private void addOnePointToMap(LatLng onePoint, BaiduMap mBaiduMap, int drawableId)
	{
		// 构建Marker图标
		MarkerOptions option = new MarkerOptions().position(onePoint)
				.icon(BitmapDescriptorFactory.fromResource(drawableId));
		// 在地图上添加Marker，并显示
		Marker changeMarker = (Marker) (mBaiduMap.addOverlay(option));
		// Sets the marker to the same position already given in the options.
		changeMarker.setPosition(onePoint);
	}

	/**
	 * 根据两点画线.
	 * 
	 * @param resultPoints
	 */
	private void drawLine(List<LatLng> resultPoints, BaiduMap mBaiduMap)
	{
		// Draws a polyline through the points in list order. The handler passes the user point,
		// then the car point.
		OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000).points(resultPoints);
		mBaiduMap.addOverlay(ooPolyline);
	}

	/**
	 * 解析对应的坐标点.
	 * 
	 * @param one
	 */
	private LatLng parseLocation(JSONObject one, BaiduMap mBaiduMap)
	{
		// Reads the keys "lat" and "Lon" exactly as spelled. A missing key or a non-numeric value
		// is caught, and the method returns null.
		try
		{
			// 纬度.
			double latitude = Double.valueOf(one.get("lat") + "");
			// 经度.
			double Longitude = Double.valueOf(one.get("Lon") + "");
			LatLng onePoint = new LatLng(latitude, Longitude);
			return onePoint;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过Handler实现Message的传递.
	 * 
	 */
	private MyHandler myHandler = new MyHandler(this);

	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep it alive. A
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class MyHandler extends Handler
	{
		private WeakReference<NaviToMyCurCar> wActivity;

		public MyHandler(NaviToMyCurCar activity)
		{
			wActivity = new WeakReference<NaviToMyCurCar>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			NaviToMyCurCar context = wActivity.get();
			if (context != null)
			{
				// The dialog is dismissed on every message, whether it carries data or not.
				if (context.ringProgressDialog != null)
				{
					context.ringProgressDialog.dismiss();
				}

				LatLng curCarPoint = null;
				switch (msg.what)
				{
					case Data:
						// 对信息解析，获取纬度、经度等.
						JSONObject one = (JSONObject) msg.obj;
						curCarPoint = context.parseLocation(one, context.mBaiduMap);
						context.curCarPoint = curCarPoint;
						// A reply without a usable point counts as no data.
						if (curCarPoint == null)
						{
							// The handler posts this message to itself, so the no-data toast
							// appears on the next pass through handleMessage.
							sendEmptyMessage(DataNull);
							break;
						}
						// 标记车的当前位置.
						context.addOnePointToMap(context.curCarPoint, context.mBaiduMap, R.drawable.icon_en);
						// 根据两点划线.
						context.drawLine(Arrays.asList(new LatLng[] { context.curUserLoc, context.curCarPoint }),
								context.mBaiduMap);
						break;
					case DataNull:
						Toast.makeText(context, context.getResources().getString(R.string.NoDataHint), Toast.LENGTH_SHORT)
								.show();
						break;
				}
			}
		}
	}

}
