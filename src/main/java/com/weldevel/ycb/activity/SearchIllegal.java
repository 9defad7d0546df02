/*
 * Lets the user look up traffic violations for a vehicle and shows the results in MessageCenter.
 * initView pre-fills the form from TabHostActivity's current car and its settings. The search
 * button calls getIllegal, which sends a GetViolateLog web-service call through HttpThread with
 * the handler as callback and shows a progress dialog. The handler closes the dialog, reads
 * ResultFlag and ResultMsg from the reply, and then either forwards the parsed violation list or
 * shows a toast.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.ViolateLogsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchIllegal extends Activity {
	private final String TAG = "SearchIllegal";
	private EditText etVin, etCerNo;
	private EditText etEngineNo, etCarNo;
	private EditText etProvince, etCity;
	private TextView tvSearch;
	/**
	 * Created lazily by getIllegal and set to null by the handler after a reply, so each search
	 * builds a new dialog.
	 */
	private MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.activity_search_illegal);
        initView();
        initTop();
	}
	
	private void initView(){
		etVin = (EditText) findViewById(R.id.et_search_illegal_vin);
		etCerNo = (EditText) findViewById(R.id.et_search_illegal_cer_no); 
		etEngineNo = (EditText) findViewById(R.id.et_search_illegal_engine_no); 
		etCarNo = (EditText) findViewById(R.id.et_search_illegal_car_no); 
		etProvince = (EditText) findViewById(R.id.et_search_illegal_province); 
		etCity = (EditText) findViewById(R.id.et_search_illegal_city); 
		
		tvSearch = (TextView) findViewById(R.id.tv_search_illegal_search);
		tvSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getIllegal();
			}
		});
		
		// Pre-filling needs carsetting to be loaded, yet the car number is read from
		// TabHostActivity.car rather than from carsetting.
		if(TabHostActivity.carsetting != null){
			etCarNo.setText(TabHostActivity.car.getCarNo());
			// Keeps only the last six VIN characters: for a 17-character VIN, 17-6=11, and
			// substring(11) returns positions 11 to 16. A VIN shorter than six leaves the field
			// blank.
			if (TabHostActivity.carsetting.getVIN().length()-6 >= 0) {//判断从第几位开始，后面的即为所获取的信息
				etVin.setText(TabHostActivity.carsetting.getVIN().substring(TabHostActivity.carsetting.getVIN().length()-6));
				String result= TabHostActivity.carsetting.getVIN().substring(TabHostActivity.carsetting.getVIN().length()-6);
				Log.d(TAG, "result:"+result);
			}
			// Same rule with four characters: a 10-character engine number gives substring(6),
			// which is its last four characters.
			if (TabHostActivity.carsetting.getEngineNo().length()-4 >= 0) {//判断从第几位开始，后面的即为所获取的信息
				etEngineNo.setText(TabHostActivity.carsetting.getEngineNo().substring(TabHostActivity.carsetting.getEngineNo().length()-4));
			}
			etCerNo.setText(TabHostActivity.carsetting.getCerNo());
		}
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
	
	private void getIllegal(){
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetViolateLog";
		String endpoint = "http://api.vehicle-service.example/Service/MobileAPI.asmx";
		// Matched to valuse by position; province and city are always sent empty.
		String[] params = { "province", "city", "carNo", "vin", "engineNo", "cerNo"};
		String[] valuse = {"", "", etCarNo.getText().toString(), etVin.getText().toString(), etEngineNo.getText().toString(), etCerNo.getText().toString()};
		HttpThread webservice = new HttpThread(namespace, method, endpoint,handler, params, valuse, null);
		webservice.doStart(handler);
		
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}
	
	/**
	 * Built as a field on the main thread, so handleMessage runs there and may touch views; only
	 * what == 0 is acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			{
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				String result = msg.getData().getString("result");

				JSONTokener jsonParserFirst = new JSONTokener(result);
				// Stays 2 when the reply is "timeout" or fails to parse, so such replies reach the
				// toast branch instead of the success path.
				int resultType = 2;
				String resultMsg = "";
				try {
					if (result != null && !result.equals("timeout")) {
						JSONObject entityFirst = new JSONObject(jsonParserFirst);
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				System.out.println(result);

				if (result != null && !result.equals("")) {
					if (resultType == 0) {
						// On success, ResultMsg carries the violation list as a JSON string; a
						// null list from JsonUtil is reported as no new violations.
						ArrayList<ViolateLogsEntity> list = (ArrayList<ViolateLogsEntity>) JsonUtil.jsonToList(resultMsg, new TypeToken<List<ViolateLogsEntity>>() {}.getType());
						if (list != null) {
							Intent intent = new Intent(SearchIllegal.this, MessageCenter.class);
							intent.putExtra("illegal", true);
							intent.putExtra("data", list);
							startActivity(intent);
						} else {
							Toast.makeText(SearchIllegal.this, "您没有新的违章信息。", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SearchIllegal.this, resultMsg,Toast.LENGTH_SHORT).show();
					}
				}
			}
				break;
			default:
				// 什么都不做
				break;
			}
		}
	};		
}
