package com.dm.codelib.utils.encryption;

import java.security.MessageDigest;

public class MD5Encoder {

	/**
	 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String EncoderByMd5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Every Java and Android runtime ships MD5 and UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
