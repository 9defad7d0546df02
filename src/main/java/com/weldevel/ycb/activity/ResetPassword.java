/*
 * Lets the user reset the login password using a phone number and an SMS-style verification code.
 * One button asks the user web service (GetYzm) to send a code, and the update button validates
 * the form and then sends number, new password and code to UpdatePwd. Both calls run through
 * HttpThread and report back on their own Handler, yzmHandler or updateHandler, which also dismiss
 * the shared progress dialog. A successful code request locks the code button behind a 60-second
 * countdown. A successful update clears the stored auto-login credentials.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import org.json.JSONTokener;

public class ResetPassword extends Activity {

	private EditText etAlarmmobile;// 报警号码
	private EditText etPassword;// 登录密码
	private EditText etYzm;// 验证码
	private Button btnUpdate;// 更新密码
	private Button btnBack;// 返回
	private Button btnYzm;// 获取验证码
	/**
	 * Shared by both requests: created lazily when a request starts and set back to null by
	 * whichever handler answers, so the next request builds a fresh one.
	 */
	private MyProgressDialog dialog;
	
	/**
	 * Seconds left before the code button is enabled again; runnable lowers it once per second and
	 * puts it back to 60 when it reaches zero.
	 */
	private int countDown = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true only lets the (empty) menu be shown.
		return true;
	}

	/*
	 * 初始化
	 */
	private void init() {
		btnUpdate = (Button) findViewById(R.id.updatepw);
		btnBack = (Button) findViewById(R.id.back);
		btnYzm = (Button) findViewById(R.id.btn_getyzm);
		etAlarmmobile = (EditText) findViewById(R.id.et_alarmmobile);
		etPassword = (EditText) findViewById(R.id.et_password);
		etYzm = (EditText) findViewById(R.id.et_yzm);
		
		// 获取验证码
		btnYzm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A code is requested only for text that isChinaMobile accepts, an 11-digit string
				// starting with 1; anything else, including an empty field, just shows the toast.
				if(isChinaMobile(etAlarmmobile.getText().toString())){
					getYzm(etAlarmmobile.getText().toString());
				}else{
					Toast.makeText(ResetPassword.this, "请输入正确的手机号嘛", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 更新密码
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 验证是否可空
				if (etAlarmmobile.getText().toString() != null
						&& !etAlarmmobile.getText().toString().equals("")) {
					// 验证格式正确
					if (!isChinaMobile(etAlarmmobile.getText().toString())) {
						Toast.makeText(ResetPassword.this,
								"请输入正确的手机号码",
								Toast.LENGTH_SHORT).show();
					}else{
						// 密码是否为空
						if (etPassword.getText().toString() != null
								&& !etPassword.getText().toString().equals("")) {
							// 验证密码格式
							if(!isCorrectPwd(etPassword.getText().toString())){
								Toast.makeText(ResetPassword.this,
										"密码格式不正确!\r\n正确格式为3~8位英文字母、数字或下划线组成",
										Toast.LENGTH_SHORT).show();
							}else{
								if (etYzm.getText().toString() != null
										&& !etYzm.getText().toString().equals("")) {
									// 更新密码
									updatePwd(etAlarmmobile.getText().toString(), etPassword.getText().toString(), etYzm.getText().toString());
								}else{
									Toast.makeText(ResetPassword.this,
											"请输入验证码",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(ResetPassword.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(ResetPassword.this, "报警号码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 获取验证码
	 * @param AlarmMobile 报警号码
	 */
	private void getYzm(String AlarmMobile) {
		String namespace = this.getString(R.string.webservice_namespace);
		String method = "GetYzm";
		String endPoint = this
				.getString(R.string.webservice_endpoint_userservice);
		String[] params = new String[] { "AlarmMobile" };
		// Names and values are paired by position, so AlarmMobile carries the entered number.
		String[] values = new String[] { AlarmMobile};

		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				yzmHandler, params, values, null);
		webservice.doStart(yzmHandler);

		// The dialog is shown after the request has started and is closed by yzmHandler when the
		// reply arrives.
		if (dialog == null) {
			dialog = new MyProgressDialog(ResetPassword.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}
	
	/**
	 * 更新密码
	 * @param alarmMobile 报警号码
	 * @param newPwd 新密码
	 * @param yzm 验证码
	 */
	private void updatePwd(String alarmMobile, String newPwd, String yzm){
		String namespace = this.getString(R.string.webservice_namespace);
		String method = "UpdatePwd";
		String endPoint = this
				.getString(R.string.webservice_endpoint_userservice);
		// The three names and three values must stay in the same order; swapping entries would
		// send the code in the NewPwd slot.
		String[] params = new String[] { "AlarmMobile", "NewPwd", "Yzm" };
		String[] values = new String[] { alarmMobile, newPwd, yzm };

		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				updateHandler, params, values, null);
		webservice.doStart(updateHandler);

		if (dialog == null) {
			dialog = new MyProgressDialog(ResetPassword.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}
	
	/**
	 * Receives the GetYzm reply and reads the "result" string from the message bundle; a missing
	 * or empty result only closes the dialog.
	 */
	private Handler yzmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			Bundle b = msg.getData();
			String result = b.getString("result");
			if (result != null && !result.equals("")) {
				// Only a case-insensitive "ok" counts as success; any other non-empty text from
				// the server is shown to the user unchanged.
				if (result.equalsIgnoreCase("ok")) {
					Toast.makeText(ResetPassword.this, "请注意查收信息",
							Toast.LENGTH_SHORT).show();
					// Starts the countdown at once, and the button is made unclickable and greyed
					// until runnable restores it.
					timeHandler.postDelayed(runnable, 0);
					// 验证码按钮不能点击
					btnYzm.setClickable(false);
					btnYzm.setTextColor(Color.parseColor("#ffcccccc"));
				} else {
					Toast.makeText(ResetPassword.this, result,
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};
	
	/**
	 * Turns the UpdatePwd reply into a message: OK, TimeOut, YzmRrror and NoUser are matched
	 * ignoring case, and any other non-empty text is shown as it came.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			Bundle b = msg.getData();
			String result = b.getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			if (result != null && !result.equals("")) {
				// 密码设置成功
				if (result.equalsIgnoreCase("OK")) {
					Toast.makeText(ResetPassword.this, "密码设置成功",
							Toast.LENGTH_SHORT).show();
					// 变为手动登录状态 最后一次登录的用户密码都为空
					SharedPreferences autologin = getSharedPreferences(
							"lastlocation", MODE_PRIVATE);
					SharedPreferences.Editor editor = autologin.edit();
					editor.putBoolean("autologin", false);
					editor.putString("username", "");
					editor.putString("password", "");
					editor.commit();
				} 
				// 验证码超时
				else if (result.equalsIgnoreCase("TimeOut")) {
					Toast.makeText(ResetPassword.this, "验证码已过期",
							Toast.LENGTH_SHORT).show();
				} 
				// 验证码错误
				else if (result.equalsIgnoreCase("YzmRrror")) {
					Toast.makeText(ResetPassword.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
				} 
				// 该报警号码无相关绑定终端
				else if (result.equalsIgnoreCase("NoUser")) {
					Toast.makeText(ResetPassword.this, "该报警号码没有绑定终端",
							Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(ResetPassword.this, result,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	};
	
	/**
	 * 验证码按钮点击后延时
	 */
	private Handler timeHandler = new Handler();
	/**
	 * Each run shows the current count and then decrements it. Starting from 60, the button reads
	 * 60, 59 … 1, and the run that drops the count to 0 restores label, colour and clickability
	 * and resets the count to 60 for the next request.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			btnYzm.setText("获取验证码 " + countDown);
			countDown--;
			if(countDown <= 0){
				countDown = 60;
				// 验证码按钮可以点击 并显示“获取验证码”
				btnYzm.setTextColor(Color.parseColor("#ffffffff"));
				btnYzm.setText("获取验证码");
				btnYzm.setClickable(true);
			} else {
				// Reposting itself every 1000 ms keeps the countdown going; nothing is reposted
				// once it has ended.
				timeHandler.postDelayed(this, 1000);	
			}
		}
	};
	
	/**
	 * 检查是否为以1开头的11位手机号码
	 * 
	 * @param s
	 * @return
	 */
	public boolean isChinaMobile(String s) {
		// The pattern is anchored on both ends, so exactly eleven digits with a leading 1 are
		// needed; spaces or a leading + make it fail.
		String regex = "^1\\d{10}$";
		return s.matches(regex);
	}

	/**
	 * 验证密码格式正不正确
	 * 
	 * @param pw
	 * @return
	 */
	public boolean isCorrectPwd(String pw) {
		String regex = "^[a-zA-Z0-9_]{3,8}$";
		return pw.matches(regex);
	}

}
