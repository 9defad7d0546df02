/*
 * Each test here signs in, opens a terminal job's screen by the app's own navigation or by an
 * explicit intent, and acts on it through clicks, text input and map taps. It then reads the
 * outcome from toasts, map overlays, result intents and the Backend store's "commands", "fences",
 * "cars" and "positions" arrays. Grid items reach their screens through MainActivity, which
 * forwards to the chosen one. Slide-menu entries instead embed their screen in
 * CarLocationSlideMenu's LocalActivityManager. Replies come back asynchronously, so assertions
 * wait with TestSupport.waitFor, and the main looper is idled where work is only posted.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.CarLocationSlideMenu;
import com.weldevel.ycb.activity.CarTrace;
import com.weldevel.ycb.activity.CarTraceResult;
import com.weldevel.ycb.activity.CircleFenceActivity;
import com.weldevel.ycb.activity.ElectroActivityControl;
import com.weldevel.ycb.activity.FixedTimeLocation;
import com.weldevel.ycb.activity.Listen;
import com.weldevel.ycb.entity.GatewayPackage_locationEntity;
import com.weldevel.ycb.service.GetCarOnlineService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The terminal jobs: locating now, track query, timed positioning, remote listening, electronic
 * fence, power cut and restore, each driven through its screens against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
	/**
	 * Holds the login extras from signIn; every screen started by an explicit intent gets a copy
	 * so it sees the same signed-in user.
	 */
	private Intent session;
	/**
	 * fromSlideMenu starts from the current tab activity of this screen.
	 */
	private TabHostActivity tabs;

	@Before
	public void setUp() {
		TestSupport.reset();
		session = TestSupport.signIn("abtest", "123456");
		tabs = Robolectric.buildActivity(TabHostActivity.class, session).setup().get();
	}

	/** Track query: pick the second car and 06-08..06-12, see its two fixes. */
	@Test
	public void trackQueryListsThePositionsOfThePickedCarAndSpan() {
		CarTraceResult result = queryTrack();
		ListView list = (ListView) result.findViewById(R.id.result);
		// The query must return exactly the two fixes between the picked dates; row 0's title and
		// row 1's time identify them in order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("深圳市罗湖区东门", rowText(list, 0, R.id.title));
		assertEquals("2025-06-09 19:30:00", rowText(list, 1, R.id.info));
	}

	/** The track's "地图": the vehicle screen below the query draws the listed positions from start to end. */
	@Test
	public void trackQueryDrawsThePositionsOnTheVehicleScreensMap() {
		// The result screen's check button draws on the vehicle screen's map; idling runs the
		// posted drawing before overlays are read.
		queryTrack().findViewById(R.id.check).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// mapView is a static field of MainActivity, so the map drawn from the result screen can
		// be read here. Overlay 0 is the polyline, and overlay 2 is a marker whose icon is
		// icon_en.
		List<Overlay> drawn = MainActivity.mapView.getMap().getOverlays();
		List<LatLng> line = ((PolylineOptions) drawn.get(0).getOptions()).getPoints();
		// 深圳市罗湖区东门, then 布心, in map coordinates
		assertEquals(2, line.size());
		assertEquals(22.5230, line.get(0).latitude, 1e-9);
		assertEquals(114.1367, line.get(1).longitude, 1e-9);
		assertEquals(R.drawable.icon_en, ((Marker) drawn.get(2)).getIcon().getResourceId());
	}

	/** GridViewMenu's "轨迹查询" → CarTrace: the second car's track of 06-08..06-12, opened as the query's result. */
	private CarTraceResult queryTrack() {
		// Grid item 7 makes MainActivity forward to CarTrace; fromGridMenu asserts that route
		// before building the screen.
		CarTrace trace = fromGridMenu(7, CarTrace.class);
		((Spinner) trace.findViewById(R.id.sp_car)).setSelection(1);
		setDate(trace.findViewById(R.id.dp_begin), 2025, 6, 8);
		setDate(trace.findViewById(R.id.dp_end), 2025, 6, 12);
		// Idling lets the spinner and date-picker changes settle before the query reads them.
		shadowOf(Looper.getMainLooper()).idle();
		trace.findViewById(R.id.check).performClick();
		// The query button starts the result screen only after the reply arrives, so the test
		// waits for a started activity.
		TestSupport.waitFor(() -> shadowOf(trace).peekNextStartedActivity() != null);
		return TestSupport.open(CarTraceResult.class);
	}

	/** Locate now: GridViewMenu's "立即定位" → the vehicle screen; the fix the terminal then reports shows on its map. */
	@Test
	public void locateNowShowsTheTerminalsFixOnTheMap() {
		GridViewMenu grid = Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
		shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(0);
		openMain(shadowOf(grid).getNextStartedActivity()).findViewById(R.id.local).performClick();
		BaiduMap map = MainActivity.mapView.getMap();
		// The fix arrives later from the terminal, so the wait ends when the map first gets
		// location data.
		TestSupport.waitFor(() -> map.getLocationData() != null);
		// The first "locate" command in the store must be marked Done by the time the fix shows.
		assertTrue(commands("locate").get(0).get("Done").getAsBoolean());
		// 深圳市福田区市民中心 (22.5446, 114.0579), in map coordinates
		assertEquals(22.5476, map.getLocationData().latitude, 1e-9);
		assertEquals(114.0696, map.getMapStatus().target.longitude, 1e-9);
	}

	/** Timed positioning: 3 fixes every 30 s go to the terminal; the screen hands the reply back. */
	@Test
	public void timedPositioningSendsTheCommandAndReturnsTheResult() {
		// Grid item 1 leads through MainActivity to FixedTimeLocation.
		FixedTimeLocation fix = fromGridMenu(1, FixedTimeLocation.class);
		((EditText) fix.findViewById(R.id.et_fxcount)).setText("3");
		((EditText) fix.findViewById(R.id.et_fxtime)).setText("30");
		fix.findViewById(R.id.fix).performClick();
		// The screen finishes itself once the reply is in, so isFinishing marks the end of the
		// exchange.
		TestSupport.waitFor(fix::isFinishing);

		JsonObject cmd = commands("tracking").get(0);
		assertEquals("8800001001", cmd.get("Tid").getAsString());
		// The count and interval are joined as "3x30" in the command's Value, addressed to the
		// first car's terminal.
		assertEquals("3x30", cmd.get("Value").getAsString());
		Intent back = shadowOf(fix).getResultIntent();
		assertEquals(FixedTimeLocation.RESULT_CODE_FIXEDTIMELOCATION, shadowOf(fix).getResultCode());
		assertEquals(0, back.getIntExtra("resultType", -1));
		// The result intent's refid equals the stored command's RefID, which ties the reply to
		// that command.
		assertEquals(cmd.get("RefID").getAsString(), back.getStringExtra("refid"));
		assertEquals(3, back.getIntExtra("count", 0));
		// the car's latest fix comes back with the command
		List<?> fixes = (List<?>) back.getSerializableExtra("list");
		assertEquals(1, fixes.size());
		assertEquals("深圳市福田区市民中心", ((GatewayPackage_locationEntity) fixes.get(0)).getLocation());
	}

	@Test
	public void timedPositioningWithoutACountSendsNothing() {
		FixedTimeLocation fix = fromGridMenu(1, FixedTimeLocation.class);
		((EditText) fix.findViewById(R.id.et_fxcount)).setText("");
		fix.findViewById(R.id.fix).performClick();
		assertEquals("请输入次数", ShadowToast.getTextOfLatestToast());
		assertTrue(commands("tracking").isEmpty());
	}

	/** Remote listening: the terminal is told to call back the number; a second request finds it still listening. */
	@Test
	public void listenAsksTheTerminalToCallBack() {
		Listen listen = startListen();
		((EditText) listen.findViewById(R.id.et_phone)).setText("13912345678");
		listen.findViewById(R.id.btn_listen).performClick();
		TestSupport.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13912345678", commands("listen").get(0).get("Value").getAsString());

		// A second request while the terminal is still listening brings a second toast; the count
		// of 2 tells it apart from the first.
		listen.findViewById(R.id.btn_listen).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("该终端正在监听，请稍后再试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listenRefusesANumberThatIsNotElevenDigits() {
		Listen listen = startListen();
		((EditText) listen.findViewById(R.id.et_phone)).setText("1391234");
		listen.findViewById(R.id.btn_listen).performClick();
		assertEquals("请输入电话的号码", ShadowToast.getTextOfLatestToast());
		assertTrue(commands("listen").isEmpty());
	}

	/** Fence: the map opens on the present fence; a tap places a new centre and the dialog's radius saves it. */
	@Test
	public void fenceOpensOnThePresentFenceAndSavesANewOne() {
		CircleFenceActivity fence = (CircleFenceActivity) fromSlideMenu("电子围栏");
		BaiduMap map = ((MapView) fence.findViewById(R.id.bmapView)).getMap();
		// The saved fence loads asynchronously; the map's target being set marks that it has
		// arrived.
		TestSupport.waitFor(() -> map.getMapStatus().target != null);
		assertEquals(22.5331, map.getMapStatus().target.latitude, 1e-9);
		// Overlay 0 is the fence circle, drawn with the stored radius of 500.
		assertEquals(500, ((CircleOptions) map.getOverlays().get(0).getOptions()).getRadius());

		// A map tap picks the new centre and opens the radius dialog, prefilled with the current
		// radius.
		map.performMapClick(new LatLng(22.54, 113.95));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText radius = (EditText) dialog.findViewById(R.id.edit_fence);
		assertEquals("500", radius.getText().toString());
		radius.setText("800");
		dialog.findViewById(R.id.btn_submit).performClick();
		TestSupport.waitFor(() -> "设置电子围栏半径成功.".equals(ShadowToast.getTextOfLatestToast()));
		// The store keeps the fence at index 0, updated with the new radius 800 and the tapped
		// latitude 22.54.
		JsonObject saved = Backend.store().getAsJsonArray("fences").get(0).getAsJsonObject();
		assertEquals(800, saved.get("radius").getAsInt());
		assertEquals(22.54, saved.get("lat").getAsDouble(), 1e-9);
	}

	@Test
	public void fenceWithAnEmptyOrOverlongRadiusIsRefused() {
		CircleFenceActivity fence = (CircleFenceActivity) fromSlideMenu("电子围栏");
		BaiduMap map = ((MapView) fence.findViewById(R.id.bmapView)).getMap();
		TestSupport.waitFor(() -> map.getMapStatus().target != null);
		// Both an empty radius and one of eleven nines must fail. Resetting the toasts lets the
		// next pass wait for its own failure toast instead of matching the previous one.
		for (String radius : new String[] { "", "99999999999" }) {
			map.performMapClick(new LatLng(22.54, 113.95));
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.edit_fence)).setText(radius);
			dialog.findViewById(R.id.btn_submit).performClick();
			TestSupport.waitFor(() -> "设置电子围栏半径失败.".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		JsonObject saved = Backend.store().getAsJsonArray("fences").get(0).getAsJsonObject();
		// After both refusals, the stored radius is still 500.
		assertEquals(500, saved.get("radius").getAsInt());
	}

	/** Power: cut, then restore; each time the screen polls until the terminal has done it. */
	@Test
	public void powerCutAndRestoreReachTheTerminal() {
		ElectroActivityControl power = (ElectroActivityControl) fromSlideMenu("车辆启停");
		assertEquals("粤B12345", ((TextView) power.findViewById(R.id.carNoTv)).getText().toString());
		// The car JSON is read live, so its PowerOn value reflects each command once the terminal
		// has done it.
		JsonObject car = Backend.store().getAsJsonArray("cars").get(0).getAsJsonObject();

		power.findViewById(R.id.closeBtn).performClick();
		TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, car.get("PowerOn").getAsBoolean());

		power.findViewById(R.id.openBtn).performClick();
		// Cut and restore show the same success text, so the second is told apart by the toast
		// count of 2.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(true, car.get("PowerOn").getAsBoolean());
	}

	/** GridViewMenu (nothing starts it: an explicit intent with the session's extras) → item → MainActivity → the screen. */
	private <T extends Activity> T fromGridMenu(int item, Class<T> screen) {
		// A fresh GridViewMenu is built on every call and gets a copy of the session extras.
		GridViewMenu grid = Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		shadowOf(cells).performItemClick(item);
		// The grid starts MainActivity, and MainActivity then starts the job screen; the route is
		// checked before the screen is built from that intent.
		Intent next = shadowOf(openMain(shadowOf(grid).getNextStartedActivity())).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** MainActivity binds the online-state service, which these jobs are not about: it does not bind here. */
	private static MainActivity openMain(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		// Declaring the component unbindable makes MainActivity's bindService for
		// GetCarOnlineService fail instead of connecting.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(app, GetCarOnlineService.class));
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Nothing starts Listen: an explicit intent in a session where MainActivity has set the current car. */
	private Listen startListen() {
		openMain(new Intent().putExtras(session));
		// Listen is built with no intent of its own, so it depends on the car MainActivity set
		// just before.
		return Robolectric.buildActivity(Listen.class).setup().get();
	}

	/** The my-car tab's "车辆位置" → the car-location drawer, then one entry; returns the embedded screen. */
	private Activity fromSlideMenu(String title) {
		// The current activity of the tab screen's LocalActivityManager is the my-car home.
		Activity home = tabs.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.ycws_area).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CarLocationSlideMenu.class.getName(), next.getComponent().getClassName());
		CarLocationSlideMenu menu = Robolectric.buildActivity(CarLocationSlideMenu.class, next).setup().get();
		ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
		// Every entry whose title matches is clicked. If no entry matches, nothing is clicked and
		// the method returns whatever activity is already current.
		for (int i = 0; i < drawer.getCount(); i++)
			if (title.equals(drawer.getItemAtPosition(i)))
				shadowOf(drawer).performItemClick(i);
		// The chosen entry is embedded through RealTabs.Local, so its activity is read from the
		// drawer screen's LocalActivityManager.
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	private static List<JsonObject> commands(String type) {
		List<JsonObject> found = new ArrayList<>();
		// Commands keep the store's order, so get(0) is the first command of that Type that was
		// sent.
		for (JsonElement e : Backend.store().getAsJsonArray("commands"))
			if (e.getAsJsonObject().get("Type").getAsString().equals(type))
				found.add(e.getAsJsonObject());
		return found;
	}

	/** Taps the picker's + and - buttons until it shows the date. */
	private static void setDate(View picker, int year, int month, int day) {
		// The year, month and day fields are each rolled to their target value in turn, year
		// first.
		roll(picker, R.id.year_display, R.id.year_minus, R.id.year_plus, year);
		roll(picker, R.id.month_display, R.id.month_minus, R.id.month_plus, month);
		roll(picker, R.id.date_display, R.id.date_minus, R.id.date_plus, day);
	}

	private static void roll(View picker, int display, int minus, int plus, int want) {
		TextView shown = (TextView) picker.findViewById(display);
		int now;
		// The display is read again after every tap. The target must be reachable with the
		// buttons, or the loop never ends.
		while ((now = Integer.parseInt(shown.getText().toString())) != want)
			picker.findViewById(now > want ? minus : plus).performClick();
	}

	private static String rowText(ListView list, int row, int id) {
		// Passing null as convertView makes the adapter build a new row, which is then read
		// without being attached to the list.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Locate now, when the terminal's first reading has no fix (latitude 0 on the map): the screen asks on and shows the fix that follows. */
	@Test
	public void locateNowAsksOnPastAReadingWithoutAFix() {
		// A stored latitude of -0.0030 becomes 0 after the +0.0030 map shift seen in the locate
		// test, which is the no-fix reading.
		addFix(-0.0030, "2026-01-01 00:00:00");
		GridViewMenu grid = Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
		shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(0);
		openMain(shadowOf(grid).getNextStartedActivity()).findViewById(R.id.local).performClick();
		BaiduMap map = MainActivity.mapView.getMap();
		TestSupport.waitFor(() -> !commands("locate").isEmpty() && commands("locate").get(0).get("Done").getAsBoolean());
		// a poll (every 5 s) brings the reading without a fix
		long polled = System.currentTimeMillis() + 6500;
		TestSupport.waitFor(() -> System.currentTimeMillis() > polled);
		assertNull(map.getLocationData());

		// This fix has a later OccurTime than the no-fix one, and it shows as 22.5446 + 0.0030 =
		// 22.5476.
		addFix(22.5446, "2099-01-01 00:00:00");
		TestSupport.waitFor(() -> map.getLocationData() != null);
		assertEquals(22.5476, map.getLocationData().latitude, 1e-9);
	}

	/** A GPS fix of the first car's terminal, stored in the back end as the terminal reports it. */
	private static void addFix(double latitude, String time) {
		// The first stored position is deep-copied, so the original stays unchanged and the copy
		// differs only in Latitude and OccurTime.
		JsonObject fix = Backend.store().getAsJsonArray("positions").get(0).getAsJsonObject().deepCopy();
		fix.addProperty("Latitude", latitude);
		fix.addProperty("OccurTime", time);
		Backend.store().getAsJsonArray("positions").add(fix);
	}

	/** No fence saved: the map opens on the car's last fix; a terminal the server does not know gets the location error. */
	@Test
	public void fenceWithNoneSavedOpensOnTheCar() {
		// Removing the only fence leaves the screen nothing to open on but the car's last fix.
		Backend.store().getAsJsonArray("fences").remove(0);
		CircleFenceActivity fence = (CircleFenceActivity) fromSlideMenu("电子围栏");
		BaiduMap map = ((MapView) fence.findViewById(R.id.bmapView)).getMap();
		TestSupport.waitFor(() -> map.getMapStatus().target != null);
		// 114.06 within 0.01 matches the fix's shifted longitude of 114.0696, with no radius
		// dialog opened on its own.
		assertEquals(114.06, map.getMapStatus().target.longitude, 0.01);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Giving the car a TermSerial the store has no position for makes the fence screen's
		// location lookup fail.
		TestSupport.car("8800001001").addProperty("TermSerial", "8800009999");
		fromSlideMenu("电子围栏");
		TestSupport.waitFor(() -> "错误，没有获得相应位置信息.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Power: a command that one poll finds not yet done, then one whose polls the server answers
	 * with faults: that one fails after its full 30 seconds, and a command the server cannot take
	 * ends its dialog too.
	 */
	@Test
	public void powerCommandsTheServerFailsEndTheirDialog() {
		ElectroActivityControl power = (ElectroActivityControl) fromSlideMenu("车辆启停");
		power.findViewById(R.id.closeBtn).performClick();
		TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		power.findViewById(R.id.openBtn).performClick();
		TestSupport.waitFor(() -> commands("power").size() == 2);
		// The clock starts once the second command is stored, slightly after sending. Checking for
		// more than 27000 ms therefore leaves slack under the full 30 seconds.
		long sent = System.currentTimeMillis();
		// from here on the server answers every call with a fault
		Backend.store().addProperty("commands", "");
		TestSupport.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(System.currentTimeMillis() - sent > 27000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		power.findViewById(R.id.closeBtn).performClick();
		// The third toast is the app's NoDataHint string, and the dialog must be closed for this
		// command too.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(power.getString(R.string.NoDataHint), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
