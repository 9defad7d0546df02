/*
 * Shows a map screen for the user's bound cars whose setting has vehicle type 2 or 3, taken from
 * TabHostActivity's parallel car and setting lists, and acts on a menu op carried by the starting
 * intent. Tapping locate sends a Locate request keyed by a fresh refID. newHandler then starts
 * getPositionThreadNew to poll for the fix and centers the map on it. Broadcast receivers keep the
 * online and lock icons, the alarm text and a drawn track up to date; they are registered in
 * onCreate or onResume and removed in onDestroy or onPause. The fields user, cars, car, mapView,
 * getPositionThreadNew and active are public and static, so they are reached through the class
 * rather than an instance.
 */
package com.weldevel.ycb;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.weldevel.ycb.activity.CarTrace;
import com.weldevel.ycb.activity.FixedTimeLocation;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;
import com.weldevel.ycb.entity.LastLocaltionEntity;
import com.weldevel.ycb.entity.LocationEntity;
import com.weldevel.ycb.entity.UpdateInfo;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.service.GetAlarmService;
import com.weldevel.ycb.service.GetCarOnlineService;
import com.weldevel.ycb.service.UpdateService;
import com.weldevel.ycb.util.GetPositionThread;
import com.weldevel.ycb.util.GetPositionThreadNew;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.UpdateUtil;
import com.weldevel.ycb.util.push.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends FragmentActivity {
	
	LinearLayout liner;
	LinearLayout liner2;
	private TextView top;
	public static GetPositionThread getPositionThread;
    /**
     * Set only by newHandler when a locate reply arrives; finish and onDestroy check its timer to
     * know whether a locate is still polling.
     */
    public static GetPositionThreadNew getPositionThreadNew ;
	private Button nowcar, local, trace, change, insurance, btn_back;
	private TextView tv_carno,tv_carno2, tv_term, tv_simno, tv_alarm, tv_occurtime,tv_occurtime2,tv_endtime;
	private ImageView img_online, img_alarm, img_lock;
	/**
	 * Kept index for index with cars: entry i holds the settings of car i.
	 */
	public ArrayList<CarSettingEntity> carsettings;
	public static UsersEntity user;
	public static ArrayList<UserCarsEntity> cars;
	/**
	 * The selected car, cars.get(index); getPosition sends its terminal serial.
	 */
	public static UserCarsEntity car;
	private UpdateInfo info;
	

    public static MapView mapView;

    /**
     * True from onCreate and onStart until onDestroy.
     */
    public static Boolean active = false;

	private List<GatewayPackage_locationEntity> tracelist;
	private List<GatewayPackage_locationEntity> list2;
	
	/**
	 * Position in cars of the car whose CarsID matches the stored carID; stays 0 when none
	 * matches.
	 */
	private int index;
	/**
	 * Regenerated by each getPosition call and handed to the poller, so the poller asks for the
	 * fix of the latest request.
	 */
	private String refID;
	private int shake;
	private int type;
	private boolean f;
	private String location;
	
	private String params[];
	private String values[];
	private String[] resultskey;
	private String[] carNo;
	private TextView tvShare;

	private List<String> titles;
	private List<List<String>> names;
	private List<List<Integer>> images;

	private final int FIRST_REQUEST_CODE = 1;

	private long exitTime;
	/**
	 * Shown by getPosition and dismissed, then set to null, by newHandler on any message.
	 */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_view_page);
		active=true;
		
		user = TabHostActivity.user;
		cars=new ArrayList<UserCarsEntity>();
		carsettings=new ArrayList<CarSettingEntity>();
		ArrayList<UserCarsEntity> carsTemp = TabHostActivity.cars;
		// Walks TabHostActivity.cars and TabHostActivity.carsettings by the same index, so both
		// lists must be in the same order and carsettings at least as long; each car is kept
		// together with its setting only when VType is 2 or 3.
		for (int i = 0; i < carsTemp.size(); i++) {
			CarSettingEntity temp = TabHostActivity.carsettings.get(i);
			if(temp.getVType()==2||temp.getVType()==3){
				cars.add(carsTemp.get(i));
				carsettings.add(temp);
			}

		}
		// Every kept setting already has VType 2 or 3, so size ends equal to cars.size(); for
		// example 5 cars of which 3 match give size 3.
		int size=0;
		if(cars.size()>0){
			
			for (int i = 0; i < cars.size(); i++) {
				CarSettingEntity temp=carsettings.get(i);
				if(temp.getVType()==2||temp.getVType()==3){
					size++;
				}
					
				
			}
		}

		SharedPreferences preferences = getSharedPreferences("lastlocation", MODE_PRIVATE);

		// Same preferences file that save and load use; 0 comes back when no car was stored, and
		// then index stays 0 unless a car has CarsID 0.
		long carID = preferences.getLong("carID", 0);

		if (cars.size() > 0) {

			carNo = new String[size];
			for (int i = 0; i < cars.size(); i++) {
				UserCarsEntity uc = cars.get(i);
				CarSettingEntity temp=carsettings.get(i);
				if (temp.getVType()==2||temp.getVType()==3) {
					// Each label is the plate number and the terminal serial on two lines.
					carNo[i] = uc.getCarNo() + "\n" + uc.getTermSerial();
					if (uc.getCarsID() == carID) {
						index = i;
					}
				}
				

			}
		} else {
			carNo = new String[] {"您未绑定任何车辆"};
		}

		// When cars is empty, car keeps whatever value the static field already held.
		if (!cars.isEmpty())
			
			car = cars.get(index);
		else
			Toast.makeText(MainActivity.this, "您还没有绑定车辆", Toast.LENGTH_SHORT).show();
		
		initTop();
		mapView = (MapView) findViewById(R.id.mapView);
		img_online = (ImageView) findViewById(R.id.isonline);
		img_lock = (ImageView) findViewById(R.id.islock);
		trace = (Button) findViewById(R.id.trace);
		local = (Button) findViewById(R.id.local);
		local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPosition();
			}
		});
		// The online/lock icons follow the service's caronline broadcasts.
		bindService(new Intent(this, GetCarOnlineService.class), conn, BIND_AUTO_CREATE);
		// The alarm text follows the alarm service's broadcasts, and the map the track's, also
		// while another screen is in front.
		tv_alarm = (TextView) findViewById(R.id.tv_alarm);
		// The service is started rather than bound; onDestroy unregisters the receivers but never
		// stops this service.
		startService(new Intent(this, GetAlarmService.class));
		registerReceiver(myAlarmBroadcastReceiver, new IntentFilter("com.weldevel.action.alarm"));
		registerReceiver(mySlidemenuBroadcastReceiver, new IntentFilter("com.weldevel.action.slidemenu"));
		
		if (cars.size() > 0) {				
			local.setVisibility(View.VISIBLE);
				
		}
		// Reads the op of the starting intent, so it has to run after local and trace are looked
		// up above.
		fromGridViewMenu();

	}

	@Override
	protected void onStart() {
		super.onStart();
		active=true;
	}

	@Override
	protected void onResume() {
		// myBroadcastReceiver is registered here and unregistered in onPause, so the icons only
		// change while the screen is in front.
		mapView.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.weldevel.action.caronline");
		registerReceiver(myBroadcastReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active=false;
		// The online service, the receivers and any running locate timer are stopped with the screen.
		unbindService(conn);
		unregisterReceiver(myAlarmBroadcastReceiver);
		unregisterReceiver(mySlidemenuBroadcastReceiver);

		// A locate that is still polling is cancelled so its timer does not keep running after the
		// screen is gone.
		if(getPositionThreadNew!=null&&getPositionThreadNew.getTimer()!=null){			
			getPositionThreadNew.setCancel();
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();

	}



	/**
	 * Acts on the op extra: 0 shows only the locate button, 1 shows the trace button and opens
	 * FixedTimeLocation, 7 opens CarTrace; any other value, or an empty car list, does nothing.
	 */
	public void fromGridViewMenu(){
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		int op = bd.getInt("op");		
		
		if (cars.size() > 0) {
			switch (op) {
	
			case 0:
				local.setVisibility(View.VISIBLE);
				trace.setVisibility(View.INVISIBLE);
	
				break;
			case 7:
	
				// The starting intent itself is retargeted, so the next screen receives the same
				// extras, op included.
				intent.setClass(MainActivity.this, CarTrace.class);
				
				MainActivity.this.startActivityForResult(intent, FIRST_REQUEST_CODE);
				break;
			case 1:
				trace.setVisibility(View.VISIBLE);
				local.setVisibility(View.INVISIBLE);
				intent.setClass(MainActivity.this, FixedTimeLocation.class);
				MainActivity.this.startActivityForResult(intent, FIRST_REQUEST_CODE);
				break;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * While getPositionThreadNew has a live timer, asks for confirmation: confirming cancels the
	 * locate and finishes, the negative button only closes the dialog. With no thread or no timer
	 * the screen finishes at once.
	 */
	@Override
	public void finish() {

		if(getPositionThreadNew!=null){
			if(getPositionThreadNew.getTimer()!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("正在定位中,是否取消操作")
				.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								//用户点击确定，执行取消任务
								getPositionThreadNew.setCancel();
								// super.finish is called directly so this override is not entered
								// again.
								MainActivity.super.finish();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								//用户点击取消，关闭对话框
								dialog.cancel();
							}
						});
				builder.show();
			}else{
				MainActivity.super.finish();
			}
		}else{
			MainActivity.super.finish();
		}
	}

	/**
	 * Shows the back area, whose tap goes through the overridden finish and so through the locate
	 * confirmation, and writes the version from TabHostActivity into the title.
	 */
	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MainActivity.this.finish();
				
			}
		});
		
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		String version = TabHostActivity.version;
		tvVersion.setText("版本号\n" + version+"\n");
	}

	/**
	 * Sets the icons from the caronline and carlock extras; a missing extra reads as false, and
	 * any exception, such as an intent without extras, sets both icons to off.
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				boolean caronline = intent.getExtras().getBoolean("caronline");
				boolean caralarm = intent.getExtras().getBoolean("carlock");
				if (caronline)
					img_online.setImageResource(R.drawable.is_online_on);
				else
					img_online.setImageResource(R.drawable.is_online_off);
				if (caralarm)
					img_lock.setImageResource(R.drawable.is_alarm);
				else
					img_lock.setImageResource(R.drawable.is_alarm_off);
			} catch (Exception ex) {
				ex.printStackTrace();
				img_online.setImageResource(R.drawable.is_online_off);
				img_lock.setImageResource(R.drawable.is_alarm_off);
			}

		}

	};
	
	

	private void initGeo() {
	}

	/**
	 * Serializes the entity with Java serialization, Base64-encodes it and stores it under its car
	 * number in the lastlocation preferences; an IOException is only logged, and then nothing is
	 * stored.
	 */
	public void save(LastLocaltionEntity entity) {

		ByteArrayOutputStream byteAyyaryOuputStream = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(byteAyyaryOuputStream);
			oos.writeObject(entity);
			SharedPreferences lastlocation = getSharedPreferences("lastlocation", MODE_PRIVATE);
			SharedPreferences.Editor editor = lastlocation.edit();
			String entityStr = new String(Base64.encode(byteAyyaryOuputStream.toByteArray(), Base64.DEFAULT));

			editor.putString(entity.getCarNo(), entityStr);
			editor.commit();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses save: decodes the string stored under carNo and deserializes it. An absent key or
	 * any read or class error gives a fresh empty LastLocaltionEntity, never null.
	 */
	public LastLocaltionEntity load(String carNo) {
		SharedPreferences lastlocation = getSharedPreferences("lastlocation", MODE_PRIVATE);

		String entityStr = lastlocation.getString(carNo, "");
		if (!entityStr.equals("")) {
			byte[] mobileBytes = Base64.decode(entityStr.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream bias = new ByteArrayInputStream(mobileBytes);
			LastLocaltionEntity entity;
			try {
				ObjectInputStream ois = new ObjectInputStream(bias);
				entity = (LastLocaltionEntity) ois.readObject();
				ois.close();
				return entity;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return new LastLocaltionEntity();

	}

	/**
	 * Builds each cell as an icon above a label, making new views on every call instead of reusing
	 * convertView.
	 */
	public class BodyAdapter extends BaseAdapter {
		private List<String> names;
		private List<Integer> images;

		public BodyAdapter(List<String> names) {
			this.names = names;
		}

		public BodyAdapter(List<String> names, List<Integer> images) {
			this.names = names;
			this.images = images;
		}

		@Override
		public int getCount() {

			return names.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout = new LinearLayout(getApplicationContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);

			TextView tv_item = new TextView(MainActivity.this.getApplicationContext());
			tv_item.setGravity(Gravity.CENTER);
			tv_item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tv_item.setText(names.get(position));

			ImageView img_item = new ImageView(MainActivity.this.getApplicationContext());
			img_item.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
			// images is read at each position, so it must come from the two-argument constructor
			// and be at least as long as names.
			img_item.setImageResource(images.get(position));

			layout.addView(img_item);
			layout.addView(tv_item);

			return layout;
		}

	}

	/**
	 * Makes one centered 18sp text view per title and keeps the latest view made for each position
	 * in txtTitle.
	 */
	public class TitleAdapter extends BaseAdapter {

		private List<String> titles;

		private final TextView[] txtTitle;

		public TitleAdapter(List<String> titles) {
			this.titles = titles;
			txtTitle = new TextView[titles.size()];

		}

		@Override
		public int getCount() {

			return titles.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position must stay below the list size given at construction, since txtTitle is
			// never resized.
			txtTitle[position] = new TextView(MainActivity.this.getApplicationContext());

			txtTitle[position].setGravity(Gravity.CENTER);
			txtTitle[position].setText(titles.get(position));
			txtTitle[position].setTextSize(18);
			txtTitle[position].setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			return txtTitle[position];
		}

		public void setFocus(int index) {
			for (int i = 0; i < titles.size(); i++) {

			}
			Log.e("index", "" + index);

		}
	}

	/**
	 * Receives the locate reply from getPosition (what 0), which starts polling for the fix under
	 * this request's refID, and the fix that getPositionThreadNew hands back (what 11).
	 */
	private Handler newHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Every message closes the progress dialog first, whatever its what value.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			int ResultKey = msg.what;
			// what 0 is the Locate reply; the poller gets the same refID that was sent with the
			// request.
			if (ResultKey == 0) {
				getPositionThreadNew = new GetPositionThreadNew(newHandler, MainActivity.this, user.getUserID() + "");
				getPositionThreadNew.setRefID(refID);
				getPositionThreadNew.start();
			}
			if (ResultKey == 11) {
				// 地图标注车的位置，并设为地图中心
				LocationEntity entity = (LocationEntity) data.getSerializable("location");
				// Uses the corrected coordinates, shows them as the my-location point with
				// accuracy and direction of 100, then animates the map center there.
				LatLng ll = new LatLng(entity.getLatitude_Correct(), entity.getLongitude_Correct());
				BaiduMap map = mapView.getMap();
				map.setMyLocationEnabled(true);
				map.setMyLocationData(new MyLocationData.Builder().accuracy(100f).direction(100f)
						.latitude(ll.latitude).longitude(ll.longitude).build());
				map.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			}

		}
	};

	private Handler carStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The result is only printed; a null or empty result skips the comparisons.
			String result = data.getString("result");
			System.out.println(result);
			if (result != null && !result.equals("")) {
				if (result.equals("0")) {

				}
				if (result.equals("1")) {

				}

				if (result.equals("2")) {

				}

				if (result.equals("3")) {

				}
			}

		}
	};

	/**
	 * The text timeout shows a toast; otherwise the reply is parsed as a JSON object whose
	 * ResultFlag 0 means ResultMsg holds a JSON array of cars.
	 */
	private Handler carListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String result = data.getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			JSONObject entityFirst;
			// Starts at 2 so a reply that fails to parse is not taken as success.
			int resultType = 2;
			String resultMsg = "";
			if (!result.equals("timeout")) {
				try {
					entityFirst = (JSONObject) jsonParserFirst.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					resultMsg = entityFirst.getString("ResultMsg");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if(result.equals("timeout"))
				{
					Toast.makeText(MainActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
				}
			else
			{
				if (resultType==0)
					{
						JSONTokener jsonParser= new JSONTokener(resultMsg);
						JSONArray array;
						try {
							array = (JSONArray) jsonParser.nextValue();

							for (int i = 0; i < array.length(); i++) { // 遍历JSONArray
								JSONObject entity = (JSONObject) array.opt(i);
								UserCarsEntity car=new UserCarsEntity();
								car.setCarsID(entity.getLong("CarsID"));
								
							}

							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
			}
			

		}
	};

	/**
	 * Sends GetCarList for the user through HttpThread; the reply arrives in carListHandler.
	 */
	public void getCarList(String userID) {

		String namespace = "http://tempuri.org/";
		String method = "GetCarList";
		String endPoint = "http://www.carservice.example/Service/MobileAPI.asmx";

		String[] params = new String[] { "UserID" };
		String[] values = new String[] { userID };
		new HttpThread(namespace, method, endPoint, carListHandler, params, values, null);

	}

	private void initMuneList() {


	}

	/**
	 * Copies the array into a new list in order; the Integer overload does the same for image ids.
	 */
	private List<String> addItem(String[] titles) {
		List<String> data = new ArrayList<String>();
		for (String title : titles) {
			data.add(title);
		}
		return data;
	}

	private List<Integer> addItem(Integer[] imgs) {
		List<Integer> data = new ArrayList<Integer>();
		for (Integer img : imgs) {
			data.add(img);
		}
		return data;
	}

	/**
	 * With no cars only a toast is shown. Otherwise a fresh upper-case UUID becomes refID and is
	 * sent as Guid with the selected car's terminal serial; the reply comes back to newHandler as
	 * what 0.
	 */
	public void getPosition() {
		if (!cars.isEmpty()) {

			refID = UUID.randomUUID().toString().toUpperCase();

			Toast.makeText(MainActivity.this, "立即定位", Toast.LENGTH_SHORT).show();

			System.out.println(user.getUserID() + "...");
			String namespace = "http://tempuri.org/";
			String method = "Locate";
			String endpoint = "http://www.carservice.example/Service/MobileAPI.asmx";

			String[] params = new String[] { "Tid", "Guid" };
			String[] values = new String[] { car.getTermSerial(), refID };
			System.out.println(values[0] + " ..  .." + endpoint);
			HttpThread webservice=new HttpThread(namespace, method, endpoint, newHandler, params, values, null);

			Log.e("imgBtn", "press!");
			webservice.setTimeout(5);
			// What sign 0 is the value newHandler checks before it starts polling.
			webservice.setWhatSign(0);
			webservice.doStart(newHandler);

			// The dialog is created once and reused; newHandler sets it to null on dismissal, so
			// the next locate makes a new one.
			if (dialog == null) {
				dialog = new MyProgressDialog(this);
				dialog.setMessage("加载中");

			}
			dialog.show();
		} else {
			Toast.makeText(MainActivity.this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
		}

	}

	// 检查版本的方法
	public void checkVersion() {

		// The network check runs on a new thread; only its outcome reaches the UI, through
		// versionHandler.
		UpdateUtil util = new UpdateUtil(this);

		new Thread(new CheckVersionRunnable(util)).start();
	}

	/**
	 * Fetches the update description, parses it with UpdateUtil and posts message 1 when the
	 * server version string differs from the local version name in any way, older or newer. Any
	 * failure, including the 5000 ms connect timeout, is only logged.
	 */
	class CheckVersionRunnable implements Runnable {

		UpdateUtil util;

		public CheckVersionRunnable(UpdateUtil util) {
			this.util = util;
		}

		@Override
		public void run() {

			try {
				// 获得当前应用的版本
				String localVersionName = util.getVersionName();

				// 获得更新资源的服务器路径
				String path = "https://www.carservice-update.example/updateInfo.xml";

				URL url = new URL(path);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);

				InputStream input = conn.getInputStream();

				// 从服务器获得数据
				info = util.getUpdateInfo(input);

				// 判断是否要更新
				if (!info.getVersion().equals(localVersionName)) {

					// 创建一个标记版本更新的消息
					Message msg = new Message();
					// info is assigned before the message is sent, so versionHandler reads the new
					// value.
					msg.what = 1;
					versionHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message 1 opens an upgrade dialog with info's description; confirming starts UpdateService
	 * with the app name extra, and cancel does nothing.
	 */
	Handler versionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// 升级
				new AlertDialog.Builder(MainActivity.this).setTitle("版本升级").setMessage(info.getDescription())
						.setPositiveButton("升级", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
								updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
								MainActivity.this.startService(updateIntent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Once GetCarOnlineService is bound, its run method is called directly through the binder.
	 */
	private ServiceConnection conn = new ServiceConnection() 
	{ 
	   public void onServiceDisconnected(ComponentName name) 
	   { 
	     
	   } 
	   @Override 
	   public void onServiceConnected(ComponentName name, IBinder service) 
	   { 
	     
	     GetCarOnlineService.MyBinder binder=(GetCarOnlineService.MyBinder)service;  
	     GetCarOnlineService bindService=binder.getService();  
		 bindService.run();  
	     Log.e("tag", "why");
	   } 
	}; 
	
	/**
	 * Broadcasts navIndex on the slidemenu action; in this activity mySlidemenuBroadcastReceiver
	 * reacts only to 11.
	 */
	public void clickForSlidemenu(int index) {

		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.slidemenu");
		intent.putExtra("navIndex", index);
		sendBroadcast(intent);
	}
	
	private BroadcastReceiver myAlarmBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
				// A missing alarmFlag reads as false and shows the no-alarm text.
				boolean alarmFlag=intent.getExtras().getBoolean("alarmFlag",false);
    			if(alarmFlag)
    				tv_alarm.setText("有新报警");
    			else
    				tv_alarm.setText("暂无报警");
		}
		};
	
	/**
	 * navIndex 11 comes from CarTraceResult's map button: the listed positions are drawn on the map
	 * as a track from its start to its end.
	 */
	private BroadcastReceiver mySlidemenuBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("navIndex", -1) == 11) {
				tracelist = (List<GatewayPackage_locationEntity>) intent.getSerializableExtra("tracelist");
				List<LatLng> points = new ArrayList<LatLng>();
				for (GatewayPackage_locationEntity tmp : tracelist)
					points.add(new LatLng(tmp.getLatitude_Correct(), tmp.getLongtitude_Correct()));
				BaiduMap map = mapView.getMap();
				map.clear();
				// With fewer than two points the map is only cleared. With three points the line
				// joins all three, the start icon marks the first, the end icon marks the third,
				// and the map centers on the first.
				if (points.size() > 1) {
					// 0xAAFF0000 is ARGB, a partly transparent red, drawn 6 pixels wide.
					map.addOverlay(new PolylineOptions().width(6).color(0xAAFF0000).points(points));
					map.addOverlay(new MarkerOptions().position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)));
					map.addOverlay(new MarkerOptions().position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)));
					map.animateMapStatus(MapStatusUpdateFactory.newLatLng(points.get(0)));
				}
			}
		}
	};
	
	/**
	 * Puts Utils.StringCache into the top text view; any exception is printed and ignored.
	 */
	private BroadcastReceiver myInsuranceBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			
			try {
                System.out.println(Utils.StringCache+"utils 2");

				top.setText(Utils.StringCache);
                
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
	};
	
	public GetPositionThread getGetPositionThread() {
		return getPositionThread;
	}
	
	public GetPositionThreadNew getGetPositionThreadNew() {
		return getPositionThreadNew;
	}
	
	/**
	 * Builds a popup on the popup background: a row with location in black, then an empty
	 * horizontally centered row. index is not read.
	 */
	public View getInfoView(Context cnt, int index, String location) {
		LinearLayout ll_parents = new LinearLayout(cnt);
		ll_parents.setOrientation(LinearLayout.VERTICAL);
		ll_parents.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		  ll_parents.setBackgroundResource(R.drawable.popup_bg);

		LinearLayout ll_child1 = new LinearLayout(cnt);
		ll_child1.setOrientation(LinearLayout.HORIZONTAL);
		ll_child1.setGravity(2);
		TextView titleVw = new TextView(cnt);
		
		System.out.println(location);
		titleVw.setTextColor(Color.BLACK);
		titleVw.setText(location);
		titleVw.setPadding(20, 15, 10, 52);
		ll_child1.addView(titleVw, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    TextView backgroud=new TextView(cnt);
	    backgroud.setBackgroundColor(Color.rgb(165, 166, 165));
	    backgroud.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        	    
		LinearLayout ll_child3 = new LinearLayout(cnt);
		ll_child3.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleVwdown=new TextView(cnt);
		ll_child3.addView(backgroud, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		titleVwdown.setText(location);
		titleVwdown.setTextColor(Color.rgb(82, 85, 82));
		ll_child3.addView(titleVwdown, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout ll_child2 = new LinearLayout(cnt);
		ll_child2.setOrientation(LinearLayout.HORIZONTAL);
		ll_child2.setGravity(Gravity.CENTER_HORIZONTAL);

		ll_parents.addView(ll_child1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ll_parents.addView(ll_child2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return ll_parents;
	  }
	}
