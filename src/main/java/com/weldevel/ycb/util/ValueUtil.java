/*
 * Static helpers: two prefix tests on a terminal serial, plus rounding and number checks that
 * parse text with Double.parseDouble.
 */
package com.weldevel.ycb.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Terminal kinds, told by the serial's first digits, and number formatting for display.
 */
public class ValueUtil {
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	/**
	 * A "995" terminal has no car-condition check and no use statistics.
	 */
	public static boolean is995Value(String tid) {
		// trim drops leading spaces, and null never matches.
		return tid != null && tid.trim().startsWith("995");
	}

	/**
	 * A "996" terminal has no car-location area.
	 */
	public static boolean is996Value(String tid) {
		return tid != null && tid.trim().startsWith("996");
	}

	/**
	 * "30.0" gives "30.00" (half up, dot decimal). Text that is not a finite number, such as
	 * "NaN" or "Infinity", comes back unchanged.
	 */
	public static String getValueWithTwoDigit(String value) {
		return round(value, 2);
	}

	/**
	 * As getValueWithTwoDigit with one decimal: "0.625" gives "0.6".
	 */
	public static String getValueWithOneDigit(String value) {
		return round(value, 1);
	}

	private static String round(String value, int digits) {
		try {
			double d = Double.parseDouble(value.trim());
			if (Double.isNaN(d) || Double.isInfinite(d))
				return value;
			// value must be non-null. Going through String.valueOf(d) rounds the shortest decimal
			// form of the number, so "2.675" gives "2.68" rather than the 2.67 that the binary
			// double itself would round to.
			return new BigDecimal(String.valueOf(d)).setScale(digits,
					RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * True for a finite number other than 0, such as "5.2".
	 */
	public static boolean isFloatValue(String text) {
		try {
			double d = Double.parseDouble(text.trim());
			// "0", "0.00" and "-0" all give false, as do blank and non-numeric text; text must be
			// non-null.
			return !Double.isNaN(d) && !Double.isInfinite(d) && d != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The first number written in text: "行驶12.5公里" gives "12.5"; "" when there is none.
	 */
	public static String getFloatValue(String text) {
		// Only the first match counts, and a leading minus is kept: "温度-3.5度" gives "-3.5". "1."
		// gives "1", because a fraction needs digits after the point.
		Matcher m = NUMBER.matcher(text);
		return m.find() ? m.group() : "";
	}
}
