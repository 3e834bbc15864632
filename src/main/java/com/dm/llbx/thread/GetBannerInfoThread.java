/*
 * Loads banner JSON, either from banner.info or from mobileapi/6 with requestType 108, and passes
 * it to the handler. CacheHelper.cacheAvailability picks the source from the cache file: type 1
 * reads the cache and type 2 fetches and stores a usable reply. GeAllInfoThread also writes
 * banner.info from its generalBanner section. The handler gets PostSuccess with the JSON, or
 * PostFail when the text is empty, "NO", or the type is neither 1 nor 2.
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

public class GetBannerInfoThread extends BaseHttpThread {
	private Context c;

	public GetBannerInfoThread(Handler handler, Map<String, String> maps,
			Context c) {
		super(handler, maps);
		// Put into the map shared with the base class before run, so the request includes it.
		maps.put("requestType", "108");
		this.c = c;
	}

	@Override
	public void run() {
		super.run();

		String url = SysHostUtil.getMainUrl() + "mobileapi/6";
		File cacheFile = new File(c.getFilesDir(), "banner.info");
		// The two zero arguments are passed as they stand.
		int type = CacheHelper.cacheAvailability(cacheFile, c, 0,0);
		String json = null;
		// 1: read the cached file, 2: fetch from the server and cache it
		switch (type) {
		case 1:
			json = FileUtil.readDataFile("banner.info", c);
			break;
		case 2:
			// The cache is written only when the reply is non-empty and not "NO".
			json = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
			if (TextUtil.notNull(json) && !json.equals("NO")) {

				try {
					FileUtil.writeDataFile("banner.info",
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
			// An unknown type reports PostFail even though json is null.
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
