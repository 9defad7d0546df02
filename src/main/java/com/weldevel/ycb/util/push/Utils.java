/*
 * Reads one string from the app's manifest meta-data and keeps the push binding state in one
 * private preferences file. hasBind reads the bind_flag that either setBind overload writes; the
 * longer overload also stores the four ids in the same edit.
 */
package com.weldevel.ycb.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Push helpers: the api key from the manifest, and the bind state kept in preferences.
 */
public class Utils {
	/**
	 * Every method opens this one file name, so all of them share one store.
	 */
	private static final String PREFS = "push";

	/**
	 * The last push message text.
	 */
	public static String StringCache = null;

	/**
	 * The application's manifest meta-data value under key, or null.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// metaData is null when the manifest gives the application no meta-data, and getString
			// also gives null for a missing key.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean hasBind(Context context) {
		// False until some setBind call has committed a value.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean flag) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("bind_flag", flag).commit();
	}

	/**
	 * Keeps the ids the push service gave on binding.
	 */
	public static void setBind(Context context, boolean flag, String userId,
			String appId, String channelId, String requestId) {
		// Flag and ids go into one editor and one commit, so they are written together.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean("bind_flag", flag).putString("user_id", userId)
				.putString("app_id", appId).putString("channel_id", channelId)
				.putString("request_id", requestId).commit();
	}
}
