/*
 * Lets the user choose how many position fixes to request for the current car and the interval
 * between them, sends that as a getTracking web-service call, and hands the parsed fixes back to
 * the activity that started this screen. The fix button checks both fields and saves them into the
 * static count and time, so the next visit pre-fills them. It then starts an HttpThread that
 * replies through handler, and shows a progress dialog. handler parses the reply into location
 * entities, packs them with the result type, reference id, interval and count into an Intent, sets
 * result code 201 and finishes. The user, the current car and the bound-car list are read from
 * static fields of MainActivity, which must be filled before this screen opens.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.Mylog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *  自定的定时定位
 *
 */
public class FixedTimeLocation extends Activity{
         private EditText fixcount;
         public final static int RESULT_CODE_FIXEDTIMELOCATION = 201;
         private MyProgressDialog dialog;
         /**  定时定位设置的时间间隔和次数  */
         public static String count = "5";
         public static String time = "20";
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题
        requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fixed_time_location);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu stays empty.
		return true;
	}

	/**
	 * 初始化界面
	 */
	public void initView(){
		fixcount = (EditText) findViewById(R.id.et_fxcount);
//		如果以前设置过，则设置为以前设置的
		fixcount.setText(count);
		fixtime = (EditText) findViewById(R.id.et_fxtime);
//		如果以前设置过，则设置为以前设置的
		fixtime.setText(time);
		TextView tv_carno = (TextView) findViewById(R.id.tv_carno);
		// The label's layout text is kept as a prefix and the car number is appended to it, so
		// calling initView a second time would append the number again.
		tv_carno.setText(tv_carno.getText()+MainActivity.car.getCarNo());
		TextView tv_term = (TextView) findViewById(R.id.tv_term);
		tv_term.setText(tv_term.getText()+MainActivity.car.getTermSerial());
		Button backBtn = (Button) findViewById(R.id.back);
		
		backBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				goBackHome();				
			}
			
		});
		Button fixBtn = (Button) findViewById(R.id.fix);
		fixBtn.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				String strCount = fixcount.getText().toString();
				String strTime = fixtime.getText().toString();
				// Checked before the fields, so a user with no bound cars gets this message even
				// when both fields are empty.
				if(MainActivity.cars.isEmpty()){
					Toast.makeText(FixedTimeLocation.this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only emptiness is checked; non-numeric text is still sent to the service as
				// typed, and in handler it falls back to 20 and 5.
				if(strCount==null||strCount.equals("")){
					Toast.makeText(FixedTimeLocation.this, "请输入次数",Toast.LENGTH_SHORT).show();
					return;
				}
				if(strTime==null||strTime.equals("")){
					Toast.makeText(FixedTimeLocation.this, "请输入间隔时间",Toast.LENGTH_SHORT).show();
					return;
				}
				count  = fixcount.getText().toString();
				time = fixtime.getText().toString();
				// The request starts before the dialog is shown, but the reply is delivered
				// through handler on the main thread, so it cannot be handled until this click
				// returns and the dialog is already visible.
				getFixedLocation();
				// The dialog is created once and reused; handler dismisses it and sets it back to
				// null.
				if(dialog==null){
					dialog = new MyProgressDialog(FixedTimeLocation.this);
					dialog.setMessage("指令正在下发中");
				}
			    dialog.show();
			}
			
		});
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread; the reply text is read from the "result" key, where "timeout" and "error" are
	 * handled as special strings.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			String result = b.getString("result");
			Mylog.log(FixedTimeLocation.this, result+"\n\n");
			// On timeout or error, resultType stays 0 and list stays empty; entity starts as an
			// empty object so that getRefID below has an object to read when nothing was parsed.
			ArrayList<GatewayPackage_locationEntity> list = new ArrayList<GatewayPackage_locationEntity>();
			int resultType = 0;
			GatewayPackage_locationEntity entity = new GatewayPackage_locationEntity();
			if(result.equals("timeout")){
				Toast.makeText(FixedTimeLocation.this, "连接超时", Toast.LENGTH_SHORT).show();
			}else if(result.equals("error")){
				
			}else{
				JSONTokener jsonParser = new JSONTokener(result);
				try {
					// 此时还是Json的格式，所以需要转换为Json对象  
					JSONArray array = (JSONArray) jsonParser.nextValue();
					JSONObject item = (JSONObject) array.opt(0);
					resultType = item.getInt("resultType");
					JSONArray jsonArray = item.getJSONArray("list");
					JSONObject jsonEntity;
					for(int i=0;i<jsonArray.length();i++){
						jsonEntity = (JSONObject) jsonArray.opt(i);
						// A new entity is made on each pass, so after the loop the variable holds
						// the last item, and that item's RefID goes into the result.
						entity = new GatewayPackage_locationEntity();
						entity.setBaseStation(jsonEntity.getString("BaseStation"));
						entity.setCarID(jsonEntity.getLong("CarID"));
						entity.setCarNo(jsonEntity.getString("CarNo"));
						entity.setLatitude(jsonEntity.getDouble("Latitude"));
						entity.setLatitude_Correct(jsonEntity.getDouble("Latitude_Correct"));
						entity.setLongtitude(jsonEntity.getDouble("Longitude"));
						entity.setLongtitude_Correct(jsonEntity.getDouble("Longitude_Correct"));
						entity.setMessage(jsonEntity.getString("Message"));
						entity.setOccurTime(jsonEntity.getString("OccurTime"));
						entity.setOperTypeID(jsonEntity.getString("OperTypeID"));
						entity.setRecvShorTime(jsonEntity.getString("RecvShortTime"));
						entity.setRecvTime(jsonEntity.getString("RecvTime"));
						entity.setTid(jsonEntity.getString("Tid"));
						entity.setRefID(jsonEntity.getString("RefID"));
						entity.setLocation(jsonEntity.getString("Location"));
						list.add(entity);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key or wrong type sets resultType to 4, while any items parsed
					// before the failure stay in list.
					resultType = 4;
				}
				
			}
			Intent intent  = new Intent();
			intent.putExtra("resultType", resultType);
			intent.putExtra("refid", entity.getRefID());
			intent.putExtra("list", list);
			// The interval comes from the field's current text, but the count comes from the
			// static count; both were set from the fields on the click. For example, an interval
			// of "abc" makes parseInt throw, so 20 and 5 are used even if the count was valid.
			String spitDate = fixtime.getText().toString().trim();
			System.out.println(resultType+"!");
			try{
				int s = Integer.parseInt(spitDate);
				intent.putExtra("spitDate", s);	
				int c = Integer.parseInt(count);
				intent.putExtra("count", c);
			}catch(Exception e){
				intent.putExtra("spitDate", 20);	
				intent.putExtra("count", 5);
			}
				// The result is set before finish so that the caller's onActivityResult receives
				// code 201 with this intent; the dialog is dismissed afterwards, since finish only
				// schedules the activity's destruction.
				setResult(RESULT_CODE_FIXEDTIMELOCATION, intent);
				finish();
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
		}
		
	};
	/**
	 * Declared after handler but assigned in initView, which runs before any reply can arrive.
	 */
	private EditText fixtime;
	
	/**
	 * 请求定时定位的数据
	 */
	public void getFixedLocation(){
		
		// The five parameter names line up by index with the values, which come from the static
		// user and car and the current field text.
		System.out.println(MainActivity.car.getCarsID());
		String namespace = getString(R.string.webservice_namespace);
		String method = "getTracking";
		String endpoint = "http://www.carservice.example/Service/MobileAPI.asmx";
		String params[] = new String[]{"userID","terminalNum","positionCount","spitDate","carID"};
		String values[]  = new String[]{MainActivity.user.getUserID()+"",MainActivity.car.getTermSerial(),fixcount.getText().toString(),fixtime.getText().toString(),""+MainActivity.car.getCarsID()};
		HttpThread webservice = new HttpThread(namespace, method, endpoint, handler, params,values, null);
		
		// The joined query string is built only for console output; the request itself goes
		// through HttpThread with the two arrays.
		String temp = "";
		temp = endpoint+"/"+method+"?";
		for(int i=0;i<values.length;i++){
			temp = temp+params[i]+"="+values[i]+"&";
		}
		System.out.println(temp);
		// The timeout is set before doStart so that it applies to this request.
		webservice.setTimeout(5);
		webservice.doStart(handler);
		System.out.println(MainActivity.user.getUserID()+":"+MainActivity.car.getTermSerial()+","+fixcount.getText().toString()+","+fixtime.getText().toString()+","+MainActivity.car.getCarsID());
	}
	/**
	 * Sends the slidemenu broadcast with navIndex 0 and leaves this activity open.
	 */
	public void goBackHome() {
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.slidemenu");
		intent.putExtra("navIndex", 0);
		sendBroadcast(intent);
	}
	/**
	 * Carries the same extras as handler's result, plus navIndex and a type of 3, and sends them
	 * as a broadcast instead of an activity result, with the same 20 and 5 fallback.
	 */
	public void clickForSlidemenu(int index, int resultType, String refid,
			ArrayList<GatewayPackage_locationEntity> list) {
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.slidemenu");
		intent.putExtra("navIndex", index);
		intent.putExtra("type", 3);
		intent.putExtra("resultType", resultType);
		intent.putExtra("refid", refid);
		intent.putExtra("list", list);
		String spitDate = fixtime.getText().toString().trim();
		System.out.println(resultType+"!");
		try{
		int s = Integer.parseInt(spitDate);
		intent.putExtra("spitDate", s);		
		int c = Integer.parseInt(count);
		intent.putExtra("count", c);	
		}catch(Exception e){
			intent.putExtra("spitDate", 20);	
			intent.putExtra("count", 5);
		}
		sendBroadcast(intent);
	}
	
}
