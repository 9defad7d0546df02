/*
 * Answers province and city lookups from a read-only SQLite database. getDatabasePath first copies
 * that database from a raw resource into the app's databases directory. Both public lookups go
 * through read, which opens the file, queries id and name ordered by id, and closes it again, so
 * nothing stays open between calls. Callers get the path once and pass it to every lookup.
 */
package com.weldevel.ycb.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldevel.ycb.R;

/**
 * Reads provinces and cities from the SQLite file copied out of R.raw.china_province_city_zone:
 * tables province(id, name) and city(id, pid, name), pid naming the province.
 * Each answer maps 1 to the list of names and 0 to a parallel list of one-entry maps name -> id.
 */
public class AddressUtil {
	private static final String DB_NAME = "china_province_city_zone.db3";

	/**
	 * selection is an extra WHERE clause over the province table, or null for all.
	 */
	@SuppressWarnings("rawtypes")
	public static Map<Integer, List> getProvince(String selection, String dbPath) {
		return read(dbPath, "province", selection, null);
	}

	/**
	 * The cities of province pid; selection is an extra WHERE clause, or null.
	 */
	@SuppressWarnings("rawtypes")
	public static Map<Integer, List> getCityByPid(int pid, String selection,
			String dbPath) {
		// pid is bound as an argument. The optional selection is added inside brackets so that an
		// OR in it cannot escape the pid condition.
		String where = "pid = ?";
		if (selection != null)
			where += " AND (" + selection + ")";
		return read(dbPath, "city", where, new String[] { String.valueOf(pid) });
	}

	/**
	 * The path of the database in the app's databases directory, copied there from the raw
	 * resource the first time.
	 */
	public static String getDatabasePath(Context context) throws Exception {
		File file = context.getDatabasePath(DB_NAME);
		// The copy happens only when the file is missing, so a file already present is never
		// replaced from the resource.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			InputStream in = context.getResources().openRawResource(
					R.raw.china_province_city_zone);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[2048];
			int length;
			while ((length = in.read(buffer)) > 0)
				out.write(buffer, 0, length);
			out.close();
			in.close();
		}
		return file.getAbsolutePath();
	}

	@SuppressWarnings("rawtypes")
	private static Map<Integer, List> read(String dbPath, String table,
			String selection, String[] args) {
		List<Map<String, Integer>> ids = new ArrayList<Map<String, Integer>>();
		List<String> names = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null,
				SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			Cursor c = db.query(table, new String[] { "id", "name" },
					selection, args, null, null, "id");
			while (c.moveToNext()) {
				Map<String, Integer> one = new HashMap<String, Integer>();
				// Each row gets its own map, so duplicate names stay as separate entries. Both
				// lists keep the same order, so index i in one matches index i in the other.
				one.put(c.getString(1), c.getInt(0));
				ids.add(one);
				names.add(c.getString(1));
			}
			c.close();
		} finally {
			db.close();
		}
		Map<Integer, List> data = new HashMap<Integer, List>();
		data.put(0, ids);
		data.put(1, names);
		return data;
	}
}
