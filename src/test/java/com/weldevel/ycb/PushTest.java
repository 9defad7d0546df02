/*
 * Drives the app under Robolectric against the in-process Backend, checking push binding and
 * delivery, the background alarm poll, the WeChat callback screen and how the vehicle screen
 * handles its receivers. Each test starts from TestSupport.reset, then signs in or opens screens
 * by explicit intents. It checks results in three places: broadcasts, the app's single
 * notification, and the Backend JSON store. Push delivery is synchronous once the main looper is
 * idled. Service and network results arrive later, so tests wait on them with TestSupport.waitFor
 * before asserting. Notifications are read by inflating their RemoteViews, and taps are read from
 * the intent saved in their PendingIntent.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.addAlarm;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.MessageShowActivity;
import com.weldevel.ycb.service.GetAlarmService;
import com.weldevel.ycb.service.GetCarOnlineService;
import com.weldevel.ycb.service.MyPushService;
import com.weldevel.ycb.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

/** Push binding and messages, the background alarm poll, and the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Robolectric builds a new Application for every test, so this is fetched again in setUp
	 * rather than kept across tests.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void bindingSendsTheTokenAndATappedPushOpensTheAppOrTheMessage() {
		// Binding the push channel and uploading it happen after the tab screen opens, so the test
		// waits until user 1001 in the store has a PushChannelID, then checks that it equals the
		// channel_id saved in the "push" preferences.
		TabHostActivity tabs = TestSupport.mainTabs("abtest", "123456");
		TestSupport.waitFor(() -> user(1001).has("PushChannelID"));
		String channel = app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("channel_id", null);
		assertEquals(channel, user(1001).get("PushChannelID").getAsString());

		// while the main screen runs, the push is broadcast and its notification opens the app
		push("{\"title\":\"保养提醒\",\"description\":\"该换机油了\",\"type\":2}");
		// The newest broadcast belongs to this push, and its int extra "type" carries the JSON
		// field "type", which is 2 here.
		Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.weldevel.action.pushes", last.getAction());
		assertEquals(2, last.getIntExtra("type", 0));
		assertEquals("保养提醒", text(notification(), R.id.no_title));
		// While a TabHostActivity is alive, the tap target is the tab screen itself rather than
		// the message view.
		assertEquals(TabHostActivity.class.getName(), tapped(notification()).getComponent().getClassName());

		// after the app is closed, a tap shows the message itself
		tabs.finish();
		push("{\"title\":\"违章提醒\",\"description\":\"粤B12345 有一条新违章\",\"type\":3}");
		// The saved tap intent is passed straight to MessageShowActivity, which must read the
		// title and text from its extras.
		MessageShowActivity shown = Robolectric.buildActivity(MessageShowActivity.class, tapped(notification())).setup().get();
		assertEquals("违章提醒", ((TextView) shown.findViewById(R.id.messageTitle_tv)).getText().toString());
		assertEquals("粤B12345 有一条新违章", ((TextView) shown.findViewById(R.id.messageContent_tv)).getText().toString());
	}

	@Test
	public void anEmptyPushStillShowsItsNotification() {
		// An empty body still yields a notification: the title comes out empty, and with no main
		// screen running in this test the tap goes to the message view.
		push("");
		assertEquals("", text(notification(), R.id.no_title));
		assertEquals(MessageShowActivity.class.getName(), tapped(notification()).getComponent().getClassName());
	}

	@Test
	public void aSecondPushWithTheAppClosedOpensItsOwnMessage() {
		push("{\"title\":\"保养提醒\",\"description\":\"该换机油了\",\"type\":2}");
		push("{\"title\":\"违章提醒\",\"description\":\"粤B12345 有一条新违章\",\"type\":3}");
		// Both pushes use notification id 3, so the second replaces the first; its tap must carry
		// the second message's MessageTitleKey and MessageContentKey extras, not stale ones.
		Intent tapped = tapped(notification());
		assertEquals("违章提醒", tapped.getStringExtra("MessageTitleKey"));
		assertEquals("粤B12345 有一条新违章", tapped.getStringExtra("MessageContentKey"));
	}

	@Test
	public void thePushServiceRemindsOfAPushAfterTheAppClosed() {
		// Signing in and then closing the tabs leaves a signed-in user with no running screen,
		// which is the state the service reminds from.
		TestSupport.mainTabs("abtest", "123456").finish();
		push("{\"title\":\"保养提醒\",\"description\":\"该换机油了\",\"type\":2}");
		// Clearing the push's own notification means the wait below can only succeed on a
		// notification posted by MyPushService.
		manager().cancelAll();
		// nothing in the app starts the service: an explicit intent
		Robolectric.buildService(MyPushService.class).create().startCommand(0, 1);
		TestSupport.waitFor(() -> shadowOf(manager()).getNotification(3) != null);
		assertEquals("终端号 321", text(notification(), R.id.no_title));
	}

	@Test
	public void newAlarmsOfTheCarsReachTheVehicleScreenAndANotification() {
		// Two terminals have alarms 5 and 3 minutes old; the expected notification names
		// 8800001002, the terminal of the newer alarm, with its alarm text at the end.
		addAlarm("8800001001", System.currentTimeMillis() - 5 * 60000L, 1, "移位报警");
		addAlarm("8800001002", System.currentTimeMillis() - 3 * 60000L, 1, "断电报警");
		MainActivity main = vehicleScreen();
		ServiceController<GetAlarmService> poll = startAlarmPoll();

		TextView alarm = (TextView) main.findViewById(R.id.tv_alarm);
		// The poll fills tv_alarm asynchronously, so the test waits for "有新报警" instead of
		// asserting at once.
		TestSupport.waitFor(() -> alarm.getText().toString().equals("有新报警"));
		assertEquals("终端号 8800001002", text(notification(), R.id.no_title));
		assertTrue(text(notification(), R.id.no_text).endsWith("断电报警"));
		poll.destroy();
	}

	@Test
	public void aPollWithoutNewAlarmsClaimsNone() {
		// A single alarm 30 minutes old must not count as new, so the label stays "暂无报警" and no
		// notification with id 3 appears.
		addAlarm("8800001001", System.currentTimeMillis() - 30 * 60000L, 1, "移位报警");
		MainActivity main = vehicleScreen();
		ServiceController<GetAlarmService> poll = startAlarmPoll();

		// GetAlarmService's private field "list" stays null until a poll has finished, so its
		// turning non-null marks the moment to assert.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(poll.get(), "list") != null);
		assertEquals("暂无报警", ((TextView) main.findViewById(R.id.tv_alarm)).getText().toString());
		assertNull(shadowOf(manager()).getNotification(3));
		poll.destroy();
	}

	@Test
	public void weChatReachesItsCallbackScreenWhichClosesAfterTheReply() {
		// The reply names WXEntryActivity by its class name string and carries errcode 0.
		// Resolving it through the package manager checks that the manifest exports it, so another
		// app can start it.
		Intent reply = new Intent().setClassName(app, "com.weldevel.ycb.wxapi.WXEntryActivity")
				.putExtra("_wxapi_baseresp_errcode", 0);
		ActivityInfo info = app.getPackageManager().resolveActivity(reply, 0).activityInfo;
		assertTrue(info.exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
	}

	/** The push cloud delivers a message to the app's receiver. */
	private void push(String message) {
		// The third argument is passed as null; the message string is delivered exactly as given,
		// including the empty one.
		PushManager.deliverMessage(app, message, null);
		// Receiver work and notification posting queued on the main looper run here, so callers
		// can assert right after push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager manager() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Every notification of the app has id 3. */
	private Notification notification() {
		// The assertNotNull makes a missing notification fail with an assertion rather than a
		// NullPointerException in text or tapped.
		Notification n = shadowOf(manager()).getNotification(3);
		assertNotNull(n);
		return n;
	}

	private String text(Notification n, int id) {
		// The RemoteViews are inflated into a throwaway FrameLayout parent only to read them; an
		// id absent from the layout makes findViewById return null and the cast line throw.
		View view = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Intent tapped(Notification n) {
		// The saved intent is the one the PendingIntent was created with, which is what a tap
		// would launch.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** GridViewMenu (nothing starts it: an explicit intent with the session's extras) → its first item; the screen binds the online service. */
	private MainActivity vehicleScreen() {
		// The session intent carries the login extras; the tab screen is set up from it before
		// GridViewMenu, which gets a copy of the same extras.
		Intent session = TestSupport.signIn("abtest", "123456");
		Robolectric.buildActivity(TabHostActivity.class, session).setup();
		GridViewMenu menu = Robolectric.buildActivity(GridViewMenu.class, new Intent().putExtras(session)).setup().get();
		// bindService for GetCarOnlineService is answered with the binder of a really created
		// instance, so MainActivity connects as it would on a device.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GetCarOnlineService.class),
				Robolectric.buildService(GetCarOnlineService.class).create().get().onBind(null));
		// Grid item 0 makes the menu start MainActivity, whose intent is then taken from the
		// menu's shadow and built.
		shadowOf((GridView) menu.findViewById(R.id.gridview)).performItemClick(0);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Runs the service the vehicle screen started. */
	private ServiceController<GetAlarmService> startAlarmPoll() {
		Intent started;
		// The vehicle screen may start other services first, so the loop skips them. If
		// GetAlarmService was never started, getNextStartedService returns null and the loop
		// throws a NullPointerException.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(GetAlarmService.class.getName()));
		// The service is built with the captured intent, so it sees the extras the screen gave it,
		// and is started with flags 0 and startId 1.
		return Robolectric.buildService(GetAlarmService.class, started).create().startCommand(0, 1);
	}

	private static JsonObject user(long id) {
		// A linear scan of the store's users by numeric UserID; a missing id throws
		// AssertionError, which also fails a waitFor predicate that calls it.
		for (JsonElement u : Backend.store().getAsJsonArray("users"))
			if (u.getAsJsonObject().get("UserID").getAsLong() == id)
				return u.getAsJsonObject();
		throw new AssertionError("no user " + id);
	}

	@Test
	public void anAlarmOfTheMinuteBeforeThePollIsFetched() {
		// An alarm only 20 seconds old, of type 2, must still be caught by the first poll and
		// named in the notification.
		addAlarm("8800001001", System.currentTimeMillis() - 20000L, 2, "断电报警");
		vehicleScreen();
		ServiceController<GetAlarmService> poll = startAlarmPoll();
		TestSupport.waitFor(() -> ReflectionHelpers.getField(poll.get(), "list") != null);
		assertEquals("终端号 8800001001", text(notification(), R.id.no_title));
		poll.destroy();
	}

	@Test
	public void aStoppedAlarmPollPollsNoMore() {
		vehicleScreen();
		ServiceController<GetAlarmService> poll = startAlarmPoll();
		// Destroying right after start, then letting more than 3 seconds pass, checks that no poll
		// completes afterwards, because "list" stays null.
		poll.destroy();
		long end = System.currentTimeMillis() + 3000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ReflectionHelpers.getField(poll.get(), "list"));
	}

	@Test
	public void theVehicleScreenLetsGoOfItsReceiversWhenItCloses() {
		MainActivity main = vehicleScreen();
		// the user goes to another app and back, then closes the screen
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnResume(main);
		// Three receivers after a pause and resume means resuming does not register the same
		// receivers again.
		assertEquals(3, receiversOf(main));
		host.callActivityOnPause(main);
		host.callActivityOnStop(main);
		host.callActivityOnDestroy(main);
		assertEquals(0, receiversOf(main));
	}

	/** How many of the screen's own receivers are registered. */
	private int receiversOf(MainActivity main) {
		int n = 0;
		// Only receivers whose class is nested in MainActivity are counted, so receivers
		// registered by other components never change the result.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == MainActivity.class)
				n++;
		return n;
	}
}
