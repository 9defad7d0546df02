/*
 * Collects free-text feedback, or a car-repair question when the isCarFixed extra is true, and
 * sends it with the user's ID and name through the feedSugestion web-service call. The save button
 * checks the text and calls submit, which starts HttpThread and shows a progress dialog. The
 * handler then closes the dialog and shows a success or failure toast based on ResultFlag. Another
 * button places a phone call to support.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Suggestion extends Activity {
	private EditText et_sug;
	private Button btn_feed;
	private Button btn_back;
	private Button btn_phoneNumber;
	private TextView inputTitleHint;
	/**
	 * Intent extra key that callers set to true to switch the form's hint and heading to repair
	 * consultation.
	 */
	public static final String isCarFixed = "isCarFixed";
	private MyProgressDialog dialog;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion);

		et_sug = (EditText) findViewById(R.id.ed_suggestion);
		btn_feed = (Button) findViewById(R.id.btn_suggestion_save);
		btn_feed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String submitStr = et_sug.getText().toString();
				// Only an exactly empty string is rejected, so whitespace-only text is still
				// submitted.
				if (submitStr == null || submitStr.equals("")) {
					Toast.makeText(Suggestion.this, "建议不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					submit();
				}
			}
		});
		btn_back = (Button) findViewById(R.id.btn_suggestion_cancel);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		
		btn_phoneNumber = (Button) findViewById(R.id.btn_phoneNumber);
		btn_phoneNumber.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callSupport();
			}
		});
		
		if (getIntent().getBooleanExtra(isCarFixed, false)) {
			et_sug.setHint("输入汽修咨询信息");
			inputTitleHint = (TextView) findViewById(R.id.inputTitleHint);
			inputTitleHint.setText("汽修咨询");
		}

		initTop();
	}
	
	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号" + "\n" + TabHostActivity.version + "\n");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds no items, and returning true still reports the menu as handled.
		return true;
	}

	public void submit() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "feedSugestion";
		String endpoint = "http://api.vehicle-service.example/Service/MobileAPI.asmx";
		String[] params = { "userid", "username", "content" };
		// Adding an empty string turns the ID and name into text, while the content is the field's
		// text as typed.
		String[] valuse = { TabHostActivity.user.getUserID() + "",
				TabHostActivity.user.getUserName() + "",
				et_sug.getText().toString() };
		HttpThread webservice = new HttpThread(namespace, method, endpoint,
				handler, params, valuse, null);
		webservice.doStart(handler);

		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed and cleared on every message, so the next submit builds a new dialog.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = msg.getData().getString("result");

			JSONTokener jsonParserFirst = new JSONTokener(result);
			// Defaults to 2, so a "timeout" reply or one that fails to parse is reported as a
			// failed submission; only ResultFlag 0 counts as success.
			int resultType = 2;
			try {
				if (result != null && !result.equals("timeout")) {
					JSONObject entityFirst = new JSONObject(jsonParserFirst);
					resultType = entityFirst.getInt("ResultFlag");
					entityFirst.getString("ResultMsg");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			System.out.println(result);

			// A null or empty result shows no toast at all.
			if (result != null && !result.equals("")) {
				if (resultType == 0) {
					Toast.makeText(Suggestion.this, "提交成功,感谢您的宝贵建议", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Suggestion.this, "发生错误,提交失败",Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private void callSupport(){
		// ACTION_CALL dials immediately instead of opening the dialer, which Android allows only
		// when the app holds the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
		startActivity(intent);    
	}
	
}
