/*
 * Helpers that every screen test shares, meant to be called in order. reset brings up Backend and
 * reloads its data. login, signIn and mainTabs drive the real Login screen and hand the intent it
 * starts on to the main tabs. open turns the latest started intent into a running screen, while
 * fetch, car and addAlarm read or change Backend's server side directly. Server replies arrive on
 * other threads, so any check on them goes through waitFor. Backend.store() is live shared state:
 * edits made through car or addAlarm last until the next reset.
 */
package com.weldevel.ycb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What the screen tests share: the back-end stand-in (started once, its data reloaded for each
 * test), a wait for a server reply, and a session signed in on the real Login screen.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the back-end stand-in if needed and reloads its data file. */
	public static void reset() {
		// start must come first, since reset reloads the data of a server that is already running.
		Backend.start();
		Backend.reset();
	}

	/** Runs the main looper until cond holds: server replies come back from other threads. */
	public static void waitFor(BooleanSupplier cond) {
		// The deadline is checked only after the looper has run and cond has been tested, so a
		// condition that holds is still reported after 60 seconds; at 20 ms a round that is about
		// 3000 rounds.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Runs the main-thread tasks posted so far, such as callbacks queued by a reply
			// thread; without this, cond could never turn true.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Types the account on the launcher and taps login; returns the started Login activity. */
	public static Login login(String user, String password) {
		// setup() runs create, start and resume, so the fields and the button exist before they
		// are filled in.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) login.findViewById(R.id.login_passwd_edit)).setText(password);
		// The tap only sends the request; nothing here waits for the reply, so callers must wait
		// themselves, as signIn does.
		login.findViewById(R.id.login_login_btn).performClick();
		return login;
	}

	/**
	 * Signs in as a user would and returns the intent Login starts (the main tabs, or FistLogin
	 * for a user without a name), holding the session's extras: user, cars, carsettings, drive,
	 * fault.
	 */
	public static Intent signIn(String user, String password) {
		Login login = login(user, password);
		// peek leaves the intent in place, so the next line can take it off the queue.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * Signs in and opens the main tabs with the session Login hands on; the first tab, the car
	 * menu, is showing. The tab showing: tabs.getLocalActivityManager().getCurrentActivity();
	 * another tab: tabs.getTabHost().setCurrentTab(i).
	 */
	public static TabHostActivity mainTabs(String user, String password) {
		// Passing the intent from Login as the starting intent is what carries the session extras
		// into the tabs.
		return Robolectric.buildActivity(TabHostActivity.class, signIn(user, password)).setup().get();
	}

	/** Opens the screen the last tap started, which must be of this type. */
	public static <T extends Activity> T open(Class<T> type) {
		// Takes the started intent off the application's queue; if no tap started a screen, next
		// is null and the call below fails.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only the class name is compared, so a wrong screen fails here before it is built.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Types text into a field of the screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** What a browser gets at url: a GET, or a POST of the form body when one is given. */
	public static String fetch(String url, String form) {
		try {
			// HttpURLConnection sends a GET by default; turning output on below makes it a POST.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (form != null) {
				conn.setDoOutput(true);
				// Writing the body opens the connection; the form is sent as UTF-8 bytes.
				conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for an error status, which lands in the catch and fails the
			// test with the URL as its message.
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new AssertionError(url, e);
		}
	}

	/** The back-end stand-in's record of the car with this terminal. */
	public static JsonObject car(String tid) {
		// Linear scan of the cars array by TermSerial; the first match is returned as the live
		// store object, so edits to it change what Backend serves.
		for (JsonElement c : Backend.store().getAsJsonArray("cars"))
			if (c.getAsJsonObject().get("TermSerial").getAsString().equals(tid))
				return c.getAsJsonObject();
		// No car with this terminal fails the test.
		throw new AssertionError(tid);
	}

	/** Adds an alarm of the car with this terminal, raised at millis, to the stand-in's store; returns its record. */
	public static JsonObject addAlarm(String tid, long millis, int type, String name) {
		JsonObject a = new JsonObject();
		a.addProperty("Tid", tid);
		// The time is formatted in the JVM's default time zone.
		a.addProperty("AlarmTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)));
		a.addProperty("AlarmType", type);
		a.addProperty("AlarmTypeName", name);
		a.addProperty("Latitude", 22.54);
		a.addProperty("Longitude", 114.05);
		a.addProperty("IsGPS", true);
		a.addProperty("Location", "深圳市福田区");
		a.addProperty("BaseStation", "460,0,9340,4011");
		a.addProperty("Status", 0);
		a.addProperty("IsPush", true);
		// Appended to the live store, so the alarm shows in the next reply Backend sends.
		Backend.store().getAsJsonArray("alarms").add(a);
		return a;
	}
}
