package com.dm.codelib.utils;

public class TimeUtil {

	/**
	 * The current time in milliseconds, as a digit string.
	 */
	public static String getNowTimeNum() {
		return String.valueOf(System.currentTimeMillis());
	}
}
