/*
 * Loads the app-center JSON and passes it to the handler. CacheHelper.cacheAvailability checks
 * applist.info and returns a type. Type 1 reads the cache after a short sleep, and type 2 posts
 * requestType 113 to mobileapi/6, rewriting the cache on a usable reply. Any other type, an empty
 * text or "NO" produces PostFail; otherwise the handler gets PostSuccess with the JSON in obj.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.CacheHelper;
import com.dm.llbx.info.SysHostUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetAppCenterInfoThread extends BaseHttpThread {
	private Context c;

	public GetAppCenterInfoThread(Handler handler, Map<String, String> maps,
			Context c) {
		super(handler, maps);
		// Written into the same map that the base class keeps, so getPostParams includes it in the
		// request.
		maps.put("requestType", "113");
		this.c = c;
	}

	@Override
	public void run() {
		super.run();

		String url = SysHostUtil.getMainUrl() + "mobileapi/6";
		File cacheFile = new File(c.getFilesDir(),
				"applist.info");
		// The decision depends only on applist.info and the two zero arguments.
		int type = CacheHelper.cacheAvailability(cacheFile, c, 0, 0);
		String json = null;
		// 1: read the cached file, 2: fetch from the server and cache it
		switch (type) {
		case 1:
			// Delays the cache read by SYNC_SLEEP_TIME (10 ms).
			syncSleepThread();
			json = FileUtil.readDataFile("applist.info", c);
			break;
		case 2:
			// A failed or empty reply leaves the cache untouched; json still holds that reply and
			// is judged below.
			json = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
			if (TextUtil.notNull(json) && !json.equals("NO")) {

				try {
					FileUtil.writeDataFile("applist.info",
							json.getBytes("utf-8"), c);
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		if (handler != null) {
			// Types other than 1 and 2 fail regardless of json, which is still null in that case.
			if (type == 1 || type == 2) {
				if (TextUtil.notNull(json) && !json.equals("NO")) {
					Message msg = new Message();
					msg.what = PostSuccess;
					msg.obj = json;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(PostFail);
				}
			} else {
				handler.sendEmptyMessage(PostFail);
			}

		}

	}
}
