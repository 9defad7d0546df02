/*
 * Robolectric tests for the terminal, car, owner, violation, point and prize screens, all run
 * against the in-process Backend store reset before each test. A session is made by signing in and
 * building the main tabs, which load the user's cars into TabHostActivity's static fields. Screens
 * are then opened from the intent the previous screen started, or built directly with the
 * session's extras where nothing in the app starts them. Asserts check widget text, toasts,
 * dialogs and the store's "cars" and "users" arrays.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.security.Permission;

import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.CarAndOwnerInfo;
import com.weldevel.ycb.activity.CarInfo;
import com.weldevel.ycb.activity.CarOwnerInfo;
import com.weldevel.ycb.activity.CheckInformation;
import com.weldevel.ycb.activity.MessageCenter;
import com.weldevel.ycb.activity.Point2;
import com.weldevel.ycb.activity.Reward;
import com.weldevel.ycb.service.GetCarOnlineService;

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

/**
 * My cars and terminals, car and owner data, violations, points and prizes, each run as a user
 * would: from the main tabs, or by an explicit intent in a signed-in session where nothing in the
 * app starts the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	@Before
	public void setUp() {
		// Restores the store and shared state, so edits made by one test never reach the next.
		TestSupport.reset();
	}

	/** Signs in and opens the main tabs, which hold the session. */
	private static TabHostActivity session(String user, String password) {
		return Robolectric.buildActivity(TabHostActivity.class, TestSupport.signIn(user, password))
				.setup().get();
	}

	/** The "个人中心" tab's "终端信息" entry: the terminal screen it opens. */
	private static Activity terminals(String user, String password) {
		TabHostActivity tabs = session(user, password);
		// The last tab is the personal centre; making it current builds its activity.
		tabs.getTabHost().setCurrentTab(tabs.getTabHost().getTabWidget().getTabCount() - 1);
		Activity center = tabs.getLocalActivityManager().getCurrentActivity();
		center.findViewById(R.id.terminal_info).performClick();
		return open(center);
	}

	/** Opens the screen that the given one started last. */
	private static Activity open(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each started screen opens
		// once. With none started it is null and this throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The older grid menu (nothing starts it: an explicit intent with the session's extras). */
	private static GridViewMenu gridMenu() {
		Intent session = session("abtest", "123456").getIntent();
		return Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
	}

	/** Taps an entry of the grid menu. */
	private static void tap(GridViewMenu grid, int item) {
		shadowOf((GridView) grid.findViewById(R.id.gridview)).performItemClick(item);
	}

	/** Nothing starts the car-and-owner form: opened with what the grid menu hands its owner screen. */
	private static Activity carAndOwnerInfo() {
		GridViewMenu grid = gridMenu();
		tap(grid, 4);
		// The intent the grid started for its owner screen is retargeted to CarAndOwnerInfo with
		// the same extras.
		Intent handed = shadowOf(grid).getNextStartedActivity().setClass(grid, CarAndOwnerInfo.class);
		return Robolectric.buildActivity(CarAndOwnerInfo.class, handed).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void waitToast(String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows a list shows, laid out as the screen draws them. */
	private static View row(ListView list, int i) {
		// An unspecified measure and a 4000-pixel-tall layout make every row of these short lists
		// a child, so child i is row i.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(i);
	}

	private static JsonObject find(String list, String key, long value) {
		for (com.google.gson.JsonElement e : Backend.store().getAsJsonArray(list)) {
			// Throws if a record lacks the key.
			if (e.getAsJsonObject().get(key).getAsLong() == value) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError(list + " has no " + key + " " + value);
	}

	@Test
	public void bindsATerminal() {
		Activity carNew = terminals("abtest", "123456");
		ListView list = (ListView) carNew.findViewById(R.id.lv_car_new);
		// abtest starts with two terminals bound.
		assertEquals(2, list.getAdapter().getCount());
		type(carNew, R.id.et_car_new_term, "8800002001");
		type(carNew, R.id.et_car_new_term_password, "654321");
		carNew.findViewById(R.id.btn_car_new_bind).performClick();
		// The missing plate is caught before any request, so the toast is there at once.
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());

		type(carNew, R.id.et_car_new_carno, "粤B55555");
		carNew.findViewById(R.id.btn_car_new_bind).performClick();
		waitToast("添加成功");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("粤B55555", text(row(list, 2), R.id.tv_item_car_new_car_no));
		// The newly bound car is stored as CarsID 505, owned by user 1001.
		JsonObject car = find("cars", "CarsID", 505);
		assertEquals(1001, car.get("UserID").getAsLong());
		assertEquals("粤B55555", car.get("CarNo").getAsString());
	}

	@Test
	public void unbindsATerminalAndAsksBeforeTheLast() {
		Activity carNew = terminals("abtest", "123456");
		ListView list = (ListView) carNew.findViewById(R.id.lv_car_new);
		row(list, 0).findViewById(R.id.tv_item_car_new_unbind).performClick();
		waitToast("成功");
		// Unbinding the first terminal leaves the second car in the list and in
		// TabHostActivity.carsettings. The store records the first car with user 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("粤B67890", text(row(list, 0), R.id.tv_item_car_new_car_no));
		assertEquals(1, TabHostActivity.carsettings.size());
		assertEquals("LVGBE40K8NG005678", TabHostActivity.carsettings.get(0).getVIN());
		assertEquals(0, find("cars", "CarsID", 501).get("UserID").getAsLong());

		// Unbinding the last terminal asks first; cancelling leaves car 502 bound to user 1001.
		row(list, 0).findViewById(R.id.tv_item_car_new_unbind).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("你只有一个终端"));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1001, find("cars", "CarsID", 502).get("UserID").getAsLong());
	}

	@Test
	public void editsTheCar() {
		tap(gridMenu(), 3);
		Activity info = TestSupport.open(CarInfo.class);
		// The online state loads asynchronously; the form is read once it has text.
		TestSupport.waitFor(() -> text(info.getWindow().getDecorView(), R.id.et_isonline).length() > 0);
		assertEquals("在线", text(info.getWindow().getDecorView(), R.id.et_isonline));
		assertEquals("粤B12345", text(info.getWindow().getDecorView(), R.id.et_carlicence));

		// With only the SIM number changed, the store keeps the old SIM number.
		type(info, R.id.et_simno, "14700001002");
		info.findViewById(R.id.updatecar).performClick();
		waitToast("");
		assertEquals("14700001001", find("cars", "CarsID", 501).get("SIMNO").getAsString());

		// With the plate changed too, both the plate and the SIM number are saved.
		type(info, R.id.et_carlicence, "粤B00001");
		type(info, R.id.et_simno, "14700009999");
		info.findViewById(R.id.updatecar).performClick();
		waitToast("更新成功");
		JsonObject car = find("cars", "CarsID", 501);
		assertEquals("粤B00001", car.get("CarNo").getAsString());
		assertEquals("14700009999", car.get("SIMNO").getAsString());
	}

	@Test
	public void editsTheOwner() {
		tap(gridMenu(), 4);
		Activity owner = TestSupport.open(CarOwnerInfo.class);
		owner.findViewById(R.id.updateownerinfo).performClick();
		// Saving without any change is refused before any request.
		assertEquals("您未做任何修改", ShadowToast.getTextOfLatestToast());

		Spinner province = (Spinner) owner.findViewById(R.id.spprovince);
		Spinner city = (Spinner) owner.findViewById(R.id.spcity);
		assertEquals("深圳", city.getSelectedItem());
		type(owner, R.id.et_ownername, "李四");
		// Picking province 0 reloads the city list, which then selects its first city.
		province.setSelection(0);
		TestSupport.waitFor(() -> "北京".equals(city.getSelectedItem()));
		owner.findViewById(R.id.updateownerinfo).performClick();
		waitToast("更新成功");
		JsonObject user = find("users", "UserID", 1001);
		assertEquals("李四", user.get("ShowName").getAsString());
		assertEquals("北京", user.get("Province").getAsString());
		assertEquals("北京", user.get("City").getAsString());
	}

	@Test
	public void editsTheCarAndItsOwnerTogether() {
		Activity both = carAndOwnerInfo();
		type(both, R.id.et_phone, "13800000001");
		type(both, R.id.et_carno, "粤B00002");
		both.findViewById(R.id.updateownerinfo).performClick();
		waitToast("更新成功");
		assertEquals("13800000001", find("users", "UserID", 1001).get("Mobile").getAsString());
		// One save updates both the owner's record and the car's.
		assertEquals("粤B00002", find("cars", "CarsID", 501).get("CarNo").getAsString());
	}

	@Test
	public void savesTheOwnerAloneOnTheCarAndOwnerForm() {
		Activity both = carAndOwnerInfo();
		type(both, R.id.et_phone, "13800000001");
		both.findViewById(R.id.updateownerinfo).performClick();
		waitToast("更新成功");
		// The loading dialog is closed after the save.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("13800000001", find("users", "UserID", 1001).get("Mobile").getAsString());
	}

	/** 更换车辆 picks the second car: the car info and the timed positioning the menu opens show it. */
	@Test
	public void theMenusScreensActOnTheCarPickedThere() {
		GridViewMenu grid = gridMenu();
		// Grid entry 2 shows a car list; item 1 picks the second car for the menu's later screens.
		tap(grid, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(grid, 3);
		assertEquals("粤B67890", text(TestSupport.open(CarInfo.class).getWindow().getDecorView(), R.id.et_carlicence));

		// Entry 1 starts MainActivity, and the screen it starts in turn is opened for the timed
		// positioning.
		tap(grid, 1);
		// the vehicle screen's online-state service is not what this job is about: it does not bind here
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), GetCarOnlineService.class));
		Activity timed = open(TestSupport.open(MainActivity.class));
		assertTrue(text(timed.getWindow().getDecorView(), R.id.tv_term).endsWith("8800001002"));
	}

	@Test
	public void listsAllCarsEditablePerRow() {
		session("abtest", "123456");
		// The check screen is handed the static car list that the session's tabs loaded.
		Activity check = Robolectric.buildActivity(CheckInformation.class,
				new Intent().putExtra("cars", TabHostActivity.cars)).setup().get();
		ListView list = (ListView) check.findViewById(R.id.result);
		assertEquals(2, list.getAdapter().getCount());
		View second = row(list, 1);
		assertEquals("8800001002", text(second, R.id.et_term));
		assertEquals("粤B67890", text(second, R.id.et_carno));
		assertEquals("14700001002", text(second, R.id.et_simno));
		// A row's fields stay disabled until its checkbox is ticked.
		assertFalse(second.findViewById(R.id.et_carno).isEnabled());
		second.findViewById(R.id.cb).performClick();
		assertTrue(second.findViewById(R.id.et_carno).isEnabled());
	}

	@Test
	public void showsViolationsAndSearchesThem() {
		session("abtest", "123456");
		Activity center = Robolectric.buildActivity(MessageCenter.class).setup().get();
		TextView tip = (TextView) center.findViewById(R.id.tv_message_center_tip);
		TestSupport.waitFor(() -> tip.getText().length() > 0);
		// The tip shows once the violations have loaded.
		assertEquals("共有2个违章", tip.getText().toString());
		View first = row((ListView) center.findViewById(R.id.lv_car_illegal), 0);
		assertEquals("深圳市福田区深南大道", text(first, R.id.tv_item_illegal_location));
		assertEquals("机动车违反禁止标线指示", text(first, R.id.tv_item_illegal_item));

		center.findViewById(R.id.tv_message_center_search_illegal).performClick();
		Activity search = open(center);
		// The search form is prefilled with the selected car's plate.
		assertEquals("粤B12345", text(search.getWindow().getDecorView(), R.id.et_search_illegal_car_no));
		type(search, R.id.et_search_illegal_car_no, "粤B99999");
		search.findViewById(R.id.tv_search_illegal_search).performClick();
		// A plate that does not match the car's records is refused with this toast.
		waitToast("车辆信息不匹配，请核对车牌号、车架号和发动机号");

		type(search, R.id.et_search_illegal_car_no, "粤B12345");
		search.findViewById(R.id.tv_search_illegal_search).performClick();
		// The results screen is only started once the search answers.
		TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Activity found = open(search);
		ListView list = (ListView) found.findViewById(R.id.lv_car_illegal);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("机动车违反规定停放", text(row(list, 1), R.id.tv_item_illegal_item));
	}

	@Test
	public void showsPointsAndTheirRules() {
		session("abtest", "123456");
		Activity points = Robolectric.buildActivity(Point2.class).setup().get();
		ListView list = (ListView) points.findViewById(R.id.lv_point2);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("每日签到", text(row(list, 0), R.id.tv_item_point2_item_name));
		assertEquals("10分", text(row(list, 0), R.id.tv_item_point2_total));

		points.findViewById(R.id.tv_point_rule).performClick();
		WebView rules = (WebView) open(points).findViewById(R.id.wv_point_rule);
		// The rules page loads from the portal, and the same address is fetched to check the
		// page's content.
		assertEquals("http://www.portal.example/OBD/PointsRulor.aspx", shadowOf(rules).getLastLoadedUrl());
		assertTrue(TestSupport.fetch(shadowOf(rules).getLastLoadedUrl(), null).contains("<td>每日签到</td><td>10</td><td>每天签到一次</td>"));
	}

	@Test
	public void showsPrizesAndTheirRules() {
		session("abtest", "123456");
		Activity reward = Robolectric.buildActivity(Reward.class).setup().get();
		ListView list = (ListView) reward.findViewById(R.id.lv_reward);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("注册有礼", text(row(list, 1), R.id.tv_item_reward_type));

		// the rules' names come with their own reply
		TestSupport.waitFor(() -> ReflectionHelpers.getField(reward, "rewardRules") != null);
		reward.findViewById(R.id.tv_reward_rule).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		// The rule names come from the reply, so the first name is the one loaded.
		assertEquals("月月有奖", pick.getListView().getAdapter().getItem(0));
		shadowOf(pick).clickOnItem(0);
		WebView rules = (WebView) open(reward).findViewById(R.id.wv_reward_rule);
		assertTrue(shadowOf(rules).getLastLoadedUrl().contains("cjType=yyyj201506"));
		assertTrue(TestSupport.fetch(shadowOf(rules).getLastLoadedUrl(), null).contains("<p>每月抽奖一次</p>"));
	}

	/** Unbinding the only terminal, confirmed, ends the app: the saved automatic sign-in is forgotten first. */
	@Test
	public void unbindingTheLastTerminalForgetsTheSavedSignInBeforeTheAppExits() {
		Activity carNew = terminals("zhangsan", "888888");
		SharedPreferences saved = carNew.getSharedPreferences("lastlocation", 0);
		// Simulates a saved automatic sign-in, so the test can see it forgotten.
		saved.edit().putBoolean("autologin", true).putString("username", "zhangsan").putString("password", "888888").commit();
		row((ListView) carNew.findViewById(R.id.lv_car_new), 0).findViewById(R.id.tv_item_car_new_unbind).performClick();
		// Confirming the unbind leads the app to exit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the host's part: the app's exit ends the wait instead of the test run
		System.setSecurityManager(new SecurityManager() {
			// Allows every other check, so only the exit is stopped.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns the app's System.exit into an exception instead of stopping the JVM.
				throw new SecurityException("exit");
			}
		});
		try {
			// The condition never holds, so the wait ends through the exit's exception.
			TestSupport.waitFor(() -> false);
		} catch (SecurityException exited) {
			// the app exited
		} finally {
			// Removed in every case, so later tests run without it.
			System.setSecurityManager(null);
		}
		// The defaults here are the opposite of the cleared values, so these pass only if the app
		// wrote them.
		assertFalse(saved.getBoolean("autologin", true));
		assertEquals("", saved.getString("password", null));
	}

	@Test
	public void carAndOwnerFormOpensForAnOwnerWithNoProvince() {
		find("users", "UserID", 1001).addProperty("Province", "");
		Activity both = carAndOwnerInfo();
		// With no province saved, the province spinner starts on its first entry.
		assertEquals("北京", ((Spinner) both.findViewById(R.id.spprovince)).getSelectedItem());
	}

	/** A save that the server refuses (the account is gone) says so on both owner forms. */
	@Test
	public void refusedOwnerSaveSaysSo() {
		tap(gridMenu(), 4);
		Activity owner = TestSupport.open(CarOwnerInfo.class);
		Activity both = carAndOwnerInfo();
		// Both forms are open before user 1001's id changes, so their saves name an account the
		// store no longer has.
		find("users", "UserID", 1001).addProperty("UserID", 1009);
		saveAPhoneRefused(owner);
		// Clears the first form's toast so the second wait must see a new one.
		ShadowToast.reset();
		saveAPhoneRefused(both);
	}

	private static void saveAPhoneRefused(Activity form) {
		type(form, R.id.et_phone, "13800000001");
		form.findViewById(R.id.updateownerinfo).performClick();
		waitToast("失败");
		// The loading dialog closes after the refusal as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
