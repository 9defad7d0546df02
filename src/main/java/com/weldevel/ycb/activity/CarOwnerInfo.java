/*
 * Lets the user edit their display name, mobile number, province and city. onCreate takes the user
 * from the "user" extra, fills the fields, then initProvince copies a bundled SQLite file into the
 * app's databases directory on first run and loads two linked spinners; choosing a province
 * reloads the city list. The update button compares each widget with the stored values and only
 * when something differs sends updateUserInfo through an HttpThread. The handler treats the reply
 * "success" by copying the new values into MainActivity.user, "timeout" as a timeout, and anything
 * else as failure.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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

/*
 * 此Activity：车主基本信息
 */
public class CarOwnerInfo extends Activity {

	private EditText ownerName, phone ;
	private Spinner  spcity,spprovince;
	private UsersEntity user;
	private MyProgressDialog dialog;
	/**
	 * provinceData and cityData hold one map of name to ID per row from AddressUtil; provinceList
	 * and cityList hold the display names at the same positions.
	 */
	private List cityData, provinceData,cityList,provinceList;
	private String selectedProvince,selectedCity; 
	/**
	 * Whether any field differs from the stored values; recomputed on each update click.
	 */
	private boolean flag;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply, failure included, closes the progress dialog first.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Bundle b = msg.getData();
			String result = b.getString("result");
			// Only the exact text "success" or "timeout" is recognised; null or any other reply
			// shows the failure toast.
			if (result != null && (result.equals("success") || result.equals("timeout"))) {
				if (result.equals("success")) {
					Toast.makeText(CarOwnerInfo.this, "更新成功",
							Toast.LENGTH_SHORT).show();
					// The saved values are read from the widgets when the reply arrives.
					MainActivity.user.setShowName(ownerName.getText().toString());
					MainActivity.user.setMobile(phone.getText().toString());
					MainActivity.user.setProvince(spprovince.getSelectedItem()
							.toString());
					MainActivity.user.setCity(spcity.getSelectedItem()
							.toString());
					// Later comparisons now run against the just-saved values, so pressing update
					// again without edits shows the no-change toast.
					user = MainActivity.user;

				}
				if (result.equals("timeout")) {
					Toast.makeText(CarOwnerInfo.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(CarOwnerInfo.this, "失败", Toast.LENGTH_SHORT)
						.show();
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_owner_info);
		// Must be present: initView reads its name and mobile at once.
		user = (UsersEntity) getIntent().getSerializableExtra("user");
		initView();
		initProvince();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void initView() {
		ownerName = (EditText) findViewById(R.id.et_ownername);// 姓名
		ownerName.setText(user.getShowName());
		phone = (EditText) findViewById(R.id.et_phone);
		phone.setText(user.getMobile());
		
		spprovince = (Spinner) findViewById(R.id.spprovince);
		spcity = (Spinner) findViewById(R.id.spcity);

		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button updateBtn = (Button) findViewById(R.id.updateownerinfo);
		updateBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four checks run before the loop.
				Boolean[] flags = {
						checkChange(user.getShowName(), ownerName),
						checkChange(user.getMobile(), phone),
						checkChange(user.getProvince(), spprovince),
						checkChange(user.getCity(), spcity) };

				// Ends true if any entry is true, e.g. {false, true, false, false} stops at the
				// second entry with flag true.
				for (Boolean f : flags) {
					if (f) {
						flag = f;
						break;
					} else
						flag = false;
				}
				// 修改信息的网络请求
				if (flag) {

					String mNamespace = getString(R.string.webservice_namespace);
					String mMethodName = "updateUserInfo";
					String mEndPoint = "http://api.example/Service/MobileAPI.asmx";

					String[] pname = { "userId", "showName", "phoneNum",
							"province", "city" };
					// Paired by index with pname; the selected spinner texts are sent as the
					// province and city.
					String[] pvaluse = { user.getUserID() + "",
							ownerName.getText().toString(),
							phone.getText().toString(),
							spprovince.getSelectedItem().toString(),
							spcity.getSelectedItem().toString() };
					HttpThread webservice = new HttpThread(mNamespace,
							mMethodName, mEndPoint, handler, pname, pvaluse,
							null);
					webservice.doStart(handler);
					if (dialog == null) {
						dialog = new MyProgressDialog(CarOwnerInfo.this);
						dialog.setMessage("加载中");
					}
					dialog.show();// 开启进度条
				} else {
					Toast.makeText(CarOwnerInfo.this, "您未做任何修改",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * A null stored value counts as "", so an empty field with an unset value is treated as
	 * unchanged.
	 */
	public boolean checkChange(String uvalue, EditText e) {
		String temp = e.getText().toString();
		if (temp.equals(uvalue != null ? uvalue : "")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Compares the text of the selected spinner item in the same way.
	 */
	public boolean checkChange(String uvalue, Spinner e) {
		String temp = e.getSelectedItem().toString();
		if (temp.equals(uvalue != null ? uvalue : "")) {
			return false;
		} else {
			return true;
		}
	}

	public void initProvince(){
		// Resolves to the app's databases directory under /data/data/<package>/.
		String path = Environment.getDataDirectory().getAbsolutePath() + "/data/"+getPackageName()+"/databases/";
		
		System.out.println(path);
		File pathTemp = new File(path);
		
		// mkdir creates only the last directory level.
		if(!pathTemp.exists()||!pathTemp.isDirectory()){//判断路径是否存在
			pathTemp.mkdir();
		}
		
		File file = new File(pathTemp,"china_province_city_zone.db3");
		// Copied only when the file is absent, so an existing copy is reused as is.
		if (!file.exists()) {
			InputStream is = getResources().openRawResource(R.raw.china_province_city_zone);
			String name=path + "china_province_city_zone.db3";
			OutputStream os;
	
			try {
				os = new FileOutputStream(name);
				byte[] buffer = new byte[2048];
				int length = 0;
				// read returns -1 at end of stream, ending the loop; data moves in chunks of up to
				// 2048 bytes.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		// The map holds province names under key 1 and, under key 0, one name-to-ID map per row in
		// the same order.
		Map<Integer,List> data = AddressUtil.getProvince(null, path + "china_province_city_zone.db3");
		
		provinceList = new ArrayList<String>();
		provinceList.addAll(data.get(1));
		
		provinceData = new ArrayList();
		provinceData.addAll(data.get(0));
				
		// -1 when the user has no province or it is not in the list.
		int upindex = provinceList.indexOf(user.getProvince());
		// 用户未设置省份时默认选中第一项
		if (upindex < 0) {
			upindex = 0;
		}

		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,provinceList);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spprovince.setAdapter(provinceAdapter);
		spprovince.setSelection(upindex, true);
		// Each province choice finds its ID in the row map at the same position, reloads that
		// province's cities and resets the city spinner to its first entry.
		spprovince.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 selectedProvince=(String)parent.getItemAtPosition(position);
				 Map<String,Integer> dataTemp=(Map<String,Integer>)provinceData.get(position);
				 int p_id=dataTemp.get(selectedProvince);
				 Map<Integer,List> city=AddressUtil.getCityByPid(p_id, null, path + "china_province_city_zone.db3");
				 cityList=city.get(1);
				 cityData=city.get(0);
				 
				 ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(CarOwnerInfo.this, android.R.layout.simple_spinner_item,cityList);
					cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spcity.setAdapter(cityAdapter);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// The first city list is loaded directly, so the user's stored city can be preselected
		// below.
		selectedProvince=(String)provinceList.get(upindex);
		Map<String,Integer> cityDatatemp=(Map<String,Integer>)provinceData.get(upindex);
		int p_id=cityDatatemp.get(selectedProvince);
		Map<Integer,List> city=AddressUtil.getCityByPid(p_id, null, path + "china_province_city_zone.db3");
		cityList=city.get(1);
		cityData=city.get(0);
		
		// When the stored city is not found (-1), the first city stays selected.
		int ucindex = cityList.indexOf(user.getCity());
		
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(CarOwnerInfo.this, android.R.layout.simple_spinner_item,cityList);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spcity.setAdapter(cityAdapter);
		if( ucindex >= 0){
			spcity.setSelection(ucindex, true);	
		}
		
		// Nothing to do here: the update button reads the selected city from the spinner when
		// clicked.
		spcity.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
}

}
