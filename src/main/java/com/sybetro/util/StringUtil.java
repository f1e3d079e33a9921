package com.sybetro.util;

public class StringUtil {

	/**
	 * "keys" gives "Keys"; null and "" are returned as they are.
	 */
	public static String capitalize(String text) {
		if (text == null || text.isEmpty()) {
			return text;
		}
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
