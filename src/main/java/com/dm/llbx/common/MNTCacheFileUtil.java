/*
 * Gives typed get and put access to settings kept in the app's private data file. Each getter
 * reads and parses the whole file on every call. A getter returns its default when the file is
 * empty, the key is absent, or any exception occurs. Put failures are only printed and never
 * reported to the caller. CacheHelper reads its timeouts here, and OmAction reads the shop URL
 * here.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.TextUtil;

import org.json.JSONObject;

/**
 * Stores settings as one JSON object in the file CACHE_NAME. Every put reads, changes and rewrites
 * the whole file.
 */
public class MNTCacheFileUtil {
	/**
	 * The one file shared by every method in this class.
	 */
	public static final String CACHE_NAME = "mntcache.info";

	/** 用于存储配置文件的参数 只能存字符串 */
	public static void putString(String key, String value, Context context) {

		try {
			JSONObject job;
			String res = FileUtil.readDataFile(CACHE_NAME, context);
			// If the file holds text that is not valid JSON, the constructor throws and nothing is
			// written. A corrupt file therefore blocks every put until its content changes.
			if (TextUtil.notNull(res)) {// 判读是否已经存在，存在则直接新增
				job = new JSONObject(res);
				job.put(key, value);
			} else {// 否则新建一个
				job = new JSONObject();
				job.put(key, value);
			}

			// Written as UTF-8 bytes.
			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"),
					context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 用于存储配置文件的参数 只能存int */
	public static void putInt(String key, int value, Context context) {
		try {
			JSONObject job;
			String res = FileUtil.readDataFile(CACHE_NAME, context);

			if (TextUtil.notNull(res)) {// 判读是否已经存在，存在则直接新增
				job = new JSONObject(res);
				job.put(key, value);
			} else {// 否则新建一个
				job = new JSONObject();
				job.put(key, value);
			}

			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"),
					context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取Int */
	public static int getInt(String key, Context context) {
		// A default of 0 means an absent key cannot be told apart from a stored 0.
		int value = 0;
		try {
			String res = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(res)) {
				JSONObject job = new JSONObject(res);
				if (job.has(key)) {
					// getInt also accepts numeric strings. Any other value throws, and the method
					// returns 0.
					value = job.getInt(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return value;

	}

	/** 存储Long */
	public static void putLong(String key, long value, Context context) {

		try {
			JSONObject job;
			String res = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(res)) {// 判读是否已经存在，存在则直接新增
				job = new JSONObject(res);
				job.put(key, value);
			} else {// 否则新建一个
				job = new JSONObject();
				job.put(key, value);
			}

			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"),
					context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取Long */
	public static long getLong(String key, Context context) {

		long value = 0;
		try {
			String res = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(res)) {
				JSONObject job = new JSONObject(res);
				if (job.has(key)) {
					// A stored value that cannot convert to long throws, and the method returns 0.
					value = job.getLong(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		return value;

	}

	/** 读取Long 有默认值 */
	public static long getLong(String key, long defultInt, Context context) {

		// Example: CacheHelper passes 300000 for CONFIG_CACHE_WIFI_TIMEOUT, and a stored 120000
		// under that key is returned instead.
		long value = defultInt;
		try {
			String res = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(res)) {
				JSONObject job = new JSONObject(res);
				if (job.has(key)) {
					value = job.getLong(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return value;

	}

	/**
	 * Passing a null value makes JSONObject.put remove the key rather than store null.
	 */
	public static void putBoolean(String key, Boolean value, Context context) {
		try {
			JSONObject job;
			String res = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(res)) {// 判读是否已经存在，存在则直接新增
				job = new JSONObject(res);
				job.put(key, value);
			} else {// 否则新建一个
				job = new JSONObject();
				job.put(key, value);
			}
			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"),
					context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取Boolen */
	public static Boolean getBoolean(String key, Context context,
			boolean defultBoolean) {
		// The result is never null, because the primitive default is boxed on return.
		boolean value = defultBoolean;
		try {
			String con = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(con)) {
				JSONObject job = new JSONObject(con);
				if (job.has(key)) {
					// getBoolean also accepts the strings "true" and "false", ignoring case.
					value = job.getBoolean(key);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	/** 读取String */
	public static String getString(String key, Context context) {

		// Returns null when the file or the key is missing.
		String value = null;
		try {
			String con = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(con)) {
				JSONObject job = new JSONObject(con);
				if (job.has(key)) {
					// getString turns non-string values into text, so a stored 5 comes back as
					// "5".
					value = job.getString(key);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

	/** 读取String 带默认值*/
	public static String getString(String key, String defultString,
			Context context) {

		// The default is also returned when reading or parsing fails.
		String value = defultString;
		try {
			String con = FileUtil.readDataFile(CACHE_NAME, context);
			if (TextUtil.notNull(con)) {
				JSONObject job = new JSONObject(con);
				if (job.has(key)) {
					value = job.getString(key);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;

	}

}
