/*
 * Polls the selected car's terminal status every 20 seconds and broadcasts it as online and lock
 * flags. The timer starts in onCreate and is cancelled in onUnbind and onDestroy. Bound clients
 * get the instance through MyBinder.getService() and can restart polling by calling run(). Each
 * tick calls getCarOnline only when MainActivity.cars is non-empty, and getCarOnline skips when no
 * car is selected. Replies go to statusHandler, which decodes ResultMsg codes 0 to 3.
 */
package com.weldevel.ycb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.util.HttpThread;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetCarOnlineService extends Service {
	
	private MyBinder myBinder = new MyBinder();
	private Timer timer;

	/**
	 * Returns this service instance, so in-process clients can call run() and doStart directly.
	 */
	public class MyBinder extends Binder{
		public GetCarOnlineService getService(){
			return GetCarOnlineService.this;
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d("TAG", "===TestService 1::onBind");
		return myBinder;
	}
	
	@Override
	public void onRebind(Intent intent) {
	     Log.d("TAG", "===TestService 1::onRebind");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("TAG", "===TestService 1::onCreate");
		
		Log.d("TAG", "===TestService 1::GO ON");
		TimerTask tt = new FixedTimeSubThread();
		timer = new Timer();
		// First poll after 1.5 s, then every 20000 ms.
		timer.scheduleAtFixedRate(tt, 1500, 1000 * 20);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("TAG", "===TestService 1::onStart");
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("TAG", "===TestService::onDestroy");
		if(timer!=null)
			timer.cancel();
		
	}
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("unbind", "start onUnbind~~~");
		// Unbinding stops polling; a client that binds again must call run() to resume it.
		if(timer!=null)
		    timer.cancel();
		return super.onUnbind(intent);
	}
	/**
	 * Cancels any existing timer before creating a new one, so repeated calls still leave one
	 * schedule.
	 */
	public void run() {
		Log.d("TAG", "===TestService 1::GO ON");
		
		//重新启动定时查询车辆状态
				if(timer!=null)
					timer.cancel();
				TimerTask tt = new FixedTimeSubThread();
				timer = new Timer();
				timer.scheduleAtFixedRate(tt, 1500, 1000 * 20);
	}
	
	public void getCarOnline() {
		if (MainActivity.car != null) {
			System.out.println("begin car service");
			final String NAMESPACE = this.getString(R.string.webservice_namespace);
			String methodName = "getTerminalStatusList";
			String URL = "http://www.mobile-api.example/Service/MobileAPI.asmx";
			// 定义Web Service 的参数
			String[] properties = new String[] { "pageIndex", "pageSize",
					"userID", "terminalserial" };
			// 设置Web Service 参数对应的值
			String[] valuse = new String[] { "0", "0",
					MainActivity.user.getUserID()+"",
					MainActivity.car.getTermSerial() };
			// WebService 类
			HttpThread webservice = new HttpThread(NAMESPACE, methodName,
					URL, statusHandler, properties, valuse, null);
			webservice.doStart(statusHandler);
		}
	}
	
	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		
			Bundle data = msg.getData();
			String result = data.getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			
			// The default of 2 makes a timeout or an unparsable envelope skip the broadcast.
			int resultType = 2;
			String resultMsg = "";
			if(!result.equals("timeout")){
				try {
					JSONObject entityFirst = (JSONObject)jsonParserFirst.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					resultMsg = entityFirst.getString("ResultMsg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			
			System.out.println(result);
			// Only a successful, non-empty reply sends a broadcast.
			if (result != null&&!result.equals("")&&resultType == 0) {
				Intent intent = new Intent();
				intent.setAction("com.weldevel.action.caronline");
				// Codes map as 0 online/unlocked, 1 online/locked, 2 offline/unlocked, 3
				// offline/locked; any other value sends the action with no extras.
				if (resultMsg.equals("0")) {
					intent.putExtra("caronline", true);
					intent.putExtra("carlock", false);
				}
				if (resultMsg.equals("1")) {
					intent.putExtra("caronline", true);
					intent.putExtra("carlock", true);
				}
				if (resultMsg.equals("2")) {
					intent.putExtra("caronline", false);
					intent.putExtra("carlock", false);
				}
				if (resultMsg.equals("3")) {
					intent.putExtra("caronline", false);
					intent.putExtra("carlock", true);
				}
				sendBroadcast(intent);
			}
		}

		
	};

	/**
	 * Replaces the field only; each request uses whatever statusHandler holds when getCarOnline
	 * runs.
	 */
	public void doStart(Handler handler) {
		statusHandler = handler;
	}
	
	class FixedTimeSubThread extends TimerTask {
		@Override
		public void run() {

			// Skips polling until the car list is loaded and non-empty.
			if (MainActivity.cars != null && !MainActivity.cars.isEmpty()) {
				getCarOnline();
			}
		}
	}
}
