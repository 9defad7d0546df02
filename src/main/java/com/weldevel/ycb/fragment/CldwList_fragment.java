/*
 * Shows one vehicle's current position on a Baidu map and refreshes it once a minute. On view
 * creation it reads the logged-in user's terminal id from shared preferences, builds a map at zoom
 * 17 without zoom controls, and requests the position behind a progress dialog. Each request runs
 * on a background thread, which posts the parsed ResultMsg object to the handler. The handler
 * dismisses the dialog, moves the location marker and recenters the map. The first successful
 * reply starts the per-minute executor, so periodic refreshes begin only after one position has
 * arrived.
 */
package com.weldevel.ycb.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.weldevel.ycb.ycms.util.CheckNetWork;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.weldevel.ycb.ycms.util.WebServiceHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CldwList_fragment extends Fragment{
	/** 第一次定位标志 */
	private boolean isFirstLoc = true;
	private String TAG="Cldw_activity";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	/**
	 * Created by the first successful reply and shut down in onDestroy; it stays null if no reply
	 * ever succeeds.
	 */
	private ScheduledThreadPoolExecutor executor;    
    private Runnable runnable;
	/**
	 * Replaced on every request, so the handler only dismisses the most recently shown dialog.
	 */
	private ProgressDialog ringProgressDialog;
	private String tid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_cldw, container, false);
		View head = view.findViewById(R.id.head);
		
		// The shared layout's header bar is hidden while the layout is shown inside this fragment.
		head.setVisibility(View.GONE);
		inital(view);
		
		return view;
	}
	
	@Override
	public void onPause() {
		// The MapView needs the fragment's lifecycle calls forwarded to it.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		//关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		if (executor != null) {
			// shutdown stops any further scheduled refreshes after the view is destroyed.
			executor.shutdown();
		}
		super.onDestroy();
	}
	
	private void inital(View view){
		SharedPreferences preference = getActivity().getSharedPreferences("GlobalConficFileName",Context.MODE_PRIVATE);
		SaveConfigInfo save =new SaveConfigInfo(getActivity(),preference.getString("LoginUserName", ""));
		tid = save.getTid();
		
		LinearLayout mMapViewContainer= (LinearLayout)view.findViewById(R.id.mapViewContainer);
		BaiduMapOptions options = new BaiduMapOptions();
		MapStatus.Builder ss = new MapStatus.Builder();
		MapStatus newMapstatus = ss.zoom(17).build();
		options.zoomControlsEnabled(false).mapStatus(newMapstatus);
		
		// The map view is built in code so the options (zoom 17, no zoom controls) apply from
		// creation; it is then added to fill the container.
		mMapView = new MapView(getActivity(), options);
		mMapViewContainer.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mBaiduMap = mMapView.getMap();
		requestCarCurLocation(tid, getString(R.string.locationHint));
	}
	
	/**
	 * Parses both coordinate strings with Double.valueOf, for example "30.5" becomes 30.5;
	 * accuracy and direction are fixed at 100.
	 */
	private  MyLocationData generateMyLocationData(String latitude,String longtitude){   
        return new MyLocationData.Builder()  
        .accuracy(100f).  
        direction(100f)  
        .latitude(Double.valueOf(latitude)).  
        longitude(Double.valueOf(longtitude)).build();   
     }
	 
	private void runExecutor(){
		// The task does no network work itself. It hops to the UI thread because
		// requestCarCurLocation shows a dialog and so must start there.
		executor = (ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(2);     
        runnable = new Runnable(){   
  
            @Override  
            public void run() {
                {
                	getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							requestCarCurLocation(tid,"刷新中....");
						}
					});  
                }  
                  
            }    
        };  
        // Initial delay 0, so the first periodic refresh runs right after the first reply, then
        // every minute.
        executor.scheduleAtFixedRate(runnable, 0, 1, TimeUnit.MINUTES);
	}
	
	private void requestCarCurLocation(final String tid,String hintStr){
		// With no network only a toast is shown; no dialog or request is started.
		if (!CheckNetWork.checkNetwork(getActivity())){
			Toast.makeText(getActivity(), "网络已经断开获取不到数据", Toast.LENGTH_SHORT).show();
		}else{
			// Indeterminate dialog that the user can dismiss with back.
			ringProgressDialog = ProgressDialog.show(getActivity(), "", hintStr, true);
    		ringProgressDialog.setCancelable(true);
    		new Thread(){
				public void run() {	
					// Sets the shared static service URL before every call, since WebServiceHelper
					// reads it statically.
					WebServiceHelper.setSERVICE_URL("http://www.mobile-api.example/Service/MobileAPI.asmx");
					String result = WebServiceHelper.requstLocation(tid);
					Log.d(TAG,"result:"+result);
					try {
						JSONObject oneObject = new JSONObject(result.trim());
						// Only a ResultFlag of 0 posts to the handler; other flags end the thread
						// without touching the dialog.
						if (Integer.valueOf(oneObject.getString("ResultFlag")) == 0) {
							String resultMsg = oneObject.getString("ResultMsg");
							// ResultMsg itself holds JSON text; the handler reads its lat and Lon
							// keys.
							JSONObject one = new JSONObject(resultMsg);
							Message msg = handler.obtainMessage();
							msg.obj = one;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}}.start();
		}
	}
	/**
	 * Created on the UI thread with the fragment, so handleMessage runs on the main thread and may
	 * touch the dialog and map.
	 */
	private Handler handler = new Handler(){
		@Override	
		public void handleMessage(Message msg) {
			if (ringProgressDialog != null)ringProgressDialog.dismiss();
			try {
				JSONObject one = (JSONObject)msg.obj;
				Log.d(TAG,"坐标点："+one.toString());
				// Values are concatenated to strings and then parsed, so JSON numbers and numeric
				// strings both work.
				MyLocationData locationData = generateMyLocationData(""+one.get("lat"),""+one.get("Lon"));
				
				//地图标注点
				mBaiduMap.setMyLocationEnabled(true);
				mBaiduMap.setMyLocationData(locationData);
				//获取当前点，设置地图中心
				LatLng ll = new LatLng(Double.valueOf(""+one.get("lat")),Double.valueOf(""+one.get("Lon")));
	            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
	            // Pans to the new point while keeping the current zoom.
	            mBaiduMap.animateMapStatus(u);

	          //刚进入界面：每一分钟刷新一次查询地点
	    		if(isFirstLoc){
	    			isFirstLoc = false;
	    			runExecutor();
	    		}
            	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
}
