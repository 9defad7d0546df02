/*
 * Sends a password change to the ModifyPassword web service and reports the outcome in a toast.
 * changePasswor starts an HttpThread with the user id and both fields, then shows the progress
 * dialog. The handler's case 0 dismisses the dialog, reads ResultFlag and ResultMsg from the JSON
 * reply and picks the toast. initTop wires the title-bar back action and shows
 * TabHostActivity.version.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

//修改密码
public class ChangPassword extends Activity {

	private EditText etOld;
	private EditText etNew;
	private Button btnSave;
	private Button btnCancel;
	private TextView tvBack;
	
	private MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chang_password);
		initView();
		initTop();
	}

	private void initView() {
		etOld = (EditText) findViewById(R.id.et_change_password_old_password);
		etNew = (EditText) findViewById(R.id.et_change_password_new_password);
		btnSave = (Button) findViewById(R.id.btn_change_password_save);
		btnCancel = (Button) findViewById(R.id.btn_change_password_back);

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePasswor();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangPassword.this.finish();
			}
		});
	}
	
	private void initTop() {
		tvBack = (TextView) findViewById(R.id.tv_title_top_back);
		tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangPassword.this.finish();
			}
		});
		
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		// The version sits between line breaks below its label, in one TextView.
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}
	
	/**
	 * Created on the UI thread, so toasts run on the main thread. Only message code 0 is handled;
	 * any other code leaves the dialog showing.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				
				if(dialog!=null){
					dialog.dismiss();
					dialog = null;
				}
				
				Bundle bundle = msg.getData();
		        String result = bundle.getString("result");
		        
		        JSONTokener jsonParserFirst = new JSONTokener(result);
		        JSONObject entityFirst;
		        // Defaults to 2, so a reply that is never parsed is not treated as success; it
		        // falls through to the timeout or message branches.
		        int resultType = 2;
		        String resultMsg = "";
		        
		        // The literal reply "timeout" skips JSON parsing, and the timeout branch below
		        // catches it. A parse failure keeps resultType 2 and an empty resultMsg.
		        if(!"timeout".equals(result)){
		        	try {
		    			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
		    			entityFirst = (JSONObject) jsonParserFirst.nextValue();
		    			resultType = entityFirst.getInt("ResultFlag");
		    			resultMsg = entityFirst.getString("ResultMsg");
		    		} catch (JSONException e1) {
		    			e1.printStackTrace();
		    		}
		        }
		        
		        if(result == null || result.equals("")){
		        	
		        }else if(resultType == 0){
		        	// ResultFlag 0 means success; any other flag, or a failed parse, shows
		        	// ResultMsg, which may be empty.
		        	Toast.makeText(ChangPassword.this, "更新成功", Toast.LENGTH_SHORT).show();
		        	
		        }else if(result.equals("timeout")){
		        	System.out.println("3 user");
		        	Toast.makeText(ChangPassword.this, "连接超时", Toast.LENGTH_SHORT).show();
		        	
		        	
		        }else {
		        	Toast.makeText(ChangPassword.this, resultMsg, Toast.LENGTH_SHORT).show();
		        }
			}
			break;
			} 
	};};
	
	public void changePasswor(){
		String namespace = getString(R.string.webservice_namespace);
    	String method = "ModifyPassword";
    	String endpoint = "https://www.service.example/Service/MobileAPI.asmx";
    	String[] params = {"UserID","OldPwd","NewPwd"};
    	// The user id is turned into text by string concatenation; both passwords are sent exactly
    	// as typed, including empty strings.
    	String[] valuse = {TabHostActivity.user.getUserID() + "", etOld.getText().toString(), etNew.getText().toString()};
    	HttpThread webservice = new HttpThread(namespace, method, endpoint, handler, params, valuse,null);
    	webservice.doStart(handler);
    	
    	// One dialog is kept while a request runs; the handler dismisses it and nulls the field,
    	// so the next save builds a new one.
    	if(dialog==null){
			dialog = new MyProgressDialog(this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}
}
