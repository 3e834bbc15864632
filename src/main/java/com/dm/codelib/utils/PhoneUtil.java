package com.dm.codelib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with each request. A refused permission gives "".
 */
public class PhoneUtil {

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The IMEI (TelephonyManager.getDeviceId), "" without READ_PHONE_STATE.
	 */
	public static String getIMEI(Context c) {
		try {
			return getTelephonyManager(c).getDeviceId();
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * One id for the phone: the IMEI, else the ANDROID_ID.
	 */
	public static String getOnlyPhoneId(Context c) {
		String id = getIMEI(c);
		if (TextUtil.notNull(id)) {
			return id;
		}
		return getDeviceId(c);
	}

	/**
	 * Settings.Secure.ANDROID_ID.
	 */
	public static String getDeviceId(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMobileManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * The model name.
	 */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/**
	 * The SIM's IMSI (TelephonyManager.getSubscriberId), "" without READ_PHONE_STATE.
	 */
	public static String getIMSI(Context c) {
		try {
			return getTelephonyManager(c).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager(Context c) {
		return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
