package com.zenbetra.armeetin.util;

public class StringUtils {

	/** True for null, empty or whitespace only. */
	public static boolean isBlank(String s) {
		// Only spaces, tabs and other characters up to U+0020 count as blank, since trim drops
		// just those.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** Null-safe equality: two nulls are equal. */
	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The number in the text, or the default when it is not one. */
	public static double toDouble(String s, double defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			// Leading and trailing spaces are allowed. "NaN" and "Infinity" parse as numbers, not
			// as the default.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
