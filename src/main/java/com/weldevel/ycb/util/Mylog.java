/*
 * Writes every message at error level under one tag, optionally prefixed with the simple class
 * name of the given context.
 */
package com.weldevel.ycb.util;

import android.content.Context;
import android.util.Log;

/**
 * Error log of the network code.
 */
public class Mylog {
	private static final String TAG = "Mylog";

	public static void log(String msg) {
		Log.e(TAG, msg);
	}

	public static void log(Context context, String msg) {
		Log.e(TAG, context.getClass().getSimpleName() + ": " + msg);
	}
}
