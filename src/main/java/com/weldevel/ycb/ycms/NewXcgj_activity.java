/*
 * Lists a vehicle's trips for one day and replays a chosen trip's route on a map.
 * WorkerRCarPathThread fetches the first trip list when the screen opens, and a one-off thread
 * fetches the list again whenever a date is picked. Every background thread posts its result to
 * MyHandler, which runs on the main thread. MyHandler fills `datas` for XcgjAdapter, draws markers
 * and polylines, and moves the map. Tapping a row with positive mileage fetches that trip's
 * points. The handler then rebuilds the MapView at a zoom chosen from the route length, draws the
 * whole route, and starts a step-by-step replay driven by DrawOnePoint messages sent one second
 * apart.
 */
package com.weldevel.ycb.ycms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.weldevel.ycb.R;
import com.weldevel.ycb.util.ExceptionHelper;
import com.weldevel.ycb.util.ThreadHelper;
import com.weldevel.ycb.ycms.util.CheckNetWork;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewXcgj_activity extends Activity implements DatePickerDialog.OnDateSetListener {
	public static final String TAG = "NewXcgj_activity";
	public static final String SIDKey = "SID";  //行车轨迹 ListView的Key
	public static final String TimeCostKey = "TimeCostKey";  //行车耗时的Key
	public static final String CurMileageKey = "CurMileage";  //里程的Key
	public static final String FuelConKey = "FuelCon";  //油耗的Key
	public static final String AVGFuelConKey = "AVGFuelCon";  //平均油耗的Key
	public static final String StartTimeKey = "StartTime";
	public static final String ShowStartTimeKey = "ShowStartTimeKey";
	public static final String StopTimeKey = "StopTime";
	public static final String StartPlaceKey = "StartPlace";
	public static final String StopPlaceKey = "StopPlace";
	public static final String DriveLenKey = "DriveLen";
	public static final String TIDKey = "TIDKey";
	public static final String MileKey="MileKey";
	public static final String ItemDataKey = "ItemDataKey";
	public static final String PathDataKey = "PathDataKey";
	public static final String LocationKey = "LocationKey";
	/**
	 * These are the `what` codes that MyHandler switches on, so each value must stay distinct.
	 */
	public static final int DataItem = 2; //刷新ListView
	public static final int CarPathData = 1; //车辆行驶轨迹数据
	public static final int Error = 3;
	public static final int DataIsNull = 5; //数据为空
	public static final int CarLocation = 4;
	public static final int CarPathNotify = 6; //通知消息，比如告之当前车辆无轨迹
	public static final int DrawOnePoint = 7; //画轨迹点的任务
	/**
	 * Bundle key that stores the worker thread's id across a save and restore, so onCreate can
	 * look the thread up again.
	 */
	private static final String RCarPathKey = "WorkerRCarPathThread";
	private TextView dateTitle; //日期标题
	private ListView pathList; //轨迹列表
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private RelativeLayout mMapViewContainer;
	private WorkerRCarPathThread rCarPathThread;
	private PopupWindow popupWindow;
	private View outerView;
	private int CurPointIndex = 0; //当前请求的点Index
	/**
	 * Points of the selected trip. Delayed DrawOnePoint messages read this list by index, so it is
	 * only cleared and refilled in CarPathData handling, on the main thread.
	 */
	private List<LatLng> resultPoints = new ArrayList<LatLng>(); //轨迹 Points
	private JSONArray pathArray;
	private ProgressDialog ringProgressDialog;
	private XcgjAdapter adapter;
	/**
	 * Backs the adapter; each row maps the *Key constants to strings from the server. It is
	 * changed only on the main thread, inside the handler, and notifyDataSetChanged is called
	 * after each rebuild.
	 */
	private ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private int DefaultZoomLevel = 10;//默认地图级别
	private Button showBtn; //展现异常的按钮
	/**
	 * Set by the date-driven requestCarPath and cleared by the handler on any message, replay
	 * messages included. While it is set, date picks are ignored.
	 */
	private boolean isRequestingPath = false;
	/**
	 * icon_man marks intermediate replay points, icon_st marks the start of a route, and icon_en
	 * marks its end.
	 */
	private BitmapDescriptor icon_man = BitmapDescriptorFactory .fromResource(R.drawable.icon_man);
	private BitmapDescriptor icon_en = BitmapDescriptorFactory .fromResource(R.drawable.icon_en);
	private BitmapDescriptor icon_st = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
	private String tid;
	/**
	 * The first non-empty trip list sets the title from its last row and requests the car's
	 * current location. Later lists skip both steps.
	 */
	private boolean isFirstShow = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_xcgj);
		// The stored login user name selects the SaveConfigInfo whose tid is sent with every
		// request. An empty default is used when no name is stored.
		SharedPreferences preference = getSharedPreferences("GlobalConficFileName", MODE_PRIVATE);
		SaveConfigInfo save = new SaveConfigInfo(this, preference.getString("LoginUserName", ""));
		tid = save.getTid();
		if(savedInstanceState != null) {
			// In a restarted process the saved id may name another kind of thread.
			Thread found = findThreadById(savedInstanceState.getLong(RCarPathKey));
			rCarPathThread = found instanceof WorkerRCarPathThread ? (WorkerRCarPathThread)found : null;
			// A thread still running was started by the old screen and cannot be started again.
			if(rCarPathThread == null || rCarPathThread.isAlive()) {
				rCarPathThread = new WorkerRCarPathThread();
			}
		} else {
			rCarPathThread = new WorkerRCarPathThread();
		}
		initalViews();
		// initalViews must run first, because the handler fills the adapter and title it creates.
		// The worker thread is started here only, since a Thread can be started once.
		requestCarPath("http://www.service.example/Service/MobileAPI.asmx", "", tid);
	}
	
	private void showPopupWindow(View archor, int width, int hight) {
		popupWindow.showAsDropDown(archor, width, hight);
	}
	
	/**
	 * Returns the view's on-screen bounds, or null for a null view. Example: a 50x30 view at
	 * screen position (20,100) gives left 20, top 100, right 70, bottom 130.
	 */
	public Rect locateView(View v)  
	{  
	    int[] loc_int = new int[2];  
	    if (v == null) return null;  
	    try {  
	        v.getLocationOnScreen(loc_int);  
	    } catch (NullPointerException npe) {  
	        return null;  
	    }  
	    Rect location = new Rect();  
	    location.left = loc_int[0];  
	    location.top = loc_int[1];  
	    location.right = location.left + v.getWidth();  
	    location.bottom = location.top + v.getHeight();  
	    return location;  

	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Stores the worker's id so a recreated screen can check whether that thread still exists.
		// Nothing is stored once onDestroy has cleared the field.
		if(rCarPathThread != null) {
			state.putLong(RCarPathKey, rCarPathThread.getId());
		}
		super.onSaveInstanceState(state);
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// interrupt only sets the thread's flag, and run never checks it, so a request in flight
		// still completes and posts to the handler. The handler holds the activity only weakly.
		if(rCarPathThread != null) {
			rCarPathThread.interrupt();
			rCarPathThread = null;
		}
		super.onDestroy();
	}

	/**
	 * The thread found by this id may be null or of another type, and onCreate checks for both.
	 */
	private Thread findThreadById(Long id) {
		ThreadHelper helper = new ThreadHelper();
		return helper.getThread(id);
	}

	
	private void initalViews() {
		dateTitle = (TextView) findViewById(R.id.dateTitle);
		pathList = (ListView) findViewById(R.id.paths);
		// The adapter shares the `datas` list itself, so rows added by the handler appear after
		// notifyDataSetChanged.
		adapter = new XcgjAdapter(NewXcgj_activity.this, datas, true);
		pathList.setAdapter(adapter);
		pathList.setOnItemClickListener(new PathItemClickListener());
		//选择时间按钮
		View datePicker = findViewById(R.id.selectDatePicker);
		datePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePicker();
			}
		});
		//地图容器
		mMapViewContainer = (RelativeLayout)findViewById(R.id.mapViewContainer);
		// The map is built in code at the default zoom with zoom controls hidden, and it fills the
		// container. updateMapView later swaps in a new one.
		MapStatus mapStatus = new MapStatus.Builder().zoom(DefaultZoomLevel).build();
		BaiduMapOptions bmo = new BaiduMapOptions().zoomControlsEnabled(false)
                .mapStatus(mapStatus);
		mMapView = new MapView(this, bmo);
		mMapViewContainer.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBaiduMap = mMapView.getMap();  
		
	}
	
	public String getTid() {
		return this.tid;
	}
	
	private void showDatePicker() {
		//该datePickerDiaog初始化为当前日期
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		// The picker opens on today's date. Calendar.MONTH is zero-based, which matches what
		// DatePickerDialog expects.
		DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);
		dialog.show();
	}

	//选择日期后的结果
	@Override
	public void onDateSet(DatePicker arg0, int year, int month, int day) {
		if(!isRequestingPath) {
			// DatePicker months are zero-based, so a pick of month index 2 is sent as 3, which
			// getFormatData turns into "03".
			requestDataList(year, month+1, day);
		}
	}
	
	private void updateDateTitle(TextView dateTitle, String dateStr) {
		try {
			// The same pattern is used to parse and to format. If parsing fails, the title keeps
			// its old text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
			Date date = sdf.parse(dateStr);
			String strDate = sdf.format(date);
			dateTitle.setText(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private void requestDataList(int year, int month, int dayofMonth) {
		// Builds a "year-MM-dd" string; for example, month 3 and day 7 become "-03-07".
		String strDate = year + "-" + getFormatData(month) + "-" +getFormatData(dayofMonth);
		updateDateTitle(dateTitle, strDate);
		requestCarPath(tid, strDate);
	}
	
	
	/**
	 * This overload (tid first) runs a new thread per request. The network check comes first and
	 * only shows a toast when offline. The isRequestingPath flag drops a second pick until the
	 * handler sees any message.
	 */
	private void requestCarPath(final String tid, final String date) {
		if (!CheckNetWork.checkNetwork(getApplicationContext())) {
			Toast.makeText(this, "网络已断断开", Toast.LENGTH_SHORT).show();
		} else {
			if(!isRequestingPath) {
				isRequestingPath = true;
				new Thread() {
					@Override
					public void run() {
						// The service URL is a shared static setting on WebServiceHelper, so each
						// request thread sets it again before calling.
						WebServiceHelper.setSERVICE_URL("http://www.service.example/Service/MobileAPI.asmx");
						String result = WebServiceHelper.requestCarPath(tid, date);
						try {
							JSONObject oneObject = new JSONObject(result.trim());
							// ResultFlag arrives as text and is parsed to an int. 0 means
							// ResultMsg holds a JSON array of trips. Any other flag, a parse
							// error, or a null result posts Error.
							if(Integer.valueOf(oneObject.getString("ResultFlag")) == 0) {
								String resultMsg = oneObject.getString("ResultMsg");
								JSONArray jsonArray = new JSONArray(resultMsg);
								Message msg = myHandler.obtainMessage();
								msg.what = DataItem;
								msg.obj = jsonArray;
								myHandler.sendMessage(msg);
							} else { 
								myHandler.sendEmptyMessage(Error);
							}
						} catch (Exception e) {
							e.printStackTrace();
							myHandler.sendEmptyMessage(Error);
						}
					}
				}.start();
			}
		}
	}
	
	//用后台线程请求行车轨迹列表
	private void requestCarPath(String webBase, String date, String tid) {
		// Runs the worker thread with these arguments. A second start on the same thread throws
		// IllegalThreadStateException, which is why onCreate creates a new worker when the old one
		// is still alive.
		rCarPathThread.start(webBase, date, tid);
	}
	
	//请求车辆某一点的位置(最新的位置)
	private void requestCarCurLocation(final String tid, String hintStr) {
		if (!CheckNetWork.checkNetwork(getApplicationContext())) {
			Toast.makeText(this, getResources().getString(R.string.netError), Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is kept in the shared field so that the next handled message dismisses
			// it. The user can also cancel it.
			ringProgressDialog = ProgressDialog.show(NewXcgj_activity.this, "", hintStr, true);
			ringProgressDialog.setCancelable(true);
			new Thread() {
				@Override
				public void run() {
					WebServiceHelper.setSERVICE_URL("http://www.service.example/Service/MobileAPI.asmx");
					String result = WebServiceHelper.requstLocation(tid);
					try {
						JSONObject oneObject = new JSONObject(result.trim());
						if(Integer.valueOf(oneObject.getString("ResultFlag")) == 0) {
							String resultMsg = oneObject.getString("ResultMsg");
							JSONObject one = new JSONObject(resultMsg);
							Message msg = myHandler.obtainMessage();
							msg.obj = one;
							msg.what = CarLocation;
							myHandler.sendMessage(msg);
						} else {
							// Here a non-zero ResultFlag posts DataIsNull, so the user sees the
							// no-data hint rather than the error toast.
							myHandler.sendEmptyMessage(DataIsNull);
						}
					} catch (Exception e) {
						myHandler.sendEmptyMessage(Error);
						e.printStackTrace();
					}
				}
			}.start();
		}
		
	}
	
	
	/**
	 * Takes its arguments through a start overload that stores them in fields before super.start,
	 * so run sees them. This path never sets isRequestingPath. A failed parse is only printed and
	 * posts no message.
	 */
	private class WorkerRCarPathThread extends Thread {
		private String webBase;
		private String date;
		private String tid;
		public WorkerRCarPathThread() {
			
		}
		
		public void start(String webBase, String date, String tid) {
			this.webBase = webBase;
			this.date = date;
			this.tid = tid;
			super.start();
		}
		
		@Override
		public void run() {
			WebServiceHelper.setSERVICE_URL(webBase);
			String result = WebServiceHelper.requestCarPath(tid, date);
			try {
				JSONObject oneObject = new JSONObject(result.trim());
				// ExceptionHelper.isNull is treated as the "no data" case, and is checked before
				// ResultFlag is read.
				if(ExceptionHelper.isNull(oneObject)) {
					myHandler.sendEmptyMessage(DataIsNull);
				} else if(Integer.valueOf(oneObject.getString("ResultFlag")) == 0) {
					String resultMsg = oneObject.getString("ResultMsg");
					JSONArray jsonArray = new JSONArray(resultMsg);
					Message msg = myHandler.obtainMessage();
					msg.what = DataItem;
					msg.obj = jsonArray;
					myHandler.sendMessage(msg);
				} else { 
					myHandler.sendEmptyMessage(Error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//初始化车辆轨迹点数据
	private void requestPathArray(final String sid, final HashMap<String, String> one) {
		// Fetches the points of one trip using the row's sid, tid, start time and stop time. A
		// result with flag 0 is posted together with the row, flag 2 posts the server's notice
		// text, and other flags post nothing.
		if (!CheckNetWork.checkNetwork(getApplicationContext())) {
			Toast.makeText(this, "网络已断断开", Toast.LENGTH_SHORT).show();
		} else {
			ringProgressDialog = ProgressDialog.show(this, "", "请求路径信息中.......", true);
			ringProgressDialog.setCancelable(true);
			new Thread() {
				@Override
				public void run() {
					String result = WebServiceHelper.requestCarPathArray(sid, one.get(TIDKey), one.get(StartTimeKey), one.get(StopTimeKey));
					Log.d(TAG, "result: " + result);
					try {
						// A null reply is reported as no data before JSON parsing is tried.
						if(result == null) {
							myHandler.sendEmptyMessage(DataIsNull);
						} else {
							JSONObject oneObject = new JSONObject(result.trim());
							if(ExceptionHelper.isNull(oneObject)) {
								myHandler.sendEmptyMessage(DataIsNull);
							} else if(Integer.valueOf(oneObject.getString("ResultFlag")) == 0) {
								String resultMsg = oneObject.getString("ResultMsg");
								JSONArray jsonArray = new JSONArray(resultMsg);
								Message msg = myHandler.obtainMessage();
								HashMap<String, Object> resultMap = new HashMap<String, Object>();
								resultMap.put(ItemDataKey, one);
								resultMap.put(PathDataKey, jsonArray);
								msg.obj = resultMap;
								msg.what = CarPathData;
								myHandler.sendMessage(msg);
							} else if(Integer.valueOf(oneObject.getString("ResultFlag")) == 2){  //通知消息
									String resultMsg = oneObject.getString("ResultMsg");
									Message msg = myHandler.obtainMessage();
									msg.obj= resultMsg;
									msg.what = CarPathNotify;
									myHandler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = myHandler.obtainMessage();
						msg.what = Error;
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	private class PathItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			HashMap<String, String> one = datas.get(position);
			if(one != null) {
				// Only trips with a mileage above zero fetch points and highlight the row. Rows
				// with zero mileage ignore the tap.
				if(Float.valueOf(one.get(CurMileageKey)) > 0) {
					requestPathArray(one.get(SIDKey), one);
					adapter.setSelectedPosition(position);
				}
			}
			
		}
	}
	
	private String getFormatData(int data) {
		// Pads to two digits: 3 gives "03" and 12 gives "12".
		if(data >= 10) {
			return "" + data;
		} else {
			return "0" + data;
		}
	}
	
	//静态Handler，通过弱引用持有Activity
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * The handler is static and holds the activity through a WeakReference, so pending or delayed
	 * messages do not keep a destroyed screen alive. Once the activity is collected, messages are
	 * dropped. Because it is created in a field initializer, it is tied to the main thread's
	 * looper.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<NewXcgj_activity> activity;
		public MyHandler(NewXcgj_activity activity) {
			this.activity = new WeakReference<NewXcgj_activity>(activity);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			NewXcgj_activity context = activity.get();
			if(context != null) {
				// Every message, whatever its code, dismisses the shared dialog and clears the
				// request flag.
				if(context.ringProgressDialog != null) {
					context.ringProgressDialog.dismiss();
				}
				if(context.isRequestingPath) {
					context.isRequestingPath = false;
				}
				switch(msg.what) {  
				case CarPathData :   //更新车辆轨迹数据
					HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
					context.pathArray = (JSONArray) resultMap.get(PathDataKey);
					if(context.pathArray != null && context.pathArray.length() > 0) {
						// strToLatLng skips entries that fail to parse, so the point list can be
						// shorter than the array. A single point only recentres the map.
						List<LatLng> resultPoints = context.strToLatLng(context.pathArray);
						context.resultPoints.clear();
						// Overlays are cleared on the old map before it is replaced, and the old
						// points are dropped, before the new points are stored.
						context.clearBaiduMap(context.mBaiduMap); //清屏
						context.resultPoints.addAll(resultPoints);
						if(resultPoints.size() > 1) {
							// A new MapView is built at a zoom suited to the route length.
							// updateMapView reassigns mBaiduMap, so the following drawRoute draws
							// on the new map.
							MapView mapView = context.getRightMapView(resultPoints);
							context.updateMapView(mapView);
							context.drawRoute(resultPoints, context.mBaiduMap);
						}
						// Replays the trip point by point (DrawOnePoint), which reads points 0 to 2.
						if(resultPoints.size() > 2) {
							context.drawOnePointMsg(1);
						}
						// Runs after drawRoute, which centred on the first point, so the final pan
						// goes to the last point of the array.
						context.setLocation(context.pathArray, context.mBaiduMap);
					}
					break;
				case DataItem :
					JSONArray jsonArray = (JSONArray) msg.obj;
					context.datas.clear();
					try {
						for(int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> one = new HashMap<String, String>();
							JSONObject object = jsonArray.getJSONObject(i);
							// StartTime is expected as "date time", and the part after the first
							// space becomes the time shown in the list.
							String time = object.getString("StartTime").split(" ")[1];
							one.put(TIDKey, context.getTid());
							one.put(SIDKey, object.getString("SID")); 
							one.put(StartTimeKey, object.getString("StartTime"));
							one.put(ShowStartTimeKey, time);
							one.put(StopTimeKey, object.getString("StopTime"));  
							one.put(DriveLenKey, object.getString("DriveLen"));  
							one.put(CurMileageKey, object.getString("CurMileage"));  
							one.put(FuelConKey, object.getString("FuelCon"));    
							one.put(AVGFuelConKey, object.getString("AVGFuelCon"));  
							one.put(StartPlaceKey, object.getString("StartPlace"));  
							one.put(StopPlaceKey, object.getString("StopPlace"));
							context.datas.add(one);
						}
						// A parse failure part-way through the loop keeps the rows read so far but
						// skips notifyDataSetChanged.
						if(context.datas.size() > 0 && context.isFirstShow) {
							context.isFirstShow = false;
							// The title is taken from the last row's StopTime. The date pattern
							// parses only the start of that text.
							context.updateDateTitle(context.dateTitle, context.datas.get(context.datas.size() - 1).get(StopTimeKey));
							context.requestCarCurLocation(context.tid, context.getResources().getString(R.string.locationHint));
						}
						if(context.datas.size() == 0){
							Toast.makeText(context, "当天没有行车轨迹数据", Toast.LENGTH_SHORT).show();
						}
						context.adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case CarLocation :
					JSONObject one = (JSONObject)msg.obj;
					context.setLocation(one, context.mBaiduMap);
					break;
				case Error :
					Toast.makeText(context, "当前没有您的行车轨迹", Toast.LENGTH_SHORT).show();
					break;
				case DataIsNull :
					Toast.makeText(context, context.getResources().getString(R.string.NoDataHint), Toast.LENGTH_SHORT).show();
					break;
				case CarPathNotify :
					String resultMsg = (String)msg.obj;
					Toast.makeText(context, resultMsg, Toast.LENGTH_LONG).show();
					break;
				case DrawOnePoint:
					int pointIndex = msg.arg1;
					// The replay is a chain of messages. Step 1 draws marker 1 and segment 0–1,
					// then schedules step 2. Step 2 draws marker 2 and segment 1–2, then schedules
					// step 3. Step 3 draws the line from point 2 to the end. For example, with 5
					// points it draws the line through points 2, 3 and 4, puts a marker on point 3
					// and the end icon on point 4.
					if(1 == pointIndex) {
						context.drawOnePoint(context.resultPoints.get(pointIndex), context.icon_man, context.mBaiduMap);
						List<LatLng> lineOne = new ArrayList<LatLng>();
						lineOne.add(context.resultPoints.get(0));
						lineOne.add(context.resultPoints.get(1));
						context.drawOneLine(lineOne, context.mBaiduMap);
						//途径点
						context.drawOnePointMsg(2);
					} else if(2 == pointIndex){
						context.drawOnePoint(context.resultPoints.get(pointIndex), context.icon_man, context.mBaiduMap);
						List<LatLng> lineOne = new ArrayList<LatLng>();
						lineOne.add(context.resultPoints.get(1));
						lineOne.add(context.resultPoints.get(2));
						context.drawOneLine(lineOne, context.mBaiduMap);
						context.drawOnePointMsg(3);
					} else if(3 == pointIndex) {
						List<LatLng> lastLine = new ArrayList<LatLng>();
						for(int i = 2; i < context.resultPoints.size(); i++) {
							lastLine.add(context.resultPoints.get(i));
						}
						context.drawOneLine(lastLine, context.mBaiduMap);
						// Intermediate markers skip the last point, which gets the end icon
						// instead.
						for(int i = 3; i < context.resultPoints.size() - 1; i++) {
							context.drawOnePoint(context.resultPoints.get(i), context.icon_man, context.mBaiduMap);
						}
						int lastIndex = context.resultPoints.size() - 1;
						context.drawLastPoint(context.resultPoints.get(lastIndex), context.mBaiduMap);
					}
				default:
					break;
				}
			}
		};
	};
	
	
	
	private void setLocation(JSONObject one, BaiduMap mBaiduMap) {
		try {
			// The keys are "lat" and "Lon", with that exact case. The location dot is set and the
			// map pans to the same coordinate.
			MyLocationData locationData = generateMyLocationData("" + one.get("lat") , "" + one.get("Lon"));
			mBaiduMap.setMyLocationEnabled(true);
			mBaiduMap.setMyLocationData(locationData);

			LatLng ll = new LatLng(Double.valueOf("" + one.get("lat")), Double.valueOf("" + one.get("Lon")));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//设置车辆最新位置
	private void setLocation(JSONArray pathArray, BaiduMap mBaiduMap) {
		if(pathArray.length() > 0) {
			try {
				// The last element of the path array is taken as the newest position.
				JSONObject one = pathArray.getJSONObject(pathArray.length() - 1);
				MyLocationData locationData = generateMyLocationData("" + one.get("lat") , "" + one.get("Lon"));
				mBaiduMap.setMyLocationEnabled(true);
				mBaiduMap.setMyLocationData(locationData);

				LatLng ll = new LatLng(Double.valueOf("" + one.get("lat")), Double.valueOf("" + one.get("Lon")));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private MyLocationData generateMyLocationData(String latitude, String longtitude) {
		 // Accuracy and direction are fixed at 100 for every location dot. The coordinates arrive
		 // as strings and are parsed with Double.valueOf.
		 return new MyLocationData.Builder()  
	        .accuracy(100)
	        .direction(100).latitude(Double.valueOf(latitude))  
	        .longitude(Double.valueOf(longtitude)).build();
	}
	
	//设置地图location(画Path时使用)
	private void setLocation(LatLng latLng, BaiduMap mBaiduMap) {
		 // Converts the coordinates to strings only because generateMyLocationData takes strings.
		 MyLocationData locationData = generateMyLocationData(String.valueOf(latLng.latitude) , String.valueOf(latLng.longitude));
		 mBaiduMap.setMyLocationEnabled(true);
		 mBaiduMap.setMyLocationData(locationData);
		MapStatusUpdate u = MapStatusUpdateFactory
				.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
	}
	
	//将点的位置集合（Json格式）转化为地图的路径
	private List<LatLng> strToLatLng(JSONArray pathArray) {
		// Entries with a missing "lat" or "Lon" are skipped, so the order of the remaining points
		// is kept.
		List<LatLng> resultPoints = new ArrayList<LatLng>();
		for(int i = 0; i < pathArray.length(); i++) {
			try {
				JSONObject one = pathArray.getJSONObject(i);
				double myLatitude = Double.parseDouble(one.getString("lat"));
				double myLongitude = Double.parseDouble(one.getString("Lon"));

				LatLng point = new LatLng(myLatitude, myLongitude);
				resultPoints.add(point);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return resultPoints;		
	}
	
	private void clearBaiduMap(BaiduMap mBaiduMap) {
		mBaiduMap.clear();
	}

	private void drawOnePoint(LatLng latLng, BitmapDescriptor icon, BaiduMap mBaiduMap) {
		MarkerOptions option = new MarkerOptions().position(latLng).icon(icon);
		mBaiduMap.addOverlay(option);
	}
	
	private void drawOneLine(List<LatLng> resultPoints, BaiduMap mBaiduMap) {
		OverlayOptions ooPolyline = new PolylineOptions().width(5)
				.color(0xAAFF0000).points(resultPoints);
		mBaiduMap.addOverlay(ooPolyline);
	}
	
	private void drawLastPoint(LatLng latLng, BaiduMap mBaiduMap) {
		MarkerOptions option = new MarkerOptions().position(latLng).icon(icon_en);
		mBaiduMap.addOverlay(option);
	}
	
	private void updateMapView(MapView mapView) {
		// The old view is destroyed before it is removed. Both mMapView and mBaiduMap then point
		// to the new view, so onDestroy and later drawing act on it.
		mMapView.onDestroy();
		mMapViewContainer.removeAllViews();
		mMapViewContainer.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBaiduMap = mapView.getMap();  
		mMapView = mapView; 
	}
	
	private MapView getRightMapView(List<LatLng> resultPoints) {
		MapStatus mapStatus = new MapStatus.Builder().zoom(getZoomLevel(resultPoints)).build();
		BaiduMapOptions bmo = new BaiduMapOptions().zoomControlsEnabled(false)
                .mapStatus(mapStatus);
		return new MapView(this, bmo);
	}
	
	//根据轨迹长度返回一个合适的地图级别
	private float getZoomLevel(List<LatLng> resultPoints) {
		// The start value is always replaced. For example, a length of 800 gives zoom 19, 3000
		// gives 15, and 12000 gives 9. A length of zero, such as all points being the same, also
		// gives 9, because the first branch needs a length above zero.
		float zoomValue = DefaultZoomLevel;
		double distance = getLineLength(resultPoints);
		if(distance > 0 && distance < 1000) {
			zoomValue = 19;
		} else if( distance >= 1000 && distance <= 5000) {
			zoomValue = 15;
		} else {
			zoomValue = 9;
		}
		return zoomValue;
	}
	
	private double getLineLength(List<LatLng> resultPoints) {
		double length = 0;
		// Sums the distances between consecutive points. A list with fewer than two points has
		// length 0.
		for(int i = 0; i < resultPoints.size() - 1; i++) {
			double line = getDistance(resultPoints.get(i), resultPoints.get(i+1));
			length += line;
		}
		return length;
	}
	
	private double getDistance(LatLng st, LatLng end) {
		return DistanceUtil.getDistance(st, end);
	}
	
	private void drawOnePointMsg(final int pointIndex) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each replay step waits one second on its own short-lived thread. The step
					// index travels in arg1, and the handler reads it there.
					Thread.sleep(1000);
					Message msg = myHandler.obtainMessage(DrawOnePoint);
					msg.arg1 = pointIndex;
					msg.what = DrawOnePoint;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	//一次性的绘制结束(画出车辆轨迹)
	private void drawRoute(List<LatLng> resultPoints, BaiduMap mBaiduMap) {
		// Draws the full route six pixels wide, pans to the first point, and marks the start and
		// end with their icons. CarPathData calls this only for routes with more than one point.
		OverlayOptions ooPolyline = new PolylineOptions().width(6)
				.color(0xAAFF0000).points(resultPoints);
		mBaiduMap.addOverlay(ooPolyline);
		if(resultPoints.size() > 1) {
			setLocation(resultPoints.get(0), mBaiduMap);
			drawOnePoint(resultPoints.get(0), icon_st, mBaiduMap);
			drawOnePoint(resultPoints.get(resultPoints.size() - 1), icon_en, mBaiduMap);
		}
	}
	
}
