/*
 * Robolectric tests that drive the my-car home tab, the grid menu and vehicle screen, and the
 * car-location drawer screens the way a user would, against the in-process Backend store. Each
 * test starts after TestSupport.reset. Many tests then edit the store's JSON (cars, positions,
 * trips, commands) through Backend.store() or car(...) to put the server into the state they need.
 * Screens are reached through home(), which signs in and must run before anything that reads the
 * session. Replies arrive asynchronously, so checks poll with TestSupport.waitFor and read the
 * Baidu map's location data, status and overlays through the small helpers.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.CarCondition20141106;
import com.weldevel.ycb.activity.CarLocationSlideMenu;
import com.weldevel.ycb.activity.CarTrace;
import com.weldevel.ycb.activity.DriveInfoDetail20141106;
import com.weldevel.ycb.activity.FixedTimeLocation;
import com.weldevel.ycb.activity.MAlarmNew;
import com.weldevel.ycb.activity.SimpleWebView;
import com.weldevel.ycb.fragment.CldwList_fragment;
import com.weldevel.ycb.service.GetCarOnlineService;
import com.weldevel.ycb.ycms.NewXcgj_activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;


/** The my-car home, its older menu and vehicle screen, and the car-location tools, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {
	/**
	 * The sign-in Intent from the latest home() call; gridMenu copies its extras, so it is null
	 * until home() has run.
	 */
	private Intent session;
	/**
	 * Tab host built by home(); its LocalActivityManager holds the embedded first tab.
	 */
	private TabHostActivity tabs;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Host setting: the phone's geocoder names the city of any fix "北京". */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Answers true so that app code checking Geocoder.isPresent() goes on to call
		 * getFromLocation.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			// Latitude, longitude and max are ignored: every call gets a one-element list whose
			// only field set is the locality.
			Address address = new Address(Locale.CHINA);
			address.setLocality("北京");
			return Collections.singletonList(address);
		}
	}

	/** Signs in as abtest (two cars) and returns the first tab, "我的爱车". */
	private Activity home() {
		// The returned Intent is kept in session for screens that are built directly rather than
		// started by another screen.
		session = TestSupport.signIn("abtest", "123456");
		// setup() takes the host through create, start and resume, so the tabs and their embedded
		// activities exist before the current one is read.
		tabs = Robolectric.buildActivity(TabHostActivity.class, session).setup().get();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Clicks the view and returns the Intent it started, or null if none was recorded.
	 */
	private static Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// An embedded tab activity's startActivity is handed to its parent, so when the activity
		// itself recorded nothing and it has a parent, the parent's record is read instead.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null || activity.getParent() == null ? next
				: shadowOf(activity.getParent()).getNextStartedActivity();
	}

	/** From the home tab's "车辆位置" to the car-location drawer screen, once it shows the current car. */
	private CarLocationSlideMenu slideMenu() {
		CarLocationSlideMenu menu = openSlideMenu();
		// The map is captured before waiting, so the wait is on the screen that is embedded at
		// this moment and not on one swapped in later.
		BaiduMap current = map(menu.getLocalActivityManager().getCurrentActivity());
		// The wait ends once the current-car reply has put a location on the map.
		TestSupport.waitFor(() -> current.getLocationData() != null);
		return menu;
	}

	/** From the home tab's "车辆位置" to the car-location drawer screen, without waiting for its reply. */
	private CarLocationSlideMenu openSlideMenu() {
		// Building the drawer screen from the Intent the home tab started gives it the same extras
		// the app would pass.
		Intent next = tap(home(), R.id.ycws_area);
		return Robolectric.buildActivity(CarLocationSlideMenu.class, next).setup().get();
	}

	/** Taps a drawer entry; returns the screen it embeds. */
	private static Activity open(CarLocationSlideMenu menu, String title) {
		ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
		// Every item equal to the title is clicked. If none matches, nothing is clicked and the
		// screen that was already current is returned.
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItemAtPosition(i).equals(title))
				shadowOf(drawer).performItemClick(i);
		// Read after the click, so the result is the screen the entry has just embedded.
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	private static BaiduMap map(Activity screen) {
		// Expects the MapView to be the first child of mapViewContainer; any other layout fails
		// with a ClassCastException.
		return ((MapView) ((ViewGroup) screen.findViewById(R.id.mapViewContainer)).getChildAt(0)).getMap();
	}

	private static List<Integer> markerIcons(BaiduMap map) {
		List<Integer> icons = new ArrayList<Integer>();
		// Overlays are kept in the map's order, and anything that is not a Marker (polylines, text
		// labels) is skipped, so assertions compare ordered icon lists.
		for (Overlay o : map.getOverlays())
			if (o instanceof Marker)
				icons.add(((Marker) o).getIcon().getResourceId());
		return icons;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a, int id) {
		// The shadow drawable records the resource id it was inflated from, which is compared
		// against R.drawable constants.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Enables the provider and stores a fix stamped with the current time as its last known
	 * location, so the app sees a ready fix when it asks that provider.
	 */
	private static void setPhoneFix(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(provider, true);
		shadowOf(lm).setLastKnownLocation(provider, fix);
	}

	@Test
	@Config(shadows = PhoneGeocoder.class)
	public void homeShowsTheWeatherOfThePhonesCityAndOpensEachEntry() {
		// The fix is set before home() is built, so the home tab finds it when it looks up the
		// weather; PhoneGeocoder then names its city.
		setPhoneFix(LocationManager.NETWORK_PROVIDER, 39.9087, 116.3975);
		Activity home = home();
		// The weather reply is asynchronous; once the first day's text has arrived, the city and
		// second day are checked directly.
		TestSupport.waitFor(() -> text(home, R.id.tv_viewpage_weather_weather0).equals("晴"));
		assertEquals("北京", text(home, R.id.tv_viewpage_weather_change));
		assertEquals("多云", text(home, R.id.tv_viewpage_weather_weather1));
		assertEquals("车辆位置", text(home, R.id.tv_hint));

		// Each tap returns a fresh Intent, so one home activity is reused to check every entry's
		// target screen.
		assertEquals(CarLocationSlideMenu.class.getName(), tap(home, R.id.ycws_area).getComponent().getClassName());
		assertEquals(CarCondition20141106.class.getName(), tap(home, R.id.to_obd).getComponent().getClassName());
		assertEquals(SimpleWebView.class.getName(), tap(home, R.id.to_jyb).getComponent().getClassName());
		assertEquals(DriveInfoDetail20141106.class.getName(), tap(home, R.id.imagev_yctj).getComponent().getClassName());
		assertEquals(MAlarmNew.class.getName(), tap(home, R.id.imagev_gzcx).getComponent().getClassName());
	}

	/** GridViewMenu, which nothing starts: opened with the session's user and cars. */
	private GridViewMenu gridMenu() {
		// Called only for its side effect of setting session.
		home();
		// A new Intent with the session's extras copied in, since nothing in the app starts
		// GridViewMenu.
		return Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
	}

	private static View cell(GridViewMenu menu, int position) {
		// Performs the item click, then returns the child at the same index. getChildAt counts
		// from the first visible cell, so this matches position only while the grid shows its
		// first cell.
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		shadowOf(grid).performItemClick(position);
		return grid.getChildAt(position);
	}

	@Test
	public void locksAndUnlocksTheCar() {
		GridViewMenu menu = gridMenu();
		// Cell 9 is the alarm toggle. Its label flips between the two texts, and the store's
		// IsLock tracks each tap: the first tap sets it true.
		TextView lock = (TextView) cell(menu, 9).findViewById(R.id.gvtext);
		TestSupport.waitFor(() -> lock.getText().toString().equals("取消24小时报警"));
		assertTrue(car("8800001001").get("IsLock").getAsBoolean());
		cell(menu, 9);
		TestSupport.waitFor(() -> lock.getText().toString().equals("恢复24小时报警"));
		assertFalse(car("8800001001").get("IsLock").getAsBoolean());

		// the car was unbound from this account meanwhile: the server refuses
		car("8800001001").addProperty("UserID", 0);
		cell(menu, 9);
		TestSupport.waitFor(() -> "非本人终端操作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("恢复24小时报警", lock.getText().toString());

		// the server fails: the toast says so and the loading dialog goes
		car("8800001001").addProperty("UserID", 1001);
		// Marking commands down makes the lock request fail; the check is that the toast appears
		// and the loading dialog is dismissed rather than left showing.
		Backend.store().addProperty("commands", "down");
		cell(menu, 9);
		TestSupport.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void vehicleScreenShowsTheOnlineStateAndOpensTraceAndTimedLocation() {
		GridViewMenu menu = gridMenu();
		// host: the system runs the service the screen binds to
		ServiceController<GetCarOnlineService> service = Robolectric.buildService(GetCarOnlineService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(menu, GetCarOnlineService.class), service.get().onBind(null));

		// Cell 0 starts MainActivity, which is built from the recorded Intent so it gets the
		// menu's extras.
		cell(menu, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// The online icon changes only after the bound service reports, so it is polled. The alarm
		// icon is then read directly.
		TestSupport.waitFor(() -> icon(main, R.id.isonline) == R.drawable.is_online_on);
		assertEquals(R.drawable.is_alarm_off, icon(main, R.id.islock));

		// Cells 7 and 1 also start MainActivity, which in turn starts the trace or timed-location
		// screen according to the extras each cell put on its Intent.
		cell(menu, 7);
		MainActivity trace = Robolectric.buildActivity(MainActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(CarTrace.class.getName(), shadowOf(trace).getNextStartedActivity().getComponent().getClassName());
		cell(menu, 1);
		MainActivity timed = Robolectric.buildActivity(MainActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(FixedTimeLocation.class.getName(), shadowOf(timed).getNextStartedActivity().getComponent().getClassName());
		// Destroying the service stops it outliving the test.
		service.destroy();
	}

	@Test
	public void showsTheCurrentCarAndTheOtherOneWhenPicked() {
		CarLocationSlideMenu menu = slideMenu();
		BaiduMap first = map(menu.getLocalActivityManager().getCurrentActivity());
		// The first car sits near 22.54, 114.06; the 0.01 tolerance absorbs any shift in the
		// coordinates the app shows.
		assertEquals(22.54, first.getLocationData().latitude, 0.01);
		assertEquals(114.06, first.getMapStatus().target.longitude, 0.01);

		open(menu, "选择车辆");
		// The picker is the latest dialog; item 1 is the second car, which is near 22.56, 114.13.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(picker).clickOnItem(1);
		// Picking a car embeds a new screen, so the map is read again from the current activity.
		BaiduMap second = map(menu.getLocalActivityManager().getCurrentActivity());
		TestSupport.waitFor(() -> second.getLocationData() != null);
		assertEquals(22.56, second.getLocationData().latitude, 0.01);
		assertEquals(114.13, second.getMapStatus().target.longitude, 0.01);

		// With no active network the screen toasts before requesting and leaves its map without
		// location data.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		BaiduMap offline = map(open(menu, "当前车辆"));
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(offline.getLocationData());
	}

	@Test
	public void showsAllCarsOnOneMap() {
		BaiduMap map = map(open(slideMenu(), "查看所有车辆"));
		// Polled until four overlays are present. Only the text labels are then collected, in
		// overlay order, giving both plates.
		TestSupport.waitFor(() -> map.getOverlays().size() == 4);
		List<String> plates = new ArrayList<String>();
		for (Overlay o : map.getOverlays())
			if (o.getOptions() instanceof TextOptions)
				plates.add(((TextOptions) o.getOptions()).getText());
		assertEquals(Arrays.asList("粤B12345", "粤B67890"), plates);
		// The map is centred on the first car's latitude.
		assertEquals(22.54, map.getMapStatus().target.latitude, 0.01);
	}

	@Test
	public void navigatesFromThePhoneToTheCar() {
		CarLocationSlideMenu menu = slideMenu();
		Activity navi = open(menu, "导航找车");
		// Before the phone has a fix there is no origin, so navigating toasts and starts nothing.
		navi.findViewById(R.id.btn_navi).performClick();
		assertEquals("没有符合要求的坐标信息，导航失败.", ShadowToast.getTextOfLatestToast());

		setPhoneFix(LocationManager.GPS_PROVIDER, 22.5331, 113.9305);
		// Advances the main looper's clock by one second, so work the screen scheduled on it runs
		// and reads the new GPS fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BaiduMap map = map(navi);
		// Three overlays: a start and an end marker plus, at index 2, a two-point polyline from
		// the phone to the car.
		TestSupport.waitFor(() -> map.getOverlays().size() == 3);
		assertEquals(Arrays.asList(R.drawable.icon_st, R.drawable.icon_en), markerIcons(map));
		assertEquals(2, ((PolylineOptions) map.getOverlays().get(2).getOptions()).getPoints().size());

		navi.findViewById(R.id.btn_navi).performClick();
		// no map app on the phone: "取消" goes on in the browser
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(navi).getNextStartedActivity();
		// The Intent may be recorded on the embedded screen or on the drawer screen that hosts it,
		// so both are checked.
		if (web == null)
			web = shadowOf((Activity) menu).getNextStartedActivity();
		// The URL's origin is the phone fix set above, and its destination begins with the car's
		// latitude. The data string is the failure message.
		assertTrue(web.getDataString(), web.getDataString().startsWith("https://map.baidu.com/?origin=22.5331,113.9305&destination=22.54"));
	}

	@Test
	public void turnsPathRecordingOffAndOn() {
		Activity hidden = open(slideMenu(), "隐身模式");
		// Hidden mode starts off for this car, so "close" only toasts that it is already closed.
		TestSupport.waitFor(() -> text(hidden, R.id.privateState).equals("隐身模式没开启"));
		assertEquals("粤B12345", text(hidden, R.id.carNoTv));
		hidden.findViewById(R.id.closeBtn).performClick();
		assertEquals("已经关闭了隐身模式.", ShadowToast.getTextOfLatestToast());

		// Opening it sets IsNoPath in the store; the unchanged CarNo shows the request did not
		// overwrite the plate.
		hidden.findViewById(R.id.openBtn).performClick();
		TestSupport.waitFor(() -> "设置成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("隐身模式开启中", text(hidden, R.id.privateState));
		assertTrue(car("8800001001").get("IsNoPath").getAsBoolean());
		assertEquals("粤B12345", car("8800001001").get("CarNo").getAsString());
	}

	@Test
	public void showsTheTripsOfAChosenDayAndReplaysATrack() {
		Activity trips = open(slideMenu(), "轨迹回放");
		ListView list = (ListView) trips.findViewById(R.id.paths);
		// The first load both lists two trips for the default day and puts the car's position on
		// the map.
		TestSupport.waitFor(() -> list.getCount() == 2 && map(trips).getLocationData() != null);
		assertEquals("2025-06-11", text(trips, R.id.dateTitle));

		trips.findViewById(R.id.selectDatePicker).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from 0, so 5 is the month shown as 06 in the title.
		picker.updateDate(2025, 5, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A day without trips toasts and empties the list.
		TestSupport.waitFor(() -> "当天没有行车轨迹数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getCount());

		trips.findViewById(R.id.selectDatePicker).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 5, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals("2025-06-10", text(trips, R.id.dateTitle));
		// List items are HashMaps; ShowStartTimeKey holds each trip's start time, in the list's
		// order.
		assertEquals("08:00:00", ((HashMap<?, ?>) list.getItemAtPosition(0)).get("ShowStartTimeKey"));
		assertEquals("18:00:00", ((HashMap<?, ?>) list.getItemAtPosition(1)).get("ShowStartTimeKey"));

		// Clicking a trip draws the whole track first, then adds the moving car icon. Five markers
		// with icon_man among them mean the replay has started.
		shadowOf(list).performItemClick(0);
		// the whole track at once, then the car's icon moving along it
		TestSupport.waitFor(() -> markerIcons(map(trips)).contains(R.drawable.icon_man)
				&& markerIcons(map(trips)).size() == 5);
		BaiduMap map = map(trips);
		// Overlay 0 is the track polyline with four points.
		assertEquals(4, ((PolylineOptions) map.getOverlays().get(0).getOptions()).getPoints().size());
		// Marker order: start, end, two car icons, then another end marker.
		assertEquals(Arrays.asList(R.drawable.icon_st, R.drawable.icon_en, R.drawable.icon_man, R.drawable.icon_man,
				R.drawable.icon_en), markerIcons(map));
	}

	/** The car-location page as a fragment (nothing shows it: hosted in a plain screen of the session) shows the car at once. */
	@Test
	public void carLocationFragmentShowsTheCurrentCarWhenOpened() {
		// home() signs in first; the plain FragmentActivity host is built without any Intent
		// extras.
		home();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		CldwList_fragment page = new CldwList_fragment();
		// commitNow adds the fragment synchronously, so getView() is non-null on the next line.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		BaiduMap map = ((MapView) ((ViewGroup) page.getView().findViewById(R.id.mapViewContainer)).getChildAt(0)).getMap();
		TestSupport.waitFor(() -> map.getLocationData() != null);
		assertEquals(22.54, map.getLocationData().latitude, 0.01);
		assertEquals(114.06, map.getMapStatus().target.longitude, 0.01);
		// Destroying the host tears down the fragment and its map.
		host.destroy();
	}

	/** The phone has a fix but no city for it: the home's weather stays with the saved city. */
	@Test
	public void homeKeepsTheSavedCityWhenTheFixNamesNone() {
		// Without PhoneGeocoder the fix gets no city, so the weather is fetched for the saved
		// city. Waiting for any weather text is enough before reading the city.
		setPhoneFix(LocationManager.NETWORK_PROVIDER, 39.9087, 116.3975);
		Activity home = home();
		TestSupport.waitFor(() -> text(home, R.id.tv_viewpage_weather_weather0).length() > 0);
		assertEquals("深圳", text(home, R.id.tv_viewpage_weather_change));
	}

	@Test
	public void homeFollowsTheCarChosenMeanwhile() {
		// These store edits shape the car picker used below: index 1 is a car whose entry opens
		// the car check, and index 2 a second car for user 1001 that has no fault lookup.
		car("8800001002").addProperty("TermSerial", "9960001002");
		car("8800002001").addProperty("UserID", 1001);
		car("8800002001").addProperty("CarNo", "粤B99999");
		car("8800002001").addProperty("TermSerial", "9950002001");
		// the older tabs keep their home tab while another one shows
		TabHostNew older = Robolectric.buildActivity(TabHostNew.class, TestSupport.signIn("abtest", "123456")).setup().get();
		Activity home = older.getLocalActivityManager().getCurrentActivity();
		// With the first car current, the fault-lookup area is visible.
		assertEquals(View.VISIBLE, home.findViewById(R.id.gzcx_area).getVisibility());

		// a car without the location area: its entry opens the car check instead
		pickCar(older, 1);
		// The same home activity is reused after switching tabs, because the older tabs keep its
		// instance alive.
		assertEquals(CarCondition20141106.class.getName(), tap(home, R.id.ycws_area).getComponent().getClassName());
		// a car without fault lookup: the entry goes
		pickCar(older, 2);
		// Choosing car 2 hides the fault-lookup area and restores the location entry's usual
		// target.
		assertEquals(View.GONE, home.findViewById(R.id.gzcx_area).getVisibility());
		assertEquals(CarLocationSlideMenu.class.getName(), tap(home, R.id.ycws_area).getComponent().getClassName());
	}

	/** Picks the car in the older tabs' user center and goes back to their home tab. */
	private static void pickCar(TabHostNew older, int index) {
		// Menu 5 switches to the user-center tab; its setCurCar opens the car picker as the latest
		// dialog.
		older.findViewById(R.id.main_menu5_ll).performClick();
		older.getLocalActivityManager().getCurrentActivity().findViewById(R.id.setCurCar).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		// Menu 1 returns to the home tab so it can react to the new current car.
		older.findViewById(R.id.main_menu1_ll).performClick();
	}

	@Test
	public void navigatingAgainBeforeTheFirstFixLocatesThePhoneOnce() {
		CarLocationSlideMenu menu = slideMenu();
		// Opening navigation twice before any fix is what this test exercises.
		open(menu, "导航找车");
		Activity navi = open(menu, "导航找车");
		setPhoneFix(LocationManager.GPS_PROVIDER, 22.5331, 113.9305);
		BaiduMap map = map(navi);
		TestSupport.waitFor(() -> map.getOverlays().size() == 3);
		// After the overlays appear, the clock is advanced three more seconds. Still only one
		// start and one end marker means the second screen did not draw a second phone location.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList(R.drawable.icon_st, R.drawable.icon_en), markerIcons(map));
	}

	@Test
	public void carLocationEndsItsWaitWhenTheServerGivesNoFix() {
		// the car has sent no position yet: the reply holds no fix
		Backend.store().add("positions", new JsonArray());
		// openSlideMenu, since slideMenu would wait forever for location data that never comes.
		CarLocationSlideMenu menu = openSlideMenu();
		waitForNoFix();

		// the terminal was taken off the server meanwhile: it refuses to locate it
		Backend.store().getAsJsonArray("cars").remove(car("8800001001"));
		open(menu, "当前车辆");
		waitForNoFix();
	}

	/** The car's last fix without its latitude: the current-car screen's wait ends and it shows no point. */
	@Test
	public void carLocationShowsNoPointForAFixWithoutLatitude() {
		// Every stored fix loses its Latitude before the screen asks for it.
		for (JsonElement fix : Backend.store().getAsJsonArray("positions"))
			fix.getAsJsonObject().remove("Latitude");
		CarLocationSlideMenu menu = openSlideMenu();
		waitForLoading();
		// The wait ended, but no point was placed on the map.
		assertNull(map(menu.getLocalActivityManager().getCurrentActivity()).getLocationData());
	}

	/** Waits for the location screen's loading dialog to go, then reads its "no data" notice. */
	private static void waitForNoFix() {
		waitForLoading();
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the latest loading dialog to go. */
	private static void waitForLoading() {
		// Captures the dialog showing at call time, so this must be called after the screen has
		// shown its loading dialog; a dialog shown later is not waited on.
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> !loading.isShowing());
	}

	@Test
	public void tripDaysCanBeChosenAgainAfterNoNetworkOrAServerError() {
		Activity trips = open(slideMenu(), "轨迹回放");
		ListView list = (ListView) trips.findViewById(R.id.paths);
		TestSupport.waitFor(() -> list.getCount() == 2);
		ConnectivityManager cm = (ConnectivityManager) trips.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be put back after the offline pick.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pickDate(trips, 2025, 5, 10);
		// pickDate idles the looper, so the offline toast is already there without polling.
		assertEquals("网络已断断开", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(up);
		pickDate(trips, 2025, 5, 9);
		TestSupport.waitFor(() -> "当天没有行车轨迹数据".equals(ShadowToast.getTextOfLatestToast()));

		// the server cannot read its trip records: it answers with an error page
		JsonElement records = Backend.store().get("trips");
		Backend.store().add("trips", new JsonObject());
		pickDate(trips, 2025, 5, 10);
		TestSupport.waitFor(() -> "当前没有您的行车轨迹".equals(ShadowToast.getTextOfLatestToast()));
		Backend.store().add("trips", records);
		// After restoring, the same day lists its two trips again, so earlier failures did not
		// block choosing a day.
		pickDate(trips, 2025, 5, 10);
		TestSupport.waitFor(() -> list.getCount() == 2);
	}

	/** Picks a day (months from 0) in the trip screen's date dialog. */
	private static void pickDate(Activity trips, int year, int month, int day) {
		trips.findViewById(R.id.selectDatePicker).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the positive button posted, so callers can check effects that
		// happen without a server reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tripListShowsWhenTheScreenIsRecreatedWhileLoadingOrInANewProcess() {
		home();
		// home() above supplies the session; the controller is built without an Intent.
		ActivityController<NewXcgj_activity> screen = Robolectric.buildActivity(NewXcgj_activity.class);
		Activity old;
		// the server is still answering the first list request when the screen is recreated
		synchronized (Backend.class) {
			// old keeps the first instance, so its map can be checked after the recreate.
			old = screen.setup().get();
			screen.recreate();
		}
		Activity turned = screen.get();
		ListView list = (ListView) turned.findViewById(R.id.paths);
		// the list, then the car's position; the old screen's reply comes in too
		TestSupport.waitFor(() -> list.getCount() == 2 && map(turned).getLocationData() != null
				&& map(old).getLocationData() != null);

		// restored in a new process, where the saved list thread's id is this thread's
		Bundle saved = new Bundle();
		// The state saved from the live controller is edited so the thread id matches a live
		// thread, and then handed to a new activity's setup.
		screen.saveInstanceState(saved);
		saved.putLong("WorkerRCarPathThread", Thread.currentThread().getId());
		Activity restored = Robolectric.buildActivity(NewXcgj_activity.class).setup(saved).get();
		ListView restoredList = (ListView) restored.findViewById(R.id.paths);
		TestSupport.waitFor(() -> restoredList.getCount() == 2 && map(restored).getLocationData() != null);
	}

	@Test
	public void trackScreenDestroysTheMapViewsItDrops() {
		CarLocationSlideMenu menu = slideMenu();
		Activity trips = open(menu, "轨迹回放");
		ListView list = (ListView) trips.findViewById(R.id.paths);
		TestSupport.waitFor(() -> list.getCount() == 2);
		// The map view is captured before clicking a trip, so it can be compared against the one
		// that replaces it.
		MapView first = mapView(trips);
		shadowOf(list).performItemClick(0);
		TestSupport.waitFor(() -> mapView(trips) != first);
		// Clicking a trip replaces the screen's MapView, and the dropped one must be destroyed.
		assertTrue(first.isDestroyed());
		TestSupport.waitFor(() -> markerIcons(map(trips)).size() == 5);

		MapView shown = mapView(trips);
		BaiduMap current = map(open(menu, "当前车辆"));
		// Switching to the current-car screen destroys the track screen's map view, and the new
		// screen still loads its fix.
		assertTrue(shown.isDestroyed());
		TestSupport.waitFor(() -> current.getLocationData() != null);
	}

	private static MapView mapView(Activity screen) {
		// Same lookup as map(), but returns the view so it can be compared and checked for
		// isDestroyed.
		return (MapView) ((ViewGroup) screen.findViewById(R.id.mapViewContainer)).getChildAt(0);
	}

	@Test
	public void navigationAndHiddenModeSayWhatTheServerLeftOut() {
		CarLocationSlideMenu menu = slideMenu();
		// the car's last fix without its latitude: no point to mark
		for (JsonElement fix : Backend.store().getAsJsonArray("positions"))
			fix.getAsJsonObject().remove("Latitude");
		Activity navi = open(menu, "导航找车");
		setPhoneFix(LocationManager.GPS_PROVIDER, 22.5331, 113.9305);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// With no car point, only the phone's start marker is drawn.
		assertEquals(Arrays.asList(R.drawable.icon_st), markerIcons(map(navi)));

		// a terminal the server doesn't know: the hidden-mode screen's loading spinner closes
		car("8800001001").addProperty("TermSerial", "8800009999");
		open(menu, "隐身模式");
		waitForLoading();
	}
}
