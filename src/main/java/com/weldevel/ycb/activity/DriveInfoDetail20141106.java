/*
 * Shows driving statistics for a single trip or for a day, week, month or year total, and lets the
 * user switch period, change car, set the fuel price or open the trip list. Each request method
 * makes a web-service call through HttpThread and tags it with a message code. m_handler, which
 * runs on the main thread, parses the reply, takes the first DriveListEntity as m_currentEntity
 * and records currentPeriod. setTextView then fills every field from that entity. A period tab
 * reloads only when its period differs from the one last rendered. When the "flag" extra is set,
 * the screen shows the entity passed in the intent and hides the period bar, so no period request
 * is made.
 */
package com.weldevel.ycb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TabHostActivity;
import com.weldevel.ycb.constants.YcbConstant;
import com.weldevel.ycb.entity.DriveListEntity;
import com.weldevel.ycb.entity.UserCarsEntity;
import com.weldevel.ycb.util.HttpThread;
import com.weldevel.ycb.util.JsonUtil;
import com.weldevel.ycb.util.MyProgressDialog;
import com.weldevel.ycb.util.NewCircleProgressBar;
import com.weldevel.ycb.util.ScreenshotTools;
import com.weldevel.ycb.util.ValueUtil;
import com.weldevel.ycb.view.SettingPriceDialog;
import com.weldevel.ycb.ycms.util.SaveConfigInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 行程详情（历史行程）
public class DriveInfoDetail20141106 extends Activity implements
		OnClickListener {

	/**
	 * Period tabs. resetTextView highlights them, and onClick dispatches on their view ids.
	 */
	private TextView m_thisTime;
	private TextView m_today;
	private TextView m_thisWeek;
	private TextView m_thisMonth;
	private TextView m_thisYear;
	private TextView m_more;

	private Button m_btnSelectCar;

	private TextView m_tv_totalGasCost;// 总油费
	private TextView m_tv_gasCostPerMile;// 平均每公里油费
	private TextView m_tv_totalYh;// 总油耗
	private TextView m_tv_avageYh;// 平均油耗
	private TextView m_tv_xsjl;// 行驶里程
	private TextView m_tv_xssc;// 行驶时长
	private TextView m_tv_avargeSpeed;// 平均车速
	private TextView m_tv_highSpeed;// 最高车速
	private TextView m_tv_jjs;// 急加速
	private TextView m_tv_jjians;// 急减速
	private TextView m_tv_dssc;// 怠速时长
	private TextView m_tv_pljs;// 疲劳时长
	private TextView tv_timePeriod;// 时间段

	private TextView m_tv_paiming;// 排名

	/**
	 * Circular score gauge. A background thread in setTextView fills it step by step.
	 */
	private NewCircleProgressBar m_progressBar;

	/**
	 * Entity that setTextView renders and setNewResult reuses. It is null until onCreate reads it
	 * from the intent or a reply with at least one trip arrives. An empty reply does not clear it.
	 */
	private DriveListEntity m_currentEntity;// 当前数据
	/**
	 * Whole list from the latest per-trip reply (message 1). Only its first element is displayed.
	 */
	private ArrayList<DriveListEntity> m_data;
	/**
	 * Passed unchanged to the trip list screen under the extra "data".
	 */
	private ArrayList<DriveListEntity> data;
	/**
	 * Loading dialog shared by every request method. m_handler dismisses it and sets it back to
	 * null on any reply, so the next request builds a fresh one.
	 */
	private MyProgressDialog m_dialog;
	private TextView m_tv_setGasPrice;
	/**
	 * Created on first use in showAddDialog and reused after that.
	 */
	private SettingPriceDialog m_setingDialog;
	private Resources m_res;
	// 使用平台服务类
	private UMSocialService m_Controller = UMServiceFactory.getUMSocialService("com.umeng.share");

	public static final String ISFROMNewMainTask = "ISFROMNewMainTask";

	/**
	 * Period codes. They pick the tab in resetTextView and the date format in setTimePeriod. For
	 * Today to ThisYear they are also the m_handler case a reply lands in. The per-trip request
	 * uses message code 1, not ThisTime.
	 */
	private final int ThisTime = 0;
	private final int Today = 10;
	private final int ThisWeek = 20;
	private final int ThisMonth = 30;
	private final int ThisYear = 40;
	private final int More = 50;

	/**
	 * Period of the data last rendered. Only m_handler changes it, after a reply with at least one
	 * entity, so a tab whose request returned nothing can be requested again.
	 */
	private int currentPeriod = ThisTime;// 当前的时间段

	/**
	 * Tab colours. Color.parseColor parses these strings again on every use in resetTextView.
	 */
	private String SelectedColor = "#71c5f7";
	private String SelectedTextColor = "#ffffff";
	private String UnSelectedColor = "#51c3d3";
	private String UnSelectedTextColor = "#3f3f3f";

	/**
	 * List the screen is currently on. changeCar reads it to repeat the same request for the newly
	 * chosen car.
	 */
	private int curDriveList;
	/**
	 * List codes. DayList to YearList are also sent as the iDateType argument, as the text "1" to
	 * "4".
	 */
	private static final int TimeList = 0;
	private static final int DayList = 1;
	private static final int WeekList = 2;
	private static final int MonthList = 3;
	private static final int YearList = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drive_info_detail_20141106);
		m_res = this.getResources();
		// Binds every view field, so it must run before any branch below touches them.
		this.initalViews();
		// Opened from the task menu: the title bar is shown and its back area closes the screen.
		boolean isFrmNewTaskTab = this.getIntent().getBooleanExtra(
				"NewTaskMainMenu", false);
		if (isFrmNewTaskTab) {
			View tittleTop = this.findViewById(R.id.tittle_top);
			tittleTop.setVisibility(View.VISIBLE);
			View returnBtn = this
					.findViewById(R.id.linear_title_top_back);
			returnBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DriveInfoDetail20141106.this.finish();
				}

			});
		}
		// Opened with a ready entity: it is rendered straight from the intent without a request,
		// and the period bar is hidden.
		boolean isFrmChangeCar = this.getIntent().getBooleanExtra("flag",
				false);
		if (isFrmChangeCar) {
			View tittleTop = this.findViewById(R.id.tittle_top);
			tittleTop.setVisibility(View.VISIBLE);
			View returnBtn = this
					.findViewById(R.id.linear_title_top_back);
			returnBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DriveInfoDetail20141106.this.finish();
				}

			});
			m_currentEntity = (DriveListEntity) this.getIntent()
					.getSerializableExtra("driveDetailInfo");
			LinearLayout selector_bar = (LinearLayout) this
					.findViewById(R.id.selecter_bar);
			selector_bar.setVisibility(View.GONE);
			// setTextView reads m_currentEntity directly, so this path requires the
			// "driveDetailInfo" extra.
			this.setTextView();
		} else {
			// Default path: highlight the single-trip tab and load the latest trip starting from
			// index 1.
			this.resetTextView(ThisTime);
			curDriveList = TimeList;
			this.getDriveList(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With the flag extra, the intent entity is redrawn every time the screen resumes. On
		// first show this follows the call in onCreate, so the fields are filled and the gauge
		// animated twice.
		boolean flag = this.getIntent().getBooleanExtra("flag", false);
		if (flag) {
			this.setTextView();
		}

	}

	/**
	 * 初始化页面控件
	 */
	private void initalViews() {
		m_thisTime = (TextView) this.findViewById(R.id.tv_thisTime);
		m_today = (TextView) this.findViewById(R.id.tv_today);
		m_thisWeek = (TextView) this.findViewById(R.id.tv_thisWeek);
		m_thisMonth = (TextView) this.findViewById(R.id.tv_thisMonth);
		m_thisYear = (TextView) this.findViewById(R.id.tv_thisYear);
		m_more = (TextView) this.findViewById(R.id.tv_more);

		// Every tab reports to this activity's onClick, which switches on the view id.
		m_thisTime.setOnClickListener(this);
		m_today.setOnClickListener(this);
		m_thisWeek.setOnClickListener(this);
		m_thisMonth.setOnClickListener(this);
		m_thisYear.setOnClickListener(this);
		m_more.setOnClickListener(this);

		m_btnSelectCar = (Button) this.findViewById(R.id.select_car);
		m_btnSelectCar.setOnClickListener(this);

		m_tv_totalGasCost = (TextView) this.findViewById(R.id.tv_totalGasCost);
		m_tv_gasCostPerMile = (TextView) this
				.findViewById(R.id.tv_gasCostPerMile);
		m_tv_totalYh = (TextView) this.findViewById(R.id.tv_totalGas);
		m_tv_avageYh = (TextView) this.findViewById(R.id.tv_avageYh);
		m_tv_xsjl = (TextView) this.findViewById(R.id.tv_xsjl);
		m_tv_xssc = (TextView) this.findViewById(R.id.tv_xssc);
		m_tv_avargeSpeed = (TextView) this.findViewById(R.id.tv_avargeSpeed);
		m_tv_highSpeed = (TextView) this.findViewById(R.id.tv_highSpeed);
		m_tv_jjs = (TextView) this.findViewById(R.id.tv_jjs);
		m_tv_jjians = (TextView) this.findViewById(R.id.tv_jjians);
		m_tv_dssc = (TextView) this.findViewById(R.id.tv_dssc);
		m_tv_pljs = (TextView) this.findViewById(R.id.tv_pljs);

		m_progressBar = (NewCircleProgressBar) this
				.findViewById(R.id.cpb_drive_detail);

		m_tv_paiming = (TextView) this.findViewById(R.id.tv_paiming);

		tv_timePeriod = (TextView) this.findViewById(R.id.tv_time_period);

		m_tv_setGasPrice = (TextView) this.findViewById(R.id.tv_setGasPrice);

		m_tv_setGasPrice.setOnClickListener(this);

	}

	/**
	 * 初始化页面导航
	 */
	private void initTop() {
		// Makes the back area of the title bar visible and closes the screen when it is tapped.
		LinearLayout btnBack = (LinearLayout) this
				.findViewById(R.id.linear_title_top_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DriveInfoDetail20141106.this.finish();
			}
		});
	}

	/**
	 * 如果没有获取到最新行程，置空数据
	 */
	private void setEmptyTextView() {
		// Zeroes every text field after an empty reply. m_currentEntity and the score gauge keep
		// whatever the previous render left.
		m_tv_paiming.setText("第" + 0 + "名");// 排名
		m_tv_totalGasCost.setText("" + 0);// 总油费
		m_tv_totalYh.setText("" + 0);// 总油耗
		m_tv_gasCostPerMile.setText("" + 0);// 平均每公里油费
		m_tv_avageYh.setText("" + 0);// 平均油耗
		m_tv_xsjl.setText("" + 0);// 行驶里程
		m_tv_xssc.setText("" + 0);// 行驶时长
		m_tv_avargeSpeed.setText("" + 0);// 平均车速

		m_tv_highSpeed.setText("" + 0);// 最高车速
		m_tv_jjs.setText("" + 0);// 急加速
		m_tv_jjians.setText("" + 0);// 急减速
		m_tv_dssc.setText("" + 0);// 怠速时长
		m_tv_pljs.setText("" + 0);// 疲劳时长

		tv_timePeriod.setText("" + 0);// 时间段
	}

	/**
	 * 对页面各控件赋值
	 */
	private void setTextView() {

		// Steps the gauge from 0 up to the score, one step every 5 ms, so a score of 80 takes
		// about 0.4 s. setProgressNotInUiThread is used because this loop runs off the main
		// thread.
		new Thread() {// 在后台线程中逐步更新评分进度
			@Override
			public void run() {
				for (int i = 0; i <= m_currentEntity.getScore(); i++) {
					m_progressBar.setProgressNotInUiThread(i);
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();

		// ValueUtil rounds fuel use to two decimals first, so the cost and the averages below are
		// computed from the displayed figure rather than the raw one.
		double fuelCon = Double.parseDouble(ValueUtil
				.getValueWithTwoDigit(""
						+ m_currentEntity.getFuelCon()));
		m_tv_paiming.setText("第" + m_currentEntity.getRank() + "名");// 排名
		// Total cost is GasPrice × fuel. For example, a price of 7.5 and 4.00 litres gives 30
		// before ValueUtil formats it.
		this.setFormTextStr(ValueUtil.getValueWithTwoDigit(""
				+ (YcbConstant.GasPrice * fuelCon)), m_tv_totalGasCost, "元");// 总油费

		this.setFormTextStr("" + fuelCon, m_tv_totalYh, "升");// 总油耗

		// 平均每公里油费
		Double result = YcbConstant.GasPrice
				* fuelCon
				/ m_currentEntity.getCurMileage();
		// Cost per km is GasPrice × fuel ÷ mileage, shown with one decimal: 7.5 × 4.00 ÷ 50 gives
		// 0.6. The next field, litres per 100 km, is fuel ÷ mileage × 100: 4.00 ÷ 50 × 100 gives
		// 8. A zero mileage does not throw, because the dividend is a double; Infinity or NaN is
		// what reaches ValueUtil.
		this.setFormTextStr(
				ValueUtil.getValueWithOneDigit("" + result),
				m_tv_gasCostPerMile, "元/公里");

		// 平均油耗
		this.setFormTextStr(
				ValueUtil.getValueWithOneDigit(""
						+ (fuelCon / m_currentEntity
								.getCurMileage() * 100)), m_tv_avageYh,
				"升/百公里");

		// 行驶里程
		this.setFormTextStr("" + m_currentEntity.getCurMileage(),
				m_tv_xsjl, "公里");

		// 行驶时长
		this.setFormText("" + m_currentEntity.getDriveLenStr(), m_tv_xssc);// 格式是x时x分(x秒)这样的字符串

		// 平均车速
		this.setFormTextStr("" + m_currentEntity.getAVGSpeed(),
				m_tv_avargeSpeed, "公里/小时");

		// 最高车速
		this.setFormTextStr("" + m_currentEntity.getMAxSpeed(),
				m_tv_highSpeed, "公里/小时");

		// 急加速
		this.setFormTextStr("" + m_currentEntity.getSpeedupNum(), m_tv_jjs,
				"次");

		// 急减速
		this.setFormTextStr("" + m_currentEntity.getBrakeNum(),
				m_tv_jjians, "次");

		// 怠速时长
		this.setFormText("" + m_currentEntity.getZeroLenStr(), m_tv_dssc);

		// 疲劳时长
		this.setFormText("" + m_currentEntity.getFatigueTimeStr(),
				m_tv_pljs);

		// 时间段，根据currentPeriod来确定
		tv_timePeriod.setText(this.setTimePeriod(
				m_currentEntity.getStartTime(),
				m_currentEntity.getStopTime(), currentPeriod));
	}

	/**
	 * 根据不同的时间段，设置不同的Text
	 * 
	 * @param time
	 * @param endTime
	 * @param currentPeriod2
	 * @return
	 */
	private String setTimePeriod(String time, String endTime,
			int currentPeriod2) {
		// Expects the date, a single space, then the time, with the date written as year-month-day
		// joined by "-"; text with no space makes thisTimeArray[1] throw. For "Y-M-D h:m",
		// ThisTime gives "Y年M月D日 h:m", Today "Y年M月D日", ThisMonth "Y年M月" and ThisYear "Y年". Only
		// ThisWeek reads endTime, joining the start and end days with "-". More, or any other
		// code, returns the empty string.
		String result = "";
		switch (currentPeriod2) {
		case ThisTime:
			String[] thisTimeArray = time.split(" ");
			String thisTimeDate = DriveInfoDetail20141106.this.dateToCh(thisTimeArray[0].split("-"));
			String thisTimeHour = thisTimeArray[1];
			result = thisTimeDate + " " + thisTimeHour;
			break;
		case Today:
			result =DriveInfoDetail20141106.this.dateToCh(time.split(" ")[0].split("-"));
			break;
		case ThisWeek:
			String[] startDate = time.split(" ")[0].split("-");
			String[] endDate = endTime.split(" ")[0].split("-");
			result = DriveInfoDetail20141106.this.dateToCh(startDate) + "-"
					+ DriveInfoDetail20141106.this.dateToCh(endDate);
			break;
		case ThisMonth:
			String[] dateMonth = time.split(" ")[0].split("-");
			result = dateMonth[0] + "年" + dateMonth[1] + "月";
			break;
		case ThisYear:
			String year = time.split(" ")[0].split("-")[0];
			result = year + "年";
			break;
		}
		return result;
	}

	/**
	 * 将年、月、日数组转换为中文日期
	 * 
	 * @param date
	 * @return
	 */
	private String dateToCh(String[] date) {
		// Needs at least three parts. The parts are used exactly as given, so leading zeros are
		// kept.
		String chTimeDate = date[0] + "年" + date[1] + "月"
				+ date[2] + "日";
		return chTimeDate;
	}

	/**
	 * Appends the unit and shrinks it to 14 px, since AbsoluteSizeSpan without the dip flag counts
	 * pixels. For "30" + "元" the span covers index 2 to 3. indexOf finds the first occurrence,
	 * which is the unit as long as the number text does not contain it.
	 */
	private void setFormTextStr(String str, TextView tv, String suffic) {
		String result = str + suffic;
		SpannableString sp = new SpannableString(result);
		int start = result.indexOf(suffic);
		int end = result.length();

		sp.setSpan(new AbsoluteSizeSpan(14), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		tv.setText(sp);
	}

	/**
	 * 格式化textview的显示
	 * 
	 * @param str
	 *            原始数据
	 * @param tv
	 *            textview
	 */
	private void setFormText(String str, TextView tv) {

		// A null value shows "0", and so does any text containing "null". A null getter
		// concatenated with "" in setTextView produces the text "null".
		if (str != null&&!str.contains("null")) {
			String temp = str;
			SpannableString dsscNew = new SpannableString(str);// 显示的原始数据

			// Branches are tried in order and only the first match is styled. Here 分 is set to 14
			// px and 秒 to 12 px. "1小时20分钟" has no 秒, so the 分钟 branch shrinks only 分钟 and leaves
			// 小时 full size.
			if (temp.contains("分") && temp.contains("秒")) {// 如果原始数据同时含有分和秒,格式是x分x秒
				int minStart = temp.indexOf("分");// 分的位置
				int minEnd = temp.indexOf("分") + 1;
				int secStart = temp.indexOf("秒");// 秒的位置
				int secEnd = temp.indexOf("秒") + 1;
				dsscNew.setSpan(new AbsoluteSizeSpan(14), minStart, minEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置分的字体大小
				dsscNew.setSpan(new AbsoluteSizeSpan(12), secStart, secEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (temp.contains("分钟")) {// 如果原始数据只有分，没有秒
				int minsStart = temp.indexOf("分");// 分的位置
				int minsEnd = temp.indexOf("钟") + 1;// 钟的位置
				dsscNew.setSpan(new AbsoluteSizeSpan(12), minsStart, minsEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置分钟的字体大小
			} else if (temp.contains("小时") && !temp.contains("天")) {// 原始数据只有小时没有天
				int hourStart = temp.indexOf("小");
				int hourEnd = temp.lastIndexOf("时") + 1;

				dsscNew.setSpan(new AbsoluteSizeSpan(12), hourStart, hourEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置小时的字体大小
			} else if (temp.contains("天") && temp.contains("小时")) {// 原始数据同时有天和小时

				int dayStart = temp.indexOf("天");
				int dayEnd = temp.indexOf("天") + 1;
				int hourStart = temp.indexOf("小");
				int hourEnd = temp.lastIndexOf("时") + 1;

				dsscNew.setSpan(new AbsoluteSizeSpan(12), dayStart, dayEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置天的字体大小
				dsscNew.setSpan(new AbsoluteSizeSpan(12), hourStart, hourEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);// 设置小时的字体大小
			} else if (temp.contains("0")) {// 原始数据为0的时候
				temp = temp + "小时";// 0的时候默认为0小时
				int hourStart = temp.indexOf("小时");
				int hourEnd = temp.length();

				SpannableString dsscOne = new SpannableString(temp);

				dsscOne.setSpan(new AbsoluteSizeSpan(12), hourStart, hourEnd,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				dsscNew = dsscOne;// 赋值给dsscNew
			}

			tv.setText(dsscNew);

		} else {
			tv.setText("0");
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_setGasPrice:
			this.showAddDialog();
			break;
		case R.id.tv_thisTime:// 本次行程
			// No request is made when this period is already the one rendered.
			if (currentPeriod != ThisTime) {
				this.resetTextView(ThisTime);
				curDriveList = TimeList;
				this.getDriveList(1);
			}
			break;
		case R.id.tv_today:// 本天
			if (currentPeriod != Today) {
				this.resetTextView(Today);
				curDriveList = DayList;
				// curDriveList serves as the iDateType argument and, through getReturnType,
				// selects the handler case. For example, DayList 1 is sent as "1" and its reply
				// arrives as message 10 (Today).
				this.getDriveListCommon("" + curDriveList,
						this.getReturnType(curDriveList));
			}
			break;
		case R.id.tv_thisWeek:// 本周
			if (currentPeriod != ThisWeek) {
				this.resetTextView(ThisWeek);
				curDriveList = WeekList;
				this.getDriveListCommon("" + curDriveList,
						this.getReturnType(curDriveList));
			}
			break;
		case R.id.tv_thisMonth:
			if (currentPeriod != ThisMonth) {
				this.resetTextView(ThisMonth);
				curDriveList = MonthList;
				this.getDriveListCommon("" + curDriveList,
						this.getReturnType(curDriveList));
			}
			break;
		case R.id.tv_thisYear:
			if (currentPeriod != ThisYear) {
				this.resetTextView(ThisYear);
				curDriveList = YearList;
				this.getDriveListCommon("" + curDriveList,
						this.getReturnType(curDriveList));
			}
			break;
		case R.id.tv_more:
			// Only the highlight changes. currentPeriod is left as it was, and the list screen
			// opens with the data field.
			this.resetTextView(More);
			this.setIntentToDriveList();
			break;
		case R.id.select_car:
			this.selectCar();
			break;
		}
	}

	/**
	 * 分享数据给社交网络
	 */
	@SuppressWarnings("unused")
	private void shareToSocial() {
		// The screenshot's file path is handed to toSharesina, which decodes it into the shared
		// image.
		String imgPath = ScreenshotTools.takeScreenShot(this,
				this);

		this.toSharesina(imgPath);
	}

	/**
	 * 分享截图
	 * 
	 */
	private void toSharesina(String imgPath) {
		// 配置需要分享的平台
		m_Controller.getConfig().removePlatform(SHARE_MEDIA.QZONE,SHARE_MEDIA.QQ);

		// WeChat and WeChat Moments are registered as two handlers with the same app id and
		// secret; setToCircle(true) marks the second one as Moments.
		String appId = m_res.getString(R.string.wechat_appid);
		String appSecret = m_res.getString(R.string.wechat_appSecret);
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置分享图片
		m_Controller.setShareMedia(new UMImage(this, BitmapFactory.decodeFile(imgPath)));
		// 弹出分享页面
		m_Controller.openShare(this, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1,
					SocializeEntity arg2) {
				// Shown on every completion callback; the status code arg1 is not checked.
				Toast.makeText(DriveInfoDetail20141106.this, "分享成功!", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 跳转到行程列表
	 */
	private void setIntentToDriveList() {
		Intent intent = new Intent(this, DriveList20141106.class);
		intent.putExtra("data", data);
		this.startActivity(intent);
	}

	/**
	 * 设置TextView的选中和非选中状态
	 * 
	 * @param index
	 */
	private void resetTextView(int index) {
		// Each case gives one tab the selected colours and the other five the unselected ones. Any
		// code not listed here changes nothing.
		switch (index) {
		case ThisTime:
			m_thisTime.setBackgroundColor(Color.parseColor(SelectedColor));
			m_thisTime.setTextColor(Color.parseColor(SelectedTextColor));
			m_today.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_today.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisWeek.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisWeek.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisMonth.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisMonth.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisYear.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisYear.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_more.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_more.setTextColor(Color.parseColor(UnSelectedTextColor));
			break;
		case Today:// 本天
			m_today.setBackgroundColor(Color.parseColor(SelectedColor));
			m_today.setTextColor(Color.parseColor(SelectedTextColor));

			m_thisTime.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisTime.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisWeek.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisWeek.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisMonth.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisMonth.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisYear.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisYear.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_more.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_more.setTextColor(Color.parseColor(UnSelectedTextColor));
			break;
		case ThisWeek:
			m_thisWeek.setBackgroundColor(Color.parseColor(SelectedColor));
			m_thisWeek.setTextColor(Color.parseColor(SelectedTextColor));

			m_today.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_today.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisTime.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisTime.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisMonth.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisMonth.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisYear.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisYear.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_more.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_more.setTextColor(Color.parseColor(UnSelectedTextColor));
			break;
		case ThisMonth:
			m_thisMonth.setBackgroundColor(Color.parseColor(SelectedColor));
			m_thisMonth.setTextColor(Color.parseColor(SelectedTextColor));

			m_thisWeek.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisWeek.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_today.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_today.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisTime.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisTime.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisYear.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisYear.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_more.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_more.setTextColor(Color.parseColor(UnSelectedTextColor));
			break;
		case ThisYear:
			m_thisYear.setBackgroundColor(Color.parseColor(SelectedColor));
			m_thisYear.setTextColor(Color.parseColor(SelectedTextColor));

			m_thisMonth.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisMonth.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisWeek.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisWeek.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_today.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_today.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisTime.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisTime.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_more.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_more.setTextColor(Color.parseColor(UnSelectedTextColor));
			break;
		case More:
			m_more.setBackgroundColor(Color.parseColor(SelectedColor));
			m_more.setTextColor(Color.parseColor(SelectedTextColor));

			m_thisYear.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisYear.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisMonth.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisMonth.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisWeek.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisWeek.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_today.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_today.setTextColor(Color.parseColor(UnSelectedTextColor));

			m_thisTime.setBackgroundColor(Color.parseColor(UnSelectedColor));
			m_thisTime.setTextColor(Color.parseColor(UnSelectedTextColor));
			break;

		}

	}

	/**
	 * 本次行程
	 */
	private void getDriveList(int start) {
		// Sends GetDriveList with the terminal id (Tid) that SaveConfigInfo keeps for the saved
		// login user name, the user id from TabHostActivity.user, the given start index and
		// IsShowShort set to false. The reply returns to m_handler as message 1.
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetDriveList";
		String url = "http://service.example/Service/MobileAPI.asmx";
		String[] properties = new String[] { "Tid", "Uid", "start",
				"IsShowShort" };
		SharedPreferences preference = getSharedPreferences(
				"GlobalConficFileName", Context.MODE_PRIVATE);
		SaveConfigInfo save = new SaveConfigInfo(this,
				preference.getString("LoginUserName", ""));
		String[] values = new String[] { save.getTid(),
				TabHostActivity.user.getUserID() + "", start + "", "false" };

		HttpThread webservice = new HttpThread(namespace, methodName, url,
				m_handler, properties, values, null);
		webservice.setWhatSign(1);
		webservice.doStart(m_handler);
		// A new dialog is built only when none is pending, because m_handler clears the field on
		// each reply.
		if (m_dialog == null) {
			m_dialog = new MyProgressDialog(this);
			m_dialog.setDialog();
			m_dialog.setMessage("加载中");
		}
		m_dialog.show();
	}
	/**
	 * 通用获取列表的方法
	 */
	private void getDriveListCommon(String iDateType,int returnType){
		// Period request: GetDriverFmtList, always with start "1" and the given iDateType.
		// returnType becomes the message code, so it must be one of the codes m_handler handles
		// (10 to 40) for the reply to be shown.
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetDriverFmtList";
		String url = "http://service.example/Service/MobileAPI.asmx";
		String[] properties = new String[] { "Tid", "start", "iDateType" };
		SharedPreferences preference = getSharedPreferences(
				"GlobalConficFileName", Context.MODE_PRIVATE);
		SaveConfigInfo save = new SaveConfigInfo(this,
				preference.getString("LoginUserName", ""));
		String[] values = new String[] { save.getTid(), "1",iDateType };

		HttpThread webservice = new HttpThread(namespace, methodName, url,
				m_handler, properties, values, null);
		webservice.setWhatSign(returnType);
		webservice.doStart(m_handler);
		if (m_dialog == null) {
			m_dialog = new MyProgressDialog(this);
			m_dialog.setDialog();
			m_dialog.setMessage("加载中");
		}
		m_dialog.show();
	}
	
	/**
	 * 本天
	 */
	private void getDriveDayList(int start) {
		// Takes the Tid from TabHostActivity.car.TermSerial rather than the saved setting, sends
		// iDateType "1" and routes the reply to the Today case.
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetDriverFmtList";
		String url = "http://service.example/Service/MobileAPI.asmx";
		String[] properties = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial,
				start + "", "1" };

		HttpThread webservice = new HttpThread(namespace, methodName, url,
				m_handler, properties, values, null);
		webservice.setWhatSign(Today);
		webservice.doStart(m_handler);
		if (m_dialog == null) {
			m_dialog = new MyProgressDialog(this);
			m_dialog.setDialog();
			m_dialog.setMessage("加载中");
		}
		m_dialog.show();
	}

	/**
	 * 本周
	 */
	private void getDriveWeekList(int start) {
		// Same request with iDateType "2", Tid from TabHostActivity.car; the reply goes to the
		// ThisWeek case.
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetDriverFmtList";
		String url = "http://service.example/Service/MobileAPI.asmx";
		String[] properties = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial, start
				+ "", "2" };

		HttpThread webservice = new HttpThread(namespace, methodName, url,
				m_handler, properties, values, null);
		webservice.setWhatSign(ThisWeek);
		webservice.doStart(m_handler);
		if (m_dialog == null) {
			m_dialog = new MyProgressDialog(this);
			m_dialog.setDialog();
			m_dialog.setMessage("加载中");
		}
		m_dialog.show();
	}

	/**
	 * 本月
	 */
	private void getDriveMonthList(int start) {
		// Same request with iDateType "3", Tid from TabHostActivity.car; the reply goes to the
		// ThisMonth case.
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetDriverFmtList";
		String url = "http://service.example/Service/MobileAPI.asmx";
		String[] properties = new String[] { "Tid", "start", "iDateType" };
		String[] values = new String[] { TabHostActivity.car.TermSerial, start
				+ "", "3" };

		HttpThread webservice = new HttpThread(namespace, methodName, url,
				m_handler, properties, values, null);
		webservice.setWhatSign(ThisMonth);
		webservice.doStart(m_handler);
		if (m_dialog == null) {
			m_dialog = new MyProgressDialog(this);
			m_dialog.setDialog();
			m_dialog.setMessage("加载中");
		}
		m_dialog.show();
	}

	/**
	 * 本年
	 */
	private void getDriveYearList(int start) {
		// Same request with iDateType "4", but the Tid comes from the saved setting; the reply
		// goes to the ThisYear case.
		String namespace = getString(R.string.webservice_namespace);
		String methodName = "GetDriverFmtList";
		String url = "http://service.example/Service/MobileAPI.asmx";
		String[] properties = new String[] { "Tid", "start", "iDateType" };
		SharedPreferences preference = getSharedPreferences(
				"GlobalConficFileName", Context.MODE_PRIVATE);
		SaveConfigInfo save = new SaveConfigInfo(this,
				preference.getString("LoginUserName", ""));
		String[] values = new String[] { save.getTid(), start + "",
				"4" };

		HttpThread webservice = new HttpThread(namespace, methodName, url,
				m_handler, properties, values, null);
		webservice.setWhatSign(ThisYear);
		webservice.doStart(m_handler);
		if (m_dialog == null) {
			m_dialog = new MyProgressDialog(this);
			m_dialog.setDialog();
			m_dialog.setMessage("加载中");
		}
		m_dialog.show();
	}

	/**
	 * 点击设置油价时显示的Dialog
	 */
	private void showAddDialog() {
		// The dialog is built once and reused. The listeners below are set again on every show,
		// and each replaces the previous one.
		if (m_setingDialog == null) {
			m_setingDialog = new SettingPriceDialog(this,
					R.layout.setting_price_layout);
		}

		m_setingDialog.show();
		final EditText input = (EditText) m_setingDialog.getWindow()
				.findViewById(R.id.edit_input);
		Button ok = (Button) m_setingDialog.getWindow().findViewById(
				R.id.btn_ok);

		Button cancle = (Button) m_setingDialog.getWindow().findViewById(
				R.id.btn_cancle);

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String price = input.getEditableText().toString();
				// Only a value that ValueUtil accepts as a float is applied. Otherwise a toast
				// appears and the dialog stays open.
				if (ValueUtil.isFloatValue(price)) {
					DriveInfoDetail20141106.this.setNewResult(Double
							.parseDouble(price));
					DriveInfoDetail20141106.this.m_setingDialog.dismiss();
				} else {
					Toast.makeText(DriveInfoDetail20141106.this, "请输入非0数字,类似5.2",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DriveInfoDetail20141106.this.m_setingDialog.dismiss();
			}
		});

	}

	/**
	 * 设置了新的汽油价格后，重新计算油费
	 * 
	 * @param price
	 */
	private void setNewResult(Double price) {
		// Uses the same rounding as setTextView. Only the two cost fields are redrawn, since
		// consumption and mileage do not depend on price. With no trip shown (an empty or failed
		// reply) only the price is kept.
		if (m_currentEntity == null) {
			YcbConstant.GasPrice = price;
			return;
		}
		// Uses the same two-decimal fuel figure as setTextView, so both costs agree with the
		// consumption already on screen.
		double fuelCon = Double.parseDouble(ValueUtil
				.getValueWithTwoDigit(""
						+ m_currentEntity.getFuelCon()));
		this.setFormTextStr(ValueUtil.getValueWithTwoDigit(""
				+ (price * fuelCon)), m_tv_totalGasCost, "元");// 总油费
		// 平均每公里油费
		Double result = price * fuelCon
				/ m_currentEntity.getCurMileage();
		this.setFormTextStr(
				ValueUtil.getValueWithOneDigit("" + result),
				m_tv_gasCostPerMile, "元/公里");

		// Stored in the static YcbConstant.GasPrice after the redraw, and every later setTextView
		// call reads it.
		YcbConstant.GasPrice = price;
	}

	/**
	 * 选中更换车辆时触发
	 */
	private void selectCar() {
		// Builds the plate list from TabHostActivity.cars in the same order, so a chosen position
		// indexes cars directly.
		if (TabHostActivity.cars.size() > 0) {
			String[] carNos = new String[TabHostActivity.cars.size()];
			for (int i = 0; i < TabHostActivity.cars.size(); i++) {
				UserCarsEntity uc = TabHostActivity.cars.get(i);
				carNos[i] = uc.getCarNo();
			}
			SharedPreferences preference = getSharedPreferences(
					"GlobalConficFileName", Context.MODE_PRIVATE);
			SaveConfigInfo save = new SaveConfigInfo(this,
					preference.getString("LoginUserName", ""));
			// The saved index preselects the current car in the dialog.
			int index = save.getSelectedIndex();
			this.changeCar(carNos, index);
		} else {
			Toast.makeText(this, "你未绑定车辆", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示更换车辆的Dialog
	 * 
	 * @param carNos
	 *            车牌号码
	 * @param index
	 *            默认为选中项
	 */
	private void changeCar(final String[] carNos, final int index) {
		// The try covers only building and showing the dialog, not the later click handling.
		try {
			new AlertDialog.Builder(this)
					.setTitle("选择车辆")
					.setSingleChoiceItems(carNos, index,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int index) {
									if (index >= 0) {
										// The chosen car becomes TabHostActivity.car, and its
										// terminal serial is saved as the Tid before the reload
										// below, because getDriveList and getDriveListCommon read
										// the Tid from SaveConfigInfo. Nothing is saved while
										// TabHostActivity.car is null.
										if (TabHostActivity.car != null) {
											TabHostActivity.car = TabHostActivity.cars
													.get(index);
											SharedPreferences preference = getSharedPreferences(
													"GlobalConficFileName",
													Context.MODE_PRIVATE);
											SaveConfigInfo save = new SaveConfigInfo(
													DriveInfoDetail20141106.this,
													preference.getString(
															"LoginUserName", ""));
											save.saveTid(TabHostActivity.car
													.getTermSerial());
											save.saveSelectedIndex(index);
											save.saveCarNo(TabHostActivity.car
													.getCarNo());
										}
										// carsettings is indexed by the same position as cars.
										if (TabHostActivity.carsetting != null) {
											TabHostActivity.carsetting = TabHostActivity.carsettings
													.get(index);
										}
									}
									arg0.dismiss();
									// Repeats the current list's request for the newly chosen car.
									// currentPeriod is unchanged, and a reply with trips replaces
									// m_currentEntity.
									if (curDriveList == TimeList) {
										DriveInfoDetail20141106.this.getDriveList(1);
									} else {
										DriveInfoDetail20141106.this.getDriveListCommon("" + curDriveList,
												getReturnType(curDriveList));
									}
								}
							}).setNegativeButton("取消", null).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage may update views directly.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog, whichever request it answers.
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			// Every case follows the same steps. "timeout" shows a toast. Otherwise the reply must
			// be a JSON object, and ResultFlag 0 means ResultMsg holds a JSON array of trips. A
			// parse failure leaves the flag at 2, and any non-zero flag is ignored with no
			// message, so the screen keeps its previous values.
			switch (msg.what) {
			case 1:

				Bundle b = msg.getData();
				String result = b.getString("result");
				JSONTokener jsonParserFirst = new JSONTokener(result);
				JSONObject entityFirst = null;
				int resultType2 = 2;
				String resultMsg2 = "";
				if (!result.equals("timeout")) {

					try {
						entityFirst = (JSONObject) jsonParserFirst.nextValue();
						resultType2 = entityFirst.getInt("ResultFlag");
						resultMsg2 = entityFirst.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (result.equals("timeout")) {
					Toast.makeText(DriveInfoDetail20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else if (resultType2 == 0) {
					// The whole list is kept in m_data, but only the first trip is shown.
					m_data = (ArrayList<DriveListEntity>) JsonUtil.jsonToList(resultMsg2,
							new TypeToken<List<DriveListEntity>>() {
							}.getType());
					if (m_data == null || m_data.size() <= 0) {
						Toast.makeText(DriveInfoDetail20141106.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						DriveInfoDetail20141106.this.setEmptyTextView();
					} else {
						m_currentEntity = m_data.get(0);
						// currentPeriod changes only here, once data has arrived. The tab guards
						// in onClick compare against it.
						currentPeriod = ThisTime;
						DriveInfoDetail20141106.this.setTextView();

					}
				}

				break;
			// Day total. Same flow as case 1, but the list is not kept.
			case Today:
				Bundle b1 = msg.getData();
				String result1 = b1.getString("result");
				JSONTokener jsonParserFirst1 = new JSONTokener(result1);
				JSONObject entityFirst1 = null;
				int resultType1 = 2;
				String resultMsg1 = "";
				if (!result1.equals("timeout")) {

					try {
						entityFirst1 = (JSONObject) jsonParserFirst1.nextValue();
						resultType1 = entityFirst1.getInt("ResultFlag");
						resultMsg1 = entityFirst1.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (result1.equals("timeout")) {
					Toast.makeText(DriveInfoDetail20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else if (resultType1 == 0) {
					List<DriveListEntity> temp = (List<DriveListEntity>) JsonUtil.jsonToList(
							resultMsg1,
							new TypeToken<List<DriveListEntity>>() {
							}.getType());
					System.out.println((temp == null ? 0 : temp.size()) + "temp size");
					if (temp == null || temp.size() <= 0) {
						Toast.makeText(DriveInfoDetail20141106.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						DriveInfoDetail20141106.this.setEmptyTextView();
					} else {
						m_currentEntity = temp.get(0);
						currentPeriod = Today;
						DriveInfoDetail20141106.this.setTextView();

					}
				}
				break;
			case ThisWeek:
				// Week total. It reads the reply through getResult; the rest matches the cases
				// above.
				String thisWeekResult = DriveInfoDetail20141106.this
						.getResult(msg.getData());

				JSONTokener jsonParserFirstThisWeek = new JSONTokener(
						thisWeekResult);
				JSONObject entityFirstThisWeek = null;
				int resultTypeThisWeek = 2;
				String resultMsgThisWeek = "";
				if (!thisWeekResult.equals("timeout")) {

					try {
						entityFirstThisWeek = (JSONObject) jsonParserFirstThisWeek
								.nextValue();
						resultTypeThisWeek = entityFirstThisWeek
								.getInt("ResultFlag");
						resultMsgThisWeek = entityFirstThisWeek
								.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (thisWeekResult.equals("timeout")) {
					Toast.makeText(DriveInfoDetail20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else if (resultTypeThisWeek == 0) {
					List<DriveListEntity> temp = (List<DriveListEntity>) JsonUtil.jsonToList(
							resultMsgThisWeek,
							new TypeToken<List<DriveListEntity>>() {
							}.getType());
					System.out.println((temp == null ? 0 : temp.size()) + "temp size");
					if (temp == null || temp.size() <= 0) {
						Toast.makeText(DriveInfoDetail20141106.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						DriveInfoDetail20141106.this.setEmptyTextView();
					} else {
						m_currentEntity = temp.get(0);
						currentPeriod = ThisWeek;
						DriveInfoDetail20141106.this.setTextView();

					}
				}
				break;
			case ThisMonth:
				// Month total, handled the same way as the week case.
				String thisMonthResult = DriveInfoDetail20141106.this
						.getResult(msg.getData());

				JSONTokener jsonParserFirst3 = new JSONTokener(thisMonthResult);
				JSONObject entityFirst3 = null;
				int resultType3 = 2;
				String resultMsg3 = "";
				if (!thisMonthResult.equals("timeout")) {

					try {
						entityFirst3 = (JSONObject) jsonParserFirst3
								.nextValue();
						resultType3 = entityFirst3.getInt("ResultFlag");
						resultMsg3 = entityFirst3.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (thisMonthResult.equals("timeout")) {
					Toast.makeText(DriveInfoDetail20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else if (resultType3 == 0) {
					List<DriveListEntity> temp = (List<DriveListEntity>) JsonUtil.jsonToList(
							resultMsg3,
							new TypeToken<List<DriveListEntity>>() {
							}.getType());
					System.out.println((temp == null ? 0 : temp.size()) + "month temp size");
					if (temp == null || temp.size() <= 0) {
						Toast.makeText(DriveInfoDetail20141106.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						DriveInfoDetail20141106.this.setEmptyTextView();
					} else {
						m_currentEntity = temp.get(0);
						currentPeriod = ThisMonth;
						DriveInfoDetail20141106.this.setTextView();
					}
				}

				break;
			case ThisYear:
				// Year total, handled the same way as the week case.
				String thisYearResult = DriveInfoDetail20141106.this
						.getResult(msg.getData());

				JSONTokener jsonParserFirst4 = new JSONTokener(thisYearResult);
				JSONObject entityFirst4 = null;
				int resultType4 = 2;
				String resultMsg4 = "";
				if (!thisYearResult.equals("timeout")) {

					try {
						entityFirst4 = (JSONObject) jsonParserFirst4
								.nextValue();
						resultType4 = entityFirst4.getInt("ResultFlag");
						resultMsg4 = entityFirst4.getString("ResultMsg");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				if (thisYearResult.equals("timeout")) {
					Toast.makeText(DriveInfoDetail20141106.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else if (resultType4 == 0) {
					List<DriveListEntity> temp = (List<DriveListEntity>) JsonUtil.jsonToList(
							resultMsg4,
							new TypeToken<List<DriveListEntity>>() {
							}.getType());
					System.out.println((temp == null ? 0 : temp.size()) + "month temp size");
					if (temp == null || temp.size() <= 0) {
						Toast.makeText(DriveInfoDetail20141106.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						DriveInfoDetail20141106.this.setEmptyTextView();
					} else {
						m_currentEntity = temp.get(0);
						currentPeriod = ThisYear;
						DriveInfoDetail20141106.this.setTextView();
					}
				}
				break;
			}
		}
	};

	/**
	 * 根据Bundle获取返回的结果
	 * 
	 * @param bundle
	 * @return
	 */
	private String getResult(Bundle bundle) {
		// Reads the reply text that m_handler's cases parse, stored in the message Bundle under
		// "result".
		String result = bundle.getString("result");
		return result;
	}

	/**
	 * 根据不同的列表获取返回消息的类型
	 * 
	 * @param curDriveList2
	 * @return
	 */
	private int getReturnType(int curDriveList2) {
		// Maps a list code to its message code; for example, WeekList 2 gives ThisWeek 20.
		// TimeList and unknown codes give ThisTime 0, which m_handler has no case for. changeCar
		// and onClick send TimeList through getDriveList instead.
		int i = ThisTime;
		switch (curDriveList2) {
		case DayList:
			i = Today;
			break;
		case WeekList:
			i = ThisWeek;
			break;
		case MonthList:
			i = ThisMonth;
			break;
		case YearList:
			i = ThisYear;
			break;
		}
		return i;
	}

}
