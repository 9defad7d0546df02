/*
 * Looks up a fault code through a web-service call and shows its category, definition and meaning.
 * A lookup starts either from a code passed in the launching intent or from the search button.
 * getFcode stores the code in the shared fcode field, starts the request and shows a progress
 * dialog. The handler then closes the dialog, parses the reply and fills the text views through
 * setTextView. Time and car number come only from the intent or from TabHostActivity.car.
 */
package com.weldevel.ycb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * @content 故障码查询
 */
public class Knowledge extends Activity{

	private EditText etFcode;
	
	private TextView tvCarNo;
	private TextView tvTime;
	private TextView tvCat;
	private TextView tvCh;
	private TextView tvFcode;
	private TextView tvMeaning;
	
	private Button btnSearch;
	private Button btnShare;
	
	private WebView wv;
	
	private MyProgressDialog dialog;
	
	/**
	 * Overwritten by every getFcode call, so setTextView shows the code that was requested rather
	 * than whatever is in the input box by the time the reply arrives.
	 */
	private String fcode;
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			// The dialog is closed and dropped before any branching, so it goes away even on a
			// timeout or a parse failure; getFcode creates a fresh one next time.
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			switch (msg.what) {
			case 0://获取故障码
				// Starts at 2, a case that does nothing, so a timeout or an unparsable reply
				// leaves the views unchanged.
				int resultType = 2;
				String resultMsg = "";
				
				String result=msg.getData().getString("result");
				@SuppressWarnings("deprecation")
				JSONTokener jsonParserFirst=new JSONTokener(result);
				
				// The literal "timeout" is not JSON, so parsing is skipped for it and the toast
				// below reports it instead.
				if(!result.equals("timeout"))
				try {
					JSONObject entityFirst=(JSONObject)jsonParserFirst.nextValue();
					resultType=entityFirst.getInt("ResultFlag");
					resultMsg=entityFirst.getString("ResultMsg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(result.equals("timeout")){
					Toast.makeText(Knowledge.this, "连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only ResultFlag 0 updates the screen; in that case ResultMsg holds the fault
				// entity as JSON, which is converted to FaultEntity and shown.
				switch (resultType) {
				case 0:
					FaultEntity temp=JsonUtil.jsonToBean(resultMsg,FaultEntity.class);
					setTextView(temp);
					break;
				case 1:
					break;
				case 2:
					break;
				default:
					break;
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_knowledge);
		initView();
		initTop();
	}

	private void initView(){
		etFcode=(EditText) findViewById(R.id.et_knowledge_fcode);
		
		tvCarNo=(TextView) findViewById(R.id.tv_knowledge_car_no);
		tvTime=(TextView) findViewById(R.id.tv_knowledge_time);
		tvCat=(TextView) findViewById(R.id.tv_knowledge_cat);
		tvCh=(TextView)findViewById(R.id.tv_knowledge_ch);
		tvFcode=(TextView) findViewById(R.id.tv_knowledge_fcode);
		tvMeaning=(TextView) findViewById(R.id.tv_knowledge_meaning);
		
		btnSearch=(Button) findViewById(R.id.btn_knowledge_search);
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input returns before any request is sent or any dialog is shown.
				if(etFcode.getText().toString()==null||etFcode.getText().toString().equals(""))
					return;
				getFcode(etFcode.getText().toString());
				// Time and car number are cleared because they describe the code passed in the
				// intent, not one searched by hand.
				tvTime.setText("");
				tvCarNo.setText("");
			}
		});
		
		Intent intent=getIntent();
		fcode = intent.getStringExtra("fcode");
		String time=intent.getStringExtra("time");
		// A missing flag reads as false, and false means the car number is taken from
		// TabHostActivity.car.
		boolean flag=intent.getExtras().getBoolean("flag", false);
		// A code in the intent starts a lookup at once and is shown before the reply arrives.
		if(fcode!=null&&!fcode.equals("")){
			getFcode(fcode);
			tvFcode.setText(fcode);
		}	
		if(time!=null&&!time.equals("")){
			tvTime.setText(time);
		}
		if(flag==false){
			tvCarNo.setText(TabHostActivity.car.getCarNo());
		}
		
		btnShare = (Button) findViewById(R.id.btn_knowledge_share);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareUtil shareUtil=new ShareUtil(Knowledge.this);
				shareUtil.share(v);
			}
		});
	}
	
	private void initTop(){
		LinearLayout btnBack=(LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tvVersion=(TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n"+TabHostActivity.version+"\n");
	}
	
	private void setTextView(FaultEntity entity){
		tvCat.setText(entity.getCategory());
		tvCh.setText(entity.getCH_Definition());
		tvMeaning.setText(entity.getMeaning());
		tvFcode.setText(fcode);
	}
	
	private void getFcode(String fcode){
		
		// Kept in its original case so setTextView shows it as given, while the request below
		// sends it upper-cased.
		this.fcode = fcode;
		
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetDTCDetail";
		String endPoint = "http://www.api-host.example/Service/MobileAPI.asmx";
		
		String[] params = { "fCode" };  
		// Upper-cased before sending, so "p0301" is sent as "P0301".
		String[] values = { fcode.toUpperCase() };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values,null);
		// What code 0 matches the only case the handler acts on.
		webservice.setWhatSign(0);
		webservice.doStart(handler);
		
		
		// An open dialog is reused, so a second search while the first is pending shows the same
		// dialog instead of stacking another.
		if(dialog==null){
			dialog=new MyProgressDialog(this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads every link inside the same view, and clears the history before loading any URL
	 * containing "Login.aspx".
	 */
	class MyWebViewClient extends WebViewClient{
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("Login.aspx")){
				//清除
				view.clearHistory();
			}
			view.loadUrl(url);
			return false;
		}
	}
}
