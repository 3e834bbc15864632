package com.dm.codelib.utils;

public class TextUtil {

	/**
	 * True for a string that is not null and holds more than blanks.
	 */
	public static boolean notNull(String s) {
		return s != null && s.trim().length() > 0;
	}
}
