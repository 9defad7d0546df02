/*
 * Robolectric tests that drive the alarm, fault, statistics, notice and car-check screens through
 * clicks. The app talks to an in-process Backend store, which TestSupport.reset restores before
 * each test. Tests seed the store's "faults" and "alarms" arrays, open each screen that the
 * previous one started, and wait for asynchronous loads with TestSupport.waitFor. Lists are
 * measured and laid out by hand so their rows exist as child views, and the assertions read widget
 * text, toasts and the store.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.addAlarm;
import static com.weldevel.ycb.TestSupport.car;
import static com.weldevel.ycb.TestSupport.open;
import static com.weldevel.ycb.TestSupport.type;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.weldevel.ycb.activity.AlarmCount;
import com.weldevel.ycb.activity.AlarmCountResult;
import com.weldevel.ycb.activity.CarCondition20141106;
import com.weldevel.ycb.activity.CarNew;
import com.weldevel.ycb.activity.Knowledge;
import com.weldevel.ycb.activity.MAlarm;
import com.weldevel.ycb.activity.MAlarmNew;
import com.weldevel.ycb.activity.MessageNoticfy;
import com.weldevel.ycb.activity.MoveAlarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Alarms and faults, alarm statistics, alarm notices and the car check, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/** abtest's cars: the session selects the first. */
	private static final String TID = "8800001001", TID2 = "8800001002";

	@Before
	public void setUp() {
		// Each test starts from the store's seeded data, so faults and alarms added by one test
		// never reach the next.
		TestSupport.reset();
	}

	@Test
	public void faultsOfTheCarArePagedAndOpenTheirDetails() {
		// Each fault gets day 10 + i % 9 and minute 10 + i. Minutes never repeat, so every "T" +
		// time FID is distinct even when days wrap.
		for (int i = 0; i < 24; i++)
			addFault("U0100", "2025-05-" + (10 + i % 9) + " 10:" + (10 + i) + ":00", false);
		mainMenu().findViewById(R.id.imagev_gzcx).performClick();
		MAlarmNew faults = open(MAlarmNew.class);
		ListView list = (ListView) faults.findViewById(R.id.lv_malarm_new_result);
		// The first page holds 20 rows; the 24 added faults plus the store's own one for this car
		// make the 25 reached after scrolling.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);

		scrollToEnd(list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 25);

		// Row 0 opens Knowledge, which loads the code's meaning asynchronously, hence the wait on
		// a non-empty text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Knowledge detail = open(Knowledge.class);
		TextView meaning = (TextView) detail.findViewById(R.id.tv_knowledge_meaning);
		TestSupport.waitFor(() -> meaning.getText().length() > 0);
		assertEquals("发动机多缸失火", meaning.getText().toString());
	}

	@Test
	public void faultSearchWithoutCodeAsksForOne() {
		mainMenu().findViewById(R.id.imagev_gzcx).performClick();
		MAlarmNew faults = open(MAlarmNew.class);
		faults.findViewById(R.id.btn_malarm_new_search).performClick();
		assertEquals("请输入故障码", ShadowToast.getTextOfLatestToast());
		// No screen was started, so the search stopped at the toast.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void moveAlarmsOfTheCarAreListed() {
		addMoveAlarm(TID, "2025-06-11 01:00:00", "深圳市南山区后海", false);
		addMoveAlarm(TID, "2025-06-11 03:00:00", "深圳市福田区车公庙", true);
		// Twenty cleared faults fill exactly one page, so the store's fault is what scrolling must
		// bring in as row 21.
		for (int i = 0; i < 20; i++)
			addFault("C0035", "2025-05-" + (10 + i % 9) + " 10:" + (10 + i) + ":00", true);
		MAlarm alarms = history();
		TextView firstFault = (TextView) alarms.findViewById(R.id.tv_malarm_fcode);
		TestSupport.waitFor(() -> firstFault.getText().length() > 0);
		// The fault shown on top is the store's own, not one of the added ones.
		assertEquals("P0171", firstFault.getText().toString());
		ListView list = (ListView) alarms.findViewById(R.id.lv_malarm_result);
		assertEquals(20, list.getAdapter().getCount());
		scrollToEnd(list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 21);

		// The search must finish loading before the move-alarm tab is picked, or the tab would
		// show a list still being filled.
		alarms.findViewById(R.id.btn_malarm_search).performClick();
		TestSupport.waitFor(() -> !loading(alarms));
		alarms.findViewById(R.id.rb_on).performClick();
		// Two added move alarms plus the store's one make 3. Row 0 is the later of the two added
		// alarms.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("深圳市福田区车公庙", rowText(list, 0, R.id.tv_item_car_move_alarm_location));
		// Tapping a move-alarm row starts no other screen.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// MoveAlarm is built with no intent and shows the car's latest move alarm, the one at
		// 03:00.
		MoveAlarm move = Robolectric.buildActivity(MoveAlarm.class).setup().get();
		ListView moves = (ListView) move.findViewById(R.id.lv_move_alarm_result);
		TestSupport.waitFor(() -> moves.getAdapter() != null);
		assertEquals(3, moves.getAdapter().getCount());
		assertEquals("2025-06-11 03:00:00", ((TextView) move.findViewById(R.id.tv_move_alarm_occur_time)).getText().toString());
		assertEquals("深圳市福田区车公庙", ((TextView) move.findViewById(R.id.tv_move_alarm_location)).getText().toString());
	}

	@Test
	public void moveAlarmTabChosenBeforeTheSearchListsAndLoadsMoreAlarms() {
		// 24 move alarms of my own: with the store's one, 25
		for (int i = 0; i < 24; i++)
			addMoveAlarm(TID, "2025-05-" + (10 + i % 9) + " 09:" + (10 + i) + ":00", "深圳市南山区" + i, true);
		// Here the move-alarm tab is chosen before the first search, unlike
		// moveAlarmsOfTheCarAreListed.
		MAlarm alarms = history();
		ListView list = (ListView) alarms.findViewById(R.id.lv_malarm_result);
		TestSupport.waitFor(() -> list.getAdapter() != null && !loading(alarms));

		alarms.findViewById(R.id.rb_on).performClick();
		alarms.findViewById(R.id.btn_malarm_search).performClick();
		TestSupport.waitFor(() -> !loading(alarms));
		assertEquals(20, list.getAdapter().getCount());
		// The store's own move alarm sorts first, ahead of the 24 added ones.
		assertEquals("深圳市南山区科技园", rowText(list, 0, R.id.tv_item_car_move_alarm_location));
		scrollToEnd(list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 25);
	}

	@Test
	public void alarmStatisticsListTheChosenCarsAlarmsOfTheSpan() {
		// The seeded alarms are replaced by an empty array, so only the three below exist.
		Backend.store().add("alarms", new JsonArray());
		long now = System.currentTimeMillis();
		// 3600000 ms is one hour and 7200000 ms is two hours before now.
		addAlarm(TID, now - 3600000, 1, "移位报警");
		addAlarm(TID, now - 7200000, 2, "断电报警");
		addAlarm(TID2, now - 3600000, 1, "移位报警");
		GridViewMenu grid = gridMenu();
		// Grid entry 6 starts the alarm statistics form.
		tapGrid(grid, 6);
		AlarmCount form = open(AlarmCount.class);
		// Moving the begin year back by one widens the span so it surely covers the alarms of the
		// last two hours.
		form.findViewById(R.id.dp_begin).findViewById(R.id.year_minus).performClick();
		form.findViewById(R.id.addnew).performClick();
		// The query runs asynchronously; the result screen is only started once it answers.
		TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		AlarmCountResult result = open(AlarmCountResult.class);
		ListView list = (ListView) result.findViewById(R.id.result);
		// Only the selected car TID counts, so TID2's alarm is left out. The newer alarm comes
		// first, then the one two hours old.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(TID, rowText(list, 0, R.id.title));
		assertTrue(rowText(list, 0, R.id.info).endsWith("移位报警"));
		assertTrue(rowText(list, 1, R.id.info).endsWith("断电报警"));
	}

	@Test
	public void alarmNumbersOfTheCheckedCarsAreSaved() {
		GridViewMenu grid = gridMenu();
		// Grid entry 5 starts the alarm-number screen.
		tapGrid(grid, 5);
		MessageNoticfy notices = open(MessageNoticfy.class);
		ListView list = (ListView) notices.findViewById(R.id.result);
		// Both cars' rows are already laid out as children.
		assertEquals(2, list.getChildCount());
		// Checking a row's box enables its phone field. Row 0 then gets "13900000000" and row 1
		// gets "13900000001".
		for (int i = 0; i < 2; i++) {
			((CheckBox) list.getChildAt(i).findViewById(R.id.cb)).performClick();
			EditText phone = (EditText) list.getChildAt(i).findViewById(R.id.ed_phone);
			assertTrue(phone.isEnabled());
			phone.setText("1390000000" + i);
		}
		// the rows drawn again keep their phone fields open
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// The rows are rebuilt from the adapter, so the enabled state must come from the adapter's
		// own record of the checks.
		layOut(list);
		assertTrue(list.getChildAt(1).findViewById(R.id.ed_phone).isEnabled());
		notices.findViewById(R.id.updatealarmnumber).performClick();
		// The save is asynchronous; the toast marks its end, after which the store is read.
		TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("13900000000", car(TID).get("AlarmMobile").getAsString());
		assertEquals("13900000001", car(TID2).get("AlarmMobile").getAsString());
	}

	@Test
	public void alarmNumbersWithNoCarCheckedAreNotSent() {
		GridViewMenu grid = gridMenu();
		tapGrid(grid, 5);
		MessageNoticfy notices = open(MessageNoticfy.class);
		notices.findViewById(R.id.updatealarmnumber).performClick();
		assertEquals("未选择要修改的车辆", ShadowToast.getTextOfLatestToast());
		// The store still holds the seeded number, so nothing was sent.
		assertEquals("13800138000", car(TID).get("AlarmMobile").getAsString());
	}

	@Test
	public void carCheckShowsScoreSystemsAndCodesAgainAndShares() {
		// This uncleared fault joins the store's P0300, so the codes row reads both codes joined.
		addFault("B1000", "2025-06-01 09:00:00", false);
		mainMenu().findViewById(R.id.to_obd).performClick();
		CarCondition20141106 check = open(CarCondition20141106.class);
		ListView list = (ListView) check.findViewById(R.id.lv_car_condition);
		TestSupport.waitFor(() -> list.getAdapter() != null && !loading(check));
		// A score of 70 with an uncleared fault marks the car as abnormal.
		assertEquals("70分", ((TextView) check.findViewById(R.id.tv_car_condition_point)).getText().toString());
		assertEquals("车况异常", ((TextView) check.findViewById(R.id.btn_carStateResult)).getText().toString());
		assertEquals("1.底盘系统", rowText(list, 0, R.id.tv_item_condition_item));
		assertEquals("4.通讯系统", rowText(list, 3, R.id.tv_item_condition_item));
		assertEquals("故障码     P0300B1000   详情>>", rowText(list, 1, R.id.tv_item_condition_value));

		// Checking again reloads the systems; the same codes then sit on row 2.
		check.findViewById(R.id.tv_car_condition_check).performClick();
		TestSupport.waitFor(() -> !loading(check));
		assertEquals("故障码     P0300B1000   详情>>", rowText(list, 2, R.id.tv_item_condition_value));

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Shares are counted before the tap, so the new share is the entry at that index.
		int shares = share.getShares().size();
		check.findViewById(R.id.tv_car_condition_share).performClick();
		TestSupport.waitFor(() -> "分享成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shares + 1, share.getShares().size());
		assertEquals(SHARE_MEDIA.WEIXIN, share.getShares().get(shares));
	}

	// ---- helpers ----

	/** Signs abtest in and returns the first tab of the main screen. */
	private static Activity mainMenu() {
		// signIn returns the intent the tabs start with. The tab with that label holds the main
		// menu.
		Intent session = TestSupport.signIn("abtest", "123456");
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, session).setup().get();
		return tabs.getLocalActivityManager().getActivity("我的爱车");
	}

	/** Signs abtest in and opens the older grid menu with the session's extras. */
	private static GridViewMenu gridMenu() {
		// The tabs are set up first to load the session. The grid menu then gets a copy of the
		// same extras, since nothing in the app starts it.
		Intent session = TestSupport.signIn("abtest", "123456");
		Robolectric.buildActivity(TabHostActivity.class, session).setup();
		return Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
	}

	/** The fault list's 历史记录 (MAlarmNew → MAlarm). */
	private static MAlarm history() {
		mainMenu().findViewById(R.id.imagev_gzcx).performClick();
		MAlarmNew faults = open(MAlarmNew.class);
		// The history button only appears once the fault list has loaded.
		View history = faults.findViewById(R.id.btn_malarm_new_histroy);
		TestSupport.waitFor(() -> history.getVisibility() == View.VISIBLE);
		history.performClick();
		return open(MAlarm.class);
	}

	/** Whether the screen shows its loading dialog. */
	private static boolean loading(Activity screen) {
		// A dialog's context wraps the activity that showed it, so its base context identifies the
		// screen.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen)
				return true;
		return false;
	}

	private static void tapGrid(GridViewMenu grid, int item) {
		GridView view = (GridView) grid.findViewById(R.id.gridview);
		// The child index equals the position only while the grid's first visible item is 0.
		view.performItemClick(view.getChildAt(item), item, item);
	}

	/** Scrolls the list to its last row and lets it come to rest. */
	private static void scrollToEnd(ListView list) {
		// Robolectric does not scroll by itself. Selecting the last row, laying out, and then
		// calling the list's own scroll listener with IDLE is what makes the screen load its next
		// page.
		list.setSelection(list.getAdapter().getCount() - 1);
		layOut(list);
		// The listener lives in a private AbsListView field, read by reflection.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void layOut(ListView list) {
		// Measuring and laying out at the current size creates child views for the rows now in
		// view.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static String rowText(ListView list, int row, int id) {
		list.setSelection(row);
		layOut(list);
		// Children cover only the visible rows. Row 15 with first visible position 12 is child 3.
		return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	private static void addFault(String code, String time, boolean cleared) {
		JsonObject f = new JsonObject();
		// The FID comes from the time, so two faults with the same time would share an id.
		f.addProperty("FID", "T" + time);
		f.addProperty("Tid", TID);
		f.addProperty("FCode", code);
		f.addProperty("OccurTime", time);
		// Clearing moves the hour from 10 to 12, so a fault at 10:15:00 is cleared at 12:15:00,
		// two hours later. This holds only for hour-10 times, which every caller here uses.
		f.addProperty("ClearTime", cleared ? time.replace(" 10:", " 12:") : "");
		f.addProperty("IsClear", cleared);
		f.addProperty("IsPush", true);
		Backend.store().getAsJsonArray("faults").add(f);
	}

	private static void addMoveAlarm(String tid, String time, String location, boolean pushed) {
		// The alarm TestSupport.addAlarm adds is then given a text time, a place and its push
		// flag.
		JsonObject a = addAlarm(tid, 0, 1, "移位报警");
		a.addProperty("AlarmTime", time);
		a.addProperty("Location", location);
		a.addProperty("IsPush", pushed);
	}

	/** The history's rows, scrolled through, show their own duration and colour, not those of the row they reuse. */
	@Test
	public void historyRowsShowTheirOwnDurationAndColourWhenScrolled() {
		JsonArray faults = Backend.store().getAsJsonArray("faults");
		// Fault minutes run from 10 to 29. The ten older faults get a clear time before they
		// occurred, while the ten newer keep their two-hour clearing.
		for (int i = 0; i < 20; i++) {
			addFault("C0035", "2025-05-10 10:" + (10 + i) + ":00", true);
			// the older ten faults were cleared, by their record, before they occurred
			if (i < 10)
				faults.get(faults.size() - 1).getAsJsonObject().addProperty("ClearTime", "2025-05-10 09:00:00");
			// the newer ten move alarms were not pushed
			addMoveAlarm(TID, "2026-05-10 10:" + (10 + i) + ":00", "深圳市南山区" + i, i < 10);
		}
		MAlarm alarms = history();
		ListView list = (ListView) alarms.findViewById(R.id.lv_malarm_result);
		// Row 0 is the store's fault. Rows 1 to 10 are the newer faults, whose duration is "2.0时".
		// The older faults, cleared before they occurred, show no duration.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// the store's P0171, then ten faults of two hours
		for (int row = 0; row < 20; row++)
			assertEquals(row == 0 ? "29.8时" : row <= 10 ? "2.0时" : "", rowText(list, row, R.id.tv_item_car_failure_time2));

		alarms.findViewById(R.id.btn_malarm_search).performClick();
		TestSupport.waitFor(() -> !loading(alarms));
		// The move-alarm rows are recoloured as they are reused while scrolling.
		alarms.findViewById(R.id.rb_on).performClick();
		// Newest first, the ten unpushed alarms fill rows 0 to 9 and must be red; every later row
		// must not be.
		for (int row = 0; row < 20; row++) {
			// Called only to scroll and lay out the row, so the child below exists.
			rowText(list, row, R.id.tv_item_car_move_alarm_title);
			TextView title = (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.tv_item_car_move_alarm_title);
			assertEquals("row " + row, row < 10, title.getCurrentTextColor() == Color.RED);
		}
	}

	/** The alarm form opened before any car is bound still asks for one once a car is bound meanwhile. */
	@Test
	public void alarmFormOpenedWithNoCarAsksForOneAfterABinding() {
		// Both cars get user 0, so the signed-in user owns no car.
		car(TID).addProperty("UserID", 0);
		car(TID2).addProperty("UserID", 0);
		Intent session = TestSupport.signIn("abtest", "123456");
		Robolectric.buildActivity(TabHostActivity.class, session).setup();
		CarNew carNew = open(CarNew.class); // the tabs ask a user with no car to bind one
		// The statistics form opens while the user still has no car.
		tapGrid(Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get(), 6);
		AlarmCount form = open(AlarmCount.class);

		type(carNew, R.id.et_car_new_term, TID);
		type(carNew, R.id.et_car_new_term_password, "123456");
		type(carNew, R.id.et_car_new_carno, "粤B12345");
		type(carNew, R.id.et_car_new_phone, "13800138000");
		carNew.findViewById(R.id.btn_car_new_bind).performClick();
		TestSupport.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

		// The form, opened before the binding, still reports that no car is bound.
		form.findViewById(R.id.addnew).performClick();
		assertEquals("您未绑定任何车辆", ShadowToast.getTextOfLatestToast());
	}

	/** A fault list the server fails ends its loading. */
	@Test
	public void faultListTheServerFailsEndsItsLoading() {
		Activity menu = mainMenu();
		// the server answers the fault list with a fault
		Backend.store().addProperty("faults", "");
		menu.findViewById(R.id.imagev_gzcx).performClick();
		MAlarmNew faults = open(MAlarmNew.class);
		// The "faults" entry is no longer an array, so the list call fails and the screen shows
		// its timeout toast.
		TestSupport.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is gone after the failure.
		assertFalse(loading(faults));
	}
}
