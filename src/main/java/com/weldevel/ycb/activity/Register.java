/*
 * Registers a new account tied to a vehicle terminal through a web-service call, then logs in
 * automatically and opens the main tab screen. On create, the form is wired up and the province
 * and city spinners are filled from a bundled SQLite database, which is copied into the app's
 * databases directory. Pressing add runs judeEmpty and then add, which sends the Register call;
 * its reply arrives on handler. On success, waitHander fires two seconds later and calls login,
 * whose reply on loginHandler builds the user, cars, car settings, drive and fault data and passes
 * them to TabHostActivity. The shared dialog field is shown by each request and dismissed and
 * cleared by each reply handler.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.util.AddressUtil;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Register extends Activity {

	private EditText et_username, et_password, et_phone, et_carno, et_term,
			et_showname, et_simno;
	private Spinner sp_province, sp_city;
	private Button btn_add, btn_back;
	private EditText etTermPassword;	

	/**
	 * Display names from key 1 of AddressUtil.getProvince; provinceData holds, at the same index,
	 * a map from that name to its province id.
	 */
	private List provinceList;
	private List provinceData;
	/**
	 * Same layout as the province lists, refilled from AddressUtil.getCityByPid each time a
	 * province is chosen.
	 */
	private List cityList;
	private List cityData;

	private String selectedProvince;
	/**
	 * Set by loginHandler from the login reply; user, cars, carssetings, drive and fault all go
	 * into the intent extras for TabHostActivity.
	 */
	private UsersEntity user;
	private DriveListEntity drive;
	private FaultEntity fault;
	private ArrayList<UserCarsEntity> cars;
	private ArrayList<CarSettingEntity> carssetings;

	/**
	 * Created lazily by add or login and set back to null on dismiss, so the next request builds a
	 * fresh dialog.
	 */
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// init must run first because initProvince uses sp_province and sp_city, which are looked
		// up in init.
		this.init();
		this.initProvince();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	public void init() {
		cars = new ArrayList<UserCarsEntity>();
		carssetings = new ArrayList<CarSettingEntity>();
		et_username = (EditText) this.findViewById(R.id.et_username);
		et_password = (EditText) this.findViewById(R.id.et_password);
		et_showname = (EditText) this.findViewById(R.id.et_showname);
		et_carno = (EditText) this.findViewById(R.id.et_carno);
		et_term = (EditText) this.findViewById(R.id.et_term);
		et_simno = (EditText) this.findViewById(R.id.et_simno);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		etTermPassword = (EditText) this.findViewById(R.id.et_term_password);

		sp_province = (Spinner) this.findViewById(R.id.sp_province);
		sp_city = (Spinner) this.findViewById(R.id.sp_city);
		btn_add = (Button) this.findViewById(R.id.adduser);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// judeEmpty returns true when a check fails, after it has already shown a toast,
				// so add only runs once every check passes.
				boolean flag = judeEmpty();
				if (!flag) {
					add();
				}
			}
		});
		btn_back = (Button) this.findViewById(R.id.back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Register.this.finish();
			}
		});

		// The login name mirrors the phone number
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change to the phone overwrites the username field, so any manual edit to
				// the username is lost on the next phone edit.
				et_username.setText(s.toString());
			}
		});
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, showing one toast; true means
	 * invalid. Phone comes first, so an empty phone and an empty password report only the phone.
	 * Show name, SIM number and the spinners are not checked.
	 */
	public boolean judeEmpty() {
		boolean flag = true;
		if (et_phone.getText().toString() == null || et_phone.getText().toString().equals("")) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (isNotChinaMobile(et_phone.getText().toString())) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (et_username.getText().toString() == null || et_username.getText().toString().equals("")) {
			Toast.makeText(this, "登录名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_password.getText().toString() == null || et_password.getText().toString().equals("")) {
			Toast.makeText(this, "登录密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_term.getText().toString() == null || et_term.getText().toString().equals("")) {
			Toast.makeText(this, "终端号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (etTermPassword.getText().toString() == null || etTermPassword.getText().toString().equals("")) {
			Toast.makeText(this, "终端密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_carno.getText().toString() == null || et_carno.getText().toString().equals("")) {
			Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * params and values are matched index for index, so both arrays must keep the same order; the
	 * phone number is sent as AlarmMobile.
	 */
	public void add() {
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "Register";
		String endPoint = "https://www.service-host.example/Service/MobileAPI.asmx";

		String[] params = { "UserName", "LoginPwd", "Tid", "TPassword", "CarNo", "AlarmMobile" };
		String[] values = { username, password, et_term.getText().toString(), etTermPassword.getText().toString(),
				et_carno.getText().toString(), et_phone.getText().toString() };
		HttpThread webservice = new HttpThread(namespace, methodName, endPoint, handler, params, values, null);
		// The timeout is applied only to this Register request; login sets none.
		webservice.setTimeout(5);
		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}
		dialog.show();

	}

	/**
	 * resultType starts at 2, so a timeout or an unparseable reply falls to the else branch and
	 * toasts resultMsg, which is still empty. For example, {"ResultFlag":0,"ResultMsg":"..."}
	 * gives the success toast and queues message 1 to waitHander.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			int resultType = 2;
			String resultMsg = "";
			Bundle b = msg.getData();
			String result = b.getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			if (!result.equals("timeout")) {
				try {
					if (!result.equals("timeout")) {
						JSONObject entityFirst = (JSONObject) jsonParserFirst.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			if (result != null && !result.equals("")) {
				if (resultType == 0) {					
					Toast.makeText(Register.this, "注册成功, 即将为您登陆", Toast.LENGTH_SHORT).show();
					// The 2000 ms delay lets the success toast show before login starts and
					// replaces the dialog.
					waitHander.sendEmptyMessageDelayed(1, 2000);
				} else {
					Toast.makeText(Register.this, resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Parses in two levels. The outer object's ResultMsg, when ResultFlag is 0, is itself a JSON
	 * text holding user, cars, carsSettings, drive and fault, each turned into entities through
	 * JsonUtil.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Bundle b = msg.getData();
			String result = b.getString("result");
			if (result.equals("timeout")) {				
				Toast.makeText(Register.this, "连接超时", Toast.LENGTH_SHORT).show();
			} else {
				JSONTokener jsonParserFirst = new JSONTokener(result);
				int resultType = 2;
				String resultMsg = "";

				try {
					JSONObject entityFirst = null;
					entityFirst = (JSONObject) jsonParserFirst.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					resultMsg = entityFirst.getString("ResultMsg");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only a zero flag leads to the nested parse; otherwise resultMsg is ignored here
				// and user keeps its earlier value.
				if (resultType == 0) {
					JSONTokener jsonParser = new JSONTokener(resultMsg);
					try {
						JSONObject entity = null;						
						entity = (JSONObject) jsonParser.nextValue();
						
						JSONObject jsonUser = entity.getJSONObject("user");
						user = JsonUtil.jsonToBeanDateSerializer(jsonUser.toString(), UsersEntity.class,
								"yyyy-MM-dd hh:mm");
						
						JSONArray jsonCars = entity.getJSONArray("cars");
						cars = (ArrayList<UserCarsEntity>) JsonUtil.jsonToList(jsonCars.toString(),
								new TypeToken<List<UserCarsEntity>>() {
								}.getType());
						int size=cars.size();
						
						System.out.println(cars.size()+" "+size);
								
						// getJSONArray and getJSONObject throw when a key is absent, jumping to
						// the catch. Fields set before that point, such as user and cars, keep
						// their new values, and the later ones are left as they were.
						JSONArray jsonCarsSettings = entity.getJSONArray("carsSettings");
						
						if (jsonCarsSettings != null && !jsonCarsSettings.toString().equals("")) {
							carssetings = (ArrayList<CarSettingEntity>) JsonUtil.jsonToList(jsonCarsSettings.toString(),
									new TypeToken<List<CarSettingEntity>>() {
									}.getType());
							System.out.println(carssetings.size());									
						}

						
						JSONObject jsonDrive = entity.getJSONObject("drive");
						drive = JsonUtil.jsonToBean(jsonDrive.toString(), DriveListEntity.class);
						
						JSONObject jsonFault = entity.getJSONObject("fault");
						fault = JsonUtil.jsonToBean(jsonFault.toString(), FaultEntity.class);	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				

				// Whether to open the main screen is decided by the parsed user, not by
				// resultType; a user id of 0 counts as a failed login.
				if (user == null || user.getUserID()==0) {				
					Toast.makeText(Register.this, "用户或密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Register.this, TabHostActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("cars", cars);
					intent.putExtra("carsettings", carssetings);
					intent.putExtra("drive", drive);
					intent.putExtra("fault", fault);
					startActivity(intent);
					// Result code 1 tells the launching activity that registration and login both
					// finished before this screen closes.
					setResult(1);
					finish();
				}
			}
		}
	};
	/**
	 * Only what == 1 acts. The credentials are read from the fields when the delayed message
	 * fires, not when registration was sent.
	 */
	private Handler waitHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String username = et_username.getText().toString();
				String password = et_password.getText().toString();
				login(username, password);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sends UserName and Password with no explicit timeout; the reply goes to loginHandler, and
	 * the dialog is reused if one already exists.
	 */
	public void login(String username, String password){
		
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "Login";
		String endPoint = "https://www.service-host.example/Service/MobileAPI.asmx";
		
		String[] params = { "UserName", "Password"};
		String[] values = { username, password};
		
		HttpThread webservice = new HttpThread(namespace, methodName, endPoint, loginHandler, params, values, null);
		webservice.doStart(loginHandler);
		if (dialog == null) {	
			dialog = new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	// 判断用户信息
	public boolean checkUserName(String str) {
		boolean flag = true;
		String regex = "^[a-zA-Z0-9][a-zA-Z0-9|_]{4,32}$"; // 字母数字下划线组成的字符串
		if (!str.matches(regex)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	// 判断手机号码
	public boolean isNotChinaMobile(String mobile) {
		boolean flag = true;
		String regex = "0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}";
		if (!mobile.matches(regex)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public void initProvince() {
		// Builds /data/data/<package>/databases/ from the system data directory. The same prefix
		// is reused for the database file below and inside the spinner listener.
		final String path = Environment.getDataDirectory().getAbsolutePath() + "/data/" + this.getPackageName()
				+ "/databases/";
		System.out.println(path);
		File file = new File(path);
		if (!file.exists() || !file.isDirectory()) {
			// mkdir creates only the last directory level.
			file.mkdir();
		}
		// Copy the bundled province/city database on first run
		file = new File(file, "china_province_city_zone.db3");
		if (!file.exists()) {
			// The raw resource is streamed in 2048-byte chunks; read returns -1 at the end, which
			// stops the loop.
			InputStream in = this.getResources().openRawResource(R.raw.china_province_city_zone);
			String databasePath = path + "china_province_city_zone.db3";
			OutputStream out;
			try {
				out = new FileOutputStream(databasePath);
				byte[] buffer = new byte[2048];
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.flush();
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String databasePath = path + "china_province_city_zone.db3";
		// Key 1 gives the province names and key 0 gives one name-to-id map per province, in the
		// same order, which the listener relies on when it indexes by position.
		Map<Integer, List> provinceData = AddressUtil.getProvince(null, databasePath);
		provinceList = new ArrayList<String>();
		provinceList.addAll(provinceData.get(1));
		this.provinceData = new ArrayList<Map<String, Integer>>();
		Map<String, Integer> cityDatatemp = new HashMap<String, Integer>();
		this.provinceData.addAll(provinceData.get(0));
		// The first province starts selected; its cities are loaded below without waiting for a
		// selection callback.
		final int upindex = 0;
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				provinceList);

		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_province.setAdapter(provinceAdapter);
		sp_province.setSelection(upindex, true);
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Uses the clicked position to fetch that province's map and id, queries its
				// cities and installs a new city adapter, so the city choice starts over from the
				// first entry.
				selectedProvince = (String) arg0.getItemAtPosition(arg2);
				Map<String, Integer> cityDatatemp = (Map<String, Integer>) Register.this.provinceData.get(arg2);
				int pid = cityDatatemp.get(selectedProvince);
				Map<Integer, List> cityData = AddressUtil.getCityByPid(pid, null, path + "china_province_city_zone.db3");
				Register.this.cityList = cityData.get(1);
				Register.this.cityData = cityData.get(0);
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(Register.this,
						android.R.layout.simple_spinner_item, Register.this.cityList);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_city.setAdapter(cityAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		// Fills the city spinner for the first province right away, so it is not empty before any
		// province callback runs.
		selectedProvince = (String) provinceList.get(0);
		cityDatatemp = (Map<String, Integer>) Register.this.provinceData.get(upindex);
		int pid = cityDatatemp.get(selectedProvince);
		Map<Integer, List> cityData = AddressUtil.getCityByPid(pid, null, path + "china_province_city_zone.db3");
		cityList = cityData.get(1);
		this.cityData = cityData.get(0);
		final int ucindex = 0;
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				cityList);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_city.setAdapter(cityAdapter);
		if (ucindex >= 0) {
			sp_city.setSelection(ucindex, true);
		}
		// The city listener does nothing, so the chosen city is not kept in any field.
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	

	}

}
