package com.dm.codelib.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * Key-value store kept as one JSON object in the file "cache.info"; every call reads and rewrites
 * the whole file and swallows all errors.
 */
public class CacheFileUtil {
	public static final String CACHE_NAME = "cache.info";
	
	/**
	 * Read-modify-write with no locking, so two concurrent puts can lose one of the updates. If
	 * the existing content is not valid JSON, the exception skips the write and the value is
	 * dropped.
	 */
	public static void putString(String key,String value,Context c) 
	{
		try {
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			JSONObject job = null;
			if (TextUtil.notNull(cmd)) {
				job = new JSONObject(cmd);
				job.put(key, value);
			} else {
				job = new JSONObject();
				job.put(key, value);
			}
			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"), c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	public static void putInt(String key,int value,Context c) 
	{
		try {
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			JSONObject job = null;
			if (TextUtil.notNull(cmd)) {
				job = new JSONObject(cmd);
				job.put(key, value);
			} else {
				job = new JSONObject();
				job.put(key, value);
			}
			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"), c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Returns 0 when the file is empty, the key is absent or the value cannot be read as an int,
	 * so a stored 0 and a missing key look the same.
	 */
	public static int getInt(String key,Context c)
	{
		int cachstring = 0;
		try{
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			if(TextUtil.notNull(cmd))
			{
				JSONObject job = new JSONObject(cmd);
				if(job.has(key)){
					cachstring = job.getInt(key);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cachstring;
	}
	
	
	public static void putLong(String key,long value,Context c) 
	{
		try {
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			JSONObject job = null;
			if (TextUtil.notNull(cmd)) {
				job = new JSONObject(cmd);
				job.put(key, value);
			} else {
				job = new JSONObject();
				job.put(key, value);
			}
			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"), c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	public static long getLong(String key,Context c)
	{
		long cachstring = 0;
		try{
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			if(TextUtil.notNull(cmd))
			{
				JSONObject job = new JSONObject(cmd);
				if(job.has(key)){
					cachstring = job.getLong(key);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cachstring;
	}
	
	public static void putBoolean(String key,Boolean value,Context c) 
	{
		try {
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			JSONObject job = null;
			if (TextUtil.notNull(cmd)) {
				job = new JSONObject(cmd);
				job.put(key, value);
			} else {
				job = new JSONObject();
				job.put(key, value);
			}
			FileUtil.writeDataFile(CACHE_NAME, job.toString().getBytes("utf-8"), c);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The supplied default is returned on a missing key, an empty file or a parse failure.
	 */
	public static Boolean getBoolean(String key,Context c,boolean defultBoolean)
	{
		Boolean cachstring = defultBoolean;
		try{
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			if(TextUtil.notNull(cmd))
			{
				JSONObject job = new JSONObject(cmd);
				if(job.has(key)){
					cachstring = job.getBoolean(key);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cachstring;
	}
	
	/**
	 * Returns null when the key is absent; a stored non-string value comes back in its JSON string
	 * form.
	 */
	public static String getString(String key,Context c)
	{
		String cachstring = null;
		try{
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			if(TextUtil.notNull(cmd))
			{
				JSONObject job = new JSONObject(cmd);
				if(job.has(key)){
					cachstring = job.getString(key);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cachstring;
	}

	public static String getString(String key, String defultvalue ,Context c)
	{
		String cachstring = defultvalue;
		try{
			String cmd = FileUtil.readDataFile(CACHE_NAME, c);
			if(TextUtil.notNull(cmd))
			{
				JSONObject job = new JSONObject(cmd);
				if(job.has(key)){
					cachstring = job.getString(key);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cachstring;
	}

}
