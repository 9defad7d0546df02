/*
 * Exercises the driving-data tab, the trip lists, the fuel-price dialog, the chart page and both
 * vehicle-settings screens against the in-process Backend store. Each test signs in through
 * mainTabs and builds the main tab host. It then reaches the embedded screen through tab or
 * drivingTab, clicks views, and waits on TestSupport.waitFor for each asynchronous server answer
 * before it asserts. Assertions read either view text, joined by texts, or the store's car
 * records, joined by car and cars. YcbConstant.GasPrice is a static that the price dialog writes,
 * so setUp saves it and tearDown puts it back before the next test runs in the same JVM.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.open;
import static com.weldevel.ycb.TestSupport.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.DriveInfoDetail20141106;
import com.weldevel.ycb.activity.DriveInfoDetailWeb;
import com.weldevel.ycb.activity.DriveList;
import com.weldevel.ycb.activity.DriveList20141106;
import com.weldevel.ycb.activity.Setting;
import com.weldevel.ycb.activity.SettingNew;
import com.weldevel.ycb.constants.YcbConstant;

/**
 * Trips and driving data (the driving-data tab, its trip lists, the price dialog, the chart page)
 * and the vehicle settings (SettingNew from the user centre, and the older Setting).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
	/**
	 * Terminal id of the signed-in account's first car; the added trips carry it and the chart
	 * page's URL is built from it.
	 */
	private static final String TID = "8800001001";
	/**
	 * The static fuel price as it stood before the test; tearDown writes it back so a price typed
	 * here does not change the totals later tests see.
	 */
	private double gasPrice;

	@Before
	public void setUp() {
		// Runs before anything reads the store, so each test starts from the same backend records
		// and toasts.
		TestSupport.reset();
		gasPrice = YcbConstant.GasPrice;
	}

	@After
	public void tearDown() {
		// Restores the shared static even when the test failed halfway.
		YcbConstant.GasPrice = gasPrice;
	}

	@Test
	public void drivingDataForAPeriodAndTheFuelPrice() {
		// The tab loads its trip asynchronously, so the other fields are read only after the
		// distance has arrived.
		DriveInfoDetail20141106 tab = drivingTab();
		TextView distance = text(tab, R.id.tv_xsjl);
		// the latest trip of abtest's car: 14.9 km, 1.4 L, 45 minutes
		TestSupport.waitFor(() -> distance.getText().toString().equals("14.9公里"));
		assertEquals("2025年06月11日 08:05:00", text(tab, R.id.tv_time_period).getText().toString());
		assertEquals("45分钟", text(tab, R.id.tv_xssc).getText().toString());

		// Switching to the week period starts another load; waiting for the week's 45.0 km total
		// keeps the next asserts from reading the single trip's fields.
		tab.findViewById(R.id.tv_thisWeek).performClick();
		// that week: four trips, 45.0 km and 4.35 L in 2 h 12 min
		TestSupport.waitFor(() -> distance.getText().toString().equals("45.0公里"));
		assertEquals("2025年06月09日-2025年06月15日 第1名 4.35升 9.7升/百公里 2小时12分 20.5公里/小时 95公里/小时 1次 1次 22分40秒 0小时",
				texts(tab, R.id.tv_time_period, R.id.tv_paiming, R.id.tv_totalGas, R.id.tv_avageYh, R.id.tv_xssc, R.id.tv_avargeSpeed,
						R.id.tv_highSpeed, R.id.tv_jjs, R.id.tv_jjians, R.id.tv_dssc, R.id.tv_pljs));

		// The same dialog object stays in use: an OK with empty input only toasts and leaves the
		// dialog open, so the second OK on it goes through.
		tab.findViewById(R.id.tv_setGasPrice).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		price.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入非0数字,类似5.2", ShadowToast.getTextOfLatestToast());
		((EditText) price.findViewById(R.id.edit_input)).setText("8");
		price.findViewById(R.id.btn_ok).performClick();
		// Worked through: 8 yuan times 4.35 L gives 34.80 yuan; 34.80 over 45.0 km is about 0.77,
		// shown rounded to one decimal as 0.8.
		assertEquals("34.80元", text(tab, R.id.tv_totalGasCost).getText().toString());
		assertEquals("0.8元/公里", text(tab, R.id.tv_gasCostPerMile).getText().toString());
	}

	@Test
	public void tripListsLoadMoreAtTheBottomAndOpenATrip() {
		// 24 trips of my own, nine days apart: with the store's three they fill 27 trips in 25 weeks
		for (int i = 0; i < 24; i++)
			addTrip(i);
		// The "more" view on the driving tab opens the newer trip list, which open picks up as the
		// next started activity.
		drivingTab().findViewById(R.id.tv_more).performClick();
		DriveList20141106 lists = open(DriveList20141106.class);
		ListView list = (ListView) lists.findViewById(R.id.lv_drive);
		TestSupport.waitFor(() -> count(list) == 20);
		scrollToEnd(list);
		TestSupport.waitFor(() -> count(list) == 27);

		lists.findViewById(R.id.tv_drive_list_week).performClick();
		TestSupport.waitFor(() -> count(list) == 20);
		scrollToEnd(list);
		TestSupport.waitFor(() -> count(list) == 25);
		// A third scroll on the week list finds nothing left, and the list says so with a toast
		// instead of adding rows.
		scrollToEnd(list);
		TestSupport.waitFor(() -> "无更多的数据".equals(ShadowToast.getTextOfLatestToast()));

		// The first week row is the week from the first test, so its detail shows the same 45.0
		// km.
		list.performItemClick(list.getChildAt(0), 0, 0);
		DriveInfoDetail20141106 detail = open(DriveInfoDetail20141106.class);
		assertEquals("45.0公里", text(detail, R.id.tv_xsjl).getText().toString());
	}

	@Test
	public void chartPageBridgeOpensTheTripList() throws Exception {
		// Signs in first because the chart page's address carries the session's car terminal id.
		mainTabs();
		Intent chartIntent = new Intent(RuntimeEnvironment.getApplication(), DriveInfoDetailWeb.class);
		DriveInfoDetailWeb chart = Robolectric.buildActivity(DriveInfoDetailWeb.class, chartIntent).setup().get();
		WebView web = (WebView) chart.findViewById(R.id.wv_web_view);
		String page = "https://www.chart.example/WebChart/DriverChart.aspx?Tid=" + TID;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Fetching the served page ties the bridge name "Chart" to what the page actually calls.
		assertTrue(TestSupport.fetch(page, null).contains("Chart.MoreClick()"));
		// a link to another site does not open in the view that holds the bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.portal.example/"));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// the page's "more" button calls Chart.MoreClick(); a WebView lets pages call annotated methods only
		Object bridge = shadowOf(web).getJavascriptInterface("Chart");
		// getMethod finds only public methods; setAccessible is still needed because invoking a
		// public method through reflection fails when its declaring class is not accessible.
		Method more = bridge.getClass().getMethod("MoreClick");
		assertNotNull(more.getAnnotation(JavascriptInterface.class));
		more.setAccessible(true);
		more.invoke(bridge);
		// The bridge opens the older DriveList rather than DriveList20141106; it lists the store's
		// three trips.
		DriveList lists = open(DriveList.class);
		ListView list = (ListView) lists.findViewById(R.id.lv_drive);
		TestSupport.waitFor(() -> count(list) == 3);
		assertEquals("深圳市南山区科技园", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_drive_begin)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("14.9公里", text(open(DriveInfoDetail20141106.class), R.id.tv_xsjl).getText().toString());
	}

	@Test
	public void vehicleFileInSettingNewIsSavedAndShownAgain() {
		// Index 3 is the user-centre tab.
		Activity userCenter = tab(3);
		userCenter.findViewById(R.id.car_info).performClick();
		SettingNew form = open(SettingNew.class);
		EditText vin = (EditText) form.findViewById(R.id.et_vin);
		// The form fills from a server reply, so the wait ends only when the loaded VIN shows.
		TestSupport.waitFor(() -> vin.getText().toString().equals("LFV2A21K6P4001234"));
		TextView save = text(form, R.id.tv_setting_car_file_save);
		// The first click on the save view only opens the form for editing; a later click submits
		// it.
		save.performClick();
		vin.setText("LVGBE40K8NG009999");
		type(form, R.id.et_engine_no, "8NR000111");
		type(form, R.id.et_cer_no, "WAC009999999");
		type(form, R.id.et_setting_car_file_car_no, "粤B54321");
		type(form, R.id.et_alarm_no, "12345");
		// Brand, series and model pickers are each filled by a server list, so pick waits for a
		// new dialog; item 1 of the brand list is 丰田.
		form.findViewById(R.id.tv_brand).performClick();
		pick(1);
		form.findViewById(R.id.et_ser).performClick();
		pick(0);
		form.findViewById(R.id.tv_model).performClick();
		pick(0);
		save.performClick();
		// A five-digit alarm number is refused before anything is sent, so the stored VIN is still
		// the first one.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals("LFV2A21K6P4001234", car(501, "VIN"));

		type(form, R.id.et_alarm_no, "13912340000");
		save.performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("丰田 卡罗拉 2023款 1.2T 先锋版 LVGBE40K8NG009999 8NR000111 WAC009999999 粤B54321 13912340000",
				cars(501, "Brand", "Series", "Model", "VIN", "EngineNo", "CerNo", "CarNo", "AlarmMobile"));

		// Reopening from the user centre reloads from the server, which proves the saved values
		// round-trip.
		userCenter.findViewById(R.id.car_info).performClick();
		SettingNew again = open(SettingNew.class);
		EditText vin2 = (EditText) again.findViewById(R.id.et_vin);
		TestSupport.waitFor(() -> vin2.getText().toString().equals("LVGBE40K8NG009999"));
		assertEquals("丰田 卡罗拉 2023款 1.2T 先锋版 WAC009999999 13912340000", texts(again, R.id.tv_brand, R.id.et_ser, R.id.tv_model,
				R.id.et_cer_no, R.id.et_alarm_no));
	}

	@Test
	public void settingPagesSaveFileCareCheckAlarmAndSmsAndShowThemAgain() {
		// The older screen's brand and model pickers are local lists, so the latest dialog is
		// clicked at once: brand item 2 is 本田, model item 1 is SUV.
		Setting form = firstCarsSetting();
		form.findViewById(R.id.tv_brand).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		form.findViewById(R.id.tv_model).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(form, R.id.et_vin, "LFV2A21K6P4005555");
		type(form, R.id.et_engine_no, "DJN555555");
		type(form, R.id.et_cer_no, "WAC005555555");
		// Clears earlier toasts so the wait below can't pass on an older "修改成功".
		ShadowToast.reset();
		form.findViewById(R.id.tv_setting_car_file_save).performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("WAC005555555", car(501, "CerNo"));
		assertEquals("本田 SUV LFV2A21K6P4005555 DJN555555", cars(501, "Brand", "Model", "VIN", "EngineNo"));

		// text2 switches the form to its care-and-check section.
		form.findViewById(R.id.text2).performClick();
		String[][] care = { { "et_mt_advance_d", "7" }, { "et_mt_advance_m", "500" }, { "et_mt_cycle_km", "5000" }, { "et_mt_cycle_m", "6" },
				{ "et_mt_last_date", "2025-05-01" }, { "et_mt_last_km", "19000" }, { "et_check_advance", "30" }, { "et_check_cycle", "12" } };
		// Ids are looked up by name so the table can stay as strings; a misspelt name gives id 0
		// and no view.
		for (String[] f : care)
			type(form, form.getResources().getIdentifier(f[0], "id", form.getPackageName()), f[1]);
		ShadowToast.reset();
		form.findViewById(R.id.tv_setting_car_sec_save).performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("12", car(501, "CK_Cycle"));
		assertEquals("7 500 5000 6 2025-05-01 19000 30", cars(501, "MT_AdvanceD", "MT_AdvanceM", "MT_CycleKM", "MT_CycleM", "MT_LastDate", "MT_LastM",
				"CK_Advance"));

		// text3 opens the owner section; idling the looper lets its views appear before typing.
		form.findViewById(R.id.text3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A three-digit number is refused locally with a toast.
		type(form, R.id.et_settingPhone, "123");
		form.findViewById(R.id.updateownerinfo).performClick();
		assertEquals("格式不正确", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_settingPhone, "13600001111");
		form.findViewById(R.id.updateownerinfo).performClick();
		TestSupport.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13600001111", car(501, "AlarmMobile"));
		// Turning the SMS option off saves at once with no save button, so the wait is on the
		// store's flag.
		form.findViewById(R.id.rb_off).performClick();
		TestSupport.waitFor(() -> car(501, "IsUseTCDX").equals("false"));

		// A fresh Setting reads everything back from the server, which checks all three sections
		// at once.
		Setting again = Robolectric.buildActivity(Setting.class, new Intent()).setup().get();
		TestSupport.waitFor(() -> again.findViewById(R.id.tv_brand) != null
				&& text(again, R.id.tv_brand).getText().toString().equals("本田"));
		assertEquals("7 500 5000 6 2025-05-01 19000 30 12", texts(again, R.id.et_mt_advance_d, R.id.et_mt_advance_m, R.id.et_mt_cycle_km,
				R.id.et_mt_cycle_m, R.id.et_mt_last_date, R.id.et_mt_last_km, R.id.et_check_advance, R.id.et_check_cycle));
		again.findViewById(R.id.text3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SUV LFV2A21K6P4005555 WAC005555555 13600001111", texts(again, R.id.tv_model, R.id.et_vin, R.id.et_cer_no,
				R.id.et_settingPhone));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_off)).isChecked());
	}

	@Test
	public void settingForTheSecondCarShowsAndSavesThatCar() {
		Setting form = firstCarsSetting();
		// Item 1 of the car picker is the second car, 502; the form reloads with that car's
		// record.
		form.findViewById(R.id.tv_car_no_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitFor(() -> text(form, R.id.tv_brand).getText().toString().equals("丰田"));
		assertEquals("粤B67890 LVGBE40K8NG005678", texts(form, R.id.tv_car_no_select, R.id.et_vin));

		type(form, R.id.et_vin, "LVGBE40K8NG001111");
		ShadowToast.reset();
		form.findViewById(R.id.tv_setting_car_file_save).performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only car 502's VIN changed; car 501 keeps its own.
		assertEquals("LVGBE40K8NG001111 LFV2A21K6P4001234", car(502, "VIN") + " " + car(501, "VIN"));
	}

	// ---- helpers ----

	/** Waits for the picker that the server's list fills and picks its item. */
	private static void pick(int item) {
		// Remembers the current dialog so the wait passes only once the server's answer has shown
		// a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Joins the views' texts with single spaces and no leading space, e.g. views showing "a", "b",
	 * "c" give "a b c"; an empty text leaves a double space.
	 */
	private static String texts(Activity a, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids)
			out.append(out.length() > 0 ? " " : "").append(text(a, id).getText());
		return out.toString();
	}

	/**
	 * Scans the store's cars for the CarsID; a missing key gives "" and an unknown car gives null.
	 */
	private static String car(long carsId, String key) {
		for (com.google.gson.JsonElement c : Backend.store().getAsJsonArray("cars"))
			if (c.getAsJsonObject().get("CarsID").getAsLong() == carsId)
				return c.getAsJsonObject().has(key) ? c.getAsJsonObject().get(key).getAsString() : "";
		return null;
	}

	/**
	 * Same joining as texts; an unknown car shows as "null" for each key.
	 */
	private static String cars(long carsId, String... keys) {
		StringBuilder out = new StringBuilder();
		for (String k : keys)
			out.append(out.length() > 0 ? " " : "").append(car(carsId, k));
		return out.toString();
	}

	/**
	 * Each call signs in again and builds a new tab host from the session intent.
	 */
	private static TabHostActivity mainTabs() {
		Intent session = TestSupport.signIn("abtest", "123456");
		return Robolectric.buildActivity(TabHostActivity.class, session).setup().get();
	}

	/** The older vehicle settings, opened from the main screen once the first car's file shows. */
	private static Setting firstCarsSetting() {
		// The brand view is checked for null first because the form's views may not be there yet
		// when setup returns.
		mainTabs();
		Setting form = Robolectric.buildActivity(Setting.class, new Intent()).setup().get();
		TestSupport.waitFor(() -> form.findViewById(R.id.tv_brand) != null
				&& text(form, R.id.tv_brand).getText().toString().equals("大众"));
		return form;
	}

	/** The main screen's driving-data tab. */
	private static DriveInfoDetail20141106 drivingTab() {
		// Index 1 is the driving-data tab.
		return (DriveInfoDetail20141106) tab(1);
	}

	private static Activity tab(int index) {
		TabHostActivity tabs = mainTabs();
		tabs.getTabHost().setCurrentTab(index);
		// Gives back the activity embedded in the tab just chosen, not the tab host itself.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static int count(ListView list) {
		// Returns -1 while no adapter is set, so a wait for 0 rows can't pass before the list is
		// bound.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	private static void scrollToEnd(ListView list) {
		// Selects the last row and idles so the list lays out at its end before the scroll
		// listener is told.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from AbsListView's private field because Robolectric does no real
		// scrolling; firing the idle state runs the list's load-more check.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void addTrip(int i) {
		// Each trip starts nine days before the previous one. 9L keeps the product in long:
		// 9×24×3600×1000 is 777,600,000 ms, and for i = 3 the total 2,332,800,000 would overflow
		// an int.
		long start = java.sql.Timestamp.valueOf("2025-06-01 08:00:00").getTime() - i * 9L * 24 * 3600 * 1000;
		JsonObject t = new JsonObject();
		t.addProperty("SID", "T" + i);
		t.addProperty("DVID", 80000 + i);
		t.addProperty("Tid", TID);
		// Timestamp.toString ends with a fraction of a second; the first 19 characters keep only
		// date and time.
		t.addProperty("StartTime", new java.sql.Timestamp(start).toString().substring(0, 19));
		// Each trip lasts 30 minutes: 1,800,000 ms.
		t.addProperty("StopTime", new java.sql.Timestamp(start + 1800000).toString().substring(0, 19));
		t.addProperty("StartPlace", "起点" + i);
		t.addProperty("StopPlace", "终点" + i);
		t.addProperty("CurMileage", 10 + i);
		t.addProperty("FuelCon", 1.0);
		t.addProperty("Score", 80);
		Backend.store().getAsJsonArray("trips").add(t);
	}

	/** A price set while no trip is shown is kept for the next trip shown. */
	@Test
	public void fuelPriceSetWithNoTripShownIsKept() {
		// Replaces the store's trips with an empty array so the tab has nothing to show.
		Backend.store().add("trips", new com.google.gson.JsonArray());
		DriveInfoDetail20141106 tab = drivingTab();
		// Waits for the empty-result toast so the price is set after the load has finished.
		TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		tab.findViewById(R.id.tv_setGasPrice).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(R.id.edit_input)).setText("8");
		price.findViewById(R.id.btn_ok).performClick();
		// With no trip shown the dialog still closes and the static price takes the new value.
		assertFalse(price.isShowing());
		assertEquals(8.0, YcbConstant.GasPrice, 0);
	}

	/** A period tab shows none of the other list's rows while its first page loads, and scrolls. */
	@Test
	public void periodTabShowsOnlyItsOwnRowsWhileItsFirstPageLoads() {
		// Runs the same check on both trip-list screens, the newer one opened from the tab and the
		// older one built directly.
		drivingTab().findViewById(R.id.tv_more).performClick();
		dayTabBeforeItsFirstPage(open(DriveList20141106.class));
		dayTabBeforeItsFirstPage(Robolectric.buildActivity(DriveList.class, new Intent()).setup().get());
	}

	/** Taps the day tab of a trip list, and, before the day list's first page comes, looks at and scrolls the list. */
	private static void dayTabBeforeItsFirstPage(Activity lists) {
		ListView list = (ListView) lists.findViewById(R.id.lv_drive);
		// Both screens start on the trip tab with the store's three trips.
		TestSupport.waitFor(() -> count(list) == 3);
		lists.findViewById(R.id.tv_drive_list_day).performClick();
		// no rows of the trip list under the day tab
		assertTrue(count(list) <= 0);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// An idle scroll over the empty list must not load the trip list's next page into it.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// abtest's car drove on two days
		TestSupport.waitFor(() -> count(list) == 2);
	}

	@Test
	public void carTypeInSettingNewFollowsSaveAndCancelAndAnUnloadedCarSavesNothing() {
		// Opens the newer settings form from the user-centre tab and waits for the first car's
		// record.
		tab(3).findViewById(R.id.car_info).performClick();
		SettingNew form = open(SettingNew.class);
		EditText vin = (EditText) form.findViewById(R.id.et_vin);
		TestSupport.waitFor(() -> vin.getText().toString().equals("LFV2A21K6P4001234"));
		TextView save = text(form, R.id.tv_setting_car_file_save), cancel = text(form, R.id.tv_setting_car_file_cancel);
		TextView carType = text(form, R.id.et_setting_car_file_car_type);
		// a type picked and cancelled is no change; the picker works again in the next edit
		save.performClick();
		// The first save click opened editing, so the car-type picker answers.
		pickCarType(carType);
		cancel.performClick();
		// Cancel puts back the type loaded from the server.
		assertEquals("小型汽车", carType.getText().toString());
		save.performClick();
		// After a cancel, save opens editing again and the picker is usable.
		assertTrue(carType.isClickable());
		save.performClick();
		// Saving with nothing changed only toasts and sends nothing.
		assertEquals("您未做任何修改", ShadowToast.getTextOfLatestToast());

		// a saved type is what a later cancel shows
		pickCarType(carType);
		save.performClick();
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The type at picker index 1 is stored as "2".
		assertEquals("2", car(501, "CarType"));
		save.performClick();
		cancel.performClick();
		// The saved type becomes what a cancel falls back to.
		assertEquals("大型汽车", carType.getText().toString());

		// the other car's settings can't be had: told so, and the first car's form is no longer saved
		TestSupport.car("8800001002").addProperty("TermSerial", "8800009999");
		form.findViewById(R.id.tv_car_no_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitFor(() -> "终端不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The first car's VIN and type are cleared, so no old values remain to be saved.
		assertEquals("", vin.getText().toString() + carType.getText());
		save.performClick();
		// With no car loaded, save does not turn editing on.
		assertFalse(vin.isEnabled());
		cancel.performClick();
	}

	@Test
	public void settingShowsNoFileOfTheFormerCarWhenTheChosenCarsSettingsFail() {
		Setting form = firstCarsSetting();
		// Same failing-terminal setup as above, now on the older Setting screen.
		TestSupport.car("8800001002").addProperty("TermSerial", "8800009999");
		form.findViewById(R.id.tv_car_no_select).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitFor(() -> "终端不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Idles so UI updates posted after the toast run before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(form, R.id.et_vin).getText().toString() + text(form, R.id.tv_brand).getText());
	}

	@Test
	public void settingWithoutItsSettingsSavesNothingAndTellsAFailedAlarmNumber() {
		mainTabs();
		// the server knows neither the car's terminal nor its id
		TestSupport.car(TID).addProperty("TermSerial", "8800009999");
		TestSupport.car("8800009999").addProperty("CarsID", 0);
		Setting form = Robolectric.buildActivity(Setting.class, new Intent()).setup().get();
		TestSupport.waitFor(() -> form.findViewById(R.id.tv_brand) != null);
		form.findViewById(R.id.tv_brand).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		form.findViewById(R.id.tv_setting_car_file_save).performClick();
		form.findViewById(R.id.text2).performClick();
		form.findViewById(R.id.tv_setting_car_sec_save).performClick();

		form.findViewById(R.id.text3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(form, R.id.et_settingPhone, "13600001111");
		form.findViewById(R.id.updateownerinfo).performClick();
		TestSupport.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed alarm-number update leaves the stored number as it was.
		assertEquals("13800138000", TestSupport.car("8800009999").get("AlarmMobile").getAsString());
	}

	/** Picks the second car type, 大型汽车. */
	private static void pickCarType(TextView carType) {
		// Index 1 of the car-type picker is the second type, 大型汽车.
		carType.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
	}
}
