/*
 * This project's hidden strings are not decoded here: getDec decodes nothing and returns null.
 */
package com.dm.codelib.utils.encryption;

public class DESEncryptor {

	/**
	 * Always null; the server base URL comes from SysHostUtil.DM_AD_HOST instead.
	 */
	public static String getDec(String s) {
		return null;
	}
}
