/*
 * Loads the app start-view JSON and passes it to the handler. CacheHelper.cacheAvailability checks
 * appstart.info and returns a type. Type 1 reads the cache immediately, without the sleep some
 * sibling threads use. Type 2 posts requestType 103 to mobileapi/6 and stores a usable reply as
 * the new cache. The handler gets PostSuccess with the JSON in obj, or PostFail for an empty text,
 * "NO", or any other type.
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

public class GetAppStartViewInfoThread extends BaseHttpThread {
	private Context c;

	public GetAppStartViewInfoThread(Handler handler,
			Map<String, String> maps, Context c) {
		super(handler, maps);
		// Added to the shared parameter map so that the post carries it.
		maps.put("requestType", "103");
		this.c = c;
	}

	@Override
	public void run() {
		super.run();

		String url = SysHostUtil.getMainUrl() + "mobileapi/6";
		File cacheFile = new File(c.getFilesDir(), "appstart.info");
		// The source is decided from appstart.info plus two zero arguments.
		int type = CacheHelper.cacheAvailability(cacheFile, c, 0,0);
		String json = null;
		// 1: read the cached file, 2: fetch from the server and cache it
		switch (type) {
		case 1:
			json = FileUtil.readDataFile("appstart.info", c);
			break;
		case 2:
			// On "NO" or an empty reply, the old cache file is kept and the failure is reported
			// below.
			json = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
			if (TextUtil.notNull(json) && !json.equals("NO")) {

				try {
					FileUtil.writeDataFile("appstart.info",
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
			// Any type outside 1 and 2 means no data was fetched, so the result is PostFail.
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
