/*
 * Runs a ten-minute timer that posts a notification with fixed text values whenever
 * TabHostActivity.cars is non-empty and Utils.StringCache holds a non-empty string. onStart
 * cancels any previous timer and schedules a new one, and onDestroy cancels it. createNotification
 * builds the same custom layout used for alarm notifications, under id 3. sendBroadcast emits the
 * alarm action with alarmFlag set. Binding is not supported.
 */
package com.weldevel.ycb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.push.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MyPushService extends Service {
	private Notification not;
	//通知管理器
	private NotificationManager notM;
	 //远程视图
	private RemoteViews contentView;
	private Timer timer;
	
	 private PendingIntent pendingIntent;

	 /**
	  * Stays an empty intent unless TabHostActivity is active, in which case createNotification
	  * points it at that activity.
	  */
	 private Intent updateIntent = new Intent(); 
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	@Override
	public void onCreate() {
		Log.d("TAG", "===TestService::onCreate");
		
		Log.d("TAG", "===TestService::GO ON");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("TAG", "===TestService::onStart");
		
		//启动定时任务，每十分钟检查一次
		TimerTask tt = new FixedTimeSubThread();
		// Cancelling first keeps repeated start requests from running several timers.
		if (timer != null) {
			timer.cancel();
		}
		 timer = new Timer();
		// First check after 1.5 s, then every 600000 ms (10 min).
		timer.scheduleAtFixedRate(tt, 1500, 1000 * 60 * 10);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("TAG", "===TestService::onDestroy");
		timer.cancel();
	}
	@SuppressWarnings("deprecation")
	public void createNotification(String time,String carNo,int alarmType,String alarmName){
		//实例化通知管理器
		notM=(NotificationManager)
			getSystemService(NOTIFICATION_SERVICE);
		//实例化Notification对象
		not=new Notification();
		//设置Notification的属性
		not.flags=
			Notification.FLAG_AUTO_CANCEL;
		//设置Notification的图标
		not.icon=R.drawable.car;
		//设置Notification的显示时间
		not.when=System.currentTimeMillis();
		
				contentView=new RemoteViews
					(getPackageName(),R.layout.notification);
				contentView.setTextViewText(R.id.no_title, "终端号 "+carNo);
				contentView.
					setTextViewText(R.id.no_text, time+"  "+alarmName);
				
				contentView.
				 setImageViewResource(R.id.no_image, R.drawable.ic_launcher);
				not.contentView=contentView;
					 // Only while TabHostActivity is active does tapping the notification target
					 // it; SINGLE_TOP reuses the instance if it is on top.
					 if(TabHostActivity.active)
                     {
                   	  updateIntent =new Intent(this, TabHostActivity.class);
                     }
					 updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            pendingIntent=PendingIntent.getActivity(this, 0,updateIntent, 0); 
		       
					 not.contentIntent=pendingIntent;
					 
					// Uses the same id 3 as GetAlarmService's notification, so each replaces the
					// other.
					notM.notify(3, not);
	}
	
	public void getAlarm() {
		
	}
	
	
	/**
	 * Sends the same action and extra as GetAlarmService, so receivers cannot tell which service
	 * sent it.
	 */
	public void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.alarm");
		intent.putExtra("alarmFlag", true);
		sendBroadcast(intent);
	}
	
	class FixedTimeSubThread extends TimerTask {
		@Override
		public void run() {

			// All three conditions must hold: the car list is loaded and non-empty, and the cached
			// string is non-null and non-empty.
			if (TabHostActivity.cars != null && !TabHostActivity.cars.isEmpty() && Utils.StringCache != null&&!Utils.StringCache.equals("" )) {
				createNotification("123","321",1,"123");
			}
		}
	}
}
