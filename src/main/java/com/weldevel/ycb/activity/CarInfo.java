/*
 * Shows the current car's plate, terminal serial and SIM number in editable fields, plus read-only
 * online and lock states. onCreate takes the car from MainActivity, falling back to a blank
 * entity. initData binds the fields, wires the back and update buttons, and starts a
 * terminal-status request. statusHandler records the status on the car and then calls initView,
 * which fills the status fields and builds the pop-up menu. The update button sends "updateCar"
 * only when a field differs from the stored car, and `handler` copies the edits back into
 * `MainActivity.car` on success.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyMenu;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class CarInfo extends Activity{
	private EditText carBrand;	//车辆品牌
	private EditText carLicence;	//车牌号
	private EditText carLicenceColor;	//车牌颜色
	private EditText guardId;	//终端ID
	private EditText carType;		//车型
	private EditText simNo;		//SIM卡号
	private EditText isOnline;		//是否在线
	private EditText isLokc;		//是否锁定
	private EditText carId;		//车辆ID
	private EditText installPerson;		//安装人员
	private EditText installPlace;		//安装地点
	private EditText saleman;		//业务员
	private EditText remark;		//说明
	/**
	 * Set to true when any of the three editable fields differs from the stored car; it is
	 * recomputed on each update tap.
	 */
	private boolean flag;
	private MyMenu mymenu;
	/**
	 * Position 0 in the menu built from this list opens CarNew.
	 */
	private String[] menus = 
		{"\n添加车辆\n"};
	private MyProgressDialog dialog;
	//判断更新车辆信息时是否成功
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			Bundle b = msg.getData();
			String result = b.getString("result");
			if(result!=null&&!result.equals("")){
				if(result.equals("success")){
					Toast.makeText(CarInfo.this, "更新成功", Toast.LENGTH_SHORT).show();
					//更换了车辆信息后重新设置本类和MainActivity中的车辆信息
					MainActivity.car.setCarNo(carLicence.getText().toString());
					MainActivity.car.setTermSerial(guardId.getText().toString());
					MainActivity.car.setSIMNO(simNo.getText().toString());
					// Pointing `car` at the updated shared entity makes later checkChange calls
					// compare against the values just saved.
					car = MainActivity.car;
				}
				if(result.equals("haveTerm")){
					Toast.makeText(CarInfo.this, "", Toast.LENGTH_SHORT).show();
				}
				if(result.equals("haveSIM")){
					Toast.makeText(CarInfo.this, "", Toast.LENGTH_SHORT).show();
				}
				if(result.equals("timeout")){
					Toast.makeText(CarInfo.this, "连接超时", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
	};
	
	//分线程获取终端状态,可选值:0,1,2,3

	private Handler statusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			Bundle b = msg.getData();
			String result = b.getString("result");
			System.out.println(result);
			if(result!=null&&!result.equals("")){
				if(result.equals("0")){//0为在线未锁定
					car.setIsOnline(true);
					car.setIsLock(false);
				}
				if(result.equals("1")){//1为在线锁定
					car.setIsOnline(true);
					car.setIsLock(true);
				}
				if(result.equals("2")){//2为不在线未锁定
					car.setIsOnline(false);
					car.setIsLock(false);
				}
				if(result.equals("3")){//3为不在线锁定
					car.setIsOnline(false);
					car.setIsLock(true);
				}
			}
			initView();
		};
	};
	
	private UserCarsEntity car;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_info);
		
		getIntent();
		// `car` is the same object as `MainActivity.car`, so status setters change the shared
		// entity. When it is null, the blank fallback fills the fields, and the status request at
		// the end of initData is skipped.
		car = MainActivity.car;
		if(car==null){
			car = new UserCarsEntity();
			Toast.makeText(CarInfo.this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
		}
		
		initData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false stops the options menu from opening.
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
	
	public void initData(){
		carLicence = (EditText)findViewById(R.id.et_carlicence);
		carLicence.setText(car.getCarNo());
		
		guardId = (EditText)findViewById(R.id.et_guardid);
		guardId.setText(car.getTermSerial());
		
		simNo = (EditText)findViewById(R.id.et_simno);
		simNo.setText(car.getSIMNO());
		
		isOnline = (EditText)findViewById(R.id.et_isonline);
		isLokc = (EditText)findViewById(R.id.et_islock);
		Button backBtn = (Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button updateBtn = (Button)findViewById(R.id.updatecar);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否有车辆，如果没得车辆是不能进行更新操作的
				if(!MainActivity.cars.isEmpty()){
					Boolean [] flags = new Boolean[]{checkChange(car.getCarNo(),carLicence),
							checkChange(car.getTermSerial(),guardId),
							checkChange(car.getSIMNO(),simNo),
							};
					// `flag` ends true if any field changed. For example, if only the plate was
					// edited, the first element is true, so `flag` becomes true and the loop
					// stops.
					for(Boolean f : flags){
						if(f){
							flag = f;
							break ;
						}
						flag = false;
					}
					if(flag) {
						String namespace = getString(R.string.webservice_namespace);
						String method = "updateCar";
						String endpoint = "http://www.service.example/Service/MobileAPI.asmx";
						// Parameter names pair with values by position, so both arrays must keep
						// the same order.
						String[] params = new String[] {"carID","terminalNum","carNo","SIMNo"};
						String[] valuse = new String[] {car.getCarsID()+"",
								guardId.getText().toString(),
								carLicence.getText().toString(),
								simNo.getText().toString()
								};
						
						
						HttpThread webservice = new HttpThread(namespace,
								method,endpoint,handler,params,valuse,null);
						
						webservice.doStart(handler);
						
						if (dialog == null) {
							dialog = new MyProgressDialog(CarInfo.this);
							dialog.setMessage("加载中");
						}
						
						dialog.show();
						
					}
				}else{
					Toast.makeText(CarInfo.this, "您未绑定任何车辆", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		// Without a bound car no status is fetched, so initView is never reached and the status
		// fields keep their layout text.
		if(MainActivity.car!=null){
			//获取终端状态
			String namespace = getString(R.string.webservice_namespace);
			String method = "getTerminalStatusList";
			String endpoint = "http://www.service.example/Service/MobileAPI.asmx";
			String[] params = new String[] {"pageIndex","pageSize","userID","terminalserial"};
			// Page index and page size are both sent as "0", with the user ID and this car's
			// terminal serial.
			String[] valuse = new String[] {"0","0",MainActivity.user.getUserID()+"",MainActivity.car.getTermSerial()};
			
			HttpThread webservice = new HttpThread(namespace,
					method,endpoint,statusHandler,params,valuse,null);
			
			webservice.doStart(statusHandler);
		}
	}
	
	/**
	 * Both status fields are disabled so they can only be viewed, not edited. A new MyMenu with
	 * one group is built each time the status reply arrives.
	 */
	public void initView(){
		if(car.IsOnline){
			isOnline.setText("在线");
		}else{
			isOnline.setText("不在线");
		}
		isOnline.setEnabled(false);
		
		if(car.isIsLock()){
			isLokc.setText("锁定");
		}else{
			isLokc.setText("解锁");
		}
		isLokc.setEnabled(false);
		
		//设置菜单列表内容
		List<String> data = new ArrayList<String>();
		//填充视图数据
		for(String title :menus){
			data.add(title);
		}
		//装载数据
		List<List<String>> temp = new ArrayList<List<String>>();
		temp.add(data);
		
		mymenu = new MyMenu(this.getApplicationContext(), temp,new ItemClickEvent());
		
	}
	
	//检查编辑文本框中的值是否已经改变了
	public boolean checkChange(String value,EditText edit){
		// A null stored value is treated as empty, so an empty field against a null value does not
		// count as a change, while "A1" against null does.
		String temp = edit.getText().toString();
		value = value == null?"":value;
		return !temp.equals(value);
	}
	//菜单的点击事件
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent = new Intent(CarInfo.this,CarNew.class);
				startActivity(intent);
				break;
			}
			mymenu.dismiss();
		}
	}
	//设置输入文本框中内容改变的监听器
	public class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			flag = true;
		}
		
	}
}
