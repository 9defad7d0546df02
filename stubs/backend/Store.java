// Stand-in for the vendor's tracking server: its data store. The data file (data.json) holds named
// lists of records (users, cars, positions, trips...), kept in memory as gson JsonObjects.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Store {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] TIME_FORMATS = { "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d", "yyyy/M/d H:m:s", "yyyy/M/d" };

	final JsonObject root;

	Store(String path) throws IOException {
		root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The records of one list; the list is created when missing. */
	List<JsonObject> all(String list) {
		if (!root.has(list))
			root.add(list, new JsonArray());
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : root.getAsJsonArray(list))
			out.add(e.getAsJsonObject());
		return out;
	}

	List<JsonObject> where(String list, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : all(list))
			if (test.test(o))
				out.add(o);
		return out;
	}

	/** The first record whose key has the value (compared as text), or null. */
	JsonObject first(String list, String key, String value) {
		for (JsonObject o : all(list))
			if (s(o, key).equals(value))
				return o;
		return null;
	}

	JsonObject add(String list, JsonObject o) {
		all(list);
		root.getAsJsonArray(list).add(o);
		return o;
	}

	void remove(String list, JsonObject o) {
		root.getAsJsonArray(list).remove(o);
	}

	/** One more than the largest numeric value of key in the list. */
	long nextId(String list, String key) {
		long max = 0;
		for (JsonObject o : all(list))
			max = Math.max(max, l(o, key));
		return max + 1;
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static double d(JsonObject o, String key) {
		String v = s(o, key);
		try {
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long l(JsonObject o, String key) {
		return (long) d(o, key);
	}

	static boolean b(JsonObject o, String key) {
		return s(o, key).equalsIgnoreCase("true");
	}

	/** A copy of the named keys of o that it has. */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys)
			if (o.has(k))
				out.add(k, o.get(k).deepCopy());
		return out;
	}

	static JsonArray array(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	/** Page `page` (from 1) of `size` items; a page below 1 counts as 1, a size below 1 means all. */
	static <T> List<T> page(List<T> items, long page, long size) {
		if (size < 1)
			return items;
		int from = (int) Math.min(items.size(), (Math.max(page, 1) - 1) * size);
		return items.subList(from, (int) Math.min(items.size(), from + size));
	}

	static Comparator<JsonObject> byTime(String key) {
		return Comparator.comparingLong(o -> time(s(o, key)));
	}

	/** Milliseconds of a date or date-time text (padded or not), or -1. */
	static long time(String text) {
		if (text == null || text.trim().isEmpty())
			return -1;
		for (String f : TIME_FORMATS) {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat(f);
				fmt.setLenient(false);
				return fmt.parse(text.trim()).getTime();
			} catch (ParseException e) {
				// try the next, shorter form
			}
		}
		return -1;
	}

	static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	static String now() {
		return format(System.currentTimeMillis(), TIME);
	}
}
