/*
 * Shows and edits the settings of the car selected in TabHostActivity's static state, and the
 * owner's details. onCreate only asks a web service for the car's setting record through
 * HttpThread. carSettingHandler builds the screen when that reply arrives: the cursor image, the
 * tab labels, a three-page ViewPager and the cursor position. Every save runs the same way: an
 * HttpThread request goes out, and one of the Handler fields reads a reply that is either
 * "timeout" or JSON whose ResultFlag 0 means success, then copies accepted values back into
 * TabHostActivity. The owner page can chain requests: updateAlarmNo, then phoneHandler,
 * updateUser, handler, updateCar and carHandler, with the shared progress dialog left open until
 * the last step closes it.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.entity.CarSettingEntity;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Setting extends Activity {

	/**
	 * Set only by updateUser: true when any of name, phone, province or city differs from
	 * TabHostActivity.user; the owner-page save button reads the value left by the last run.
	 */
	private boolean flag;
	/**
	 * True when the plate or SIM text differs from the current car; recomputed by the owner-page
	 * save button and by updateCar before each use.
	 */
	private boolean carFlag;
	private long carId;

	private EditText phone;
	private EditText ownerName;

	/**
	 * Province and city pickers on page 2; they stay null until that page is first attached, and
	 * initProvince needs both.
	 */
	private Spinner spprovince, spcity;
	/**
	 * Province names shown in spprovince; provinceData holds, at the same index, a map from that
	 * name to its numeric id.
	 */
	private List provinceList;
	private List provinceData;
	/**
	 * City names and their per-index id maps for the selected province, replaced whenever the
	 * province changes.
	 */
	private List cityList;
	private List cityData;
	private String selectedProvince;
	private String selectedCity;

	private EditText carLicence;
	private EditText simno;

	private DateTimePickDialogUtil dateDialog;

	/**
	 * Plate labels for the car picker, index-aligned with TabHostActivity.cars; a single
	 * placeholder entry when no car is bound.
	 */
	private String[] carNo;

	private TextView tv_carno;

	/**
	 * Radio choice on page 2, sent as the "flag" value of enabMessage and written into the car's
	 * IsUseTCDX only after a successful reply.
	 */
	boolean updateflag;

	private TextView tv_term;

	/**
	 * Setting record of the current car from the last GetCarSetting reply; null before the reply
	 * and after a failed load, and every page builder and save button checks it.
	 */
	private CarSettingEntity entity;

	/**
	 * Tab labels whose indexes 0..2 match the pager pages; each click and page change re-styles
	 * all three.
	 */
	private TextView txt1, txt2, txt3;

	/** viewpager start */
	private List<View> listView;
	/**
	 * Pager built by initViewPager after the setting reply, not in onCreate.
	 */
	private ViewPager mPage;
	/** viewpager end */

	/** cursor start */
	private ImageView cursor;// 动画图片
	private int bmpWidth;// ui图片宽度
	private int offset = 0;// 偏移量
	/**
	 * Survives reloads from changeCar because nothing resets it, so a rebuilt pager reopens on the
	 * last shown page.
	 */
	private int currIndex = 0;// 当前页卡

	/** cursor end */

	/** my car start */
	private EditText etVin, etEnginNo, etCerNo;

	private TextView tvBrand, tvModel;

	/** my car end */

	/** car sec */
	private EditText etMtAdvanceD, etMtAdvanceKm, etMtCycleKm, etMtCycleM,
			etMtLastDate, etMtLastKm;
	/**
	 * Page 1 maintenance fields, bound in instantiateItem and read by updateCarSettingCare.
	 */
	private TextView tvTip;

	/**
	 * Page 1 inspection fields, read by updateCarSettingCheck.
	 */
	private EditText etCheckAdvance, etCheckCycle;
	private TextView tvCheckLastDate1, tvCheckLastDate2, tvCheckDay;

	/**
	 * Both are set to entity != null by the page 1 save button: careFlag lets the maintenance
	 * request go out, and checkFlag makes its reply start the inspection request.
	 */
	private boolean careFlag;
	private boolean checkFlag;
	private boolean changeFlag;

	/**
	 * One progress dialog for every request, created lazily; the handler that ends a request
	 * dismisses it and sets it to null, so the next request builds a new one.
	 */
	private MyProgressDialog dialog;
	/**
	 * Receives the updateUserInfo reply. On success it stores the new name and phone and goes on
	 * to updateCar without closing the dialog, so the whole chain shows one spinner.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("1 user");
			Bundle bundle = msg.getData();
			String result = bundle.getString("result");
			JSONTokener jsonParser = new JSONTokener(result);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			int resultType = 2;
			// A "timeout" reply is never parsed; resultType stays 2 and the timeout branch below
			// handles it.
			if (!result.equals("timeout")) {
				try {
					JSONObject entityFirst = (JSONObject) jsonParser
							.nextValue();
					// ResultFlag 0 means accepted; a reply without it leaves resultType at 2 and
					// counts as a failure.
					resultType = entityFirst.getInt("ResultFlag");
					entityFirst.getString("ResultMsg");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
			if (result != null && !result.equals("")) {
				// The dialog stays open on success; updateCar or carHandler closes it.
				if (resultType == 0) {
					System.out.println("2 user");
					// 更新记录
					TabHostActivity.user.setShowName(ownerName.getText()
							.toString());
					TabHostActivity.user.setMobile(phone.getText().toString());
					// updateCar reads the current car, so it is only called when at least one car
					// is bound.
					if (TabHostActivity.cars.size() > 0) {
						updateCar();
					}
				} else if (result.equals("timeout")) {
					System.out.println("3 user");
					Toast.makeText(Setting.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				} else {
					System.out.println("4 user");
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			} else {
				Toast.makeText(Setting.this, "失败", Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}

		}

	};
	/**
	 * Receives the updateCar reply. It closes the dialog first and compares the reply with fixed
	 * strings instead of parsing JSON; only "success" copies the plate and SIM text into the
	 * current car.
	 */
	private Handler carHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			System.out.println("2 car");
			String result = msg.getData().getString("result");
			if (result != null && !result.equals("")) {
				if (result.equals("success")) {
					Toast.makeText(Setting.this, "更新成功", Toast.LENGTH_SHORT)
							.show();
					TabHostActivity.car.setCarNo(carLicence.getText()
							.toString());
					TabHostActivity.car.setSIMNO(simno.getText().toString());
				}
				if (result.equals("haveTerm")) {
					Toast.makeText(Setting.this,
							"", Toast.LENGTH_SHORT).show();
				}
				if (result.equals("haveSIM")) {
					Toast.makeText(Setting.this,
							"", Toast.LENGTH_SHORT).show();
				}
				if (result.equals("timeout")) {
					Toast.makeText(Setting.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}

	};
	private EditText et_phone;

	/**
	 * Receives the updateAlarmNumber reply. A plain "success" starts as 0; a reply starting with
	 * "{" is parsed and its ResultFlag replaces that. For example, {"ResultFlag":1,...} becomes 1
	 * and counts as a failure.
	 */
	private Handler phoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			JSONTokener jsonParser = new JSONTokener(result);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			int resultType = result.equals("success") ? 0 : 2;
			if (result.startsWith("{")) {
				try {
					JSONObject entityFirst = (JSONObject) jsonParser
							.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					entityFirst.getString("ResultMsg");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
			if (result != null) {
				if (result.equals("timeout")) {
					Toast.makeText(Setting.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					// On success the number that was sent is stored on the car and updateUser
					// continues the chain with the dialog still open; only the failure branch
					// closes it here.
					if (resultType == 0) {
						Toast.makeText(Setting.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						if (tempphone != null && !tempphone.equals("")) {
							TabHostActivity.car.setAlarmMobile(tempphone);
							updateUser();
						}
					} else {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						Toast.makeText(Setting.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}

				}

			}

		}
	};
	/**
	 * Alarm number sent by the last updateAlarmNo call, so phoneHandler stores exactly that value
	 * even if the field was edited during the request.
	 */
	private String tempphone;
	/**
	 * Receives the enabMessage reply. It always closes the dialog first, and on ResultFlag 0
	 * copies updateflag into the car.
	 */
	private Handler lockHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			String result = msg.getData().getString("result");
			JSONTokener jsonParser = new JSONTokener(result);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			int resultType = 2;
			if (!result.equals("timeout")) {
				try {
					JSONObject entityFirst = (JSONObject) jsonParser
							.nextValue();
					resultType = entityFirst.getInt("ResultFlag");
					entityFirst.getString("ResultMsg");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
			if (result != null) {
				if (result.equals("timeout")) {
					Toast.makeText(Setting.this, "连接超时", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (resultType == 0) {
						Toast.makeText(Setting.this, "修改成功",
								Toast.LENGTH_SHORT).show();
						TabHostActivity.car.setIsUseTCDX(updateflag);
					} else {
						Toast.makeText(Setting.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}

				}

			}

		}

	};

	/**
	 * Only requests the car's settings; the tabs, cursor and pages are built later by
	 * carSettingHandler, so with no car bound the screen stays an empty layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		System.out.println("oncreate");
		if (TabHostActivity.car != null) {
			getCarSetting();
		} else {
			Toast.makeText(Setting.this, "您未绑定任何终端", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Binds the tab labels to pages 0..2, shows the current car's plate and terminal, and fills
	 * carNo for the car picker.
	 */
	public void initTextView() {
		txt1 = (TextView) findViewById(R.id.text1);
		txt2 = (TextView) findViewById(R.id.text2);
		txt3 = (TextView) findViewById(R.id.text3);

		txt1.setOnClickListener(new TextViewOnclikListener(0));
		txt2.setOnClickListener(new TextViewOnclikListener(1));
		txt3.setOnClickListener(new TextViewOnclikListener(2));

		this.registerForContextMenu(txt1);

		tv_carno = (TextView) findViewById(R.id.tv_car_no_select);
		tv_term = (TextView) findViewById(R.id.tv_term);
		// The plate and terminal labels are set only when a car list exists and is not empty.
		if (TabHostActivity.cars != null&&!TabHostActivity.cars.isEmpty()) {
			tv_carno.setText(TabHostActivity.car.getCarNo());
			tv_term.setText(TabHostActivity.car.getTermSerial());
		}

		if (TabHostActivity.cars.size() > 0) {
			carNo = new String[TabHostActivity.cars.size()];
			for (int i = 0; i < TabHostActivity.cars.size(); i++) {
				UserCarsEntity uc = TabHostActivity.cars.get(i);
				carNo[i] = uc.getCarNo();
			}
		} else {
			carNo = new String[] { "您未绑定任何车辆" };
		}
		tv_carno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no cars, carNo holds only the placeholder, and the picker is never opened.
				if (TabHostActivity.cars.size() > 0)
					changeCar();
			}
		});
	}

	/**
	 * Resets all three tabs to the unselected drawable with white text, then marks the tab at
	 * index (0..2) with its selected drawable and blue text; any other index leaves all three
	 * unselected.
	 */
	private void resetTextView(int index) {
		txt1.setBackgroundResource(R.drawable.tab_left_press);
		txt2.setBackgroundResource(R.drawable.tab_middle_press);
		txt3.setBackgroundResource(R.drawable.tab_right_press);

		txt1.setTextColor(Color.parseColor("#ffffff"));
		txt2.setTextColor(Color.parseColor("#ffffff"));
		txt3.setTextColor(Color.parseColor("#ffffff"));

		switch (index) {
		case 0:
			txt1.setBackgroundResource(R.drawable.tab_left_normal);
			txt1.setTextColor(Color.parseColor("#2485cf"));
			break;
		case 1:
			txt2.setBackgroundResource(R.drawable.tab_middle_normal);
			txt2.setTextColor(Color.parseColor("#2485cf"));
			break;
		case 2:
			txt3.setTextColor(Color.parseColor("#2485cf"));
			txt3.setBackgroundResource(R.drawable.tab_right_normal);
			break;
		}
	}

	/** viewpagerstart */
	public void initViewPager() {
		mPage = (ViewPager) findViewById(R.id.vPager);
		listView = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listView.add(mInflater.inflate(R.layout.setting_car_file, null));
		listView.add(mInflater.inflate(R.layout.setting_car_sec, null));
		listView.add(mInflater.inflate(R.layout.activity_setting_caruserinfo,
				null));
		System.out.println("index :" + currIndex);
		mPage.setAdapter(new MyPagerAdapter(listView));
		// Restores the page from the previous load; on the first load this is page 0.
		mPage.setCurrentItem(currIndex);
		// The listener reads offset and bmpWidth when it is built, so InitImageView has to run
		// before this.
		mPage.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Reuses the inflated views rather than creating new ones; instantiateItem finds the fields
	 * again and sets their listeners each time a page is attached. ViewPager keeps only
	 * neighbouring pages attached, so page 2's fields stay null until the user first reaches page
	 * 1 or 2.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> listView;

		public MyPagerAdapter(List<View> listView) {
			this.listView = listView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listView.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return listView.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listView.get(position), 0);
			switch (position) {
			case 0:
				etVin = (EditText) listView.get(position).findViewById(
						R.id.et_vin);
				etEnginNo = (EditText) listView.get(position).findViewById(
						R.id.et_engine_no);
				etCerNo = (EditText) listView.get(position).findViewById(
						R.id.et_cer_no);
				tvBrand = (TextView) listView.get(position).findViewById(
						R.id.tv_brand);
				tvModel = (TextView) listView.get(position).findViewById(
						R.id.tv_model);
				// With no loaded record the car file fields keep their previous or layout text.
				if (entity != null) {
					tvBrand.setText(entity.getBrand());
					tvModel.setText(entity.getModel());
					etVin.setText(entity.getVIN());
					etEnginNo.setText(entity.getEngineNo());
					etCerNo.setText(entity.getCerNo());
				}
				final String[] brands = getResources().getStringArray(
						R.array.string_car_brand);
				tvBrand.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog always pre-selects the first brand. A pick changes only
						// entity and the label; nothing is sent until the save button is pressed.
						new AlertDialog.Builder(Setting.this)
								.setTitle("更换车辆")
								.setSingleChoiceItems(brands, 0,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// A pick changes nothing while entity is null, but
												// the dialog still closes.
												if (which >= 0 && entity != null) {
													entity.setBrand(brands[which]);
													tvBrand.setText(entity
															.getBrand());
												}
												dialog.dismiss();

											}
										}).setNegativeButton("取消", null).show();
					}
				});
				final String[] models = getResources().getStringArray(
						R.array.string_car_model);
				tvModel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new AlertDialog.Builder(Setting.this)
								.setTitle("更换车辆")
								.setSingleChoiceItems(models, 0,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (which >= 0 && entity != null) {
													entity.setModel(models[which]);
													tvModel.setText(entity
															.getModel());
												}
												dialog.dismiss();

											}
										}).setNegativeButton("取消", null).show();
					}
				});
				TextView fileSave = (TextView) listView.get(position)
						.findViewById(R.id.tv_setting_car_file_save);
				fileSave.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Nothing is saved while the car's settings are not loaded.
						if (entity != null)
							updateCarSettingFile();

					}
				});
				TextView fileCancel = (TextView) listView.get(position)
						.findViewById(R.id.tv_setting_car_file_cancel);
				fileCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				break;
			// Maintenance and inspection page: fields come from entity's public MT_ and CK_
			// fields.
			case 1:
				etMtAdvanceD = (EditText) listView.get(position).findViewById(
						R.id.et_mt_advance_d);
				etMtAdvanceKm = (EditText) listView.get(position).findViewById(
						R.id.et_mt_advance_m);
				etMtCycleKm = (EditText) listView.get(position).findViewById(
						R.id.et_mt_cycle_km);
				etMtCycleM = (EditText) listView.get(position).findViewById(
						R.id.et_mt_cycle_m);
				etMtLastDate = (EditText) listView.get(position).findViewById(
						R.id.et_mt_last_date);
				etMtLastKm = (EditText) listView.get(position).findViewById(
						R.id.et_mt_last_km);
				tvTip = (TextView) listView.get(position).findViewById(
						R.id.tv_tip);
				if (entity != null) {
					etMtAdvanceD.setText(entity.MT_AdvanceD);
					etMtAdvanceKm.setText(entity.MT_AdvanceM);
					etMtCycleKm.setText(entity.MT_CycleKM);
					etMtCycleM.setText(entity.MT_CycleM);
					etMtLastDate.setText(entity.MT_LastDate);
					etMtLastKm.setText(entity.MT_LastM);
				}
				etCheckAdvance = (EditText) listView.get(position).findViewById(
						R.id.et_check_advance);
				etCheckCycle = (EditText) listView.get(position).findViewById(
						R.id.et_check_cycle);
				tvCheckLastDate1 = (TextView) listView.get(position)
						.findViewById(R.id.tv_check_last_date1);
				tvCheckLastDate2 = (TextView) listView.get(position)
						.findViewById(R.id.tv_check_last_date2);
				tvCheckDay = (TextView) listView.get(position).findViewById(
						R.id.tv_check_day);
				tvCheckLastDate1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				tvCheckLastDate2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				if (entity != null) {
					etCheckAdvance.setText(entity.CK_Advance);
					etCheckCycle.setText(entity.CK_Cycle);
					tvCheckLastDate1.setText(entity.CK_LastDate1);
					tvCheckLastDate2.setText(entity.CK_LastDate2);
				}
				EditText etInsuranceAdvance = (EditText) listView.get(position)
						.findViewById(R.id.et_insurance_advance);
				TextView tvInsuranceLastDate = (TextView) listView
						.get(position).findViewById(R.id.tv_insurance_last_date);
				TextView tvInsuranceDay = (TextView) listView.get(position)
						.findViewById(R.id.tv_insurance_day);
				// The insurance day label is cleared once a record is loaded; the other insurance
				// views are only looked up.
				if (entity != null) {
					tvInsuranceDay.setText("");
				}
				TextView secSave = (TextView) listView.get(position)
						.findViewById(R.id.tv_setting_car_sec_save);
				secSave.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// With no loaded record both flags are false and nothing is sent. With a
						// record, the maintenance request goes out, and its reply in
						// carSettingHandler case 2 sends the inspection request.
						careFlag = checkFlag = entity != null;
						updateCarSettingSec();

					}
				});
				TextView secCancel = (TextView) listView.get(position)
						.findViewById(R.id.tv_setting_car_sec_cancel);
				secCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});

				break;
			// Owner page: name, phone, province and city come from TabHostActivity.user; plate,
			// SIM and alarm number come from the current car.
			case 2:// 修改个人信息
				// 返回
				Button btn_back_info = (Button) listView.get(position)
						.findViewById(R.id.btn_back);
				btn_back_info.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});

				ownerName = (EditText) listView.get(position).findViewById(R.id.et_ownername);
				ownerName.setText(TabHostActivity.user.getShowName());
				phone = (EditText) listView.get(position).findViewById(R.id.et_phone);
				phone.setText(TabHostActivity.user.getMobile());
				carLicence = (EditText) listView.get(position).findViewById(
						R.id.et_carno);
				if (TabHostActivity.cars.size() > 0)

					carLicence.setText(TabHostActivity.car.getCarNo());
				simno = (EditText) listView.get(position).findViewById(
						R.id.et_simno);
				if (TabHostActivity.cars.size() > 0)

					simno.setText(TabHostActivity.car.getSIMNO());

				// initProvince fills these pickers, so both must be found before it is called.
				spprovince = (Spinner) listView.get(position).findViewById(
						R.id.spprovince);
				spcity = (Spinner) listView.get(position)
						.findViewById(R.id.spcity);
				initProvince();

				Button updateBtn = (Button) listView.get(position).findViewById(
						R.id.updateownerinfo);
				// Checks in this order: a changed alarm number wins and starts the full chain
				// through updateAlarmNo; otherwise a changed plate or SIM with a valid SIM goes
				// straight to updateCar; otherwise a "no changes" toast appears if flag and
				// carFlag are both false.
				updateBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Boolean[] carFlags = { checkChange(
								TabHostActivity.car.getCarNo(), carLicence),
								checkChange(TabHostActivity.car.getSIMNO(),
										simno) };
						// carFlag ends true if any entry is true. For example, {false, true} sets
						// false and then true, and stops.
						for (Boolean f : carFlags) {
							if (f) {
								carFlag = f;
								break;
							} else {
								carFlag = false;
							}
						}
						// et_phone is bound further down in this method, but always before any
						// click can reach this line.
						boolean alarmNoFlag = checkChange(TabHostActivity.car.AlarmMobile, et_phone);
						if (alarmNoFlag) {
							// isChinaMobile shows its own toast on failure, so an invalid number
							// shows two toasts.
							if (isChinaMobile(et_phone.getText().toString())) {
								updateAlarmNo();
							}else {
								Toast.makeText(Setting.this, "格式不正确", Toast.LENGTH_SHORT).show();
							}
						} else if (carFlag
								&& isChinaMobile(simno.getText().toString())) {
							if (dialog == null) {
								dialog = new MyProgressDialog(
										Setting.this);
								dialog.setMessage("加载中");
							}
							dialog.show();

							if (TabHostActivity.cars.size() > 0)

								updateCar();

						} else if (!flag && !carFlag) {
							Toast.makeText(Setting.this, "您未做任何修改", Toast.LENGTH_SHORT).show();
						}


					}
				});
				et_phone = (EditText) listView.get(position).findViewById(
						R.id.et_settingPhone);
				if (TabHostActivity.cars.size() > 0)
					et_phone.setText(TabHostActivity.car.getAlarmMobile());

				// This looks up the same btn_back id in the same page, so it finds the button used
				// above; this listener replaces the empty one, and the button sends the home
				// broadcast.
				Button btn_back_phone = (Button) listView.get(position)
						.findViewById(R.id.btn_back);
				btn_back_phone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						goBackHome();

					}
				});

				final RadioGroup rgStop = (RadioGroup) listView.get(position)
						.findViewById(R.id.rg_stop);
				final RadioButton rbOn = (RadioButton) listView.get(position)
						.findViewById(R.id.rb_on);
				final RadioButton rbOff = (RadioButton) listView.get(position)
						.findViewById(R.id.rb_off);
				Button btnStop = (Button) listView.get(position).findViewById(
						R.id.btn_stop);
				// Switches the two radio buttons. Each switch fires rgStop's listener, which sends
				// enabMessage at once.
				btnStop.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (rbOn.isChecked()) {
							rbOff.setChecked(true);
							rbOn.setChecked(false);
						} else {
							rbOff.setChecked(false);
							rbOn.setChecked(true);
						}
					}
				});

				// The car's stored state is checked before the listener below is attached, so the
				// first binding of the page does not send a request.
				if (TabHostActivity.cars.size() > 0)
					if (TabHostActivity.car.isIsUseTCDX()) {
						rbOn.setChecked(true);
					} else
						rbOff.setChecked(true);
				rgStop.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is -1 when the group is cleared, which takes the default and
						// sends true.
						switch (checkedId) {
						case R.id.rb_on:
							updateflag = true;
							break;
						case R.id.rb_off:
							updateflag = false;

							break;
						default:
							updateflag = true;
							break;
						}
						if (TabHostActivity.cars.size() > 0) {

							String namespace = getString(R.string.webservice_namespace);
							String method = "enabMessage";
							String endpoint = "http://api.example/Service/MobileAPI.asmx";
							String[] params = { "tid", "flag" };
							// The flag goes as the text "true" or "false", built from updateflag +
							// "".
							String[] values = {
									TabHostActivity.car.getTermSerial(),
									updateflag + "" };
							HttpThread webservice = new HttpThread(namespace,
									method, endpoint, lockHandler, params,
									values, null);

							webservice.doStart(lockHandler);
							// The dialog is shown after the request starts. The Handlers were
							// created on the main thread, so a reply is handled only after this
							// click returns.
							if (dialog == null) {
								dialog = new MyProgressDialog(Setting.this);
								dialog.setMessage("加载中");
							}
							dialog.show();
						}

					}
				});

				break;
			}
			// The view itself is the page key; isViewFromObject matches it by identity.
			return listView.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Moves the cursor image under the selected tab. one is the distance from tab 0 to tab 1 and
	 * two the distance to tab 2. Example: screen 720 px, cursor 60 px, offset (240 - 60) / 2 = 90,
	 * so one = 90*2 + 60 = 240 and two = 480.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Computed once, when the listener is built, from the offset and bmpWidth of that moment.
		 */
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			Log.e("view page onchange", "begin " + one + ", " + two);
			Animation animation = null;
			resetTextView(position);
			// Each case starts from the old tab's position, taken from currIndex, and ends at the
			// new tab's position.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Updated before the animation starts, so the next page change starts from this tab.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
			Log.e("view page", "end " + currIndex);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/**
	 * Tab click handler bound to one page index. setCurrentItem fires onPageSelected when the page
	 * changes, which styles the tabs and moves the cursor again; this method also styles the tabs
	 * at once, with the same rules as resetTextView.
	 */
	public class TextViewOnclikListener implements OnClickListener {
		private int index;

		public TextViewOnclikListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Log.e("text view click", "click " + index);
			mPage.setCurrentItem(index);

			txt1.setBackgroundResource(R.drawable.tab_left_press);
			txt2.setBackgroundResource(R.drawable.tab_middle_press);
			txt3.setBackgroundResource(R.drawable.tab_right_press);

			txt1.setTextColor(Color.parseColor("#ffffff"));
			txt2.setTextColor(Color.parseColor("#ffffff"));
			txt3.setTextColor(Color.parseColor("#ffffff"));

			switch (index) {
			case 0:
				txt1.setBackgroundResource(R.drawable.tab_left_normal);
				txt1.setTextColor(Color.parseColor("#2485cf"));
				break;
			case 1:
				txt2.setBackgroundResource(R.drawable.tab_middle_normal);
				txt2.setTextColor(Color.parseColor("#2485cf"));
				break;
			case 2:
				txt3.setTextColor(Color.parseColor("#2485cf"));
				txt3.setBackgroundResource(R.drawable.tab_right_normal);
				break;
			}
		}

	}

	/** viewpagerend */

	/** cursor start */
	public void initFirst() {
		// 将游标直接放到当前页卡下（无动画时长）
		int one = offset * 2 + bmpWidth;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		Log.e("view page onchange", "begin " + one + ", " + two);
		Animation animation = null;
		switch (currIndex) {
		case 0:
			animation = new TranslateAnimation(one, 0, 0, 0);
			break;
		case 1:
			animation = new TranslateAnimation(offset, one, 0, 0);
			break;
		case 2:
			animation = new TranslateAnimation(offset, two, 0, 0);
			break;
		}
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(0);
		cursor.startAnimation(animation);
		Log.e("view page", "end " + currIndex);
	}

	/** cursor end */

	private void initTop() {
		TextView btnBack = (TextView) findViewById(R.id.tv_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tvVersion = (TextView) findViewById(R.id.tv_title_top_version);
		tvVersion.setText("版本号\n" + TabHostActivity.version + "\n");
	}

	/**
	 * Measures the cursor bitmap and the screen width, then shifts the image matrix so the cursor
	 * is centred under the first third of the screen.
	 */
	public void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursor).getWidth();// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: a 720 px screen and a 60 px cursor give (240 - 60) / 2 = 90 px on each side; a
		// cursor wider than a third gives a negative offset.
		offset = (screenW / 3 - bmpWidth) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
		Log.e("view page width, offset and martix", bmpWidth + ", " + offset
				+ ", " + matrix);
	}

	/**
	 * Compares the owner fields with TabHostActivity.user. It sends updateUserInfo only if
	 * something changed and both the phone and the SIM pass isChinaMobile; if not, the chain ends
	 * here.
	 */
	public void updateUser() {
		// The last two entries are placeholders that the province and city comparisons replace
		// just below.
		Boolean[] userFlags = {
				checkChange(TabHostActivity.user.getShowName(), ownerName),

				checkChange(TabHostActivity.user.getMobile(), phone), false, false
		};
		userFlags[2] = checkChange(TabHostActivity.user.getProvince(),
				spprovince);
		userFlags[3] = checkChange(TabHostActivity.user.getCity(), spcity);
		// flag ends true at the first changed entry. For example, {false, false, true, false}
		// stops at the province.
		for (Boolean f : userFlags) {
			if (f) {
				flag = f;
				break;
			} else {
				flag = false;
			}
		}
		// The SIM is checked, and its failure toast shown, only when flag is set and the phone
		// passes.
		if (flag && isChinaMobile(phone.getText().toString())
				&& isChinaMobile(simno.getText().toString())) {

			String namespace = getString(R.string.webservice_namespace);
			String method = "updateUserInfo";
			String endpoint = "http://api.example/Service/MobileAPI.asmx";
			String[] params = { "userId", "showName", "phoneNum",
					"province", "city" };
			// Province and city are sent from the stored user record, not from the spinners.
			String[] valuse = { TabHostActivity.user.getUserID() + "",
					ownerName.getText().toString(),
					phone.getText().toString(),
					TabHostActivity.user.getProvince(),
					TabHostActivity.user.getCity() };
			HttpThread webservice = new HttpThread(namespace, method,
					endpoint, handler, params, valuse, null);
			webservice.doStart(handler);

		} else {
			// Reached when nothing is left to send. It closes the chain's dialog and shows
			// success, but only if a dialog is open, so a direct call shows nothing.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				Toast.makeText(Setting.this, "更新成功", Toast.LENGTH_SHORT).show();
			}
			System.out.println("1 user");
		}
	}

	/**
	 * Sends updateCar with the car id, terminal serial and the page 2 plate and SIM, but only when
	 * one of them changed; it is started with carHandler, which shows the outcome.
	 */
	public void updateCar() {
		Boolean[] carFlags = { checkChange(TabHostActivity.car.getCarNo(),
				carLicence),
				checkChange(TabHostActivity.car.getSIMNO(), simno) };
		for (Boolean f : carFlags) {
			if (f) {
				carFlag = f;
				break;
			} else {
				carFlag = false;
			}
		}
		if (carFlag) {
			String namespace = getString(R.string.webservice_namespace);
			String method = "updateCar";
			String endpoint = "http://api.example/Service/MobileAPI.asmx";
			String[] params = { "carID", "terminalNum", "carNo", "SIMNo" };
			String[] valuse = { TabHostActivity.car.getCarsID() + "",
					TabHostActivity.car.getTermSerial(),
					carLicence.getText().toString(),
					simno.getText().toString() };
			HttpThread webservice = new HttpThread(namespace, method, endpoint,
					handler, params, valuse, null);
			webservice.doStart(carHandler);

		} else {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				Toast.makeText(Setting.this, "更新成功", Toast.LENGTH_SHORT).show();
			}
			System.out.println("1 car");
		}
	}

	/**
	 * True when the field text differs from the stored value; a null stored value counts as "", so
	 * null against an empty field is no change.
	 */
	public boolean checkChange(String value, EditText edit) {
		boolean flag = true;
		String temp = edit.getText().toString();
		if (value == null) {
			value = "";
		}
		if (temp.equals(value)) {
			flag = false;
		}
		return flag;

	}

	/**
	 * Same comparison against the toString of the spinner's selected item.
	 */
	public boolean checkChange(String value, Spinner edit) {
		boolean flag = true;
		String temp = edit.getSelectedItem().toString();
		if (value == null) {
			value = "";
		}
		if (temp.equals(value)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Copies the bundled province and city database from raw resources into the app's databases
	 * directory the first time, then fills the province picker and the city picker for the user's
	 * stored province.
	 */
	public void initProvince() {
		String path = Environment.getDataDirectory().getAbsolutePath()
				+ "/data/" + getPackageName() + "/databases/";

		System.out.println(path);
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			// mkdir creates only the last directory level.
			dir.mkdir();
		}
		File file = new File(dir, "china_province_city_zone.db3");
		// 首次使用时把内置的省市数据库复制到 databases 目录
		if (!file.exists()) {
			InputStream in = getResources().openRawResource(
					R.raw.china_province_city_zone);
			String outName = path + "china_province_city_zone.db3";
			try {
				OutputStream out;
				out = new FileOutputStream(outName);
				byte[] bt = new byte[2048];
				int len = 0;
				// Copies in 2048-byte blocks until read reports no more bytes.
				while ((len = in.read(bt)) > 0) {
					out.write(bt, 0, len);
				}
				out.flush();
				out.close();
				in.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The result holds the list of names under key 1 and, at the same indexes, the name-to-id
		// maps under key 0; both are read by position, so their orders must match.
		Map data = AddressUtil.getProvince(null, path
				+ "china_province_city_zone.db3");
		provinceList = new ArrayList<String>();
		Object o = data.get(1);
		List temp = (List) o;
		provinceList.addAll(temp);
		provinceData = new ArrayList();
		o = data.get(0);
		temp = (List) o;
		provinceData.addAll(temp);
		// A missing or null stored province gives -1, which falls back to the first entry.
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
		spprovince
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						selectedProvince = (String) parent
								.getItemAtPosition(position);
						// Looks up the province id by name in the map at the same position, then
						// loads that province's cities.
						Map provinceMap = (Map) provinceData.get(position);

						int pid = (Integer) provinceMap.get(selectedProvince);
						Map data = AddressUtil.getCityByPid(pid, null, path
								+ "china_province_city_zone.db3");

						cityList = (List) data.get(1);
						cityData = (List) data.get(0);
						ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
								Setting.this,
								android.R.layout.simple_spinner_item, cityList);
						cityAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// A new adapter puts the city picker back on its first entry whenever the
						// province changes.
						spcity.setAdapter(cityAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// The first city list is built here directly for the chosen province, not left to the
		// selection listener.
		selectedProvince = (String) provinceList.get(upindex);
		Map cityDatatemp = (Map) provinceData.get(upindex);
		int pid = (Integer) cityDatatemp.get(selectedProvince);
		Map data2 = AddressUtil.getCityByPid(pid, null, path
				+ "china_province_city_zone.db3");
		cityList = (List) data2.get(1);
		cityData = (List) data2.get(0);
		// A stored city that is not among this province's cities falls back to the first entry.
		int ucindex = cityList.indexOf(TabHostActivity.user.getCity());
		if (ucindex < 0)
			ucindex = 0;
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cityList);
		cityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spcity.setAdapter(cityAdapter);
		if (ucindex >= 0)
			spcity.setSelection(ucindex, true);
		spcity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Sends updateAlarmNumber for the current car with the new number; phoneHandler reads the
	 * reply and, on success, goes on to updateUser.
	 */
	public void updateAlarmNo() {

		if (TabHostActivity.cars.size() > 0) {
			if (!et_phone.equals(TabHostActivity.car.getAlarmMobile())) {
				String namespace = getString(R.string.webservice_namespace);
				String method = "updateAlarmNumber";
				String endpoint = "http://api.example/Service/MobileAPI.asmx";
				String[] params = { "carID", "mobileNo" };
				String[] values = { TabHostActivity.car.getCarsID() + "",
						et_phone.getText().toString() };
				tempphone = et_phone.getText().toString();
				HttpThread webservice = new HttpThread(namespace, method,
						endpoint, phoneHandler, params, values, null);

				webservice.doStart(phoneHandler);
				if (dialog == null) {
					dialog = new MyProgressDialog(Setting.this);
					dialog.setMessage("加载中");
				}
				dialog.show();

			} else {
				Toast.makeText(Setting.this, "您未进行任何修改", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Sends a broadcast with the slidemenu action and navIndex 0; a receiver outside this class
	 * acts on it.
	 */
	public void goBackHome() {
		Intent intent = new Intent();
		intent.setAction("com.weldevel.action.slidemenu");
		intent.putExtra("navIndex", 0);
		sendBroadcast(intent);
	}

	/**
	 * Returns whether str is an optional 0, then a prefix among 130-139, 150-159 except 154, 180,
	 * 182, 183, 186-189, 145 and 147, then eight digits. Example: "13812345678" and "013812345678"
	 * pass, "15412345678" fails. A failure also shows a toast.
	 */
	public boolean isChinaMobile(String str) {
		boolean flag = false;
		if (str.matches("0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}")) {
			flag = true;
		} else {
			Toast.makeText(Setting.this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}

	/**
	 * Requests the current car's setting record by terminal serial; carSettingHandler case 0 reads
	 * the reply and builds or rebuilds the screen. changeCar calls it again after a switch.
	 */
	private void getCarSetting() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "GetCarSetting";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = { "Tid" };
		String[] values = { TabHostActivity.car.getTermSerial() };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				carSettingHandler, params, values, null);
		webservice.doStart(carSettingHandler);
		if (dialog == null) {
			dialog = new MyProgressDialog(Setting.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	private void updateCarSetting() {
		String entityJson = JsonUtil.objectToJson(TabHostActivity.carsetting);
		String namespace = getString(R.string.webservice_namespace);
		String method = "CarSetting";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = { "Obj", "IsUpdateCarInfo", "carID", "Tid" };
		String[] values = { entityJson, "true", TabHostActivity.car.getID()
				+ "", TabHostActivity.car.getTermSerial() + "" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				carSettingHandler, params, values, null);
		webservice.setWhatSign(1);
		webservice.doStart(carSettingHandler);
		if (dialog == null) {
			dialog = new MyProgressDialog(Setting.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Sends the page 0 values with entity's car type and id. It needs a loaded entity, which the
	 * save button checks, and its reply is read in carSettingHandler case 1.
	 */
	private void updateCarSettingFile() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "UpdateCarSettingFile";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = { "Brand", "Model", "CarType", "EngineNo", "VIN",
				"CerNo", "ID" };
		String[] values = { tvBrand.getText().toString(),
				tvModel.getText().toString(), entity.getCarType(),
				etEnginNo.getText().toString(), etVin.getText().toString(),
				etCerNo.getText().toString(), entity.getID() + "" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				carSettingHandler, params, values, null);
		webservice.setWhatSign(1);
		webservice.doStart(carSettingHandler);
		if (dialog == null) {
			dialog = new MyProgressDialog(Setting.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Sends only the maintenance part; the inspection part follows from carSettingHandler case 2
	 * when checkFlag is set.
	 */
	private void updateCarSettingSec() {
		if (careFlag) {
			updateCarSettingCare();
		}
	}

	/**
	 * Sends the page 1 maintenance fields with MT_IsUse fixed at "0" and entity's id; the reply is
	 * read in case 2.
	 */
	private void updateCarSettingCare() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "UpdateCarSettingCare";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = { "MT_IsUse", "MT_AdvanceD", "MT_AdvanceM",
				"MT_CycleKM", "MT_CycleM", "MT_LastDate", "MT_LastM", "ID" };
		String[] values = { "0", etMtAdvanceD.getText().toString(),
				etMtAdvanceKm.getText().toString(),
				etMtCycleKm.getText().toString(),
				etMtCycleM.getText().toString(),
				etMtLastDate.getText().toString(),
				etMtLastKm.getText().toString(), entity.getID() + "" };
		System.out.println(etMtLastKm.getText().toString() + "----"
				+ TabHostActivity.car.getID() + "---" + entity.getID());
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				carSettingHandler, params, values, null);
		webservice.setWhatSign(2);
		webservice.doStart(carSettingHandler);
		if (dialog == null) {
			dialog = new MyProgressDialog(Setting.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Sends the page 1 inspection fields with CK_IsUse fixed at "0"; the reply is read in case 3,
	 * which closes the dialog.
	 */
	private void updateCarSettingCheck() {
		String namespace = getString(R.string.webservice_namespace);
		String method = "UpdateCarSettingCheck";
		String endPoint = "http://api.example/Service/MobileAPI.asmx";
		String[] params = { "CK_IsUse", "CK_Advance", "CK_LastDate1",
				"CK_LastDate2", "CK_Cycle", "ID" };
		String[] values = { "0", etCheckAdvance.getText().toString(),
				tvCheckLastDate1.getText().toString(),
				tvCheckLastDate2.getText().toString(),
				etCheckCycle.getText().toString(), entity.getID() + "" };
		HttpThread webservice = new HttpThread(namespace, method, endPoint,
				carSettingHandler, params, values, null);
		webservice.setWhatSign(3);
		webservice.doStart(carSettingHandler);
		if (dialog == null) {
			dialog = new MyProgressDialog(Setting.this);
			dialog.setMessage("加载中");
		}
		dialog.show();
	}

	/**
	 * Reads the replies of all car setting requests; msg.what selects the request: 0 for the load,
	 * 1 for the car file, 2 for maintenance, 3 for inspection.
	 */
	private Handler carSettingHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String result;
			Bundle bundle;
			JSONTokener jsonParser;
			int resultType;
			JSONObject entityFirst;
			switch (msg.what) {
			// Runs after every load, including reloads after changeCar, and always rebuilds the
			// tabs, cursor and pager, even when the load failed.
			case 0:// get car setting
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				bundle = msg.getData();
				result = bundle.getString("result");
				jsonParser = new JSONTokener(result);
				resultType = 2;
				String resultMsg = "";
				if (!result.equals("timeout")) {
					try {
						entityFirst = (JSONObject) jsonParser.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				// A failed load keeps no other car's settings to show or save under this car.
				if (resultType == 0) {
					// A successful reply carries the setting record as JSON text in ResultMsg.
					entity = JsonUtil.jsonToBean(resultMsg,
							CarSettingEntity.class);
				} else {
					entity = null;
					// The toast shows the timeout message for "timeout", the no-data message when
					// ResultMsg is empty, and otherwise the server's own message.
					Toast.makeText(Setting.this, result.equals("timeout") ? "连接超时"
							: resultMsg.equals("") ? "暂无数据" : resultMsg,
							Toast.LENGTH_SHORT).show();
				}
				// Order matters: InitImageView sets offset and bmpWidth, which initViewPager's
				// listener and initFirst read.
				InitImageView();
				initTextView();
				initViewPager();
				initFirst();

				break;

			case 1:// update car set file and sec

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				bundle = msg.getData();
				result = bundle.getString("result");
				jsonParser = new JSONTokener(result);
				resultType = 2;
				resultMsg = "";
				if (!result.equals("timeout")) {

					try {
						entityFirst = (JSONObject) jsonParser.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						resultMsg = entityFirst.getString("ResultMsg");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				// On success the page 0 values are copied into TabHostActivity.carsetting, not
				// into entity.
				if (resultType == 0) {
					Toast.makeText(Setting.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					if (entity != null) {
						TabHostActivity.carsetting.setVIN(etVin.getText().toString());
						TabHostActivity.carsetting.setEngineNo(etEnginNo.getText().toString());
						TabHostActivity.carsetting.setCerNo(etCerNo.getText().toString());
						TabHostActivity.carsetting.setBrand(tvBrand.getText().toString());
						TabHostActivity.carsetting.setModel(tvModel.getText().toString());
					}
					
				} else {
					Toast.makeText(Setting.this, resultMsg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// With checkFlag set, the maintenance reply is not read; the inspection request starts
			// and the dialog stays open until case 3.
			case 2:// care
				if (checkFlag) {
					updateCarSettingCheck();
					break;
				}
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				bundle = msg.getData();
				result = bundle.getString("result");
				jsonParser = new JSONTokener(result);
				resultType = 2;
				if (!result.equals("timeout")) {

					try {
						entityFirst = (JSONObject) jsonParser.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						entityFirst.getString("ResultMsg");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				if (resultType == 0) {
					Toast.makeText(Setting.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 3:// check

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				bundle = msg.getData();
				result = bundle.getString("result");
				jsonParser = new JSONTokener(result);
				resultType = 2;
				if (!result.equals("timeout")) {

					try {
						entityFirst = (JSONObject) jsonParser.nextValue();
						resultType = entityFirst.getInt("ResultFlag");
						entityFirst.getString("ResultMsg");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
				if (resultType == 0) {
					Toast.makeText(Setting.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Opens a single-choice list of carNo with the first entry pre-selected. A pick switches
	 * TabHostActivity.car to the car at the same index and reloads its settings; carsetting is
	 * taken from carsettings at that index, so that list must be in the same order as cars.
	 */
	private void changeCar() {
		try {
			new AlertDialog.Builder(Setting.this).setTitle("更换车辆")
					.setSingleChoiceItems(carNo, 0, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (which >= 0) {
								// With no current car, picking a car neither switches nor reloads.
								if (TabHostActivity.car != null) {
									TabHostActivity.car = TabHostActivity.cars
											.get(which);
									tv_carno.setText(TabHostActivity.car
											.getCarNo());
									getCarSetting();
								}
								if (TabHostActivity.carsetting != null) {
									TabHostActivity.carsetting = TabHostActivity.carsettings
											.get(which);
								}
							}

							dialog.dismiss();

						}
					}).setNegativeButton("取消", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
