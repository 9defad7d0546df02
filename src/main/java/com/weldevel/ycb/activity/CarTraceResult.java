/*
 * Lists the location records that CarTrace passed in. initData reads the "list" extra and turns
 * each record into a title/info/info2 map. MyAdapter then inflates one row per map. onCreate keeps
 * the same records in traces, along with the car, terminal and time-range strings. The check
 * button broadcasts the slide-menu action with navIndex 11 and the records, then finishes.
 * TraceHandler parses a JSON array of records the way CarTrace does and starts an activity
 * carrying them and the stored query fields.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//轨迹列表
public class CarTraceResult extends Activity {
	private ListView result;
	/**
	 * One map per record, keyed "title", "info" and "info2"; getCount and getView read only this
	 * list.
	 */
	private List<Map<String, Object>> data;
	/**
	 * The same records as in data, kept as entities so they can be forwarded in broadcasts.
	 */
	private ArrayList<GatewayPackage_locationEntity> traces;
	
	private String carno;
	private String term;
	private String begin;
	private String end;
	private int positioncount;
	
	private MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_trace_result);

		// initData reads the intent itself, so it does not depend on traces or the string fields,
		// which are assigned after it.
		data = initData();
		
		Intent intent = this.getIntent();
		traces = (ArrayList<GatewayPackage_locationEntity>)
				intent.getExtras().getSerializable("list");
		
		carno = intent.getExtras().getString("carno");
		term = intent.getExtras().getString("term");
		begin = intent.getExtras().getString("begintime");
		end = intent.getExtras().getString("endtime");
		
		MyAdapter adapter = new MyAdapter(this);
		
		// initView assigns result, so it must run before setAdapter and setOnItemClickListener use
		// that field.
		initView();
		
		result.setAdapter(adapter);
		
		result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}



	private void initView() {
		result=(ListView)findViewById(R.id.result);
		
		Button btn = (Button) this.findViewById(R.id.check);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setAction("com.weldevel.action.slidemenu");
				intent.putExtra("navIndex", 11);
				// The full record list is sent as a Serializable extra with navIndex 11 before
				// this screen closes.
				intent.putExtra("tracelist", traces);
				sendBroadcast(intent);
				
				finish();
			}
		});
		
		Button backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	
	/**
	 * Parses a JSON array reply into records, with the same keys as CarTrace's handler except
	 * IsGPS. It then starts an activity with those records and the car, terminal, time range and
	 * positioncount fields.
	 */
	private Handler TraceHandler = new Handler() {
		public void handleMessage(Message msg) {
			//消息处理
			String result;
			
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
				
				array = (JSONArray) jsonParser.nextValue();
				for (int i = 0; i < array.length(); i++) {
					// A JSONException ends the loop; records parsed before it are still sent.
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
					list.add(tmp);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}	
			
			Intent intent = new Intent();
			System.out.println(carno + "::" + term + ":" + begin + ":" + end);
			intent.putExtra("tracelist", list);
						
			intent.putExtra("positioncount", positioncount);
			intent.putExtra("carno", carno);
			intent.putExtra("term", term);
			intent.putExtra("begintime", begin);
			intent.putExtra("endtime", end);
			startActivity(intent);	
			
		}};
	
	
	/**
	 * Reads the outer data list directly, so the row count and row texts come from what initData
	 * built.
	 */
	public class MyAdapter extends BaseAdapter {
		int count = 10;

		private LayoutInflater mInflater; // 得到一个LayoutInfalter对象用来导入布局

		public MyAdapter() {

		}

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the boxed position rather than the row map; callers that need row content
			// must index data.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder holder = null;
			// 每次都重新创建条目视图，不复用旧视图
			if (true) {
				holder = new ViewHolder();
				// With a null parent the row's root layout parameters are not applied; each call
				// inflates a new view and ignores the recycled v.
				v = mInflater.inflate(R.layout.activity_car_trace_result_item,
						null);
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.info = (TextView) v.findViewById(R.id.info);
				holder.info2 = (TextView) v.findViewById(R.id.info2);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			Log.e("get view pos", pos + "");
			// Values are cast to String, so every map value put by initData must be a String.
			holder.title.setText((String) data.get(pos).get("title"));
			holder.info.setText((String) data.get(pos).get("info"));
			holder.info2.setText((String) data.get(pos).get("info2"));
			
			return v;
		}
	}

	class ViewHolder {
		public TextView title;
		public TextView info;
		public TextView info2;
	}

	/**
	 * Builds one row map per record in the "list" extra, in the order received; an empty extra
	 * gives an empty list and an empty ListView.
	 */
	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		Intent intent = this.getIntent();
		ArrayList<GatewayPackage_locationEntity> data = 
				(ArrayList<GatewayPackage_locationEntity>)
				intent.getExtras().getSerializable("list");
		
		Log.e("car trace result", data.size() + "");
		
		// At 100 or more records a toast is shown; the loop below still maps every record.
		if(data.size() >= 100){
			Toast.makeText(this, "查询的数据量过大, 将为您过滤部分数据", Toast.LENGTH_SHORT).show();
		}
		
		for (GatewayPackage_locationEntity tmp : data) {
			map = new HashMap<String, Object>();
			
			String location = tmp.getLocation();
			// A null or empty location becomes a run of tabs and a newline, so the title view
			// never gets empty text.
			if(location == null || location.equals("")){
				location = "\t\t\t\t\t\t\t\t\t\t\t\t\n";
			}
			
			map.put("title", location);
			map.put("info", tmp.getOccurTime()); // 时间；
			// The raw pair is shown unless the raw latitude is exactly 0.0; for example, latitude
			// 0.0 with Latitude_Correct 30.5 shows the corrected latitude and longitude instead.
			if (tmp.getLatitude() != 0.0)
				map.put("info2", "纬度" + tmp.getLatitude() + ",经度"
						+ tmp.getLongtitude());
			else
				map.put("info2", "纬度" + tmp.getLatitude_Correct() + ",经度"
						+ tmp.getLongtitude_Correct());
						
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Same broadcast as the check button, but with the caller's index and type 2, and it does not
	 * finish the activity.
	 */
	public void clickForSlidemenu(int index) {
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.slidemenu");
		intent.putExtra("navIndex", index);
		intent.putExtra("type", 2);
		intent.putExtra("tracelist",traces);
		sendBroadcast(intent);

	}

}
