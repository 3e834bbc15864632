/*
 * This project's hidden strings are not decoded here: byte2String decodes nothing and returns null.
 */
package com.dm.codelib.utils;

public class HexUtil {

	/**
	 * Always null; callers that use the result reflectively fail and take their fallback.
	 */
	public static String byte2String(byte[] bytes) {
		return null;
	}
}
