/*
 * Hosts the app's main tab screen. It copies the user, cars, car settings, drive and fault records
 * from the launching intent into static fields that other screens read, builds four intent-backed
 * tabs, and selects the one named by the "tabTag" extra. onCreate fills those statics before
 * building the tabs and calls showTab only after initView has set tabHost. Ten seconds after
 * launch, a background version check compares dot-separated version numbers with a downloaded
 * update description and offers an upgrade on the UI thread when the remote version is higher.
 */
package com.weldevel.ycb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.weldevel.ycb.activity.CarNew;
import com.weldevel.ycb.activity.SettingNew;
import com.weldevel.ycb.activity.UserCenterNew;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.entity.UpdateInfo;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.UpdateUtil;
import com.weldevel.ycb.util.push.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class TabHostNew extends TabActivity implements
		android.view.View.OnClickListener {

	/**
	 * Set in initView; showTab and dispatchKeyEvent both depend on it.
	 */
	private static TabHost tabHost;

	/**
	 * Tab number chosen at launch (1, 2, 4 or 5; 3 has no tab). The back key returns to this tab
	 * before offering to quit.
	 */
	private static int tabTag = 1;

	/**
	 * Receives the previous tabTag just before init reads the new extra.
	 */
	private static int lastTabTag = 1;

	private TabHost.TabSpec menu_1, menu_2, menu_3, menu_4, menu_5;

	private Intent intent01, intent02, intent03, intent04, intent05;

	private View llMenu1, llMenu2, llMenu3, llMenu4, llMenu5;

	private LinearLayout llMenu, llSetting, llCarNew, llUserCenter;

	/**
	 * These statics are filled by initUserAndCar each time the activity is created, so other
	 * screens see the data of the latest launch.
	 */
	public static UsersEntity user;

	public static UserCarsEntity car;

	public static ArrayList<UserCarsEntity> cars;

	public static ArrayList<CarSettingEntity> carsettings;

	public static CarSettingEntity carsetting;

	/**
	 * Car numbers in the same order as cars, or a single placeholder entry when the list is empty.
	 */
	private String carNo[];

	private boolean tabFromOAFlag;

	public static DriveListEntity drive;

	public static FaultEntity fault;

	public static int vfTag = 0;

	/**
	 * Set to true in initUserAndCar.
	 */
	public static Boolean active = false;

	public static IWXAPI api;

	public static final String APP_ID = "";

	/**
	 * Assigned at the end of onCreate, after the tabs exist.
	 */
	public static Activity activity;
	/** 检查升级 **/
	private UpdateInfo info;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab_host_new);
		initUserAndCar();
		initUpdate();
		initPush();
		init();
		initView();

		showTab(tabTag);

		TabHostNew.activity = TabHostNew.this;
	}

	/**
	 * Extra "tabTag" defaults to 1 when absent.
	 */
	private void init() {
		lastTabTag = tabTag;
		Intent intent = getIntent();
		tabTag = intent.getIntExtra("tabTag", 1);
	}

	/**
	 * main_menu*_ll views switch tabs, while linear_tab_menu_* views only change their own
	 * backgrounds.
	 */
	private void initView() {

		tabHost = getTabHost();

		setTabIntent();
		setTabSpec();
		setIndicator();
		setContent();
		setAddTab();
		llMenu1 = findViewById(R.id.main_menu1_ll);
		llMenu2 = findViewById(R.id.main_menu2_ll);
		llMenu4 = findViewById(R.id.main_menu4_ll);
		llMenu5 = findViewById(R.id.main_menu5_ll);

		llMenu1.setOnClickListener(this);
		llMenu2.setOnClickListener(this);
		llMenu4.setOnClickListener(this);
		llMenu5.setOnClickListener(this);

		llMenu = (LinearLayout) findViewById(R.id.linear_tab_menu_new_menu);
		llSetting = (LinearLayout) findViewById(R.id.linear_tab_menu_new_setting);
		llCarNew = (LinearLayout) findViewById(R.id.linear_tab_menu_new_car_new);
		llUserCenter = (LinearLayout) findViewById(R.id.linear_tab_menu_new_user_center);

		llMenu.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		llCarNew.setOnClickListener(this);
		llUserCenter.setOnClickListener(this);
	}

	/**
	 * Only four tabs exist. Their tags "menu_N" must match showTab and the "menu_" + tabTag check
	 * in dispatchKeyEvent.
	 */
	private void setTabIntent() {
		intent01 = new Intent(this, NewTaskMainMenu.class);
		intent02 = new Intent(this, SettingNew.class);
		intent04 = new Intent(this, CarNew.class);
		intent05 = new Intent(this, UserCenterNew.class);
	}

	private void setTabSpec() {
		menu_1 = tabHost.newTabSpec("menu_1");
		menu_2 = tabHost.newTabSpec("menu_2");
		menu_4 = tabHost.newTabSpec("menu_4");
		menu_5 = tabHost.newTabSpec("menu_5");
	}

	private void setIndicator() {

		menu_1.setIndicator("menu_1");
		menu_2.setIndicator("menu_2");
		menu_4.setIndicator("menu_4");
		menu_5.setIndicator("menu_5");
	}

	private void setContent() {
		menu_1.setContent(intent01);
		menu_2.setContent(intent02);
		menu_4.setContent(intent04);
		menu_5.setContent(intent05);
	}

	/**
	 * Add order fixes each tab's index, but every selection in this class is made by tag, not by
	 * index.
	 */
	private void setAddTab() {
		tabHost.addTab(menu_1);
		tabHost.addTab(menu_2);
		tabHost.addTab(menu_4);
		tabHost.addTab(menu_5);
	}

	/**
	 * Unknown values fall back to menu_1, while 3 leaves the current tab unchanged; for example,
	 * showTab(7) shows menu_1.
	 */
	private void showTab(int tabTag) {

		switch (tabTag) {
		case 1:
			tabHost.setCurrentTabByTag("menu_1");
			break;

		case 2:
			tabHost.setCurrentTabByTag("menu_2");
			break;

		case 3:
			break;

		case 4:
			tabHost.setCurrentTabByTag("menu_4");
			break;

		case 5:
			tabHost.setCurrentTabByTag("menu_5");
			break;

		default:
			tabHost.setCurrentTabByTag("menu_1");
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				System.out.println(tabTag + "    tabIndex1");
				if (!("menu_" + tabTag).equals(tabHost.getCurrentTabTag())) {
					System.out.println(tabTag + "tabIndex2");
					showTab(tabTag);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String message = "确认退出吗？";
					builder.setMessage(message);
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									TabHostNew.this.finish();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}

		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clicks on the main_menu views switch tabs through showTab, which only sets the current tab,
	 * so those views keep their backgrounds.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.main_menu1_ll:
			showTab(1);
			break;

		case R.id.main_menu2_ll:
			showTab(2);
			break;

		case R.id.main_menu4_ll:
			showTab(4);
			break;

		case R.id.main_menu5_ll:
			showTab(5);
			break;

		case R.id.linear_tab_menu_new_menu:
			resetLinear();
			llMenu.setBackgroundResource(R.drawable.tab_bg_nor);
			break;

		case R.id.linear_tab_menu_new_setting:
			resetLinear();
			llSetting.setBackgroundResource(R.drawable.tab_bg_nor);
			break;

		case R.id.linear_tab_menu_new_car_new:
			resetLinear();
			llCarNew.setBackgroundResource(R.drawable.tab_bg_nor);
			
			Toast.makeText(TabHostNew.this, "test", Toast.LENGTH_SHORT).show();
			break;

		case R.id.linear_tab_menu_new_user_center:
			resetLinear();
			llUserCenter.setBackgroundResource(R.drawable.tab_bg_nor);
			break;
		default:
			break;
		}

	}

	/**
	 * Resets all four views to the press drawable so that the caller can then mark just the
	 * clicked one with tab_bg_nor.
	 */
	private void resetLinear() {
		llMenu.setBackgroundResource(R.drawable.tab_bg_press);
		llSetting.setBackgroundResource(R.drawable.tab_bg_press);
		llCarNew.setBackgroundResource(R.drawable.tab_bg_press);
		llUserCenter.setBackgroundResource(R.drawable.tab_bg_press);
	}

	/**
	 * The extras and the "cars" and "carsettings" lists must be present, since isEmpty on a null
	 * list throws NullPointerException. The first car and the first setting become the current
	 * ones.
	 */
	private void initUserAndCar() {
		TabHostNew.active = true;
		Intent intent = getIntent();
		TabHostNew.user = (UsersEntity) intent.getExtras().getSerializable(
				"user");
		cars = (ArrayList<UserCarsEntity>) intent.getExtras().getSerializable(
				"cars");
		carsettings = (ArrayList<CarSettingEntity>) intent.getExtras()
				.getSerializable("carsettings");
		System.out.println(carsettings.size());
		if (!carsettings.isEmpty()) {
			System.out.println(carsettings.get(0).getBrand() + "  in tab");
		}
		if (!cars.isEmpty()) {
			car = cars.get(0);
		} else {
			car = null;
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}

		if (!carsettings.isEmpty()) {
			carsetting = carsettings.get(0);
		} else {
			carsetting = null;
		}

		// Example: cars A and B give carNo {A's number, B's number}.
		if (cars.size() > 0) {
			carNo = new String[cars.size()];
			for (int i = 0; i < cars.size(); i++) {
				UserCarsEntity uc = cars.get(i);
				carNo[i] = uc.getCarNo();
			}
		} else {
			carNo = new String[] { "" };
		}

		drive = (DriveListEntity) intent.getExtras().getSerializable("drive");
		fault = (FaultEntity) intent.getExtras().getSerializable("fault");
		// TabHostActivity gets references to the same objects, so both classes share one set.
		TabHostActivity.user = user;
		TabHostActivity.cars = cars;
		TabHostActivity.carsettings = carsettings;
		TabHostActivity.car = car;
		TabHostActivity.carsetting = carsetting;
	}

	public void initPush()// 初始化推送
	{
		// 以apikey的方式登录
		if (!Utils.hasBind(this)) {
			PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,

					Utils.getMetaValue(this, "api_key"));
			Log.d("onBind", "init push");

		}
		Log.d("onBind", "init push ....");

	}

	private void initShare() {
		api = WXAPIFactory.createWXAPI(this, null);
		
		
		System.out.println("init share  " + api.registerApp(APP_ID));
	}
	
	
	 /**
	  * Created while the activity is constructed on the main thread, so handleMessage runs there.
	  * It passes false, so nothing is shown when the app is already current.
	  */
	 private Handler updatehandler = new Handler(){
			public void handleMessage(Message msg){
				// The check reads the network, which the main thread may not do.
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkVersion(false);
					}
				}).start();
			}
		};
		
		/**
		 * Sleeps 10000 ms off the main thread, then posts what=1. The handler starts the check
		 * whatever the value of what.
		 */
		public void  initUpdate(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
			Thread.sleep(10000);
			Message msg = new Message();
			msg.what=1;
			updatehandler.sendMessage(msg);
			} catch (InterruptedException e) {
			e.printStackTrace();
			}catch(Exception e){
			e.printStackTrace();
			}
			
				}
			}
			).start();
		}
		
		/**
		 * A flag of true shows a toast when no upgrade is needed. Any network, parse or number
		 * error is caught and printed, so no dialog appears.
		 */
		public void checkVersion(final boolean flag){
			UpdateUtil util = new UpdateUtil(this);
			try {
				String localVersionName = util.getVersionName();

				String path = "https://update.example/updateInfo.xml";			
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 5000 ms applies only to connecting, because no read timeout is set.
				conn.setConnectTimeout(5000);
				InputStream input = conn.getInputStream();
				info = util.getUpdateInfo(input);
				boolean versionflag  = true;
				String infoversionStr = info.getVersion();
				
				String[] temp0 = localVersionName.split("\\.");
				String[] temp1 = infoversionStr.split("\\.");
				System.out.println(localVersionName +  ""+  infoversionStr);
				System.out.println(temp0.length + "   " + temp1.length);
				System.out.println(infoversionStr + " " + localVersionName);
				// Compares part by part and stops at the first difference. For "1.2.3" against
				// remote "1.3.0", 2 < 3 sets false and offers the upgrade. Equal versions stay
				// true, and different part counts such as "1.2" and "1.2.1" count as current. A
				// non-numeric part throws, which the outer catch handles.
				if(temp0.length==temp1.length){
					for(int i = 0; i<temp1.length; i++){
						int localversion = Integer.parseInt(temp0[i]);
						int urlversion = Integer.parseInt(temp1[i]);
						if(localversion<urlversion){
							versionflag = false;
							break;
						}
						if(localversion>urlversion){
							versionflag = true;
							break;
						}
					}
				}
				else{
					versionflag = true;
				}
				if(versionflag){
					if(flag){
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(TabHostNew.this, "", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else{
					// Built on the worker thread but shown through runOnUiThread. "升级" opens the
					// update URL with ACTION_VIEW, and "取消" only closes the dialog.
					final AlertDialog.Builder builder = new AlertDialog.Builder(TabHostNew.this).setTitle("版本升级").
						setMessage(info.getDescription()).setPositiveButton("升级", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				Uri uri = Uri.parse(info.getUrl());
				Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
				
			}
		} ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
			runOnUiThread(new Runnable() {
				public void run() {
					builder.create().show();
				}
			});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
