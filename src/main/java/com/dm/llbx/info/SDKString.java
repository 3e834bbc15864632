package com.dm.llbx.info;

import android.content.Context;

import com.dm.codelib.utils.LogUtil;
import com.dm.llbx.common.MNTCacheFileUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class SDKString {

	public static final String WEI_XIN_PACKAGE_NAME = "com.tencent.mm";// 微信的包名

	public static String FIND_CENTER_COLUMN_ONE = "清理应用垃圾并加速";

	public static final long ALARM_WUCHA_TIME = 3 * 60 * 1000L;

	public static String END_VIEW_COLUMN_ONE_TITLE = "手机加速";

	public static String END_VIEW_COLUMN_ONE_CON = "一键清理应用垃圾，加速手机";

	public static String URL_SHOPCENTER = "http://r.union.meituan.com/url/visit/?a=1&key=YOUR_UNION_KEY&url=http%3A%2F%2Fi.meituan.com";

	/**
	 * 初始化参数，把json中的每个键值写入缓存
	 * 
	 * @param jsStr
	 * @param c
	 */
	public static void initInfo(String jsStr, Context c) {
		try {
			JSONObject job = new JSONObject(jsStr);
			Iterator<String> objIt = job.keys();
			while (objIt.hasNext()) {
				String key = objIt.next();
				String obj = job.getString(key);
				MNTCacheFileUtil.putString(key, obj, c);
				LogUtil.v(key + "=" + obj);
			}
		} catch (Exception e) {
		}
	}

}
