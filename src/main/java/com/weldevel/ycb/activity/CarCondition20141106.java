/*
 * Loads a car examination result from a web service and shows it as a score, an animated progress
 * ring, a status button and a list of four system rows. onCreate binds the views, starts the
 * CarExamination request and sets up the title bar. Replies arrive on `handler`, keyed by `what`.
 * Case 0 parses the examination and fills the list. When the score is below 100, setViewText
 * starts a GetFaultList request, and its reply (case 1) adds faults to `dataFault` and rebuilds
 * the adapter. Both requests share one progress `dialog`, which the handler closes and clears on
 * every reply.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.adapter.ConditionAdapter;
import com.weldevel.ycb.entity.CarExaEntity;
import com.weldevel.ycb.entity.FaultEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.CircleProgressBar;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CarCondition20141106 extends Activity {
	private TextView tvPoint, tvPointDetail, tvCheck, tvCarNo, tvShare;
	private ListView lvCondition;
	private CircleProgressBar cpb;
	private Button btnVersion, btnLogin, btnBack, btnCheckCondition,
			btn_carStateResult;
	private CarExaEntity entity;
	/**
	 * Sent as the "start" value of every fault-list request; it starts at 1 and is only read in
	 * this class.
	 */
	private int failureIndex = 1;
	/**
	 * Labels for the car-selection dialog, one per bound car in the same order as
	 * `TabHostActivity.cars`, so a chosen index maps back to its car; a single placeholder entry
	 * is used when no car is bound.
	 */
	private String[] carNo;
	private MyProgressDialog dialog;
	private List<CarExaEntity.CarExaDtlEntity> data;
	/**
	 * Faults gathered from GetFaultList replies; requestFCode empties it before each fetch, and
	 * every ConditionAdapter built here shares this same list.
	 */
	private List<FaultEntity> dataFault = new ArrayList<FaultEntity>();
	private String TAG = "CarCondition20141106";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_condition20141106);
		initView();
		initData();
		initTop();
	}

	private void initView() {
		if (TabHostActivity.cars.size() > 0) {
			carNo = new String[TabHostActivity.cars.size()];
			for (int i = 0; i < TabHostActivity.cars.size(); i++) {
				UserCarsEntity uc = TabHostActivity.cars.get(i);
				carNo[i] = uc.getCarNo();
			}
		} else {
			carNo = new String[] { "您未绑定任何车辆" };
		}
		tvPoint = (TextView) findViewById(R.id.tv_car_condition_point);
		tvPointDetail = (TextView) findViewById(R.id.tv_car_condition_point_detail);
		tvCheck = (TextView) findViewById(R.id.tv_car_condition_check);
		// Tapping the check label reruns the full examination request; if a dialog is still open
		// it is reused rather than stacked.
		tvCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
		lvCondition = (ListView) findViewById(R.id.lv_car_condition);
		cpb = (CircleProgressBar) findViewById(R.id.cpb_car_condition);
		tvShare = (TextView) findViewById(R.id.tv_car_condition_share);
		tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareUtil(CarCondition20141106.this).share(v);
			}
		});
		btn_carStateResult = (Button) findViewById(R.id.btn_carStateResult);
		// Starts in the good state; setViewText switches it only when the score is below 100.
		btn_carStateResult.setText("车况良好");// 设置上边车况检测显示文字
		btn_carStateResult.setBackgroundColor(Color.parseColor("#06f73f"));
	}

	private void initData() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "CarExamination";
		String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "Tid" };
		// The terminal serial of the current car identifies which device to examine.
		String[] values = { TabHostActivity.car.TermSerial };

		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		// What sign 0 sends this reply to case 0 of the handler.
		webservice.setWhatSign(0);
		webservice.doStart(handler);

		// The dialog is created lazily because the handler sets it to null after every reply.
		if (dialog == null) {
			dialog = new MyProgressDialog(CarCondition20141106.this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}

		dialog.show();
	}

	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本:" + TabHostActivity.version + "\n");
	}

	/**
	 * Saves the examination's end date under "lastchecktime" in the "lastlocation" preferences and
	 * shows the score. For example, a score of 85 shows "85分", makes the abnormal-count line
	 * visible, switches the button to its abnormal state, starts the fault fetch and animates the
	 * ring from 0 to 85.
	 */
	private void setViewText() {
		SharedPreferences sp = getSharedPreferences("lastlocation",
				Context.MODE_PRIVATE);
		if (entity != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("lastchecktime", entity.getCheckDate_End());
			System.out.println(editor.commit());

			tvPoint.setText(entity.getScore() + "分");
			if (entity.getScore() < 100) {
				tvPointDetail.setText("检测发现" + entity.getAbnormalNum()
						+ " 项异常,点击可查看详情");
				tvPointDetail.setVisibility(View.VISIBLE);
			}
		}

		if (entity.getScore() < 100) {
			btn_carStateResult.setText("车况异常");
			btn_carStateResult.setBackgroundColor(Color.parseColor("#f58b86"));
			requestFCode();
		}
		// Runs on a background thread and calls setProgressNotInUiThread once per point, from 0 up
		// to and including the score, sleeping 10 ms between steps; a score of 85 gives 86 steps,
		// about 0.86 s.
		new Thread() {
			public void run() {
				for (int i = 0; i <= entity.getScore(); i++) {
					cpb.setProgressNotInUiThread(i);
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	private void requestFCode() {
		// Clearing first keeps a repeated fetch from adding the same faults twice.
		dataFault.clear();
		getFailuerLog(failureIndex, 1, false);
	}

	/**
	 * `sign` becomes the reply's `what`, and `isClear` is sent as text. The "start" value is read
	 * from `failureIndex`, FID is sent empty and IsPush is always "false".
	 */
	private void getFailuerLog(int start, int sign, boolean isClear) {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetFaultList";
		String endPoint = "http://www.service.example/Service/MobileAPI.asmx";
		String[] params = { "FID", "Tid", "Uid", "IsClear", "IsPush", "start" };
		String[] values = { "", TabHostActivity.car.TermSerial,
				TabHostActivity.user.getUserID() + "", isClear + "", "false",
				failureIndex + "" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(sign);
		webservice.doStart(handler);

		if (dialog == null) {
			dialog = new MyProgressDialog(CarCondition20141106.this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * The handler is created on the main thread, so replies are handled there and can touch views.
	 * It closes the dialog first, treats the literal result "timeout" as a toast-only case, and
	 * otherwise reads ResultFlag and ResultMsg from the JSON.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				String result = b.getString("result");
				JSONTokener jsonParserFirst = new JSONTokener(result);
				int resultType = 2; // 0 表示请求返回的数据获取成功,
									// 1表示返回的数据获取失败,2为网路异常或未知错误
				JSONObject entityFirst = null;
				String resultMsg = "";
				// If parsing throws, `resultType` stays 2, so neither success branch runs and the
				// screen is left unchanged.
				if (!result.equals("timeout")) {
					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				if (result.equals("timeout")) {
					Toast.makeText(CarCondition20141106.this, "连接超时", Toast.LENGTH_SHORT).show();
				} else {
					if (resultType == 0) { // 成功表示成功地检测了车况
						entity = JsonUtil.jsonToBean(resultMsg,
								CarExaEntity.class);

						// Details are reordered before the adapter is built, so the list always
						// shows these four systems in a fixed order.
						data = changeValueOrder(entity.getLstDtl());
						if (data != null) {
							ConditionAdapter adapter = new ConditionAdapter(
									CarCondition20141106.this, data, dataFault);
							lvCondition.setAdapter(adapter);
						}
						// This runs after the adapter is set; any fault fetch it starts reuses
						// `data` when its reply rebuilds the list.
						setViewText();
					}
				}
				break;
			case 1:
				b = msg.getData();
				result = b.getString("result");
				jsonParserFirst = new JSONTokener(result);
				resultType = 2; // 0 表示请求返回的数据获取成功,
								// 1表示返回的数据获取失败,2为网路异常或未知错误
				entityFirst = null;
				resultMsg = "";
				if (!result.equals("timeout")) {
					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (result.equals("timeout")) {
					Toast.makeText(CarCondition20141106.this, "连接超时", Toast.LENGTH_SHORT).show();
				} else {
					if (resultType == 0) { // 表示成功地获取故障代码列表
						List<FaultEntity> dataTemp = (List<FaultEntity>) JsonUtil
								.jsonToList(
										resultMsg,
										new TypeToken<List<FaultEntity>>() {
										}.getType());
						System.out.println("data temp size is "
								+ dataTemp.size());
						// Replies are appended rather than replacing the list; only requestFCode
						// empties it.
						dataFault.addAll(dataTemp);
					}
				}

				// The list is rebuilt even on a timeout or failure, so it shows whatever faults
				// have been gathered so far; before any examination has loaded, `data` is null and
				// nothing is rebuilt.
				if (data != null) {
					ConditionAdapter adapter = new ConditionAdapter(
							CarCondition20141106.this, data, dataFault);
					lvCondition.setAdapter(adapter);
				}

				break;
			}
		}
	};

	// 调整故障表单,底盘,动力,车身和通讯,四个系统按照这个顺序显示内容
	private List<CarExaEntity.CarExaDtlEntity> changeValueOrder(
			List<CarExaEntity.CarExaDtlEntity> dataServer) {
		// Maps each item name to its index, where a later duplicate overwrites an earlier one,
		// then picks the four names in order. For server order [power, body, chassis, comm], the
		// result is indices 2, 0, 1, 3. Items with any other name are left out.
		List<CarExaEntity.CarExaDtlEntity> oneList = new ArrayList<CarExaEntity.CarExaDtlEntity>();
		HashMap<String, Integer> items = new HashMap<String, Integer>();
		for (int i = 0; i < dataServer.size(); i++) {
			CarExaEntity.CarExaDtlEntity entity = dataServer.get(i);
			items.put(entity.getItemName(), i);
		}
		oneList.add(dataServer.get(items.get("底盘系统")));
		oneList.add(dataServer.get(items.get("动力系统")));
		oneList.add(dataServer.get(items.get("车身系统")));
		oneList.add(dataServer.get(items.get("通讯系统")));
		return oneList;
	}

	private void changeCar() {
		try {
			new AlertDialog.Builder(this)
					.setTitle("更换车辆")
					.setSingleChoiceItems(carNo, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which >= 0) {
										if (TabHostActivity.car != null) {
											TabHostActivity.car = TabHostActivity.cars
													.get(which);
											tvCarNo.setText(TabHostActivity.car
													.getCarNo());
										}
										if (TabHostActivity.carsetting != null) {
											TabHostActivity.carsetting = TabHostActivity.carsettings
													.get(which);
										}
									}

									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
