/*
 * Lets the user pick one of the bound cars and a begin/end date and time, asks the getHistoryList
 * web service for that car's location history, and opens CarTraceResult with the parsed records.
 * The car list is copied from MainActivity.cars in onCreate, and queryCar starts as
 * MainActivity.car; later the spinner replaces it. The check button starts an HttpThread and shows
 * the progress dialog. The reply arrives in handler, which dismisses the dialog, turns the JSON
 * array into GatewayPackage_locationEntity objects and starts CarTraceResult for a result. Any
 * data that screen returns is passed up with result code 1, and this screen then finishes.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.DatePicker;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//轨迹查询
public class CarTrace extends Activity{
	
	private TimePicker beginTime;
	private DatePicker beginDate;
	
	private TimePicker endTime;
	private DatePicker endDate;
	
	private Button checkBtn;
	private Button backBtn;
	private MyProgressDialog dialog;
	private EditText et;
	
	/**
	 * Spinner rows come from this list, which is filled once in onCreate, so cars added to
	 * MainActivity.cars later do not appear here.
	 */
	ArrayList<UserCarsEntity> list;
	private Spinner sp;
	
	/**
	 * Identifies the CarTraceResult launch, so onActivityResult forwards only that screen's reply.
	 */
	private final int TRACE_REQUEST_CODE = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android only accepts window features before setContentView, so these two calls must stay
		// in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_car_trace);
		
		list = new ArrayList<>();
		//获取主界面 已有的车
		list.addAll(MainActivity.cars);
		// queryCar must be set before initView, because initView's selection loop reads it to
		// preselect the matching spinner row.
		if(!list.isEmpty())
			queryCar = MainActivity.car;
		else
			Toast.makeText(this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
		
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The car whose getTermSerial is sent as terminalNum; the response handler reads it again to
	 * fill the result extras.
	 */
	private UserCarsEntity queryCar;
	
	
	private void initView(){
		backBtn=(Button) findViewById(R.id.back);
		
		checkBtn=(Button) findViewById(R.id.check);
		checkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This reads the live MainActivity.cars, not the local copy, and sends no request
				// when it is empty.
				if(MainActivity.cars.isEmpty()){
					Toast.makeText(CarTrace.this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String namespace = CarTrace.this.getString(R.string.webservice_namespace);
		    	String method = "getHistoryList";
		    	String endpoint = "http://www.service.example/Service/MobileAPI.asmx";
		    	String[] params = {"terminalNum","startDate","endDate"};
		    	// Each bound is the picker date, a space, the picker time and a fixed ":00" for
		    	// seconds; if getTime returns 08:30, the value ends in " 08:30:00".
		    	String[] valuse = {queryCar.getTermSerial(),
		    			beginDate.getDate() + " " + beginTime.getTime() + ":00",
		    			endDate.getDate() + " " + endTime.getTime() + ":00"};
		    	
		    	System.out.println(valuse[0] + " " + valuse[1] + " " + valuse[2]);
		    	Log.e("time ", valuse[0] + " " + valuse[1] + " " + valuse[2]);
		    	// The handler is created on the UI thread, so the reply is processed on the main
		    	// thread and may touch views and start activities.
		    	HttpThread webservice = new HttpThread(namespace, method, endpoint, handler, params, valuse,null);
		    	webservice.doStart(handler);
		    	// One dialog is kept while a request runs; the handler sets the field to null
		    	// after dismissing, so the next click builds a fresh one.
		    	if(dialog==null){
					dialog = new MyProgressDialog(CarTrace.this);
					dialog.setMessage("加载中");
					
				}
				dialog.show();
			}
		});
		
		Button backBtn=(Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast with navIndex 0 is sent before finishing, so a slide-menu receiver
				// can switch pages while this screen closes.
				goBackHome();
				CarTrace.this.finish();
			}
		});
		
		sp=(Spinner) findViewById(R.id.sp_car);
		// The adapter shows each UserCarsEntity through its toString and shares the list, so
		// spinner positions match list indices.
		ArrayAdapter<UserCarsEntity> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, used directly as an index into the same list the
				// adapter shows.
				queryCar = list.get(arg2);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Cars are matched by getCarsID. Selecting the row fires onItemSelected, which sets
		// queryCar to that same list entry.
		for(int i = 0; i < list.size(); ++i){
			if(queryCar.getCarsID() == list.get(i).getCarsID()){
				sp.setSelection(i);
				break;
			}
		}
		
		beginTime = (TimePicker) this.findViewById(R.id.tp_begin);
		// With 24-hour format and AM/PM hidden, getTime is used as is in the request strings
		// without any suffix.
		beginTime.setCurrentTimeFormate(24);
		beginTime.setAMPMVisible(false);
		// The watchers are empty; the pickers are only read when a request is built and when its
		// reply is handled.
		beginTime.setTimeChangedListener(new TimePicker.TimeWatcher() {
			@Override
			public void onTimeChanged(int hour, int minute, int am_pm) {
			}
		});
		beginDate = (DatePicker) this.findViewById(R.id.dp_begin);
		beginDate.setDateChangedListener(new DatePicker.DateWatcher() {
			@Override
			public void onDateChanged(Calendar c) {
			}
		});
		
		endTime = (TimePicker) this.findViewById(R.id.tp_end);
		endTime.setCurrentTimeFormate(24);
		endTime.setAMPMVisible(false);
		endTime.setTimeChangedListener(new TimePicker.TimeWatcher() {
			@Override
			public void onTimeChanged(int hour, int minute, int am_pm) {
			}
		});
		endDate = (DatePicker) this.findViewById(R.id.dp_end);
		endDate.setDateChangedListener(new DatePicker.DateWatcher() {
			@Override
			public void onDateChanged(Calendar c) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-null data intent is forwarded; with null data, this screen stays open.
		if(requestCode == TRACE_REQUEST_CODE){
			if(data != null){
				this.setResult(1, data);
				
				this.finish();
			}
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			//消息处理
			String result;
			
			// The dialog is closed before parsing, so it goes away even when the reply cannot be
			// parsed.
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			
			Bundle bundle = msg.getData();
			result = bundle.getString("result");
			
			//解析结果
			JSONTokener jsonParser;
			JSONObject jsonEntity;
			JSONArray array;
			ArrayList<GatewayPackage_locationEntity> list = new ArrayList<GatewayPackage_locationEntity>();
			try{
				jsonParser = new JSONTokener(result);
				
				// The reply must be a top-level JSON array. If a record is missing a field, the
				// JSONException ends the loop, but the records already added are kept and still
				// passed on.
				array = (JSONArray) jsonParser.nextValue();
				for (int i = 0; i < array.length(); i++) {
					jsonEntity = (JSONObject) array.opt(i);
					
					GatewayPackage_locationEntity tmp = new GatewayPackage_locationEntity();
					tmp.setBaseStation(jsonEntity.getString("BaseStation"));
					tmp.setCarID(jsonEntity.getLong("CarID"));
					tmp.setCarNo(jsonEntity.getString("CarNo"));
					tmp.setLatitude(jsonEntity.getDouble("Latitude"));
					tmp.setLatitude_Correct(jsonEntity.getDouble("Latitude_Correct"));
					tmp.setLongtitude(jsonEntity.getDouble("Longitude"));
					tmp.setLongtitude_Correct(jsonEntity.getDouble("Longitude_Correct"));
					tmp.setMessage(jsonEntity.getString("Message"));
					tmp.setOccurTime(jsonEntity.getString("OccurTime"));
					tmp.setOperTypeID(jsonEntity.getString("OperTypeID"));
					tmp.setRecvShorTime(jsonEntity.getString("RecvShortTime"));
					tmp.setRecvTime(jsonEntity.getString("RecvTime"));
					tmp.setTid(jsonEntity.getString("Tid"));
					tmp.setRefID(jsonEntity.getString("RefID"));
					tmp.setLocation(jsonEntity.getString("Location"));
					// IsGPS is read here as well as the position fields and both coordinate pairs.
					tmp.setIsGPS(jsonEntity.getBoolean("IsGPS"));
					list.add(tmp);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}	
			
			// 打开轨迹列表
			Intent intent = new Intent(CarTrace.this,  CarTraceResult.class);
			// The ArrayList is sent as a Serializable extra; CarTraceResult reads it back under
			// the key "list".
			intent.putExtra("list", list);
			intent.putExtra("carno",queryCar.getTermSerial());
			intent.putExtra("term", queryCar.getTermSerial());
			// The time range is built again from the pickers' values when the reply arrives, in
			// the same format as the request.
			intent.putExtra("begintime",beginDate.getDate() + " " + beginTime.getTime() + ":00");
			intent.putExtra("endtime", endDate.getDate() + " " + endTime.getTime() + ":00");
			Log.e("car trace list", list.size() + "");
			// Started for a result so that onActivityResult can pass any returned data back to
			// this screen's caller.
			startActivityForResult(intent, TRACE_REQUEST_CODE);
		}};
	
	public void onTimeChanged(int hour, int minute, int am_pm) {
	}

	public void onDateChanged(Calendar c) {
	}
	
	/**
	 * Asks a slide-menu broadcast receiver to show page 0; it sends no result and does not finish
	 * the activity itself.
	 */
	public void goBackHome() {
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.slidemenu");
		intent.putExtra("navIndex", 0);
		sendBroadcast(intent);
	}
	
}
