/*
 * Drives sign-in, first login, registration, password changes, the tab hosts, update offers and
 * the update download against the in-process Backend store. Most tests start a screen with
 * Robolectric.buildActivity, click views, and wait with TestSupport.waitFor for the server's
 * answer. They then check the toast, the next started activity or service, or the store's users
 * and cars arrays. TabHostActivity keeps the session in static fields (user, car, cars,
 * carsetting), so sign-in results carry between screens and TestSupport.reset runs before each
 * test. Helpers cover the server's HTML forms (submit), dialogs possibly left by earlier tests
 * (offer), and key presses (press).
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.weldevel.ycb.TestSupport.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.weldevel.ycb.activity.AccountAdminActivity;
import com.weldevel.ycb.activity.CarLocationSlideMenu;
import com.weldevel.ycb.activity.CarNew;
import com.weldevel.ycb.activity.ChangPassword;
import com.weldevel.ycb.activity.FistLogin;
import com.weldevel.ycb.activity.Register;
import com.weldevel.ycb.activity.ResetPassword;
import com.weldevel.ycb.activity.UserCenterNew;
import com.weldevel.ycb.service.GetCarOnlineService;
import com.weldevel.ycb.service.UpdateService;
import com.weldevel.ycb.util.ScreenshotTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Sign in, first login, the main tabs, accounts and passwords: each run from the launcher as a
 * user would, or by an explicit intent where nothing in the app starts the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void launcherOpensAndAnEmptyFieldShowsTheCodesToast() {
		// Resolves the launcher intent through the package manager, so the check holds only if the
		// manifest names Login as the launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		assertEquals(Login.class.getName(), launcher.activityInfo.name);
		Login login = Robolectric.buildActivity(Login.class, main).setup().get();
		// Only the user name is typed; the empty password is refused locally and no screen is
		// started.
		type(login, R.id.login_user_edit, "zhangsan");
		login.findViewById(R.id.login_login_btn).performClick();
		assertEquals("请输入账号或密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		Login login = TestSupport.login("zhangsan", "123");
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signInRemembersThePasswordAndOpensTheFourTabsWithTheUsersCars() {
		// Ticking auto_login before signing in is what makes the next Login come up with the name
		// and password filled in.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText("abtest");
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText("123456");
		((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
		login.findViewById(R.id.login_login_btn).performClick();
		// peek leaves the intent queued so the following get returns it.
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), started.getComponent().getClassName());

		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, started).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof NewTaskMainMenu);
		host.setCurrentTab(3);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof UserCenterNew);
		// The session lives in TabHostActivity's static fields after the tab host is set up.
		assertEquals(2, TabHostActivity.cars.size());
		assertEquals("粤B12345", TabHostActivity.car.getCarNo());
		assertEquals("体验用户", TabHostActivity.user.getUserName());

		Login next = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("abtest", ((EditText) next.findViewById(R.id.login_user_edit)).getText().toString());
		assertEquals("123456", ((EditText) next.findViewById(R.id.login_passwd_edit)).getText().toString());
	}

	@Test
	public void tryLinkSignsInTheDemoAccount() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText("zhangsan");
		// The try link signs in the demo account whatever name was typed.
		login.findViewById(R.id.tryTextView).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, started).setup().get();
		assertEquals(1001, TabHostActivity.user.getUserID());
		assertEquals(2, TabHostActivity.cars.size());
		// the refresh signs in again with what Login stored: the demo account
		assertEquals("abtest", tabs.getSharedPreferences("UserInfoPrefName", 0).getString("UserName", ""));
	}

	@Test
	public void firstLoginFillsTheProfileAndLandsOnTheTabs() {
		// An account with no profile yet is sent to FistLogin instead of the tabs.
		Intent started = TestSupport.signIn("newuser", "123456");
		assertEquals(FistLogin.class.getName(), started.getComponent().getClassName());
		FistLogin first = Robolectric.buildActivity(FistLogin.class, started).setup().get();
		// An empty form is refused with a toast before anything is sent.
		first.findViewById(R.id.btn_first_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		type(first, R.id.tv_first_login_username, "李四");
		type(first, R.id.tv_first_login_car_no, "粤B54321");
		type(first, R.id.tv_first_login_brand, "本田");
		type(first, R.id.tv_first_login_model, "雅阁");
		type(first, R.id.tv_first_login_vin, "LHGCR2650E8001122");
		type(first, R.id.tv_first_login_enginer_no, "K24W112233");
		type(first, R.id.tv_first_login_alarm_no, "13700001111");
		first.findViewById(R.id.btn_first_login).performClick();
		TestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);

		// The new profile lands at users index 2 and the new car at cars index 3; Province and
		// City are checked though the form never had them typed.
		assertEquals("李四", user(2).get("UserName").getAsString());
		assertEquals("粤B54321", car(3).get("CarNo").getAsString());
		assertEquals("LHGCR2650E8001122", car(3).get("VIN").getAsString());
		assertEquals("广东", car(3).get("Province").getAsString());
		assertEquals("深圳", car(3).get("City").getAsString());
		Intent tabsIntent = shadowOf(first).getNextStartedActivity();
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, tabsIntent).setup().get();
		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
		assertEquals("粤B54321", TabHostActivity.car.getCarNo());
	}

	@Test
	public void refreshSignsInAgainAndKeepsCarsAndSettingsInStep() {
		TabHostActivity tabs = TestSupport.mainTabs("abtest", "123456");
		// Changing the store directly shows that refresh fetches again rather than reusing the
		// session's copies.
		car(0).addProperty("CarNo", "粤B11111");
		car(0).addProperty("Brand", "奥迪");
		tabs.findViewById(R.id.linear_titile_top2_refresh).performClick();
		TestSupport.waitFor(() -> "粤B11111".equals(TabHostActivity.car.getCarNo()));
		assertEquals(2, TabHostActivity.cars.size());
		// The car list and the settings list are checked to stay the same length after the
		// refresh.
		assertEquals(2, TabHostActivity.carsettings.size());
		assertEquals("奥迪", TabHostActivity.carsetting.getBrand());
	}

	@Test
	public void choosingAnotherCarShowsThatCar() {
		TabHostActivity tabs = TestSupport.mainTabs("abtest", "123456");
		tabs.getTabHost().setCurrentTab(3);
		Activity center = tabs.getLocalActivityManager().getCurrentActivity();
		center.findViewById(R.id.setCurCar).performClick();
		// Item 1 of the car picker is the account's second car; the session statics and the
		// centre's plate view follow it.
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(1);
		assertEquals("粤B67890", TabHostActivity.car.getCarNo());
		assertEquals("丰田", TabHostActivity.carsetting.getBrand());
		assertEquals("粤B67890", ((TextView) center.findViewById(R.id.carno_tv)).getText().toString());
	}

	@Test
	public void updateCheckOffersTheNewerVersion() {
		// Raises the update record's versionCode so the check finds a newer version.
		Backend.store().getAsJsonObject("update").addProperty("versionCode", 39);
		TabHostActivity tabs = TestSupport.mainTabs("zhangsan", "888888");
		// offer filters by owner, since update dialogs of earlier tests' tab hosts can still be in
		// the shown list.
		TestSupport.waitFor(() -> offer(tabs) != null);
		offer(tabs).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the button's handler starts the browser before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Backend.store().getAsJsonObject("update").get("url").getAsString(),
				browser.getDataString());
	}

	@Test
	public void upgradeDownloadsTheFileOfTheUpdateRecord() throws IOException {
		// the intent MainActivity's 升级 starts
		Context app = RuntimeEnvironment.getApplication();
		Intent upgrade = new Intent(app, UpdateService.class).putExtra("app_name", app.getString(R.string.app_name));
		// Starts the service with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, upgrade).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 losing its ongoing flag marks the end of the download.
		TestSupport.waitFor(() -> shadowOf(nm).getNotification(1) != null
				&& (shadowOf(nm).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) == 0);
		assertEquals("下载完成", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved file must match the server's apk byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/app-1.0.apk")),
				Files.readAllBytes(new File(ScreenshotTools.getAvailablePath(app), app.getString(R.string.app_name) + ".apk").toPath()));
	}

	/** The update offer of these tabs (an earlier test's tabs may still offer theirs). */
	private static AlertDialog offer(Activity tabs) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context may wrap the activity; unwrapping stops at the given activity or
			// when there is no further wrapper.
			while (c instanceof ContextWrapper && c != tabs) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == tabs && d instanceof AlertDialog
					&& "版本升级".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	@Test
	public void registerSignsTheNewAccountIn() {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// Five digits are not a phone number, so the form refuses before sending.
		type(register, R.id.et_phone, "12345");
		register.findViewById(R.id.adduser).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_phone, "13511112222");
		type(register, R.id.et_password, "pass01");
		type(register, R.id.et_term, "8800002001");
		type(register, R.id.et_term_password, "654321");
		type(register, R.id.et_carno, "粤B55555");
		register.findViewById(R.id.adduser).performClick();
		TestSupport.waitFor(() -> "注册成功, 即将为您登陆".equals(ShadowToast.getTextOfLatestToast()));
		// Advances the main looper two seconds so the sign-in that follows the success toast can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

		Intent tabs = shadowOf(register).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("粤B55555", car(4).get("CarNo").getAsString());
		// The new car is tied to the new user's id.
		assertEquals(user(3).get("UserID").getAsLong(), car(4).get("UserID").getAsLong());
	}

	@Test
	public void registerAndForgottenPasswordLinksOpenTheServersForms() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		// The link starts a view intent whose data is the server page's address.
		String register = shadowOf(login).getNextStartedActivity().getDataString();
		// Values go in the order of the form's input fields.
		submit(register, "Register", "lisi", "pass01", "8800002001", "654321", "粤B55555", "13511112222");
		assertEquals(FistLogin.class.getName(), TestSupport.signIn("lisi", "pass01").getComponent().getClassName());

		login.findViewById(R.id.tv_login_getpassword).performClick();
		String forgot = shadowOf(login).getNextStartedActivity().getDataString();
		submit(forgot, "GetYzm", "13912345678");
		// The reset code is read from the first record of the store's sms array.
		String code = Backend.store().getAsJsonArray("sms").get(0).getAsJsonObject().get("Code").getAsString();
		submit(forgot, "UpdatePwd", "13912345678", "abc123", code);
		assertEquals("abc123", user(1).get("Password").getAsString());
	}

	/** Fills the page's form that posts to the operation, field by field, and posts it as a browser would. */
	private static void submit(String page, String op, String... values) {
		// Finds the form whose action ends in /op and captures its body lazily, so the match stops
		// at the first closing form tag.
		Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*/" + op + ")\">(.*?)</form>")
				.matcher(TestSupport.fetch(page, null));
		assertTrue(form.find());
		Matcher field = Pattern.compile("<input name=\"(\\w+)\"").matcher(form.group(2));
		StringBuilder body = new StringBuilder();
		for (String v : values) {
			assertTrue(field.find());
			// Each value is URL-encoded as name=value followed by '&'; the trailing '&' is kept.
			body.append(field.group(1)).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)).append('&');
		}
		// Fails if the form has more fields than values were given.
		assertFalse(field.find());
		// The action may be relative, so it is resolved against the page's address.
		TestSupport.fetch(URI.create(page).resolve(form.group(1)).toString(), body.toString());
	}

	@Test
	public void resetPasswordWithTheTextedCode() {
		ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
		type(reset, R.id.et_alarmmobile, "13912345678");
		reset.findViewById(R.id.btn_getyzm).performClick();
		TestSupport.waitFor(() -> "请注意查收信息".equals(ShadowToast.getTextOfLatestToast()));
		String code = Backend.store().getAsJsonArray("sms").get(0).getAsJsonObject().get("Code").getAsString();

		type(reset, R.id.et_password, "abc123");
		// Chooses a code sure to differ from the one sent, so the wrong-code path is hit.
		type(reset, R.id.et_yzm, code.equals("000000") ? "111111" : "000000");
		reset.findViewById(R.id.updatepw).performClick();
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.et_yzm, code);
		reset.findViewById(R.id.updatepw).performClick();
		TestSupport.waitFor(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc123", user(1).get("Password").getAsString());
	}

	@Test
	public void changePasswordChecksTheOldOne() {
		TabHostActivity tabs = TestSupport.mainTabs("zhangsan", "888888");
		tabs.getTabHost().setCurrentTab(3);
		Activity center = tabs.getLocalActivityManager().getCurrentActivity();
		center.findViewById(R.id.resetpaswd_tv).performClick();
		// The centre's link starts ChangPassword; its intent is reused to build the screen.
		Intent next = shadowOf(center).getNextStartedActivity();
		ChangPassword change = Robolectric.buildActivity(ChangPassword.class, next).setup().get();
		type(change, R.id.et_change_password_old_password, "111111");
		type(change, R.id.et_change_password_new_password, "999999");
		change.findViewById(R.id.btn_change_password_save).performClick();
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.et_change_password_old_password, "888888");
		change.findViewById(R.id.btn_change_password_save).performClick();
		TestSupport.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("999999", user(1).get("Password").getAsString());
	}

	@Test
	public void accountPageShowsTheVersionAndLogsOut() {
		TestSupport.mainTabs("zhangsan", "888888");
		AccountAdminActivity account = Robolectric.buildActivity(AccountAdminActivity.class).setup().get();
		assertEquals("版本号\n1.0\n",
				((TextView) account.findViewById(R.id.tv_title_top_version)).getText().toString());
		account.findViewById(R.id.logOut).performClick();
		Intent out = shadowOf(account).getNextStartedActivity();
		assertEquals(Login.class.getName(), out.getComponent().getClassName());
		// Logging out starts Login with exactly NEW_TASK and CLEAR_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, out.getFlags());
	}

	@Test
	public void olderTabHostOpensAloneWithTheSessionItIsHanded() {
		Intent session = TestSupport.signIn("zhangsan", "888888");
		// Clearing the static car makes TabHostNew set up the session itself.
		TabHostActivity.car = null; // as after a fresh start: the newer tabs never ran
		TabHostNew older = Robolectric.buildActivity(TabHostNew.class, session).setup().get();
		assertTrue(older.getLocalActivityManager().getCurrentActivity() instanceof NewTaskMainMenu);
		assertEquals("京A88888", TabHostActivity.car.getCarNo());
		older.findViewById(R.id.main_menu5_ll).performClick();
		assertTrue(older.getLocalActivityManager().getCurrentActivity() instanceof UserCenterNew);
	}

	@Test
	public void anAccountWithoutCarsOpensTheTabsAndAsksToBindOne() {
		// Setting the car's UserID to 0 leaves the account with no car, so the tabs start CarNew
		// and car features show a binding notice.
		TestSupport.car("8800001003").addProperty("UserID", 0);
		TabHostActivity tabs = TestSupport.mainTabs("zhangsan", "888888");
		assertEquals(CarNew.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4, tabs.getTabHost().getTabWidget().getTabCount());
		Activity menu = tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue(menu instanceof NewTaskMainMenu);
		menu.findViewById(R.id.ycws_area).performClick();
		assertEquals("您未绑定车辆, 无法使用该功能, 请到终端信息进行绑定",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void theCarRememberedFromTheLastSessionIsTheOneTheScreensShow() {
		// The remembered user and car ids make the second car, 502, the one shown after sign-in.
		RuntimeEnvironment.getApplication().getSharedPreferences("lastlocation", 0).edit()
				.putLong("userID", 1001).putLong("carID", 502).commit();
		TabHostActivity tabs = TestSupport.mainTabs("abtest", "123456");
		assertEquals("粤B67890", TabHostActivity.car.getCarNo());
		tabs.getTabHost().setCurrentTab(3);
		Activity center = tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals("粤B67890", ((TextView) center.findViewById(R.id.carno_tv)).getText().toString());
	}

	@Test
	public void theFirstTabTakesKeys() {
		TabHostActivity tabs = TestSupport.mainTabs("abtest", "123456");
		pressEnterOnTheCarLocation(tabs);
	}

	@Test
	public void olderTabHostTakesKeysGoesBackToItsFirstTabLeavesOnBackAndOffersTheNewerVersion() {
		// Raises the update record's version string so the older tab host offers it.
		Backend.store().getAsJsonObject("update").addProperty("version", "1.1");
		TabHostNew older = Robolectric.buildActivity(TabHostNew.class, TestSupport.signIn("abtest", "123456")).setup().get();
		pressEnterOnTheCarLocation(older);

		older.findViewById(R.id.main_menu5_ll).performClick();
		// Back on another tab returns to the first tab rather than leaving.
		press(older, KeyEvent.KEYCODE_BACK);
		assertTrue(older.getLocalActivityManager().getCurrentActivity() instanceof NewTaskMainMenu);

		TestSupport.waitFor(() -> offer(older) != null);
		confirm(offer(older));
		assertEquals(Backend.store().getAsJsonObject("update").get("url").getAsString(),
				shadowOf(older).getNextStartedActivity().getDataString());

		// Back on the first tab asks for confirmation; confirming finishes the screen.
		press(older, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", String.valueOf(shadowOf(exit).getMessage()));
		confirm(exit);
		assertTrue(older.isFinishing());
	}

	@Test
	public void vehicleScreensVersionCheckOffersTheNewerVersion() {
		Backend.store().getAsJsonObject("update").addProperty("version", "1.1");
		TabHostActivity tabs = TestSupport.mainTabs("abtest", "123456");
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric then refuses binds to that service, so MainActivity comes up without it.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, GetCarOnlineService.class));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tabs.getIntent()).setup().get();
		// nothing in the app calls the check yet
		main.checkVersion();
		TestSupport.waitFor(() -> offer(main) != null);
		// Drains services started during setup so the next one read is the one started by
		// confirming.
		while (shadowOf(main).getNextStartedService() != null)
			;
		confirm(offer(main));
		assertEquals(UpdateService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	/** Focuses the first tab's 车辆位置 and presses enter on it, as with a keyboard: the car's location opens. */
	private static void pressEnterOnTheCarLocation(TabActivity tabs) {
		Activity menu = tabs.getLocalActivityManager().getCurrentActivity();
		// requestFocus returning true proves the area is focusable by key.
		assertTrue(menu.findViewById(R.id.ycws_area).requestFocus());
		press(tabs, KeyEvent.KEYCODE_ENTER);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(CarLocationSlideMenu.class.getName(), next.getComponent().getClassName());
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the button's handler runs before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(Activity screen, int key) {
		// Sends both down and up, as some handlers act only on key up.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JsonObject car(int index) {
		// Indexes the store's cars array in fixture order; later indexes are records added during
		// the test.
		return Backend.store().getAsJsonArray("cars").get(index).getAsJsonObject();
	}

	private static JsonObject user(int index) {
		return Backend.store().getAsJsonArray("users").get(index).getAsJsonObject();
	}
}
