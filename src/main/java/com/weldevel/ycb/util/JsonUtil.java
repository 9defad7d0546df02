/*
 * Thin wrappers over one shared Gson instance. Only the date-pattern variant builds a new Gson on
 * each call, since its pattern comes in as an argument.
 */
package com.weldevel.ycb.util;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON text to beans and lists and back, on Gson: a bean's field names are the JSON keys. Null or
 * empty text gives null; text that is not JSON throws Gson's unchecked JsonSyntaxException.
 */
public class JsonUtil {
	/**
	 * A Gson instance is thread-safe, so one static copy serves all callers.
	 */
	private static final Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/**
	 * As jsonToBean, with Date fields read in datePattern (e.g. "yyyy-MM-dd hh:mm").
	 */
	public static <T> T jsonToBeanDateSerializer(String json, Class<T> cls,
			String datePattern) {
		return new GsonBuilder().setDateFormat(datePattern).create()
				.fromJson(json, cls);
	}

	/**
	 * type is a list type from a TypeToken, e.g. List&lt;UserCarsEntity&gt;; Gson fills an
	 * ArrayList for it.
	 */
	@SuppressWarnings("rawtypes")
	public static List jsonToList(String json, Type type) {
		// The raw List comes back unchecked, and the caller casts it to the element type that
		// matches type.
		return gson.fromJson(json, type);
	}

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}
}
