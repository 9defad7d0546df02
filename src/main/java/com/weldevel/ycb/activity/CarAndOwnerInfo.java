/*
 * Shows the signed-in user's owner details and the current car's plate and SIM number in editable
 * fields, with province and city spinners filled from a bundled SQLite file that is copied into
 * the app's databases folder on first use. Pressing update compares every field with its stored
 * value. If an owner field changed, the updateUserInfo web method runs first, and its handler
 * starts updateCar only on success; otherwise updateCar runs directly. Both handlers close the
 * shared progress dialog and write accepted values into the static MainActivity user and car
 * objects, which must be set before this screen opens.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarAndOwnerInfo extends Activity {

	/**
	 * Comes from the intent at creation and is replaced by MainActivity.user after a successful
	 * owner update, so later checks compare against the saved values.
	 */
	private UsersEntity user;
	
	/**
	 * Shared by both request paths: it is created lazily, and whichever handler ends the sequence
	 * dismisses it and sets it to null, so the next click builds a fresh one.
	 */
	private MyProgressDialog dialog;
	
	private EditText ownerName;
	private EditText phone;
	private EditText carLicence;
	private EditText simno;
	
	/**
	 * provinceList and provinceData are index-aligned: position i holds a province name and a map
	 * from that same name to its id, which is used to query cities.
	 */
	private List provinceList; //省列表
	private List provinceData; //省数据
	private List cityList; //市列表
	private List cityData; //市数据
	private String selectedProvince;
    private String selectedCity;
    private Spinner spprovince;
    private Spinner spcity;
	
	private EditText fax;
	private EditText special;
	private EditText remark;
	private EditText company;
	private EditText email;
	private EditText date;
	
	/**
	 * Results of the latest change check; the owner handler reads carFlag right after updateCar to
	 * learn whether a car request is still outstanding.
	 */
	private boolean flag;
	private boolean carFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_owner_info);
		
		// initView and initProvince both dereference user, so the "user" extra is required.
		user = (UsersEntity) getIntent().getSerializableExtra("user");
		// Must run before initProvince, which uses the spinner fields assigned here.
		initView();
		
		initProvince();
	}

	/**
	 * Adds no menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void initView() {
		ownerName = (EditText) findViewById(R.id.et_ownername);
		ownerName.setText(user.getShowName());
		phone = (EditText) findViewById(R.id.et_phone);
		phone.setText(user.getMobile());
		carLicence = (EditText) findViewById(R.id.et_carno);
		carLicence.setText(MainActivity.car.getCarNo());
		simno = (EditText) findViewById(R.id.et_simno);
		simno.setText(MainActivity.car.getSIMNO());
		spprovince = (Spinner) findViewById(R.id.spprovince);
		spcity = (Spinner) findViewById(R.id.spcity);
		
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button updateBtn = (Button)findViewById(R.id.updateownerinfo);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The loop leaves flag true if any check is true, else false; e.g. {false, true,
				// false, false} sets flag true at the second entry and stops.
				Boolean[] flags = {
				checkChange(user.getShowName(), ownerName),
				checkChange(user.getMobile(), phone),
				checkChange(user.getProvince(),spprovince),
				checkChange(user.getCity(),spcity)};
				for (Boolean f : flags) {
					if (f) {
						flag = f;
						break;
					} else {
						flag = false;
					}
				}
				
				// Same reduction for the car fields, giving carFlag.
				Boolean[] carFlags = {
				checkChange(MainActivity.car.getCarNo(), carLicence),
				checkChange(MainActivity.car.getSIMNO(), simno)};
				for (Boolean f:carFlags) {
					if (f) {
						carFlag = f;
						break;
					} else {
						carFlag = false;
					}
				}
				// 用户信息有修改时先更新用户信息，成功后再更新车辆信息
				if (flag) {
					String namespace = getString(R.string.webservice_namespace);
					String method = "updateUserInfo";
					String endpoint = "http://api.service.example/Service/MobileAPI.asmx";
					// Names and values are matched by position, so both arrays must keep the same
					// order and length.
					String[] params = {"userId","showName","phoneNum","province","city"};
					String[] valuse = {""+user.getUserID(),ownerName.getText().toString(),phone.getText().toString(),
							spprovince.getSelectedItem().toString(),
							spcity.getSelectedItem().toString()};
					HttpThread webservice = new HttpThread(namespace, method, endpoint, handler, params, valuse, null);
					webservice.doStart(handler);
					if (dialog == null) {
						dialog = new MyProgressDialog(CarAndOwnerInfo.this);
						dialog.setMessage("加载中");
					}
					dialog.show();
				}
				else
				{
					if (carFlag)
					{
						updateCar();
						if (dialog == null) {
							dialog = new MyProgressDialog(CarAndOwnerInfo.this);
							dialog.setMessage("加载中");
						}
						dialog.show();
					}
					else
					{
						// Reached only when neither the owner nor the car fields differ from their
						// stored values.
						if (!flag && !carFlag) {
							Toast.makeText(CarAndOwnerInfo.this, "您未做任何修改", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	/**
	 * 更新车辆的信息
	 */
	public void updateCar() {
		// Recomputed here because this method is also called from the owner handler after its
		// reply, and that handler then reads carFlag.
		Boolean[] carFlags = {
				checkChange(MainActivity.car.getCarNo(), carLicence),
				checkChange(MainActivity.car.getSIMNO(), simno)};
				for (Boolean f:carFlags) {
					if (f) {
						carFlag = f;
						break;
					} else {
						carFlag = false;
					}
				}
				if (carFlag) {
					String namespace = getString(R.string.webservice_namespace);
					String method = "updateCar";
					String endpoint = "http://api.service.example/Service/MobileAPI.asmx";
					String[] params = {"carID","terminalNum","carNo","SIMNo"};
					// The car id and terminal serial are sent unchanged from MainActivity.car;
					// only the plate and SIM come from the fields.
					String[] valuse = {""+MainActivity.car.getCarsID(),MainActivity.car.getTermSerial(),
							carLicence.getText().toString(),
							simno.getText().toString()};
					HttpThread webservice = new HttpThread(namespace, method, endpoint, handler, params, valuse, null);
					// The reply is routed to carHandler, so car results never re-enter the
					// owner-update logic.
					webservice.doStart(carHandler);
					
				}
	}
	
	/**
	 * Always closes the dialog first. Only "success" copies the new plate and SIM into
	 * MainActivity.car, so the next check treats them as unchanged. A null or empty result shows
	 * nothing.
	 */
	private Handler carHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = msg.getData().getString("result");
			if (result != null && !result.equals("")) {
				if (result.equals("success")) {
					Toast.makeText(CarAndOwnerInfo.this, "更新成功", Toast.LENGTH_SHORT).show();
					MainActivity.car.setCarNo(carLicence.getText().toString());
					MainActivity.car.setSIMNO(simno.getText().toString());
				}
				if (result.equals("haveSIM")) {
					Toast.makeText(CarAndOwnerInfo.this, "", Toast.LENGTH_SHORT).show();
				}
				if (result.equals("haveTerm")) {
					Toast.makeText(CarAndOwnerInfo.this, "", Toast.LENGTH_SHORT).show();
				}
				if (result.equals("timeout")) {
					Toast.makeText(CarAndOwnerInfo.this, "连接超时", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	/**
	 * On success, saves the owner fields into MainActivity.user and chains updateCar. If no car
	 * field changed, it finishes here with a toast and closes the dialog. Otherwise the dialog
	 * stays up until carHandler runs. Timeout closes the dialog, and any other result, including
	 * null, reports failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("result");
			if (str!=null&&(str.equals("success")||str.equals("timeout"))) {
				if (str.equals("success")) {
					MainActivity.user.setShowName(ownerName.getText().toString());
					MainActivity.user.setMobile(phone.getText().toString());
					MainActivity.user.setProvince(spprovince.getSelectedItem().toString());
					MainActivity.user.setCity(spcity.getSelectedItem().toString());
					// Re-pointing user makes the next button press compare against the values just
					// saved.
					user = MainActivity.user;
					updateCar();
					if (!carFlag) {
						Toast.makeText(CarAndOwnerInfo.this, "更新成功", Toast.LENGTH_SHORT).show();
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
					}
				}
				if (str.equals("timeout")) {
					Toast.makeText(CarAndOwnerInfo.this, "连接超时", Toast.LENGTH_SHORT).show();
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}else {
				Toast.makeText(CarAndOwnerInfo.this, "失败", Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}
	};
	
	/**
	 * A null stored value counts as empty text. For example, null against an empty field gives
	 * false (unchanged), and "A" against "B" gives true.
	 */
	public boolean checkChange(String value, EditText edit) {
		String temp = edit.getText().toString();
		value = (value == null) ? "" : value;
		if (temp.equals(value)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Compares the selected item's text, so the spinner must have a selection when this is called.
	 */
	public boolean checkChange(String value, Spinner edit) {
		String temp = edit.getSelectedItem().toString();
		value=(value==null)?"":value;
		if (temp.equals(value)) {
			return false;
		} else {
			return true;
		}
	}
	

	public void initProvince() {
		// Builds the app's databases directory under the system data directory; the same path is
		// reused below for every AddressUtil query.
		final String path = Environment.getDataDirectory().getAbsolutePath() + "/data/" + getPackageName() + "/databases/";
		System.out.println(path);
		File dir = new File(path);
		// mkdir creates only the last level of the path, so the parent directories must already
		// exist.
		if(!(dir.exists()&&dir.isDirectory())){
			dir.mkdir();
		}
		File file = new File(dir, "china_province_city_zone.db3"); 
		// The copy runs only when the file is missing, so an existing copy is kept even if the raw
		// resource differs.
		if(!file.exists()){
			/* 欲导入的数据库 */
			InputStream myInput = this.getResources().openRawResource(com.weldevel.ycb.R.raw.china_province_city_zone);
			OutputStream myOutput;
			try {
				/* 数据库存入路径+数据库名称 */
				String outFileName = path + "china_province_city_zone.db3";
				myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[2048];
				int length;
				// read returns -1 at end of stream, so the loop ends there (or on a zero-length
				// read).
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// As used here, key 1 holds the province names and key 0 holds the matching per-index
		// name-to-id maps.
		Map<Integer, List> data = AddressUtil.getProvince(null, path+"china_province_city_zone.db3");
		
		provinceList = new ArrayList();
		provinceList.addAll(data.get(1));
		provinceData = new ArrayList();
		Map<String, Integer> cityDatatemp = new HashMap<String, Integer>();
		provinceData.addAll(data.get(0));
		
		// indexOf returns -1 when the user's province is null or not in the list.
		int upindex = provinceList.indexOf(user.getProvince());
		// 用户未设置省份时默认选中第一项
		if (upindex < 0) {
			upindex = 0;
		}
		
		ArrayAdapter provinceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, provinceList);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spprovince.setAdapter(provinceAdapter);
		
		spprovince.setSelection(upindex, true);
		spprovince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Uses the same position in provinceData to get the id, queries that province's
				// cities, and replaces the city adapter, so the city selection restarts at the
				// first entry.
				selectedProvince = (String) arg0.getItemAtPosition(arg2);
				Map<String,Integer> data = (Map<String, Integer>) provinceData.get(arg2);
				int pid = data.get(selectedProvince);
				Map<Integer, List> city = AddressUtil.getCityByPid(pid, null, path+"china_province_city_zone.db3");
				cityList = city.get(1);
				cityData = city.get(0);
				ArrayAdapter cityAdapter = new ArrayAdapter(CarAndOwnerInfo.this, android.R.layout.simple_spinner_item, cityList);
				cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spcity.setAdapter(cityAdapter);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Fills the city spinner directly for the initial province, so the user's saved city can
		// be preselected below.
		selectedProvince = (String) provinceList.get(upindex);
		cityDatatemp = (Map<String, Integer>) provinceData.get(upindex);
		int pid = cityDatatemp.get(selectedProvince);
		Map<Integer, List> city = AddressUtil.getCityByPid(pid, null, path+"china_province_city_zone.db3");
		cityList = city.get(1);
		cityData = city.get(0);
		// A value of -1 (city unset or not found) leaves the adapter's first city selected.
		int ucindex = cityList.indexOf(user.getCity());
		ArrayAdapter cityAdapter = new ArrayAdapter(CarAndOwnerInfo.this, android.R.layout.simple_spinner_item, cityList);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spcity.setAdapter(cityAdapter);
		if (ucindex>=0)
			spcity.setSelection(ucindex, true);
		// Does nothing; the chosen city is read through getSelectedItem only when updating.
		spcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
	}

}
