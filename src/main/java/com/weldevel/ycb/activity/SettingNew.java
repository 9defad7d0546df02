/*
 * Shows and edits the settings of the car currently selected in TabHostActivity: VIN, engine
 * number, certificate number, plate, alarm mobile, car type, brand, series and model. The settings
 * are loaded with GetCarSetting through HttpThread, whose reply reaches handler with what 0, and
 * saved with UpdateCarSettingFile, whose reply reaches it with what 1. Brand, series and model are
 * picked one after another: each GetCarModelList reply reaches brandHandler with what 1 to 3 and
 * opens a choice dialog that stores a label and a code. The loaded settings live in entity and are
 * shared as TabHostActivity.carsetting. The save button first switches the form to edit mode and
 * then validates and submits it.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.CarSettingEntity;
import com.weldevel.ycb.entity.ItemEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.AddressUtil;
import com.weldevel.ycb.util.DateTimePickDialogUtil;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingNew extends Activity {
	// ----支持多车----车牌号下拉框--下拉框显示值---
	private String[] carNo;
	/**
	 * Shows the plate of TabHostActivity.car; tapping it opens the car switch dialog.
	 */
	private TextView tv_carno;
	/**
	 * Shows the terminal serial of TabHostActivity.car, which is also the Tid that getCarSetting
	 * sends.
	 */
	private TextView tv_term;
	boolean updateflag;
	/**
	 * True while the form is in edit mode. The first save tap sets it; cancel, or a save that has
	 * changes, clears it.
	 */
	private boolean changeFlag;

	private EditText etVin;
	private EditText etEnginNo;
	private EditText etCerNo;
	private EditText etCarNo;
	private TextView etCarType;
	private EditText etAlarmNo;

	private TextView fileSave;
	private TextView fileCancel;
	private Spinner spcity;
	private Spinner spprovince;
	private List provinceData;
	private List cityData;

	private List provinceList;
	private List cityList;

	private String selectedProvince;
	private String selectedCity;

	/**
	 * Numeric car type code: 1, 2, 4, 5 or 6 for the five labels in the picker, for example 挂车 is
	 * 4. It is sent to the server as text.
	 */
	private int carType;
	/**
	 * One progress dialog shared by all requests. Each request creates it only if it is null, and
	 * each reply dismisses it and sets it back to null.
	 */
	private MyProgressDialog dialog;
	private TextView tvBrand;
	private TextView etSer;
	private TextView tvModel;
	private String tempphone;
	/**
	 * Settings last loaded for carID, or null after a failed load. Change detection compares the
	 * form against it, and resetView restores the form from it.
	 */
	private CarSettingEntity entity;
	// 是否是从tab控件点击过来
	private boolean flagFromTabMenu;
	private boolean flag;
	/**
	 * Cars ID whose settings entity holds, or 0 after a failed load.
	 */
	private long carID;
	private boolean careFlag;
	private boolean carFlag;
	private boolean checkFlag;

	private DateTimePickDialogUtil dateDialog;
	private String[] brands;
	private String[] sers;
	private String[] models;
	/**
	 * Items from the last brand, series and model replies. createDialog indexes them by the chosen
	 * position, so they must stay in the same order as the label arrays built from them.
	 */
	private ArrayList<ItemEntity> dataBrand;
	private ArrayList<ItemEntity> dataSer;
	private ArrayList<ItemEntity> dataModel;
	/**
	 * Server codes (item values) of the chosen brand, series and model; the TextViews hold the
	 * matching labels. Only valueBrand starts as "", and the emptiness checks also accept null.
	 */
	private String valueBrand = "";
	private String valueSer;
	private String valueModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_new);
		flagFromTabMenu = this.getIntent().getBooleanExtra("setting", false);
		// When called from onCreate, entity is still null, so initFile only finds the views and
		// wires the listeners. The handler calls it again after a load to fill the fields.
		initFile();
		initView();
		initTop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断当前车辆是否所登录车辆，若不是，重新调用接口获取当前车辆设置
		if (TabHostActivity.car != null) {
			// Reloads only when the selected car differs from the last one loaded successfully. A
			// failed load clears carID, so the next resume retries.
			if (carID != TabHostActivity.car.getCarsID()) {
				getCarSetting();
			}
		} else {
			Toast.makeText(SettingNew.this, "您未绑定任何终端", Toast.LENGTH_SHORT)
					.show();
		}
		// 多车版本初始化carNo 下拉项
		if (TabHostActivity.cars.size() > 0) {
			carNo = new String[TabHostActivity.cars.size()];
			for (int i = 0; i < TabHostActivity.cars.size(); i++) {
				UserCarsEntity uc = TabHostActivity.cars.get(i);
				carNo[i] = uc.getCarNo();
			}
		} else {
			carNo = new String[] { "您未绑定任何车辆" };
		}
		// 注册刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.weldevel.action.refresh");
		// Registered here and unregistered in onPause, so refreshes arrive only while the screen
		// is visible. The two calls must stay paired, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(refreshBroadcastReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消广播
		unregisterReceiver(refreshBroadcastReceiver);
	}

	private void initView() {
		tv_carno = (TextView) findViewById(R.id.tv_car_no_select);
		tv_term = (TextView) findViewById(R.id.tv_term);

		// Reads TabHostActivity.car whenever cars has entries, so car must be set whenever the
		// list is non-empty.
		if (TabHostActivity.cars != null && !TabHostActivity.cars.isEmpty()) {
			tv_carno.setText(TabHostActivity.car.getCarNo());
			tv_term.setText(TabHostActivity.car.getTermSerial());
		}

		tv_carno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no cars, carNo holds only the placeholder text, so the dialog is not
				// offered.
				if(TabHostActivity.cars.size() > 0){
					changeCar();					
				}
			}
		});
	}

	private void initTop() {
		LinearLayout btnBack = (LinearLayout) findViewById(R.id.linear_title_top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 显示版本号
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		// Shows the app version held by TabHostActivity.
		tvVersion.setText("版本号\n"
				+ TabHostActivity.version + "\n");
	}

	private void initFile() {
		etVin = (EditText) findViewById(R.id.et_vin);
		etEnginNo = (EditText) findViewById(R.id.et_engine_no);
		etCerNo = (EditText) findViewById(R.id.et_cer_no);
		etCarType = (TextView) findViewById(R.id.et_setting_car_file_car_type);
		etCarNo = (EditText) findViewById(R.id.et_setting_car_file_car_no);
		etAlarmNo = (EditText) findViewById(R.id.et_alarm_no);
		etSer = (TextView) findViewById(R.id.et_ser);
		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvModel = (TextView) findViewById(R.id.tv_model);

		// Null on the call from onCreate and after a failed load. In that case the fields keep
		// their text and only the listeners are wired.
		if (entity != null) {
			tvBrand.setText(entity.getBrand());
			tvModel.setText(entity.getModel());
			etVin.setText(entity.getVIN());
			etEnginNo.setText(entity.getEngineNo());
			etCerNo.setText(entity.getCerNo());
			etSer.setText(entity.getSeries());
			etAlarmNo.setText(entity.getAlarmMobile());
			// A null or non-numeric stored type makes parseInt throw, and carType then falls back
			// to 1.
			try {
				carType = Integer.parseInt(entity.getCarType());
			} catch (Exception e) {
				carType = 1;
			}
			// Codes 1, 2, 4, 5 and 6 get their label and 111 leaves the label unchanged. Any other
			// code shows 小型汽车 but keeps its own value: a stored "3" shows the small-car label
			// while carType stays 3.
			switch (carType) {
			case 1:
				etCarType.setText("小型汽车");
				break;
			case 2:
				etCarType.setText("大型汽车");
				break;
			case 4:
				etCarType.setText("挂车");
				break;
			case 5:
				etCarType.setText("外籍车牌");
				break;
			case 6:
				etCarType.setText("境外汽车");
				break;
			case 111:
				break;
			default:
				etCarType.setText("小型汽车");
				break;
			}
			etCarNo.setText(entity.getCarNo());
			valueModel = entity.getModelValue();
			valueSer = entity.getSeriesValue();
			valueBrand = entity.getBrandValue();
		}
		// 车辆类型选择
		final String[] carTypes = new String[] { "小型汽车", "大型汽车", "挂车", "外籍车牌",
				"境外汽车" };
		// Picker position 0 to 4 maps to codes 1, 2, 4, 5, 6, skipping 3. For example, choosing 挂车
		// at position 2 sets carType to 4. The dialog always preselects position 0, whatever the
		// current type is.
		etCarType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SettingNew.this)
						.setTitle("")
						.setSingleChoiceItems(carTypes, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (which >= 0) {
											etCarType.setText(carTypes[which]);
											switch (which) {
											case 0:
												carType = 1;
												break;
											case 1:
												carType = 2;
												break;
											case 2:
												carType = 4;
												break;
											case 3:
												carType = 5;
												break;
											case 4:
												carType = 6;
												break;
											}
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// A new brand clears the series and model labels and codes, so the series and model chosen
		// for the old brand are not kept. The brand label is clickable only in edit mode.
		tvBrand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 with an empty parent asks for all brands; the reply opens the brand
				// dialog in brandHandler case 1.
				getCarModelList(1, "");
				tvModel.setText("");
				etSer.setText("");
				etSer.setClickable(true);
				valueSer = "";
				valueModel = "";
			}
		});

		etSer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Series are listed under the chosen brand code, so no request is sent until a
				// brand code exists.
				if (valueBrand == null || valueBrand.equals("")) {
					new AlertDialog.Builder(SettingNew.this).setTitle("请选择品牌")
							.setNegativeButton("确定", null).show();
				} else {
					getCarModelList(2, valueBrand);
				}
				// The model label becomes clickable on any series tap, even when no request was
				// sent.
				tvModel.setClickable(true);
			}
		});
		tvModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Models are listed under the chosen series code, which is the type 3 parent.
				if (valueSer == null || valueSer.equals("")) {
					new AlertDialog.Builder(SettingNew.this).setTitle("请选择系列")
							.setNegativeButton("确定", null).show();
				} else {
					getCarModelList(3, valueSer);
				}
			}
		});
		// ----------无法编辑
		etEnginNo.clearFocus();
		etCerNo.clearFocus();
		etAlarmNo.clearFocus();
		etCarNo.clearFocus();
		etVin.setEnabled(false);
		etEnginNo.setEnabled(false);
		etCerNo.setEnabled(false);
		tvModel.setClickable(false);
		tvBrand.setClickable(false);
		etSer.setClickable(false);
		etAlarmNo.setEnabled(false);
		etCarNo.setEnabled(false);
		fileSave = (TextView) findViewById(R.id.tv_setting_car_file_save);
		// The button does two jobs, chosen by changeFlag: the first tap unlocks editing and
		// relabels it 保存, and the next tap validates and submits.
		fileSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without loaded settings the tap does nothing, so editing cannot start before a
				// successful load.
				if(entity != null){
					if (!changeFlag) {
						// 更改保存状态
						fileSave.setBackgroundResource(R.drawable.confirm_button_nor);
						fileCancel
								.setBackgroundResource(R.drawable.cancel_button_nor);
						// 更改保存按钮
						fileCancel.setClickable(true);
						// ---文本可编辑状态
						changeFlag = true;
						etVin.setEnabled(true);
						etEnginNo.setEnabled(true);
						etCerNo.setEnabled(true);
						tvBrand.setClickable(true);
						etCarType.setClickable(true);
						etAlarmNo.setEnabled(true);
						etCarNo.setEnabled(true);
						fileSave.setText("保存");
					} else {
						// ------以下判断---判断文本是否已经更改
						if (etVin.getText().toString() != null
								&& !etVin.getText().toString().equals("")
								&& etVin.getText().toString().length() >= 6) {
							if (etCarNo.getText().toString() != null
									&& !etCarNo.getText().toString().equals("")) {
								if (etEnginNo.getText().toString() != null
										&& !etEnginNo.getText().toString()
												.equals("")
										&& etEnginNo.getText().length() >= 6) {

									// isChinaMobile shows its own toast when the number is
									// rejected, so this branch needs no else.
									if (isChinaMobile(etAlarmNo.getText()
											.toString())) {
										if (valueBrand == null || valueBrand.equals("")) {
											createToast("请选择品牌");
										}else{
											if (valueSer == null || valueSer.equals("")) {
												createToast("请选择系列");
											}else{
												if (valueModel == null || valueModel.equals("")) {
													createToast("请选择车型");
												}else{
													// One flag per compared field, and any true flag
													// counts as a change. For example, if only the plate
													// was edited, changeArray[1] is true and the update
													// is sent. Brand, series and model are compared by
													// code, not by label.
													boolean bool = false;
													boolean[] changeArray = new boolean[9];
													changeArray[0] = checkChange(
															entity.getVIN(), etVin);
													changeArray[1] = checkChange(
															entity.getCarNo(),
															etCarNo);
													changeArray[2] = checkChange(
															entity.getEngineNo(),
															etEnginNo);
													changeArray[3] = checkChange(
															entity.getCerNo(),
															etCerNo);
													// equals on valueBrand cannot throw here, because
													// blank codes were rejected above.
													changeArray[4] = !(valueBrand
															.equals(entity
																	.getBrandValue()));
													changeArray[5] = !(valueSer
															.equals(entity
																	.getSeriesValue()));
													changeArray[6] = !(valueModel
															.equals(entity
																	.getModelValue()));
													// The stored type is parsed with the same fallback
													// of 1 as initFile, so a blank stored type and a
													// carType of 1 count as unchanged.
													int temp = 1;
													try {
														temp = Integer
																.parseInt(entity
																		.getCarType());
													} catch (Exception e) {
														e.printStackTrace();
													}
													changeArray[7] = carType != temp;
													changeArray[8] = checkChange(
															entity.getAlarmMobile(),
															etAlarmNo);
													for (int i = 0; i < changeArray.length; i++) {
														if (changeArray[i]) {
															bool = true;
															break;
														}
													}
													// The form returns to view only and changeFlag is
													// cleared as soon as the request is sent. entity
													// takes the new values only when handler case 1
													// reports success.
													if (bool) {// 有修改时
														fileSave.setText("修改");
														fileSave.setBackgroundResource(R.drawable.cancel_button_nor);
														fileCancel.setBackgroundResource(R.drawable.cancel_button_press);

														updateCarSettingFile();

														changeFlag = false;
														etVin.setEnabled(false);
														etEnginNo
																.setEnabled(false);
														etCerNo.setEnabled(false);
														tvBrand.setClickable(false);
														etSer.setClickable(false);
														tvModel.setClickable(false);
														etAlarmNo
																.setEnabled(false);
														etCarNo.setEnabled(false);
													} else {
														// With no changes the form stays in edit mode.
														createToast("您未做任何修改");
													}
												}
											}
											}
									}

								} else {
									createToast("发动机号栏(大于等于6位)不能为空白，请填写，否则无法查询违章信息");
									return;
								}
							} else {
								createToast("车牌号码栏不能为空白，请填写，否则无法查询违章信息");
								return;
							}
						} else {
							createToast("车辆识别代号栏(大于等于6位)不能为空白，请填写，否则无法查询违章信息");
							return;
						}
					}
				}
			}
		});
		// Cancel leaves edit mode and resetView puts back the values from entity.
		fileCancel = (TextView) findViewById(R.id.tv_setting_car_file_cancel);
		fileCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFlag = false;
				fileSave.setText("修改");
				// Cancel stays unclickable until the save button enters edit mode again.
				fileCancel.setClickable(false);
				fileSave.setBackgroundResource(R.drawable.cancel_button_nor);
				fileCancel
						.setBackgroundResource(R.drawable.cancel_button_press);
				resetView();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Type 1 lists brands, type 2 lists series under a brand code, and type 3 lists models under a
	 * series code. setWhatSign(type) makes the reply's msg.what equal to type, which brandHandler
	 * switches on.
	 */
	private void getCarModelList(int type, String parent) {
		String namespace = getString(R.string.webservice_namespace);
		// 设置要连接的命名空间
		String method = "GetCarModelList";
		// 设置要调用的方法
		String endpoint = "https://www.service.example/Service/MobileAPI.asmx";
		// 设置要调用WebService的网址
		String[] params = new String[] { "type", "parent" };
		String[] valuse = new String[] { type + "", parent };
		HttpThread webservice = new HttpThread(namespace, method, endpoint,
				brandHandler, params, valuse, null);
		webservice.setWhatSign(type);

		webservice.doStart(brandHandler);
		// Reuses the dialog if another request is still loading; the first reply dismisses it.
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Each reply carries a JSON envelope with ResultFlag and ResultMsg; flag 0 means ResultMsg
	 * holds the item list. resultType starts at 2, so an envelope that cannot be parsed is treated
	 * as a failure and toasts an empty message.
	 */
	private Handler brandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			int resultType = 2;
			String resultMsg = "";
			String result = msg.getData().getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			// The result text "timeout" means no answer came back; only the dialog is dismissed.
			if (!result.equals("timeout")) {
				try {
					JSONObject entityFirst = (JSONObject) jsonParserFirst
							.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					resultMsg = entityFirst.getString("ResultMsg");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				switch (msg.what) {
				// 品牌请求
				case 1:
					if (resultType == 0) {
						dataBrand = (ArrayList<ItemEntity>) JsonUtil
								.jsonToList(
										resultMsg,
										new TypeToken<List<ItemEntity>>() {
										}.getType());
						// When jsonToList gives null, no dialog opens.
						if (dataBrand != null) {
							brands = new String[dataBrand.size()];
							for (int i = 0; i < dataBrand.size(); i++) {
								brands[i] = dataBrand.get(i).getItemText();
							}
							// The dialog type is the request type minus one: brand 0, series 1,
							// model 2.
							createDialog(0, brands, "品牌");
						}
					} else {
						Toast.makeText(SettingNew.this, resultMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				// 系列请求
				case 2:
					if (resultType == 0) {
						dataSer = (ArrayList<ItemEntity>) JsonUtil.jsonToList(
								resultMsg,
								new TypeToken<List<ItemEntity>>() {
								}.getType());
						if (dataSer != null) {
							sers = new String[dataSer.size()];
							for (int i = 0; i < dataSer.size(); i++) {
								sers[i] = dataSer.get(i).getItemText();
							}
							createDialog(1, sers, "系列");
						}
					} else {
						Toast.makeText(SettingNew.this, resultMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				// 车型请求
				case 3:
					if (resultType == 0) {
						dataModel = (ArrayList<ItemEntity>) JsonUtil
								.jsonToList(
										resultMsg,
										new TypeToken<List<ItemEntity>>() {
										}.getType());
						if (dataModel != null) {
							models = new String[dataModel.size()];
							for (int i = 0; i < dataModel.size(); i++) {
								models[i] = dataModel.get(i).getItemText();
							}
							createDialog(2, models, "车型");
						}
					} else {
						Toast.makeText(SettingNew.this, resultMsg,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};

	/**
	 * Choosing position which makes entry which of TabHostActivity.cars the current car.
	 * carsetting is taken from carsettings at the same index, so both lists must share one order.
	 * The settings are then reloaded for that car.
	 */
	private void changeCar() {
		try {
			new AlertDialog.Builder(SettingNew.this).setTitle("更换车辆")
					.setSingleChoiceItems(carNo, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which >= 0) {
										// 当前车辆是否更改判断
										if (TabHostActivity.car != null) {
											TabHostActivity.car = TabHostActivity.cars
													.get(which);
											tv_carno.setText(TabHostActivity.car
													.getCarNo());
											tv_term.setText(TabHostActivity.car.getTermSerial());
										}
										if (TabHostActivity.carsetting != null) {
											TabHostActivity.carsetting = TabHostActivity.carsettings
													.get(which);
										}
										// 获取car信息
										getCarSetting();
									}
									// Also runs when which is negative, so the dialog closes in
									// either case.
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the current car's terminal serial as Tid, so TabHostActivity.car must be set. The
	 * reply reaches handler with what 0.
	 */
	private void getCarSetting() {
		String namespace = getString(R.string.webservice_namespace);
		// 设置要连接的命名空间
		String method = "GetCarSetting";
		// 设置要调用的方法
		String endPoint = "https://www.service.example/Service/MobileAPI.asmx";
		// 设置要调用WebService的网址
		String[] params = new String[] { "Tid" };
		String[] values = new String[] { TabHostActivity.car.getTermSerial() };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(0);

		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Handles both the settings load (what 0) and the save (what 1). resultType starts at 2, so a
	 * timeout or an envelope that cannot be parsed counts as a failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int resultType = 2;
			String resultMsg = "";
			String result = msg.getData().getString("result");
			JSONTokener jsonParserFirst = new JSONTokener(result);
			switch (msg.what) {
			// 重新获取车辆设置
			case 0:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (!result.equals("timeout")) {
					try {
						JSONObject entityFirst = (JSONObject) jsonParserFirst
								.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// On timeout or failure no settings are kept or shown, so no other car's can be saved
				// under this car, and carID is cleared so the next resume retries.
				if (resultType == 0) {
					// The parsed settings become the shared TabHostActivity.carsetting. carID
					// records their car so onResume skips reloading it.
					entity = JsonUtil.jsonToBean(resultMsg,
							CarSettingEntity.class);
					// ---更换当前车辆使用
					TabHostActivity.carsetting = entity;
					carID = TabHostActivity.car.getCarsID();
				} else {
					entity = null;
					carID = 0;
					for (TextView field : new TextView[] { etVin, etEnginNo,
							etCerNo, etCarType, etCarNo, etAlarmNo, etSer,
							tvBrand, tvModel })
						field.setText("");
					// The toast shows 连接超时 on timeout, 暂无数据 when the server sent no message, and
					// otherwise the server's message.
					createToast(result.equals("timeout") ? "连接超时"
							: resultMsg.equals("") ? "暂无数据" : resultMsg);
				}
				// 车辆文件
				initView();
				initFile();
				break;
			case 1:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (!result.equals("timeout")) {
					try {
						JSONObject entityFirst = (JSONObject) jsonParserFirst
								.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				// On success the form values are copied into entity, so the next change check
				// compares against what was saved.
				if (resultType == 0) {
					Toast.makeText(SettingNew.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					if (entity != null) {
						entity.setVIN(etVin.getText().toString());
						entity.setEngineNo(etEnginNo.getText().toString());
						entity.setCerNo(etCerNo.getText().toString());
						entity.setBrand(tvBrand.getText().toString());
						entity.setModel(tvModel.getText().toString());
						entity.setSeries(etSer.getText().toString());
						entity.setCarType(carType + "");
						entity.setCarNo(etCarNo.getText().toString());
						entity.setAlarmMobile(etAlarmNo.getText().toString());
						// Also updates the plate on the shared car object, which other screens
						// read through TabHostActivity.car.
						TabHostActivity.car.setCarNo(etCarNo.getText().toString());
						entity.setBrandValue(valueBrand);
						entity.setModelValue(valueModel);
						entity.setSeriesValue(valueSer);
						TabHostActivity.carsetting = entity;
					}					
				} else {
					Toast.makeText(SettingNew.this, resultMsg,
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};
	/**
	 * On the refresh action the settings are reloaded even when carID already matches, unlike
	 * onResume, and carNo is rebuilt from the current car list.
	 */
	private BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("test receiver");
			if (TabHostActivity.car != null) {
				getCarSetting();
			} else {
				Toast.makeText(SettingNew.this, "您未绑定任何终端",
						Toast.LENGTH_SHORT).show();
			}
			// 获取本地数据车辆

			if (TabHostActivity.cars.size() > 0) {
				carNo = new String[TabHostActivity.cars.size()];
				for (int i = 0; i < TabHostActivity.cars.size(); i++) {
					UserCarsEntity uc = TabHostActivity.cars.get(i);
					carNo[i] = uc.getCarNo();
				}
			} else {
				carNo = new String[] { "您未绑定任何车辆" };
			}
		}
	};

	/**
	 * When no brand code is set, the stored brand code is sent instead.
	 */
	private void updateCarSettingFile() {
		if(valueBrand == null || valueBrand.equals("")){
			valueBrand = entity.getBrandValue();
		}
		String namespace = getString(R.string.webservice_namespace);
		// 设置要连接的命名空间
		String method = "UpdateCarSettingFile";
		// 设置要调用的方法
		String endPoint = "https://www.service.example/Service/MobileAPI.asmx";
		// 设置要调用WebService的网址
		String[] params = new String[] { "Brand", "Series", "Model", "CarType",
				"EngineNo", "VIN", "CerNo", "CarNo", "AlarmNo", "ID" };
		// Values pair with params by position: ten names and ten values, ending with the current
		// car's cars ID as ID. The reply reaches handler with what 1.
		String[] values = new String[] { valueBrand, valueSer, valueModel,
				carType + "", etEnginNo.getText().toString(),
				etVin.getText().toString(), etCerNo.getText().toString(),
				etCarNo.getText().toString(), etAlarmNo.getText().toString(),
				TabHostActivity.car.getCarsID() + "" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				handler, params, values, null);
		webservice.setWhatSign(1);
		webservice.doStart(handler);
		if (dialog == null) {
			dialog = new MyProgressDialog(this);
			dialog.setDialog();
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * matches needs the whole string to fit: an optional leading 0, a three-digit prefix from the
	 * listed groups (such as 147, or 15 followed by any digit but 4), then exactly eight digits.
	 * So 11 digits pass, or 12 with the leading 0. Any other input, including an empty field,
	 * shows a toast and returns false.
	 */
	public boolean isChinaMobile(String phoneNumber) {
		boolean res = false;
		if (phoneNumber
				.matches("0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}")) { // 验证手机号
			res = true;
		} else {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}

		return res;
	}

	/**
	 * A null stored value counts as "", so a field left blank where nothing was stored is not a
	 * change. For example, stored null and field "" gives false.
	 */
	public boolean checkChange(String value, EditText edit) {
		String temp = edit.getText().toString();
		if (value == null) {
			value = "";
		}
		return !temp.equals(value);
	}

	/**
	 * Same comparison against the text of the spinner's selected item.
	 */
	public boolean checkChange(String value, Spinner edit) {
		String temp = edit.getSelectedItem().toString();
		if (value == null) {
			value = "";
		}
		return !temp.equals(value);
	}

	/**
	 * Discards edits and restores the form from entity, if one is loaded.
	 */
	private void resetView() {
		// ----------无法编辑
		tvModel.setClickable(false);
		tvBrand.setClickable(false);
		etSer.setClickable(false);
		etCarType.setClickable(false);
		etVin.setEnabled(false);
		etEnginNo.setEnabled(false);
		etCerNo.setEnabled(false);
		etAlarmNo.setEnabled(false);
		etCarNo.setEnabled(false);
		// Editing is locked before the null check, so cancel always leaves the form view only,
		// even when no settings are loaded.
		if (entity == null)
			return;
		etVin.setText(entity.getVIN());
		etEnginNo.setText(entity.getEngineNo());
		etCerNo.setText(entity.getCerNo());
		etCarNo.setText(entity.getCarNo());
		etAlarmNo.setText(entity.getAlarmMobile());
		// carType is reset along with the label, so a car type picked and then cancelled does not
		// linger. Codes without a case here leave the label unchanged.
		int type = 1;
		try {
			type = Integer.parseInt(entity.getCarType());
		} catch (Exception e) {

		}
		carType = type;
		switch (type) {
		case 1:
			etCarType.setText("小型汽车");
			break;
		case 2:
			etCarType.setText("大型汽车");
			break;
		case 4:
			etCarType.setText("挂车");
			break;
		case 5:
			etCarType.setText("外籍车牌");
			break;
		case 6:
			etCarType.setText("境外汽车");
			break;
		}
		// Codes are restored together with their labels so each chosen code keeps matching the
		// label shown.
		valueModel = entity.getModelValue();
		valueSer = entity.getSeriesValue();
		valueBrand = entity.getBrandValue();
		tvBrand.setText(entity.getBrand());
		etSer.setText(entity.getSeries());
		tvModel.setText(entity.getModel());
	}

	/**
	 * On first use, copies the bundled raw province and city database into the app's databases
	 * directory. It then fills the province and city spinners from it through AddressUtil. Entry 1
	 * of each map holds names and entry 0 holds name-to-id maps at the same indices.
	 */
	public void initProvince() {
		final String path = Environment.getDataDirectory()
				.getAbsolutePath() + "/data/" + getPackageName() + "/databases/";
		System.out.println(path);
		File pathfile = new File(path);
		if (!pathfile.exists()) {
			pathfile.mkdir();
		} else {
			if (!pathfile.isDirectory()) {
				pathfile.mkdir();
			}
		}
		File dbfile = new File(pathfile, "china_province_city_zone.db3");
		// The copy is made only when the file is missing, so an existing copy is kept as it is.
		if (!dbfile.exists()) {
			InputStream is = this.getResources().openRawResource(
					R.raw.china_province_city_zone);

			String name = path + "china_province_city_zone.db3";
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(name);
				byte[] buffer = new byte[2048];
				int count = 0;
				// Copies in chunks of 2048 bytes until read returns -1 at the end of the stream.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Map<Integer, List> data = AddressUtil.getProvince(
				null,
				path
						+ "china_province_city_zone.db3");
		provinceList = new ArrayList<String>();
		provinceList.addAll(data.get(1));
		provinceData = new ArrayList<String>();
		provinceData.addAll(data.get(0));
		// indexOf gives -1 when the user's province is not listed, and the first province is used
		// instead.
		int upindex = provinceList.indexOf(TabHostActivity.user.getProvince());
		if (upindex < 0) {
			upindex = 0;
		}
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, provinceList);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spprovince.setAdapter(provinceAdapter);
		spprovince.setSelection(upindex, true);
		// Picking a province looks up its id and replaces the city list with that province's
		// cities.
		spprovince.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedProvince = (String) parent.getItemAtPosition(position);

				Map<String, Integer> data = (Map<String, Integer>) provinceData
						.get(position);
				int pid = data.get(selectedProvince);
				Map<Integer, List> city = AddressUtil.getCityByPid(
						pid,
						null,
						path
								+ "china_province_city_zone.db3");
				cityList = city.get(1);
				cityData = city.get(0);
				ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
						SettingNew.this,
						android.R.layout.simple_spinner_item, cityList);
				cityAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spcity.setAdapter(cityAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// The listener is attached after setSelection, so the first city list is built here for
		// the preselected province.
		selectedProvince = (String) provinceList.get(upindex);
		Map<String, Integer> cityDatatemp = (Map<String, Integer>) provinceData
				.get(upindex);
		int pid = cityDatatemp.get(selectedProvince);
		Map<Integer, List> city = AddressUtil.getCityByPid(
				pid,
				null,
				path
						+ "china_province_city_zone.db3");
		cityList = city.get(1);
		cityData = city.get(0);
		int ucindex = cityList.indexOf(TabHostActivity.user.getCity());
		if (ucindex < 0) {
			ucindex = 0;
		}
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityList);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spcity.setAdapter(cityAdapter);
		if (ucindex >= 0) {
			spcity.setSelection(ucindex, true);
		}
		// City picks need no handling; the spinner itself holds the selection.
		spcity.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * type 0, 1 or 2 chooses brand, series or model. Position which indexes the matching data
	 * list, which was built in the same order as strings. The dialog always preselects the first
	 * item.
	 */
	private void createDialog(final int type, String[] strings, String title) {
		new AlertDialog.Builder(SettingNew.this)
				.setTitle(title)
				.setSingleChoiceItems(strings, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which >= 0) {
									switch (type) {
									case 0:
										tvBrand.setText(dataBrand
												.get(which).getItemText());
										valueBrand = dataBrand.get(which)
												.getItemValue();
										break;
									case 1:
										etSer.setText(dataSer.get(
												which).getItemText());
										valueSer = dataSer.get(which)
												.getItemValue();
										break;
									case 2:
										tvModel.setText(dataModel.get(
												which).getItemText());
										valueModel = dataModel.get(which)
												.getItemValue();
										break;
									}									
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Short toast on this activity.
	 */
	private void createToast(String message) {
		Toast.makeText(SettingNew.this, message, Toast.LENGTH_SHORT).show();
	}

}
