/*
 * Polls the web service every ten minutes for alarms logged in the previous ten minutes. When any
 * arrive, it raises a notification for the first alarm and broadcasts an alarm action. onStart
 * recreates the timer; each tick checks that MainActivity.cars is non-empty before calling
 * getAlarm, which sends the request through HttpThread. The reply reaches the handler, which reads
 * the outer ResultFlag/ResultMsg envelope and then parses ResultMsg as an array of AlarmLogEntity
 * objects. Binding is not supported.
 */
package com.weldevel.ycb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostNew;
import com.weldevel.ycb.entity.AlarmLogEntity;
import com.weldevel.ycb.util.HttpThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetAlarmService extends Service{
	/**
	 * Holds the first alarm of the latest non-empty reply; overwritten on each one.
	 */
	private AlarmLogEntity entity ;
	/**
	 * Rebuilt from scratch on every reply, so it never accumulates across polls.
	 */
	private List<AlarmLogEntity> list;
	private Notification not;
	private NotificationManager notM;
	private RemoteViews contentView;
	private boolean temp;
	
	 private PendingIntent pendingIntent;
	private Timer timer;

	 /**
	  * Starts as an empty intent; createNotification replaces it with a fresh empty intent only
	  * while TabHostNew.active is set.
	  */
	 private Intent updateIntent = new Intent(); 
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d("TAG", "===TestService::onBind");
		// Returning null means clients cannot bind; the service runs only through startService.
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
	    Log.d("TAG", "===TestService::onUnbind");
	    return false;
	}
	
	@Override
	public void onRebind(Intent intent) {
	     Log.d("TAG", "===TestService::onRebind");
	}
	
	@Override
	public void onCreate() {
		Log.d("TAG", "===TestService::onCreate");
		
		Log.d("TAG", "===TestService::GO ON");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("TAG", "===TestService::onStart");
		
		//启动定时任务，每十分钟查询一次报警
		TimerTask tt = new FixedTimeSubThread();
		// Cancelling the previous timer keeps repeated start requests from stacking parallel
		// polling schedules.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// First poll after 1.5 s, then every 600000 ms (10 min), which matches the query window
		// built in getAlarm.
		timer.scheduleAtFixedRate(tt, 1500, 1000 * 60 * 10);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("TAG", "===TestService::onDestroy");
		if (timer != null) {
			timer.cancel();
		}
	}
	/**
	 * Builds a custom RemoteViews notification showing the terminal and the alarm time and name.
	 * alarmType is accepted but not displayed. FLAG_AUTO_CANCEL removes the notification once it
	 * is tapped.
	 */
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
				// The handler passes the alarm's Tid as carNo, so the title shows the terminal id.
				contentView.setTextViewText(R.id.no_title, "终端号 "+carNo);
				contentView.
					setTextViewText(R.id.no_text, time+"  "+alarmName);
				
				contentView.
				 setImageViewResource(R.id.no_image, R.drawable.car);
				not.contentView=contentView;
					 if(TabHostNew.active)
                     {
                   	  updateIntent =new Intent();
                     }
					 // SINGLE_TOP makes an already-top activity receive the intent instead of a
					 // new instance being created.
					 updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            pendingIntent=PendingIntent.getActivity(this, 0,updateIntent, 0); 
		       
					 not.contentIntent=pendingIntent;
					 
					// The fixed id 3 makes each new alarm replace the previous notification rather
					// than add another.
					notM.notify(3, not);
	}
	
	/**
	 * 申请异步请求，获取最近十分钟内的报警记录
	 */
	public void getAlarm() {
		final String NAMESPACE = this.getString(R.string.webservice_namespace);
		String methodName = "getAlarmLogList";
		String URL = "http://www.mobile-api.example/Service/MobileAPI.asmx";
		// Parallel to valuse: each property name is sent with the value at the same index.
		String[] properties = new String[] { "pageIndex", "pageSize",
				"terminalID", "alarmType",
				"beginTime", "endTime" };
		Date datebegin;
		Date dateend;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		// The window is now minus 600000 ms up to now; for example, a poll at 12:10:00 asks for
		// 12:00:00 through 12:10:00.
		cal.setTimeInMillis(System.currentTimeMillis()-1000*60*10);
		System.out.println(sdf.format(cal.getTime()));
		datebegin = cal.getTime();
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		dateend = cal.getTime();
		System.out.println(sdf.format(cal.getTime()));
		// Page index and size are both 0, and alarmType is left empty.
		String[] valuse = new String[] {

				"0",
				"0",
				MainActivity.user.getUserID()+"",
				"",
				sdf.format(datebegin),
				sdf.format(dateend)
				};
		// The reply comes back to handler as a Message whose Bundle holds the response text under
		// "result".
		HttpThread webservice = new HttpThread(NAMESPACE,
				methodName, URL, handler, properties, valuse, null);
		webservice.doStart(handler);

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				System.out.println("getting alarmservice is working");
				Bundle data = msg.getData();
				String result = data.getString("result");
				list = new ArrayList<AlarmLogEntity>();
				
				JSONTokener jsonParserFirst = new JSONTokener(result);
				
				// The default of 2 means a timeout or an unparsable envelope skips array parsing,
				// leaving the list empty.
				int resultType = 2;
				String resultMsg = "";
				// HttpThread reports a timeout with the literal text "timeout" instead of JSON.
				if(!result.equals("timeout")){
					try {
						JSONObject entityFirst = (JSONObject)jsonParserFirst.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				
				if (!result.equals("timeout") && resultType == 0) {
					
					// ResultMsg is itself JSON text, parsed here as an array of alarm objects.
					JSONTokener jsonParser = new JSONTokener(resultMsg);
					JSONArray array;
					try {
						array = (JSONArray) jsonParser.nextValue();
						
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonEntity = (JSONObject) array.opt(i);
							AlarmLogEntity entity = new AlarmLogEntity();
							entity.setTid(jsonEntity.getString("Tid"));
							entity.setCarNo(jsonEntity.getString("CarNo"));
							entity.setCarID(jsonEntity.getLong("CarID"));
							entity.setAlarmTime(jsonEntity.getString("AlarmTime"));
							entity.setAlarmType(jsonEntity.getInt("AlarmType"));
							entity.setAlarmTypeName(jsonEntity
									.getString("AlarmTypeName"));
							entity.setLongitude(jsonEntity.getDouble("Longitude"));
							entity.setLatitude(jsonEntity.getDouble("Latitude"));
							entity.setLongitude_Correct(jsonEntity
									.getDouble("Longitude_Correct"));
							entity.setLatitude_Correct(jsonEntity
									.getDouble("Latitude_Correct"));
							entity.setLocation(jsonEntity.getString("Location"));
							entity.setIsGPS(jsonEntity.getBoolean("IsGPS"));
							entity.setStatus(jsonEntity.getInt("Status"));
							entity.setBaseStation(jsonEntity
									.getString("BaseStation"));
							list.add(entity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					
				}
				// An empty list, whether from no alarms, a timeout or a parse failure, produces no
				// notification or broadcast.
				if(!list.isEmpty()) 
				{
					System.out.println("getting alarmservice has result "+list.get(0));
					// Only the first alarm of the reply is shown; the rest are dropped.
					entity=list.get(0);
					createNotification(entity.getAlarmTime(),entity.getTid(),entity.getAlarmType(),entity.getAlarmTypeName());
					 
					sendBroadcast();
				}
		}
	};
	
	/**
	 * The broadcast carries only alarmFlag=true, no alarm details.
	 */
	public void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.alarm");
		intent.putExtra("alarmFlag", true);
		sendBroadcast(intent);
	}
	
	/**
	 * Runs on the Timer's own thread; getAlarm only starts HttpThread, and the reply is handled by
	 * the handler.
	 */
	class FixedTimeSubThread extends TimerTask {
		@Override
		public void run() {

			// Skips the request until the car list has been loaded and is non-empty.
			if (MainActivity.cars != null && !MainActivity.cars.isEmpty()) {
				getAlarm();
			}
		}
	}
}
