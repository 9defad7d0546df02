package com.weldevel.ycb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldevel.ycb.R;
import com.weldevel.ycb.TestSupport;

import backend.Backend;

/**
 * "Check update" compares the installed versionCode (38, from the manifest) with the versionCode
 * of updateInfo.xml: only a higher one offers the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private static final String APK = "http://www.updates.example/download/app.apk";

	@After
	public void restoreData() {
		System.clearProperty("backend.data");
		Backend.reset();
	}

	@Test
	public void higherVersionCodeOffersTheDownload() throws Exception {
		serveUpdate(39);
		UserCenterNew screen = checkUpdate();

		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(APK, browse.getDataString());
	}

	@Test
	public void sameVersionCodeIsUpToDate() throws Exception {
		serveUpdate(38);
		checkUpdate();

		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已经是最新版本.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Has the back-end stand-in offer an update with this versionCode. */
	private static void serveUpdate(int versionCode) throws Exception {
		TestSupport.reset();
		JsonObject data = JsonParser.parseString(new String(
				Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject update = data.getAsJsonObject("update");
		update.addProperty("versionCode", versionCode);
		update.addProperty("description", "新版本");
		update.addProperty("url", APK);
		Path file = Files.createTempFile("backend", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("backend.data", file.toString());
		Backend.reset();
	}

	private static UserCenterNew checkUpdate() {
		UserCenterNew screen = Robolectric.buildActivity(UserCenterNew.class).setup().get();
		screen.findViewById(R.id.updateClickArea).performClick();
		return screen;
	}
}
