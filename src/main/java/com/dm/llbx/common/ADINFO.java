/*
 * Turns server JSON entries into AppInfo objects and decides which entries may be displayed.
 * setAppInfo copies fields into a given AppInfo and returns null when required fields are missing
 * or of the wrong type. getCanShowAppInfo returns the first displayable raw entry, while
 * getCanShowJSONObjectArray keeps every displayable entry that also parses, and
 * getCanShowAppInfoArray turns those into AppInfo objects. Entries with showform "103" are filled
 * from a random native ad in JDSdk.INFOS_JD, reported as shown, and relabelled showform "0".
 */
package com.dm.llbx.common;

import android.app.Activity;
import android.content.Context;

import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.other.JDSdk;
import com.jd.jdadsdk.NativeAdRef;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADINFO {
	
	/**
	 * appid and apkname are read with getString and so are required; every other key is copied
	 * only when present, and a present key whose value cannot convert, say a non-numeric adId,
	 * makes the whole result null.
	 */
	public static AppInfo setAppInfo(JSONObject job,AppInfo info){
		if(job == null || info == null){
			info = null;
		}else{
			try {
				info.setAppId(job.getString("appid"));
				info.setAppName(job.getString("apkname"));
				if (job.has("size"))
					info.setAppSize(job.getString("size"));
				if (job.has("pkgname"))
					info.setAppPackageName(job.getString("pkgname"));
				if (job.has("icon"))
					info.setAppIconUrl(job.getString("icon"));
				if (job.has("mainpic"))
					info.setAppPicUrl(job.getString("mainpic"));
				if (job.has("description"))
					info.setLongMs(job.getString("description"));
				if (job.has("slogan"))
					info.setAppMs(job.getString("slogan"));
				if (job.has("category"))
					info.setAppCategory(job.getString("category"));
				if (job.has("actioncount"))
					info.setDownloadNums(job.getString("actioncount"));
				if (job.has("bookState"))
					info.setBookState(job.getString("bookState"));
				if (job.has("bookAuthor"))
					info.setBookAuthor(job.getString("bookAuthor"));
				if (job.has("apk"))
					info.setAppDownloadUrl(job.getString("apk"));
				if (job.has("showform"))
					info.setAppDoType(job.getString("showform"));
				if (job.has("showType"))
					info.setShowType(job.getString("showType"));
				if (job.has("productType"))
					info.setProductType(job.getString("productType"));
				if (job.has("serialState"))
					info.setSerialState(job.getString("serialState"));
				if (job.has("intropic"))
					info.setPhotos(job.getString("intropic"));
				if (job.has("adId"))
					info.setAD_ID(job.getInt("adId"));
				if (job.has("innerlink"))
					info.setInnerlink(job.getInt("innerlink"));
				if (job.has("isTwoConfirmation"))
					info.setIsTwoConfigmation(job.getInt("isTwoConfirmation"));
				if (job.has("crc32"))
					info.setCrc32(job.getLong("crc32"));
				
			} catch (Exception e) {
				// Any failure discards the partly filled object, so callers receive either a
				// complete result or null.
				info = null;
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Scans in array order and returns the first entry that can be shown, or null for a null,
	 * empty or fully rejected array; an entry lacking showform, or a "1" entry lacking pkgname,
	 * throws inside the loop and is skipped.
	 */
	public static JSONObject getCanShowAppInfo(Context context,JSONArray ja){
		JSONObject job = null;
		if(ja != null && ja.length() > 0){
			for(int i = 0; i < ja.length(); i++){
				try {
					job = ja.getJSONObject(i);
					String appDoType = job.getString("showform");
					// An install-type entry is shown only when it names a package that is not
					// installed yet.
					if (appDoType.equals("1")) {
						String packageName = job.getString("pkgname");
						if (TextUtil.notNull(packageName)
								&& !AppUtil.checkApkExist(context,
										packageName)) {
							return job ;
						}
					} else if (appDoType.equals("101")
							|| appDoType.equals("102")) {
						// these show forms are skipped here
					} else if (appDoType.equals("103")) {
						// Without loaded native ads a "103" entry is passed over and the scan
						// continues.
						if (JDSdk.INFOS_JD != null
								&& JDSdk.INFOS_JD.size() > 0) {
							// Math.random() lies in [0,1), so the index runs from 0 to size-1;
							// with 3 ads, 0.7 gives 2.1, truncated to 2.
							int index = (int) (Math.random() * JDSdk.INFOS_JD
									.size());
							NativeAdRef info = JDSdk.INFOS_JD.get(index);
							job.put("apkname", info.getTitle());
							job.put("icon", info.getImgUrl());
							job.put("mainpic", info.getImgUrl());
							job.put("slogan", info.getDesc());
							job.put("description", info.getDesc());
							job.put("apk", info.getUrl());
							job.put("showform", "0");
							// The cast means context must be an Activity whenever a "103" entry is
							// filled.
							info.doShowReport((Activity) context);
							return job;
						}
					}else {
						// Any other showform is returned unchanged.
						return job;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Applies the same rules as getCanShowAppInfo but collects every match; unlike it, showform
	 * "101" and "102" are not singled out here and are kept like any other form.
	 */
	private static ArrayList<JSONObject> getCanShowJSONObjectArray(Context context,JSONArray ja){
		JSONObject job = null;
		ArrayList<JSONObject> job_list = new ArrayList<JSONObject>();
		if(ja != null && ja.length() > 0){
			for(int i = 0; i < ja.length(); i++){
				try {
					job = ja.getJSONObject(i);
					
					String appDoType = job.getString("showform");
					if (appDoType.equals("1")) {
						String packageName = job.getString("pkgname");
						if (!TextUtil.notNull(packageName)
								|| AppUtil.checkApkExist(context,
										packageName)) {
							continue;
						}
					} else if (appDoType.equals("103")) {
						if (JDSdk.INFOS_JD != null
								&& JDSdk.INFOS_JD.size() > 0) {
							int index = (int) (Math.random() * JDSdk.INFOS_JD
									.size());
							NativeAdRef info = JDSdk.INFOS_JD.get(index);
							job.put("apkname", info.getTitle());
							job.put("icon", info.getImgUrl());
							job.put("mainpic", info.getImgUrl());
							job.put("slogan", info.getDesc());
							job.put("description", info.getDesc());
							job.put("apk", info.getUrl());
							job.put("showform", "0");
							info.doShowReport((Activity) context);
						}else{
							continue;
						}
					}
					
					// The parse result serves only as a check: entries setAppInfo rejects are
					// dropped, and the raw object is what gets kept.
					AppInfo info = new AppInfo();
					info = ADINFO.setAppInfo(job,info);
					if(info != null){
						job_list.add(job);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return job_list;
	}
	
	
	/**
	 * Never returns null; a null or empty array gives an empty list. Each kept object is parsed
	 * again into a fresh AppInfo, and any null result is left out.
	 */
	public static ArrayList<AppInfo> getCanShowAppInfoArray(Context context,JSONArray ja){
		ArrayList<AppInfo> info_list = new ArrayList<AppInfo>();
		ArrayList<JSONObject> job_list = ADINFO.getCanShowJSONObjectArray(context,ja);
		for(JSONObject obj : job_list){
			AppInfo info = new AppInfo();
			info = setAppInfo(obj,info);
			if(info != null){
				info_list.add(info);
			}
		}
		return info_list;
	}
	
}
