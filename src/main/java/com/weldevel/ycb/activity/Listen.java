/*
 * Sends a remote-listen request that links the current car's terminal to a phone number the user
 * enters, then reports the numeric reply as a toast. The listen button checks the number's length,
 * calls setListen to start the web-service call with user ID, terminal serial and phone number,
 * then shows a progress dialog. The handler closes the dialog and maps reply codes 0 to 3 to
 * messages. User and car are read from static fields on MainActivity, which must be set before
 * this activity is created.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.MainActivity;
import com.weldevel.ycb.R;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Listen extends Activity {
	private EditText et_phone, et_term;
	private TextView tv_carno, tv_term;
	private Button btn_listen, btn_back;
	private MyProgressDialog dialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result = msg.getData().getString("result");
			// Empty or "error" replies end silently after the dialog is closed; any other reply is
			// treated as an integer result code.
			if(result.equals("")||result.equals("error"))
				return;
			int resutType = Integer.parseInt(result);
			switch (resutType) {
			case 0:
				Toast.makeText(Listen.this, "设置成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(Listen.this, "该终端不在线。", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(Listen.this, "该终端正在进行定位操作，请稍后再试。", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(Listen.this, "该终端正在监听，请稍后再试。", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listen);
		btn_listen = (Button) findViewById(R.id.btn_listen);
		btn_listen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the length is checked here, so any 11 characters, such as "13800000000",
				// pass.
				if(et_phone.getText().length()==11){
					// The request is started before the dialog is shown; the handler closes it
					// whenever any reply arrives.
					setListen();
					if(dialog==null){
						dialog=new MyProgressDialog(Listen.this);
						dialog.setMessage("加载中");
					}
					dialog.show();
				}else{
					Toast.makeText(Listen.this, "请输入电话的号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		et_term = (EditText) findViewById(R.id.et_term);
		// Prefilled for display only; setListen sends the serial from MainActivity.car, not this
		// field's text.
		et_term.setText(MainActivity.car.getTermSerial());
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_carno = (TextView) findViewById(R.id.tv_carno);
		tv_carno.setText(MainActivity.car.getCarNo());
		tv_term = (TextView) findViewById(R.id.tv_term);
		tv_term.setText(MainActivity.car.getTermSerial());
		
		btn_back = (Button) findViewById(R.id.back);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// Back does not finish the activity; it broadcasts navIndex 0 and leaves
				// navigation to whatever receives that action.
				intent.setAction("com.weldevel.action.slidemenu");
				intent.putExtra("navIndex", 0);
				sendBroadcast(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void setListen(){
		String namespace = getString(R.string.webservice_namespace);
		String method = "setRomoteListen";
		String endpoint = "https://www.api-host.example/Service/MobileAPI.asmx";
		
		String[] params = { "userid", "terminalNum","phoneNum"};
		// The user ID is turned into text by concatenation, and the phone number is sent exactly
		// as typed.
		String[] values = {"" + MainActivity.user.getUserID(),MainActivity.car.getTermSerial(),et_phone.getText().toString()};
		HttpThread webservice = new HttpThread(namespace, method, endpoint,
				handler, params, values,null);
		webservice.doStart(handler);
	}
	
	/*手机号码*/
	public boolean checkPhone() {
		String regEx = "^1((3[4-9])||(5[0-2])||(5[7-9])||(8[7-8])||(82)||(47)||(54))\\d{8}$"; 
		Pattern pattern = Pattern.compile(regEx);
		Matcher m = pattern.matcher(et_phone.getText());
		// With the pattern anchored by ^ and $, find succeeds only if the whole input matches.
		return m.find();
	}
}
