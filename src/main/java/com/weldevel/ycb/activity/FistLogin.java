/*
 * Collects the first-login details for a user and their first car, then sends them to the
 * SetFirstLogin web method. onCreate reads the user, car and car-setting extras and keeps the
 * first car and setting. It then builds the form and fills the province and city spinners from a
 * bundled place database, which is copied into the app's databases folder on first use. The OK
 * button checks the required fields and calls setFirstLogin, whose HttpThread reports back to
 * handler. On success, handler writes the form values into the same entity objects, passes them on
 * to TabHostActivity and closes this screen.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.entity.UsersEntity;
import com.weldevel.ycb.util.AddressUtil;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FistLogin extends Activity {

	/**
	 * Message code that handler expects for the SetFirstLogin reply.
	 */
	protected static final int FRIST_LOGIN_FLAG = 0;

	private EditText etUserName;
	private EditText etCarNo;
	private EditText etBrand;
	private EditText etModel;
	private EditText etVin;
	private EditText etEnginerNo;
	private EditText etAlarmNo;
	private Spinner spProvince;
	private Spinner spCity;
	private Button btnOk;

	/**
	 * provinceList holds province names, and provinceData holds at each same position a map from
	 * that name to its id; cityList and cityData are the matching pair for the chosen province.
	 */
	private List cityList;
	private List provinceList;
	private List provinceData;
	private List cityData;
	private String selectedProvince;
	private String selectedCity;

	private UsersEntity user;
	private UserCarsEntity car;
	private ArrayList<UserCarsEntity> cars;
	private CarSettingEntity carsetting;
	private ArrayList<CarSettingEntity> carsettings;

	/**
	 * Set when the optional phone-number check finds the field empty; it is reset on each click so
	 * an earlier miss does not block a later submit.
	 */
	private boolean alarmNoMissing = false;

	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fist_login);
		Intent intent = getIntent();
		user = (UsersEntity) intent.getSerializableExtra("user");
		cars = (ArrayList<UserCarsEntity>) intent.getSerializableExtra("cars");
		carsettings = (ArrayList<CarSettingEntity>) intent
				.getSerializableExtra("carsettings");
		// setFirstLogin and handler read car and carsetting without checks, so both extras must
		// hold at least one entry.
		if (cars != null && cars.size() > 0)
			car = cars.get(0);
		if (carsettings != null && carsettings.size() > 0)
			carsetting = carsettings.get(0);
		initView();
		initProvince();
	}

	public void initView() {
		etUserName = (EditText) findViewById(R.id.tv_first_login_username);
		etCarNo = (EditText) findViewById(R.id.tv_first_login_car_no);
		etBrand = (EditText) findViewById(R.id.tv_first_login_brand);
		etModel = (EditText) findViewById(R.id.tv_first_login_model);
		etVin = (EditText) findViewById(R.id.tv_first_login_vin);
		etEnginerNo = (EditText) findViewById(R.id.tv_first_login_enginer_no);
		etAlarmNo = (EditText) findViewById(R.id.tv_first_login_alarm_no);
		spProvince = (Spinner) findViewById(R.id.sp_first_login_province);
		spCity = (Spinner) findViewById(R.id.sp_first_login_city);
		btnOk = (Button) findViewById(R.id.btn_first_login);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first empty required field, so only one
				// hint shows per click.
				if (!checkInputNotNull(etUserName.getText().toString())) {
					Toast.makeText(FistLogin.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
				} else if (!checkInputNotNull(etCarNo.getText().toString())) {
					Toast.makeText(FistLogin.this, "请输入车牌号",
							Toast.LENGTH_SHORT).show();
				} else {

					alarmNoMissing = false;
					//如果手机号必填,就把此改为true
					if (false) {
						if (!checkInputNotNull(etAlarmNo.getText().toString())) {
							alarmNoMissing = true;
							Toast.makeText(FistLogin.this, "请输入手机号",
									Toast.LENGTH_SHORT).show();
						}
					}

					if (!alarmNoMissing) {
						setFirstLogin();
					}
				}
			}
		});
	}

	/**
	 * Copies the raw place database once, then fills the province spinner with a default province
	 * and the city spinner with that province's cities and a default city.
	 */
	public void initProvince() {
		// 1.将Raw中的数据库，拷贝到/data/data/<包名>/databases目录下
		String databasePathName = android.os.Environment.getDataDirectory()
				.getAbsolutePath()
				+ "/data/"
				+ this.getPackageName()
				+ "/databases/";
		// The path is built as the data directory plus /data/<package>/databases/, giving
		// /data/data/<package>/databases/ when the data directory is /data.
		System.out.println(databasePathName);
		// 声明文件夹对象
		File dirFile = new File(databasePathName);
		// 判断文件夹文件夹是否存在
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			// 不存在则建立文件夹
			dirFile.mkdir();
		}
		File databasFile = new File(dirFile, "china_province_city_zone.db3");
		// The copy happens only when the file is absent, so a device that already has the file
		// keeps its existing copy.
		if (!databasFile.exists()) {
			InputStream inputStream = this.getResources().openRawResource(
					R.raw.china_province_city_zone);
			String outfileName = databasePathName
					+ "china_province_city_zone.db3";
			OutputStream outStream;
			try {
				outStream = new FileOutputStream(outfileName);
				byte[] buffer = new byte[2048];

				int length;
				// read returns -1 at the end of the stream, which ends the loop; each pass writes
				// only the bytes actually read, such as 2048 and then a final 500.
				while ((length = inputStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, length);
				}

				outStream.flush();
				outStream.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// getProvince returns the province names under key 1 and the name-to-id maps under key 0,
		// in the same order.
		Map<Integer, List> pdata = AddressUtil.getProvince(null,
				databasePathName + "china_province_city_zone.db3");
		provinceList = new ArrayList();
		provinceList.addAll(pdata.get(1));
		provinceData = new ArrayList();
		provinceData.addAll(pdata.get(0));
		// The index of the literal default province is used for both setSelection and get below,
		// so that name must be present in the list.
		int upindex = provinceList.indexOf("广东");
		if (upindex < 0) {
			upindex = provinceList.indexOf("广东");
		}
		// 加载适配器
		ArrayAdapter proviceAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, provinceList);
		// 设置下拉风格
		proviceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProvince.setAdapter(proviceAdapter);
		spProvince.setSelection(upindex, true);
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selectedProvince = (String) arg0.getItemAtPosition(arg2);
				// The map at the chosen position is looked up by the chosen name to get the
				// province id, which selects the cities to load.
				Map<String, Integer> dataTemp = (Map<String, Integer>) provinceData
						.get(arg2);
				int pid = dataTemp.get(selectedProvince);
				Map<Integer, List> pdata = AddressUtil.getCityByPid(pid, null,
						databasePathName + "china_province_city_zone.db3");
				cityList = pdata.get(1);
				cityData = pdata.get(0);
				ArrayAdapter cityAdapter = new ArrayAdapter(FistLogin.this,
						android.R.layout.simple_spinner_item, cityList);
				cityAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// A new city adapter is set on every province change, so the city list always
				// matches the chosen province.
				spCity.setAdapter(cityAdapter);
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 默认加载城市
		selectedProvince = (String) provinceList.get(upindex);
		Map<String, Integer> cityDatatemp = (Map<String, Integer>) provinceData
				.get(upindex);
		int pid = cityDatatemp.get(selectedProvince);
		Map<Integer, List> pdatas = AddressUtil.getCityByPid(pid, null,
				databasePathName + "china_province_city_zone.db3");
		cityList = pdatas.get(1);
		cityData = pdatas.get(0);
		int ucindex = cityList.indexOf("深圳");
		if (ucindex < 0) {
			ucindex = cityList.indexOf("深圳");
		}
		// 加载适配器
		ArrayAdapter cityAdapter = new ArrayAdapter(FistLogin.this,
				android.R.layout.simple_spinner_item, cityList);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setAdapter(cityAdapter);

		// If the default city is not found, the spinner stays on its first entry.
		if (ucindex >= 0) {
			spCity.setSelection(ucindex, true);
		}

		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * 判断输入的文字是否为空
	 * 
	 * @param input
	 * @return 非空返回true
	 * */
	public boolean checkInputNotNull(String input) {
		// Only null and "" count as empty; a value made of spaces, such as "  ", passes.
		if (input != null && !input.equals(""))
			return true;
		else
			return false;
	}

	public void setFirstLogin() {// 上传服务器

		String namespace = getString(R.string.webservice_namespace);
		String methodName = "SetFirstLogin";
		String endPoint = "http://www.api.example/Service/MobileAPI.asmx";
		// Names and values are paired by position, so both arrays must keep the same 12 entries in
		// the same order; for example, "CarId" goes with car.getID().
		String[] param = { "UID", "Tid", "CarId", "UserName", "CarNo", "Brand",
				"Model", "Vin", "EngineNo", "AlarmMobile", "Province", "City" };
		// Numbers become strings by appending "", and the province and city sent are the display
		// names selected in the spinners.
		String[] value = { user.getUserID() + "",
				car.getTermSerial() + "",
				car.getID() + "",
				etUserName.getText().toString(),
				etCarNo.getText().toString(),
				etBrand.getText().toString(),
				etModel.getText().toString(),
				etVin.getText().toString(),
				etEnginerNo.getText().toString(),
				etAlarmNo.getText().toString(),
				spProvince.getSelectedItem().toString(),
				spCity.getSelectedItem().toString() };
		// The reply is read in handler under message code FRIST_LOGIN_FLAG and data key "result".
		HttpThread hp = new HttpThread(namespace, methodName, endPoint, handler,
				param, value, null);
		hp.doStart(handler);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FRIST_LOGIN_FLAG:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// A null or empty result does nothing, and values other than success and timeout
				// are ignored too, so the form stays open for another try.
				String result = msg.getData().getString("result");
				if (result == null || result.equals("")) {
					
				} else if (result.equals("success")) {
					// The form values are written into the same objects that go into the intent,
					// so TabHostActivity receives the updated user, car and car setting.
					user.setUserName(etUserName.getText().toString());
					car.setCarNo(etCarNo.getText().toString());
					carsetting.setCarNo(etCarNo.getText().toString());
					carsetting.setBrand(etBrand.getText().toString());
					carsetting.setModel(etModel.getText().toString());
					carsetting.setVIN(etVin.getText().toString());
					carsetting.setEngineNo(etEnginerNo.getText().toString());
					carsetting.setAlarmMobile(etAlarmNo.getText().toString());
					carsetting.setProvince(spProvince.getSelectedItem()
							.toString());
					carsetting.setCity(spCity.getSelectedItem().toString());
					Intent intent = new Intent(FistLogin.this,
							TabHostActivity.class);
					intent.putExtra("user", user);
					intent.putExtra("cars", cars);
					intent.putExtra("carsettings", carsettings);
					startActivity(intent);
					// Finishing removes this screen, so back from the tab screen does not return
					// to the first-login form.
					FistLogin.this.finish();
				} else if (result.equals("timeout")) {
					System.out.println("3 user");
					Toast.makeText(FistLogin.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

}
