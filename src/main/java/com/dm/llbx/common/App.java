/*
 * Provides name-based resource lookup, the device and app fields sent with every server request,
 * and the app id and channel, which static fields can override ahead of manifest meta-data.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.sim.SIMUtil;
import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.NetWorkUtil;
import com.dm.codelib.utils.PhoneUtil;
import com.dm.codelib.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

public class App {
	/**
	 * When TextUtil.notNull accepts these values, getAppID and getAppChannel return them instead
	 * of reading the manifest meta-data.
	 */
	public static String APPID = null;
	public static String APPCHANNEL = null;

	/**
	 * Resources.getIdentifier returns 0 when no resource of that type and name exists in the host
	 * package.
	 */
	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}

	/**
	 * A new HashMap is built on each call, so callers can add their own keys, such as requestType,
	 * without affecting other requests.
	 */
	public static Map<String, String> getUserBaseDeviceInfo(Context c) {
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("osVersion", PhoneUtil.getAndroidVersion());
		maps.put("imei", PhoneUtil.getIMEI(c));
		String deviceNo = PhoneUtil.getOnlyPhoneId(c);
		maps.put("deviceNo", deviceNo);
		maps.put("androidId", PhoneUtil.getDeviceId(c));
		maps.put("deviceManufacturer", PhoneUtil.getMobileManufacturer());
		maps.put("deviceType", PhoneUtil.getDeviceType());
		maps.put("netConnectionType", NetWorkUtil.getNetWork(c));
		maps.put("imsi", SIMUtil.getIMSI2(c));
		maps.put("packageName", c.getPackageName());
		String channel = getAppChannel(c);
		maps.put("channelId", channel);
		String appId = getAppID(c);
		maps.put("appId", appId);
		maps.put("ourVersion", "V1.06");
		return maps;
	}

	public static String getAppID(Context c) {
		if (TextUtil.notNull(APPID)) {
			return APPID;
		} else {
			return AppUtil.getMetaInt(c, "HZDM_LLBX_APPID");
		}
	}

	public static String getAppChannel(Context c) {
		if (TextUtil.notNull(APPCHANNEL)) {
			return APPCHANNEL;
		} else {
			return AppUtil.getMetaString(c, "HZDM_LLBX_CHANNELID");
		}
	}
}
