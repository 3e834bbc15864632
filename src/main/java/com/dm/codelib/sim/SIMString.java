package com.dm.codelib.sim;

/**
 * Encoded class names that DualModeUtil hands to HexUtil.byte2String. This project's hidden strings
 * are not kept or decoded here, so the array is empty.
 */
public class SIMString {

	public static final byte[] Byte_SmsManage = new byte[0];
}
