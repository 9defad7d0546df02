/*
 * Each public method names one SOAP operation and passes its arguments as two parallel arrays,
 * where params[i] carries values[i]. All of them go through call. call runs HttpThread.getData on
 * the current thread with a ResultHandler that catches the posted reply instead of queueing it.
 * The reply text then comes back as the method's return value. Every method blocks its caller, and
 * each call builds its own handler, so calls share only SERVICE_URL.
 */
package com.weldevel.ycb.ycms.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldevel.ycb.util.HttpThread;

/**
 * Synchronous SOAP calls to the MobileAPI service, for worker threads. Each call is the request
 * HttpThread.getData makes (same envelope and header), run on the calling thread; it returns the
 * result text, normally {"ResultFlag":..,"ResultMsg":..}, "timeout" when no reply came, or "" when
 * the service answered with a fault.
 */
public class WebServiceHelper {
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Shared by every caller; the last setSERVICE_URL wins. Calls made without setting it
	 * (requestCarPathArray) go to the address the track screen uses.
	 */
	private static volatile String SERVICE_URL = "http://www.service.example/Service/MobileAPI.asmx";

	public static void setSERVICE_URL(String url) {
		// The field is volatile, so a value set on one thread is seen by calls that start later on
		// other threads.
		SERVICE_URL = url;
	}

	/**
	 * The car's latest position: ResultMsg {"lat","Lon"}.
	 */
	public static String requstLocation(String tid) {
		return call("requstLocation", new String[] { "Tid" }, new String[] { tid });
	}

	/**
	 * The trips of one day, date "yyyy-MM-dd" or "" for the latest.
	 */
	public static String requestCarPath(String tid, String date) {
		return call("requestCarPath", new String[] { "Tid", "Date" },
				new String[] { tid, date });
	}

	/**
	 * The track points of trip sid.
	 */
	public static String requestCarPathArray(String sid, String tid,
			String start, String stop) {
		return call("requestCarPathArray", new String[] { "Sid", "Tid", "Start",
				"Stop" }, new String[] { sid, tid, start, stop });
	}

	/**
	 * The latest position of each of the user's cars.
	 */
	public static String requestAllCarsLoc(long uid) {
		// The id is sent as decimal text; uid 1001 is sent as "1001".
		return call("requestAllCarsLoc", new String[] { "Uid" },
				new String[] { String.valueOf(uid) });
	}

	public static String setFenceRadious(String tid, String lat, String lon,
			String radius) {
		return call("setFenceRadious", new String[] { "Tid", "Lat", "Lon",
				"Radius" }, new String[] { tid, lat, lon, radius });
	}

	/**
	 * The fence set before: ResultMsg {"lat","lng","radius"}.
	 */
	public static String requestPreviouseFence(String tid) {
		return call("requestPreviouseFence", new String[] { "Tid" },
				new String[] { tid });
	}

	/**
	 * Sends the power command (isOpen true turns it on); ResultMsg is the command's id.
	 */
	public static String OperateOilPower(String tid, boolean isOpen) {
		// The flag goes as the text "true" or "false".
		return call("OperateOilPower", new String[] { "Tid", "IsOpen" },
				new String[] { tid, String.valueOf(isOpen) });
	}

	/**
	 * Whether the power command refId has been carried out: ResultMsg true or false.
	 */
	public static String GetOperateOilPowerResult(String refId) {
		return call("GetOperateOilPowerResult", new String[] { "RefId" },
				new String[] { refId });
	}

	/**
	 * The car's settings, as SettingNew asks for them.
	 */
	public static String getCarSetting(String tid) {
		// The operation name starts with a capital letter, unlike this method's name.
		return call("GetCarSetting", new String[] { "Tid" }, new String[] { tid });
	}

	/**
	 * Sends back every field of the settings getCarSetting gave (none if prevSettings is null),
	 * with IsNoPath replaced, plus flag (its meaning is not known; callers send "false").
	 */
	public static String UpdateCarSettingFile(JSONObject prevSettings,
			String isNoPath, String flag) {
		// The two lists stay the same length and in step; the service receives them in this order.
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		if (prevSettings != null) {
			Iterator<String> keys = prevSettings.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// IsNoPath is skipped here and added once at the end with the caller's value. For
				// {"Tid":"88","IsNoPath":"0"} with isNoPath "1", names are [Tid, IsNoPath, Flag]
				// and values are ["88","1",flag].
				if (!key.equals("IsNoPath")) {
					names.add(key);
					// A JSON null is sent as ""; other values go as their toString, so a number 5
					// becomes "5" and true becomes "true".
					values.add(prevSettings.isNull(key) ? "" : prevSettings.opt(key).toString());
				}
			}
		}
		names.add("IsNoPath");
		values.add(isNoPath);
		names.add("Flag");
		values.add(flag);
		return call("UpdateCarSettingFile", names.toArray(new String[0]),
				values.toArray(new String[0]));
	}

	private static String call(String method, String[] params, String[] values) {
		// A fresh handler per call keeps one caller's reply out of another's result.
		ResultHandler handler = new ResultHandler();
		try {
			new HttpThread(NAMESPACE, method, SERVICE_URL, handler, params,
					values, null).getData();
		} catch (RuntimeException e) {
			// a SOAP fault: the reply body is not a SoapObject
			e.printStackTrace();
		}
		// result is still null when getData throws before posting anything, or when the reply has
		// no "result" string. Both cases are returned as "".
		return handler.result == null ? "" : handler.result;
	}

	/**
	 * Keeps the reply HttpThread posts, on the calling thread, instead of queueing it.
	 */
	private static class ResultHandler extends Handler {
		/**
		 * Written and read on the calling thread during call, since nothing is queued to another
		 * thread.
		 */
		String result;

		ResultHandler() {
			// The main looper is passed so the handler can be built on a worker thread that has no
			// Looper of its own.
			super(Looper.getMainLooper());
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			// sendMessage and sendMessageDelayed both end here, so a reply sent either way is kept
			// without being queued.
			result = msg.getData().getString("result");
			return true;
		}
	}
}
