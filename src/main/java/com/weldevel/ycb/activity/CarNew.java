/*
 * Binds a vehicle terminal to the signed-in user and lists the user's cars below the form. The
 * save button checks that all four fields are filled, then addCar sends them with the user ID to a
 * web-service call on an HttpThread and shows a progress dialog. The reply comes back to the
 * handler as message what 0 with a "result" string. On success, ResultMsg holds the new car ID,
 * and entities built from the form are appended to TabHostActivity's static cars and carsettings
 * lists, which the adapter displays. The list is rebuilt in onResume and on each refresh
 * broadcast; the receiver is registered only between onResume and onPause.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.MyApplication;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.CarNewAdapter;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.UpdateUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 此类用于绑定终端
 */
public class CarNew extends Activity {
	private Button btnCancel, btnSave;
	private EditText etCarNo, etPhone, etTerm, etTermPassword;
	private ListView lv;
	/**
	 * Static, so it keeps its value after this activity is gone; set true on each successful bind
	 * and never reset here.
	 */
	public static boolean flag;
	private CarNewAdapter adapter;
	private MyProgressDialog dialog;
	/**
	 * True when started with the BindingCar extra; it hides the top back button and makes a
	 * successful bind close all activities tracked by MyApplication.
	 */
	private boolean isBindingCar = false;

	/**
	 * Created while the activity is constructed on the main thread, so HttpThread replies are
	 * handled here where views and toasts may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what picks the request: 0 is the BindTermSerial reply, 1 the GetNewCar reply,
			// and 9 only redraws the list; the handler is also handed to CarNewAdapter.
			switch (msg.what) {
			/* 绑定终端 */
			case 0:
				Bundle b = msg.getData();
				String result = b.getString("result");
				System.out.println(result + " ......");
				// "timeout" marks a call that got no answer; any other string is parsed as a JSON
				// object with ResultFlag and ResultMsg.
				if (result.equals("timeout")) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					Toast.makeText(CarNew.this, "链接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					JSONTokener tokener = new JSONTokener(result);
					JSONObject entityFirst;
					try {
						entityFirst = (JSONObject) tokener.nextValue();
						int resultType = entityFirst.getInt("ResultFlag");
						String resultMsg = entityFirst.getString("ResultMsg");
						if (resultType == 0) {// 进行下一步操作
							makeToast("添加成功");
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							flag = true;
							// On success ResultMsg carries the new car ID as decimal text, e.g.
							// "1024" becomes 1024L, which is narrowed to int for the setting
							// entity.
							long id = Long.parseLong(resultMsg);
							UserCarsEntity car = new UserCarsEntity();
							// Both entities are filled from the form fields rather than the reply,
							// so the fields still hold what addCar sent.
							car.setCarNo(etCarNo.getText().toString());
							car.setCarsID(id);
							car.setTermSerial(etTerm.getText().toString());

							CarSettingEntity carsetting = new CarSettingEntity();
							carsetting.setTid(etTerm.getText().toString());
							carsetting.setCarNo(etCarNo.getText().toString());
							carsetting.setID((int) id);

							// Appending to the shared lists is what makes the new car appear in
							// the list view once the adapter is notified; lists not yet created
							// are skipped.
							if (TabHostActivity.cars != null) {
								TabHostActivity.cars.add(car);
							}
							if (TabHostActivity.carsettings != null) {
								TabHostActivity.carsettings.add(carsetting);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

							// A first-time bind closes this screen and every activity tracked by
							// the application.
							if (isBindingCar) {
								finish();
								MyApplication app = (MyApplication) getApplication();
								app.removeAllActivity();
							}

						} else {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							makeToast(resultMsg);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				break;
			/* 获取新绑定的车辆信息 */
			case 1:
				// Here the dialog is closed before parsing, so every outcome of the GetNewCar
				// reply ends with no dialog.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Bundle b2 = msg.getData();
				String result2 = b2.getString("result");
				System.out.println(result2 + " ......");
				if (result2.equals("timeout")) {
					Toast.makeText(CarNew.this, "链接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					JSONTokener tokener = new JSONTokener(result2);
					JSONObject entityFirst;
					try {
						entityFirst = (JSONObject) tokener.nextValue();
						int resultType = entityFirst.getInt("ResultFlag");
						String resultMsg = entityFirst.getString("ResultMsg");
						if (resultType == 0) {
							makeToast("添加成功");
							// For this call ResultMsg is itself a JSON string holding "car" and
							// "carsetting" objects, each mapped to its entity by
							// JsonUtil.jsonToBean.
							JSONTokener jsonParser = new JSONTokener(resultMsg);
							try {
								JSONObject entity = (JSONObject) jsonParser
										.nextValue();
								JSONObject jsonUser = entity
										.getJSONObject("car");
								UserCarsEntity car = JsonUtil
										.jsonToBean(jsonUser.toString(),
												UserCarsEntity.class);

								JSONObject jsonCar = entity
										.getJSONObject("carsetting");
								CarSettingEntity carsetting = JsonUtil
										.jsonToBean(jsonCar.toString(),
												CarSettingEntity.class);
								if (TabHostActivity.cars != null) {
									TabHostActivity.cars.add(car);
								}
								if (TabHostActivity.carsettings != null) {
									TabHostActivity.carsettings
											.add(carsetting);
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (dialog != null) {
								dialog.dismiss();
								dialog = null;
							}
							makeToast(resultMsg);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				break;

			case 9:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_new);
		// Read before initTop, which uses it to hide the back button.
		isBindingCar = getIntent().getBooleanExtra("BindingCar", false);
		initView();
		initTop();
	}

	protected void onResume() {
		super.onResume();
		// Rebuilding the adapter on each return shows cars added while this screen was hidden.
		initData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.weldevel.action.refresh");
		// Registered here and unregistered in onPause so the two calls stay paired; broadcasts
		// sent while paused are missed, but the next onResume reloads anyway.
		registerReceiver(refreshBroadcastReceiver, filter);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshBroadcastReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void initView() {
		etCarNo = (EditText) findViewById(R.id.et_car_new_carno);
		etPhone = (EditText) findViewById(R.id.et_car_new_phone);
		etTerm = (EditText) findViewById(R.id.et_car_new_term);
		etTermPassword = (EditText) findViewById(R.id.et_car_new_term_password);
		btnCancel = (Button) findViewById(R.id.btn_car_new_back);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSave = (Button) findViewById(R.id.btn_car_new_bind);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in the order phone, terminal, password, car number; the first
				// empty one shows its prompt and stops. Text of only spaces passes.
				if (etPhone.getText() != null
						&& !etPhone.getText().toString().equals("")) {
					if (etTerm.getText() != null
							&& !etTerm.getText().toString().equals("")) {
						if (etTermPassword.getText() != null
								&& !etTermPassword.getText().toString()
										.equals("")) {
							if (etCarNo.getText() != null
									&& !etCarNo.getText().toString().equals("")) {
								addCar();
							} else {
								makeToast("请输入车牌号");
							}
						} else {
							makeToast("请输入终端密码");
						}
					} else {
						makeToast("请输入终端号");
					}
				} else {
					makeToast("请输入报警号码");
				}
			}
		});
		lv = (ListView) findViewById(R.id.lv_car_new);
	}

	private void initData() {
		// With no cars, no adapter is set and the phone field is not prefilled; otherwise it takes
		// the alarm number of TabHostActivity.car.
		if (TabHostActivity.cars != null && TabHostActivity.cars.size() > 0) {
			adapter = new CarNewAdapter(CarNew.this, TabHostActivity.cars,
					handler);
			lv.setAdapter(adapter);
			etPhone.setText(TabHostActivity.car.getAlarmMobile());
		}
	}

	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		if (isBindingCar) {
			// INVISIBLE keeps the button's space in the title bar, so the layout does not shift.
			btnBack.setVisibility(View.INVISIBLE);
		}
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		// A failed version lookup is only logged; the label keeps its layout text.
		try {
			UpdateUtil util = new UpdateUtil(CarNew.this);
			tvVersion.setText("版本号\n" + util.getVersionName() + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkInput() {
		return true;
	}

	public void addCar() {
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "BindTermSerial";
		String endPoint = "https://api.example/Service/MobileAPI.asmx";
		// p_name and p_val are paired by index, so the two arrays must stay in the same order.
		String[] p_name = { "UserID", "Tid", "TPassword", "CarNo", "AlarmMobile" };
		String[] p_val = { TabHostActivity.user.getUserID() + "",
				etTerm.getText().toString(),
				etTermPassword.getText().toString(),
				etCarNo.getText().toString(), etPhone.getText().toString() };
		HttpThread webservice = new HttpThread(namespace, methodName, endPoint,
				handler, p_name, p_val, null);
		// The reply reaches the handler's case 0.
		webservice.doStart(handler);
		webservice.setWhatSign(0);
		// A dialog still showing is reused; the handler nulls the field on dismiss, so the next
		// call builds a new one.
		if (dialog == null) {
			dialog = new MyProgressDialog(CarNew.this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Asks for the car bound to the typed terminal number; the reply is handled in case 1, which
	 * parses and appends full car and setting entities.
	 */
	public void getNewCar() {
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetNewCar";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] p_name = { "TID" };
		String[] p_val = { etTerm.getText().toString() };
		HttpThread webservice = new HttpThread(namespace, methodName, endPoint,
				handler, p_name, p_val, null);
		webservice.setWhatSign(1);
		webservice.doStart(handler);
	}

	private void makeToast(String msg) {
		Toast.makeText(CarNew.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reloads the list whenever a "com.weldevel.action.refresh" broadcast arrives while the screen
	 * is resumed.
	 */
	private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("test receiver in carnew");
			initData();
		}
	};

}
