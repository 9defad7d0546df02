/*
 * Main tabbed screen shown after login: it takes the user, cars, car settings, drive and fault
 * data from the launching intent into public static fields, builds the tab list from them, and
 * starts push, sharing and a delayed update check. prepare() runs the setup in a fixed order,
 * because initData reads the car chosen by initUserAndCar and initPush reads its user. Tapping the
 * refresh area in the top bar calls reLogin, whose web-service reply reaches handler; handler
 * rebuilds the static user, car and settings state and broadcasts a refresh action. The update
 * check runs from a background thread to updatehandler, then UpdateClass, then a dialog.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.activity.CarNew;
import com.weldevel.ycb.activity.DriveInfoDetail20141106;
import com.weldevel.ycb.activity.UserCenterNew;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.entity.UpdateInfo;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.UpdateUtil;
import com.weldevel.ycb.util.ValueUtil;
import com.weldevel.ycb.util.baseclass.AbstractTabHostActivity;
import com.weldevel.ycb.util.push.Utils;
import com.weldevel.ycb.ycms.Ycms_activity;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class TabHostActivity extends AbstractTabHostActivity{
	/**
	 * Set true in onCreate and initUserAndCar and false in finish, alongside the "isActive" flag
	 * in the "lastlocation" preferences.
	 */
	public static Boolean active = false;
	private UpdateInfo info;

	/**
	 * These fields are public static, so the whole process sees one copy; handler replaces them
	 * after a re-login without restarting the screen.
	 */
	public static UsersEntity user;
	public static ArrayList<UserCarsEntity> cars;
	public static DriveListEntity drive;
	public static FaultEntity fault;
	public static UserCarsEntity car;
	public static ArrayList<CarSettingEntity> carsettings;
	public static CarSettingEntity carsetting;
	/**
	 * Index into both cars and carsettings, so the two lists are expected to line up entry for
	 * entry.
	 */
	public static int selectedCarIndex = 0;
	public static Activity tabHost;
	
	public static boolean HaveYctj = false;
	
	private SharedPreferences sp;

	public static final String BindingCar = "BindingCar";
	public static final String IsFromTabHostActivity = "IsFromTabHostActivity";

	//版本号
	public static String version;

	private LayoutInflater mLayoutflater;
	List<AbstractTabHostActivity.TabItem> mData;
	
	private MyProgressDialog dialog;
	/**
	 * Read from "UserInfoPrefName" in onCreate; they become an empty string when absent, and
	 * reLogin sends them as they are.
	 */
	private String USERNAME;
	private String PASSWORD;
	
	//微信分享
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception from the base setup or tab selection is swallowed, so the credentials
		// below are still loaded and the activity is still registered with the application.
		try {
			super.onCreate(savedInstanceState);
			
			setCurrentTab(0);
			setTabOne();
			tabIndex = 0;
			tabHost = this;
			active = true;
			// Paired with finish, which writes false to the same key.
			getSharedPreferences("lastlocation", Activity.MODE_PRIVATE).edit().putBoolean("isActive", true).commit();
			}
		catch (Exception e) {
		}
		
		setUserNameAndPwd();
		
		//把当前Activity添加到MyApplication中
		MyApplication app = (MyApplication)getApplicationContext();
		app.addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void prepare() {
		// initUserAndCar must run before initData, which decides whether to add the statistics tab
		// from car, and before initPush, which reads user.
		getTabWidget().setDividerDrawable(R.drawable.tab_divider);;
		mLayoutflater = getLayoutInflater();
		
		initUserAndCar();
		initData();
		initUpdate();
		initPush();
		initShare();

		//获取版本号
		UpdateUtil util = new UpdateUtil(this);
		try {
			// If reading the version throws, version stays null, and getTop shows that in its
			// label.
			version = util.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setUserNameAndPwd(){
		SharedPreferences userPref = getSharedPreferences("UserInfoPrefName", MODE_PRIVATE);
		USERNAME = userPref.getString("UserName", "");
		PASSWORD = userPref.getString("Password", "");
	}
	
	private void initData() {
		// Tabs are added in display order, so every position the base class asks about indexes
		// into this list; there are three tabs, or four when the statistics tab is kept.
		mData = new ArrayList<TabItem>();
		mData.add(new TabItem("我的爱车", R.drawable.mycar, R.drawable.tab_item_bg2,
				new Intent(this, NewTaskMainMenu.class)));
		//995终端不显示用车统计页
		if(car == null || !ValueUtil.is995Value(car.getTermSerial()))
		{
			Intent yctj= new Intent(this, DriveInfoDetail20141106.class);
			mData.add(new TabItem("用车统计", R.drawable.cardata, R.drawable.tab_item_bg2,
					yctj));
		}
		mData.add(new TabItem("用车秘书", R.drawable.carassistant, R.drawable.tab_item_bg2,
				new Intent(this, Ycms_activity.class)));
		mData.add(new TabItem("个人中心", R.drawable.carpcenter, R.drawable.tab_item_bg2,
				new Intent(this, UserCenterNew.class)));
	}
	
	@Override
	protected void setTabItem(View tabItem, int position) {
		View icon = tabItem.findViewById(R.id.icon);
		TextView title = (TextView)tabItem.findViewById(R.id.title);

		icon.setBackgroundResource(mData.get(position).getIcon());
		title.setText(mData.get(position).getTitle());
	}

	@Override
	protected String getTabItemId(int position) {
		// The title doubles as the tab id, so titles must be unique across mData.
		return mData.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		System.out.println(position+"pos");
		return mData.get(position).getIntent();
	}

	@Override
	protected AbstractTabHostActivity.TabItem getTabItem(int position) {
		return mData.get(position);
	}

	@Override
	protected int getTabItemCount() {
		return mData.size();
	}

	@Override
	protected View getTop() {
		// A tap on the refresh area calls reLogin, which re-fetches user and car data without
		// leaving the screen.
		View view = mLayoutflater.inflate(R.layout.title_top2, null);
		tvVersion = (TextView)view.findViewById(R.id.tv_titile_top2_version);
		tvVersion.setText("版本:"+version);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.linear_titile_top2_refresh);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reLogin();
			}
		});
		
		return view;
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing user and the persisted flag here means any path that finishes the activity,
		// including the exit dialog, resets this state.
		active = false;
		user = null;
		sp = getSharedPreferences("lastlocation", Activity.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putBoolean("isActive", false);
		et.commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's release is handled, so one press acts once even though the down
		// event also passes through this method.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			Log.e("back", tabIndex + "    tabIndex1");
			System.out.println(tabIndex + "    tabIndex1");
			if (tabIndex != 0) {
				System.out.println(tabIndex + "tabIndex2");
				WebView wb1 = ((MyApplication) getApplication()).myTabWebVeiw1;
				WebView wb2 = ((MyApplication) getApplication()).myTabWebVeiw2;
				// Tabs 1 and 2 host web views kept on the application object; back first walks
				// their history, and only when there is none does it return to the first tab.
				if (wb1 != null && tabIndex == 1 && wb1.canGoBack()) {
					if (wb1.canGoBack()) {
						wb1.goBack();
					}
				} else if (wb2 != null && tabIndex == 2 && wb2.canGoBack()) {
					if (wb2.canGoBack()) {
						wb2.goBack();
					}
				}  else {
					setCurrentTab(0);
				}
			} else {
				// On the first tab, back asks for confirmation; confirming sets result code 2 and
				// finishes.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message = "确认退出吗？";
				builder.setMessage(message);
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								setResult(2);
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
		// Back on the first tab returns false for both down and up without calling super, so the
		// default back handling never closes the activity and only the dialog can.
		return tabIndex != 0 || event.getKeyCode() != KeyEvent.KEYCODE_BACK ? super.dispatchKeyEvent(event) : false;
	}

	private void initUserAndCar() {
		active = true;
		Intent intent = getIntent();
		// user
		user = (UsersEntity) intent.getExtras().getSerializable("user");
		cars = (ArrayList) intent.getExtras().getSerializable("cars");
		carsettings = (ArrayList) intent.getExtras().getSerializable("carsettings");
		SharedPreferences sp = getSharedPreferences("lastlocation", Activity.MODE_PRIVATE);
		long carID = sp.getLong("carID", 0);
		long userID = sp.getLong("userID", 0);
		int i = 0;
		if (!cars.isEmpty()) {
			// The first car is selected and saved by default, then replaced below if a remembered
			// choice applies.
			car = cars.get(0);
			SharedPreferences preference = getSharedPreferences("GlobalConficFileName", Activity.MODE_PRIVATE);
			SaveConfigInfo save = new SaveConfigInfo(this,preference.getString("LoginUserName", ""));
			save.saveTid(car.getTermSerial());
			save.saveCarNo(car.getCarNo());
			save.saveSelectedIndex(0);
			selectedCarIndex = 0;
			
	        
			// The remembered carID is used only when the saved userID matches this user. Example:
			// cars with IDs [5, 9], saved carID 9 and the same user, so car becomes cars[1] and
			// selectedCarIndex becomes 1.
			if (userID == user.getUserID()) {
				for (i = 0; i < cars.size(); i++) {
					if (cars.get(i).getCarsID() == carID) {
						car = cars.get(i);
						selectedCarIndex = i;
						save.saveTid(car.getTermSerial());
						save.saveCarNo(car.getCarNo());
						save.saveSelectedIndex(i);
						break;
					}
				}
			}
		} else {
			selectedCarIndex = 0;
			car = null;
			// With no cars, the car-binding screen opens with BindingCar set to true, and car
			// stays null.
			Intent carNewSetting = new Intent(this, CarNew.class);
			carNewSetting.putExtra(BindingCar, true);
			startActivity(carNewSetting);
			Toast.makeText(this, "您还没有绑定车辆", Toast.LENGTH_SHORT).show();
		}
		if (!carsettings.isEmpty()) {
			// Uses the same index as the car, which relies on carsettings matching cars position
			// for position.
			carsetting = carsettings.get(selectedCarIndex);
		} else {
			carsetting = null;
		}
        
        if(cars.size() > 0){
        	carNo = new String[cars.size()];
            for (i = 0; i < cars.size(); i++) {
            	UserCarsEntity uc = cars.get(i);
            	carNo[i] = uc.getCarNo();
            }
        } else carNo = new String[] { "您未绑定任何车辆" };
        
		drive = (DriveListEntity) intent.getExtras().getSerializable("drive");
		fault = (FaultEntity) intent.getExtras().getSerializable("fault");
	}
	
	private String[] carNo;

	
	public void initPush() {
		System.out.println(user.getUserID()); 
        // Starts the push service with the "api_key" value read through Utils.getMetaValue.
        PushManager.startWork(this,
                PushConstants.LOGIN_TYPE_API_KEY,
                Utils.getMetaValue(this, "api_key"));
        Log.d("onBind", "init push");
        Log.d("onBind", "init push ....");
	}
	
	private void initShare(){
		// Stores the share API in the static api field after registering APP_ID with it; the
		// registration result is only printed.
		api = WXAPIFactory.createWXAPI(this, null);
		System.out.println("init share  "+api.registerApp(APP_ID));
		//将应用的appId注册到微信
	}
	
	private Handler handler = new Handler() {
		// Kept between messages but reset at the start of every case 0; 2 means failure, and only
		// a parsed ResultFlag of 0 counts as success.
		int resultType;
		String resultMsg;
		
		public void handleMessage(Message msg) { // handle message
			// Any pending progress dialog from reLogin is closed and cleared first, so the next
			// reLogin builds a new one.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				String result = (String) bundle.get("result");
				System.out.println("dail sign  " + result);
				if (result == null || result.equals(""))
					break;
				JSONTokener jsonParserFirst = new JSONTokener(result);

				resultType = 2;
				resultMsg = "";
				// A reply of "timeout" skips parsing and leaves resultType at 2, so nothing is
				// updated.
				if (!result.equals("timeout")) {
					JSONObject entityFirst;
					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (resultType == 0) {
					// ResultMsg holds a second JSON document as a string, which is parsed again
					// here to reach user, cars and carsSettings.
					JSONTokener jsonParser = new JSONTokener(resultMsg);
					try {
						JSONObject entity = (JSONObject) jsonParser
								.nextValue();
						//取出来的字段名称应和调度中心json对象字段名对应
						JSONObject jsonUser = entity.getJSONObject("user");
						user = new UsersEntity();
						user = JsonUtil
								.jsonToBeanDateSerializer(
										jsonUser.toString(),
										UsersEntity.class,
										"yyyy-MM-dd hh:mm");
						cars = (ArrayList<UserCarsEntity>) JsonUtil
								.jsonToList(
										entity.getJSONArray("cars")
												.toString(),
										new TypeToken<List<UserCarsEntity>>() {
										}.getType());
						
						JSONArray jsonCarsSettings = entity.getJSONArray("carsSettings");
						// The existing list is cleared and refilled in place rather than replaced,
						// so every holder of the same list object sees the new settings.
						TabHostActivity.carsettings.clear();
						if(jsonCarsSettings != null && !jsonCarsSettings.toString().equals("")){
							for(int i = 0; i < jsonCarsSettings.length(); i++){
								JSONObject jsonCarsSetting = (JSONObject) jsonCarsSettings.opt(i);
								CarSettingEntity carsetting = new CarSettingEntity();
								carsetting.setBrand(jsonCarsSetting.getString("Brand"));
								carsetting.setCarType(jsonCarsSetting.getString("CarType"));
								carsetting.setCerNo(jsonCarsSetting.getString("CerNo"));
								carsetting.setEngineNo(jsonCarsSetting.getString("EngineNo"));
								carsetting.setModel(jsonCarsSetting.getString("Model"));
								carsetting.setVIN(jsonCarsSetting.getString("VIN"));
								carsetting.setVType(jsonCarsSetting.getInt("VType"));
								carsetting.setAlarmMobile(jsonCarsSetting.getString("AlarmMobile"));
								carsetting.setSeries(jsonCarsSetting.getString("Series"));
								carsetting.setBrandValue(jsonCarsSetting.getString("BrandValue"));
								carsetting.setSeriesValue(jsonCarsSetting.getString("SeriesValue"));
								carsetting.setModelValue(jsonCarsSetting.getString("ModelValue"));
								TabHostActivity.carsettings.add(carsetting);
							}
						}
						
						if (cars != null) {
							boolean flag = false;
							// Keeps the current selection when a car with the same CarsID is still
							// returned; its setting is taken from the same position in the new
							// lists.
							for (UserCarsEntity entity1 : cars) {
								if (car != null && entity1.getCarsID() == car
										.getCarsID()) {
									flag = true;
									car = entity1;
									carsetting = carsettings.get(cars.indexOf(entity1));
									break;
								}
							}
							// 保存登录名
							SharedPreferences sp = getSharedPreferences(
									"GlobalConficFileName",
									MODE_PRIVATE);
							// Saves the name used for this login as "LoginUserName", the key
							// initUserAndCar reads when it builds SaveConfigInfo.
							sp.edit()
									.putString(
											"LoginUserName",
											USERNAME)
									.commit();	
							// If the previous car is gone, the first car is selected, and its IDs
							// are written to "lastlocation" so the next launch remembers it; with
							// an empty list, car and carsetting become null.
							if (flag == false) {
								if (cars.size() > 0) {
									car = cars.get(0);
									carsetting = carsettings.get(0);
									//更新保存的车辆用户信息
									SharedPreferences.Editor et = getSharedPreferences("lastlocation", Activity.MODE_PRIVATE).edit();
									et.putLong("carID",car.getCarsID());
									et.putLong("userID",user.getUserID());
									et.commit();
									
									// 配置设置
									SaveConfigInfo save = new SaveConfigInfo(
											TabHostActivity.this,
											USERNAME);
									save.saveTid(car.getTermSerial());
									save.saveCarNo(car.getCarNo());
									save.saveSelectedIndex(0);
								} else {
									car = null;
									carsetting = null;
								}
							}	
						}
						Intent intent = new Intent();
						// Sent after every parsed successful reply so other screens can reload
						// from the static fields; a JSONException before this point skips the
						// broadcast.
						intent.setAction("com.weldevel.action.refresh");
						sendBroadcast(intent);
						System.out.println("Broadcast send");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created with the activity, so this handler runs performCheckOperateion on the main thread,
	 * which is where AsyncTask.execute must be called.
	 */
	private Handler updatehandler = new Handler() {
		
		public void handleMessage(Message msg) { // handle message
			performCheckOperateion();
		}
	};
	
	public void initUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The check starts about ten seconds after prepare instead of during startup.
					Thread.sleep(10000);
					Message msg = new Message();
					msg.what = 1;

					updatehandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	private void performCheckOperateion() {
		try {
			String path = "https://updates.example/updateInfo.xml";
			UpdateClass update = new UpdateClass();
			update.execute(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UpdateClass extends AsyncTask<String, Void, UpdateInfo> {
		@Override
		protected UpdateInfo doInBackground(String... arg) {
			// Receives the single path passed to execute in performCheckOperateion.
			String serverPath = arg[0];

			try {
				URL url = new URL(serverPath);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only the connect step has a five-second limit; any exception here makes the task
				// return null.
				conn.setConnectTimeout(5000);
				InputStream input = conn.getInputStream();
				return getUpdateInfo(input);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception ex){
				ex.printStackTrace();
			}

			return null;
		}

		public UpdateInfo getUpdateInfo(InputStream input) throws Exception {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "utf-8");
			System.out.println(parser.toString());
			int type = parser.getEventType();

			UpdateInfo info = new UpdateInfo();
			System.out.println(type + " 1");
			// Tags are matched by name at any depth, and a later tag with the same name overwrites
			// an earlier value; tags that are missing leave their fields unset.
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("version"))
						info.setVersion(parser.nextText());
					else if (parser.getName().equals("url"))
						info.setUrl(parser.nextText());
					else if (parser.getName().equals("description"))
						info.setDescription(parser.nextText());
					else if (parser.getName().equals("versionCode"))
						info.setVersionCode(Integer.valueOf(parser
								.nextText()));
					break;
				}
				type = parser.next();
			}
			return info;
		}

		@Override
		protected void onPostExecute(UpdateInfo info) {
			try {
				UpdateUtil util = new UpdateUtil(TabHostActivity.this);
				// A null info throws inside performUpdate and is caught here, so no dialog is
				// shown.
				performUpdate(util.getVersionCode(), info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean ifUpdate(int localVersionCode, UpdateInfo info) {
			// Updates only when the server code is strictly higher. Example: local 12 and server
			// 13 give true; 13 and 13 give false.
			return (localVersionCode < info.getVersionCode());
		}

		private void performUpdate(int localVersionCode, final UpdateInfo info) {
			boolean ifUpdate = ifUpdate(localVersionCode, info);
			if (ifUpdate) {
				new AlertDialog.Builder(TabHostActivity.this)
						.setTitle("版本升级")
						.setMessage(info.getDescription())
						.setPositiveButton("升级",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// The upgrade button opens the URL from the XML with an
										// ACTION_VIEW intent; no download happens inside the app.
										Uri uri = Uri.parse(info.getUrl());
										Intent it = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
									}
								}).create().show();
			}
		}
	}

	//重新登录，刷新用户数据信息
	private void reLogin(){
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "Login";
		String endPoint = "https://api.example/Service/MobileAPI.asmx";
		String[] params = {"UserName", "Password"};
		String[] values = {USERNAME, PASSWORD};

		// The reply is delivered to handler, which closes the progress dialog and applies the
		// result under case 0.
		new HttpThread(namespace, methodName, endPoint, handler, params,
				values, null).doStart(handler);

		// A dialog is created only when none is pending; handler sets it back to null once it has
		// been dismissed.
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

}
