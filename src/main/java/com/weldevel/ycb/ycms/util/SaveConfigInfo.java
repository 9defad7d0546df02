/*
 * Wraps one SharedPreferences file per login name. Each save method commits one or two keys
 * synchronously, and the getters read the same keys with fixed defaults. saveTid and saveConfig
 * both write "Tid".
 */
package com.weldevel.ycb.ycms.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One login name's saved settings: the selected car's terminal serial, plate and index in the
 * car list, and the user id. Each login name has its own preferences file; "" (nobody logged in
 * yet) is a name like any other.
 */
public class SaveConfigInfo {
	private static final String FILE_PREFIX = "SaveConfigInfo_";
	private SharedPreferences prefs;

	public SaveConfigInfo(Context context, String loginName) {
		// The file name is the prefix plus the login name; "abtest" gives "SaveConfigInfo_abtest".
		prefs = context.getSharedPreferences(FILE_PREFIX + loginName,
				Context.MODE_PRIVATE);
	}

	public void saveTid(String tid) {
		// commit writes before returning, so a getTid that follows on any instance for the same
		// name sees the value.
		prefs.edit().putString("Tid", tid).commit();
	}

	/**
	 * "" until saved.
	 */
	public String getTid() {
		return prefs.getString("Tid", "");
	}

	public void saveCarNo(String carNo) {
		prefs.edit().putString("CarNo", carNo).commit();
	}

	public String getCarNo() {
		return prefs.getString("CarNo", "");
	}

	public void saveSelectedIndex(int index) {
		prefs.edit().putInt("SelectedIndex", index).commit();
	}

	/**
	 * 0, the first car, until saved.
	 */
	public int getSelectedIndex() {
		return prefs.getInt("SelectedIndex", 0);
	}

	/**
	 * Saves the user id and the terminal serial read back by getTid.
	 */
	public void saveConfig(String userId, String tid) {
		// UserID has no getter in this class; it is only written, together with Tid.
		prefs.edit().putString("UserID", userId).putString("Tid", tid).commit();
	}
}
