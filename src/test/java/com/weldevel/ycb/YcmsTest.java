/*
 * Robolectric tests that sign in through the real Login screen against Backend and then tap
 * through the screens as a user would. Every test starts from reset, because several tests edit
 * Backend's store by adding feedback and commands, changing the update version, setting a car
 * offline or removing a car's type. Screens are chained by tapping a view and passing the intent
 * the tap started to open, which checks its class. Results that depend on a server reply are
 * awaited with TestSupport.waitFor on a toast, a dialog or a field's text. The private helpers at
 * the end build a tab, read a field, take the started intent and open a home page.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.car;
import static com.weldevel.ycb.TestSupport.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.CarNew;
import com.weldevel.ycb.activity.ChangPassword;
import com.weldevel.ycb.activity.Html5ShowActivity;
import com.weldevel.ycb.activity.Knowledge;
import com.weldevel.ycb.activity.MAlarmNew;
import com.weldevel.ycb.activity.SettingNew;
import com.weldevel.ycb.activity.ShakeActivity;
import com.weldevel.ycb.activity.SimpleWebView;
import com.weldevel.ycb.activity.Suggestion;
import com.weldevel.ycb.activity.WebViewActivity;
import com.weldevel.ycb.ycms.Call_activity;
import com.weldevel.ycb.ycms.Cxba_activity;
import com.weldevel.ycb.ycms.LplcResult_activity;
import com.weldevel.ycb.ycms.Lplc_activity;
import com.weldevel.ycb.ycms.Sscd_activity;
import com.weldevel.ycb.ycms.Sspz_activity;
import com.weldevel.ycb.ycms.Zrlx_activity;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Accident help, the user center, the web pages, the URL settings and the shake, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class YcmsTest {
	@Before
	public void setUp() {
		// Runs before each test so the store edits of earlier tests never leak into this one.
		TestSupport.reset();
	}

	@Test
	public void accidentHelpShowsTheClaimChartCallsForHelpAndGoesBackToMyCar() {
		// tab returns the activity shown inside the named tab, not the TabHostActivity.
		Activity hub = tab("zhangsan", "888888", "用车秘书");
		hub.findViewById(R.id.ll_lplc).performClick();
		// open takes the intent this tap started off the queue, so each later open sees only the
		// screen started after it.
		open(Lplc_activity.class).findViewById(R.id.btn_sfzr).performClick();
		Activity chart = open(LplcResult_activity.class);
		// Checks the resource the guide image was built from, not its pixels.
		assertEquals(R.drawable.sfzr, shadowOf(((ImageView) chart.findViewById(R.id.img_guide)).getDrawable()).getCreatedFromResId());

		// The hub screen stays alive, so a second flow can start from it after the first.
		hub.findViewById(R.id.ll_cxba).performClick();
		Activity type = open(Cxba_activity.class);
		type.findViewById(R.id.btn_sfsg).performClick();
		Activity liability = open(Zrlx_activity.class);
		liability.findViewById(R.id.btn_tfzr).performClick();
		Activity damage = open(Sscd_activity.class);
		damage.findViewById(R.id.btn_yzss).performClick();
		Activity call = open(Call_activity.class);

		call.findViewById(R.id.btn_bxdh).performClick();
		Intent dial = next();
		// The help button dials directly with ACTION_CALL rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:95511", dial.getDataString());

		call.findViewById(R.id.btn_backtomycar).performClick();
		// Going back to my car starts a fresh TabHostActivity, which is built and checked here.
		assertMyCar(open(TabHostActivity.class));
		// The damage screen is still alive, so its other choice is tapped to test the second way
		// back.
		damage.findViewById(R.id.btn_qwss).performClick();
		open(Sspz_activity.class).findViewById(R.id.btn_backtomycar).performClick();
		assertMyCar(open(TabHostActivity.class));
	}

	/** The main tabs, opened again from an accident screen, show all four tabs at my car. */
	private static void assertMyCar(TabHostActivity back) {
		// All four tabs must be built again, and the current one is the my car tab.
		assertEquals(4, back.getTabWidget().getTabCount());
		assertEquals("我的爱车", back.getTabHost().getCurrentTabTag());
	}

	@Test
	public void userCenterEntriesOpenTheirScreensAndChooseTheCar() {
		// This account has two cars, which the car choice below needs.
		Activity center = tab("abtest", "123456", "个人中心");
		assertEquals("abtest", text(center, R.id.account_tv));
		assertEquals("粤B12345", text(center, R.id.carno_tv));
		int[] entries = { R.id.resetpaswd_tv, R.id.car_info, R.id.terminal_info, R.id.carService_info };
		Class<?>[] screens = { ChangPassword.class, SettingNew.class, CarNew.class, Suggestion.class };
		// entries[i] pairs with screens[i]. Only the class of each started screen is checked, and
		// next() takes each intent off the queue so the following tap is checked on its own.
		for (int i = 0; i < entries.length; i++) {
			center.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		// The repair entry reuses Suggestion with a different title, so it is opened to read its
		// hint.
		center.findViewById(R.id.carFix_info).performClick();
		Suggestion fix = open(Suggestion.class);
		assertEquals("汽修咨询", text(fix, R.id.inputTitleHint));

		center.findViewById(R.id.setCurCar).performClick();
		// Item 1 is the second car; choosing it changes both the label and the static
		// TabHostActivity.car.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("粤B67890", text(center, R.id.carno_tv));
		assertEquals("8800001002", TabHostActivity.car.getTermSerial());
	}

	@Test
	public void suggestionIsSentAndAnEmptyOneIsRefused() {
		Activity center = tab("zhangsan", "888888", "个人中心");
		center.findViewById(R.id.carService_info).performClick();
		Suggestion suggestion = open(Suggestion.class);
		// An empty suggestion is refused before any request, so its toast is there at once without
		// waiting.
		suggestion.findViewById(R.id.btn_suggestion_save).performClick();
		assertEquals("建议不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) suggestion.findViewById(R.id.ed_suggestion)).setText("希望增加油耗统计, 还有违章提醒");
		suggestion.findViewById(R.id.btn_suggestion_save).performClick();
		// The success toast appears only after Backend replies, hence the wait.
		TestSupport.waitFor(() -> "提交成功,感谢您的宝贵建议".equals(ShadowToast.getTextOfLatestToast()));
		// get(0) relies on the feedback list being empty after reset.
		JsonObject sent = Backend.store().getAsJsonArray("feedback").get(0).getAsJsonObject();
		assertEquals("1002", sent.get("UserID").getAsString());
		assertEquals("希望增加油耗统计, 还有违章提醒", sent.get("Content").getAsString());
	}

	@Test
	public void knowledgePageLooksUpFaultCodes() {
		tab("zhangsan", "888888", "我的爱车").findViewById(R.id.imagev_gzcx).performClick();
		Activity faults = open(MAlarmNew.class);
		((EditText) faults.findViewById(R.id.et_malarm_new_fcode)).setText("p0171");
		faults.findViewById(R.id.btn_malarm_new_search).performClick();
		Knowledge page = open(Knowledge.class);
		// Waits until the category is filled, which shows the lookup reply has been applied.
		TestSupport.waitFor(() -> text(page, R.id.tv_knowledge_cat).length() > 0);
		assertEquals("混合气过稀", text(page, R.id.tv_knowledge_meaning));

		((EditText) page.findViewById(R.id.et_knowledge_fcode)).setText("c0035");
		page.findViewById(R.id.btn_knowledge_search).performClick();
		// The category still holds the first lookup's text, so a length check would pass too
		// early; the wait is for the new category instead.
		TestSupport.waitFor(() -> text(page, R.id.tv_knowledge_cat).equals("底盘系统"));
		assertEquals("左前轮速传感器电路故障", text(page, R.id.tv_knowledge_ch));
		assertEquals("c0035", text(page, R.id.tv_knowledge_fcode));
	}

	@Test
	public void updateCheckOffersTheNewerVersionOrSaysItIsLatest() {
		// With 39 the check offers an update through a dialog, and with 38 below it reports no
		// update, so the app's own version sits between the two.
		Backend.store().getAsJsonObject("update").addProperty("versionCode", 39);
		Activity center = tab("zhangsan", "888888", "个人中心");
		center.findViewById(R.id.updateClickArea).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("1. 新增电子围栏\n2. 修复已知问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The store is changed between taps without a reset, so the second check reads the new
		// value.
		Backend.store().getAsJsonObject("update").addProperty("versionCode", 38);
		center.findViewById(R.id.updateClickArea).performClick();
		TestSupport.waitFor(() -> "已经是最新版本.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void webPagesOpenTheAddressTheirCallerPasses() {
		Activity hub = tab("zhangsan", "888888", "用车秘书");
		// The fines page address is built from the session's user and car data. parameter4 and
		// parameter5 come from the car's settings, as the test without settings shows.
		hub.findViewById(R.id.img_jtfk).performClick();
		SimpleWebView fines = open(SimpleWebView.class);
		assertEquals("http://wap.t3pay.cn/business?type=1&appKey=YOUR_APP_KEY&authKey=张三&deviceId=T2005001"
				+ "&parameter1=京&parameter2=A88888&parameter3=02&parameter4=112233&parameter5=112233&parameter6=13912345678",
				shadowOf((WebView) fines.findViewById(R.id.webView)).getLastLoadedUrl());

		// Given a url extra, WebViewActivity loads that address directly and shows its title bar.
		Intent banner = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://www.portal.example/adv/1.html");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, banner).setup().get();
		assertEquals("http://www.portal.example/adv/1.html", shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.tittle_top).getVisibility());

		Intent html5 = new Intent(RuntimeEnvironment.getApplication(), Html5ShowActivity.class).putExtra(Html5ShowActivity.URLKey, "http://www.portal.example/h5/");
		Html5ShowActivity show = Robolectric.buildActivity(Html5ShowActivity.class, html5).setup().get();
		assertEquals("http://www.portal.example/h5/", shadowOf((WebView) show.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
	}

	@Test
	public void homePagesLoadTheAddressSavedInTheUrlSettings() {
		// The sign-in is needed only for the session it sets up; the returned intent is not used.
		TestSupport.signIn("zhangsan", "888888");
		SettingURLActivity settings = Robolectric.buildActivity(SettingURLActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.edit_sf_url)).setText("http://www.portal.example/sf");
		// Saving closes the settings screen.
		settings.findViewById(R.id.save_btn).performClick();
		assertTrue(settings.isFinishing());
		assertEquals("http://www.portal.example/sf", homePage(1));
		// the carpool field was left empty: its page is the default one
		assertEquals(settings.getString(R.string.url_hailiangpingche) + "?uid=139****5678", homePage(2));
	}

	@Test
	public void homePagesLoadTheBackEndsPagesWhenNoAddressIsSaved() throws Exception {
		TestSupport.signIn("zhangsan", "888888");
		// titles[type - 1] is the page title expected for type 1 and type 2.
		String[] titles = { "司法考试", "海量拼车" };
		for (int type = 1; type <= 2; type++) {
			// The page is really fetched, so the default home page addresses must resolve to
			// Backend's server.
			URLConnection page = new URL(homePage(type)).openConnection();
			assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + titles[type - 1] + "</title>"));
		}
	}

	@Test
	public void shakeLocatesTheCarAndTellsWhenItIsOffline() {
		// Signing in sets up the session whose first car the shake locates.
		tab("abtest", "123456", "我的爱车");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager starts with no accelerometer; one is added so ShakeActivity
		// has something to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Gives the shake sound's MediaPlayer media info: 200 ms long and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The controller is kept so the screen can later be paused and destroyed.
		ActivityController<ShakeActivity> screen = Robolectric.buildActivity(ShakeActivity.class).setup();

		shake(sensors);
		TestSupport.waitFor(() -> "指令下发成功".equals(ShadowToast.getTextOfLatestToast()));
		// get(0) relies on the commands list being empty after reset.
		JsonObject sent = Backend.store().getAsJsonArray("commands").get(0).getAsJsonObject();
		assertEquals("8800001001", sent.get("Tid").getAsString());
		assertEquals("locate", sent.get("Type").getAsString());

		// Sets the first car in the store offline, which the next shake reads.
		Backend.store().getAsJsonArray("cars").get(0).getAsJsonObject().addProperty("IsOnline", false);
		shake(sensors);
		TestSupport.waitFor(() -> "终端不在线".equals(ShadowToast.getTextOfLatestToast()));
		// Still one command: the offline car got no second locate request.
		assertEquals(1, Backend.store().getAsJsonArray("commands").size());

		// leaving the screen within the two seconds it waits: the shake sensor stays off
		jolt(sensors);
		// The screen is destroyed within the two-second wait that the jolt started.
		screen.pause().stop().destroy();
		// Advancing past the wait runs any task still pending, which must not start the sensor
		// again.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/** Two readings of the accelerometer far apart, then the two seconds the screen waits. */
	private static void shake(SensorManager sensors) {
		// The jolt alone does nothing visible; the main looper's clock must move on two seconds
		// for the delayed step to run.
		jolt(sensors);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/** Two readings of the accelerometer far apart. */
	private static void jolt(SensorManager sensors) {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The readings are x = 0 and then x = 20, with gravity of 9.8 on z, giving a jump of 20
		// along x between two readings.
		for (float x : new float[] { 0, 20 })
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 9.8f }).build());
	}

	@Test
	public void cardPagesOpenForACarWithoutSettings() {
		// the car's type was never set: the sign-in brings no car settings
		car("8800001003").remove("VType");
		Activity hub = tab("zhangsan", "888888", "用车秘书");
		hub.findViewById(R.id.img_jtfk).performClick();
		// Without settings, parameter4 and parameter5 are still sent, with empty values.
		assertEquals("http://wap.t3pay.cn/business?type=1&appKey=YOUR_APP_KEY&authKey=张三&deviceId=T2005001"
				+ "&parameter1=京&parameter2=A88888&parameter3=02&parameter4=&parameter5=&parameter6=13912345678", pageOf(open(SimpleWebView.class)));
		hub.findViewById(R.id.img_jykcz).performClick();
		// The type 5 page carries no car parameters, so it opens the same way with or without
		// settings.
		assertEquals("http://wap.t3pay.cn/business?type=5&appKey=YOUR_APP_KEY&authKey=张三&deviceId=T2005001", pageOf(open(SimpleWebView.class)));
	}

	private static String pageOf(SimpleWebView page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	// ---- helpers ----

	/** Signs in as a user would and returns the named tab of the main screen. */
	private static Activity tab(String user, String password, String title) {
		// Builds the main tabs the same way as TestSupport.mainTabs.
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, TestSupport.signIn(user, password)).setup().get();
		// The tab is shown first, because its activity is created only when the tab is shown;
		// getActivity would find nothing before that.
		tabs.getTabHost().setCurrentTabByTag(title);
		return tabs.getLocalActivityManager().getActivity(title);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The intent the last tap started. */
	private static Intent next() {
		// Takes the intent off the application's queue, so each call returns a different one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens WebViewActivity with a home page's type (2: the carpool page, for a user) and returns the address it loads. */
	private static String homePage(int type) {
		// The type picks the home page, and UserName feeds the masked uid of the carpool page.
		Intent home = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("type", type).putExtra("UserName", "13912345678");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, home).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl();
	}
}
