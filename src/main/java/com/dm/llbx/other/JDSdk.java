package com.dm.llbx.other;

import android.content.Context;

import com.dm.codelib.utils.LogUtil;
import com.jd.jdadsdk.NativeAdRef;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the JD native ads named in the config, which ads of show form 103 take their fields from.
 */
public class JDSdk {

	public static ArrayList<NativeAdRef> INFOS_JD = new ArrayList<NativeAdRef>();

	/**
	 * Replaces INFOS_JD with the config's "jdAd" array of {title, imgUrl, desc, url}; a config
	 * without it leaves the list empty.
	 */
	public static void loadInfo(Context context, String config) {
		// Filled apart and assigned once, so readers never see a half-built INFOS_JD. A config
		// that fails to parse leaves an empty list rather than the old one.
		ArrayList<NativeAdRef> infos = new ArrayList<NativeAdRef>();
		try {
			JSONObject job_main = new JSONObject(config);
			if (job_main.has("jdAd")) {
				JSONArray ja = job_main.getJSONArray("jdAd");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject job = ja.getJSONObject(i);
					// optString gives "" for a missing field, so each entry makes an ad even when
					// it lacks fields.
					infos.add(new NativeAdRef(job.optString("title"), job
							.optString("imgUrl"), job.optString("desc"), job
							.optString("url")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		INFOS_JD = infos;
		LogUtil.v(INFOS_JD.size() + " jd ads");
	}
}
