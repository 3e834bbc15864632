/*
 * Refreshes the main discover cache, mainfind.info, and reports only the cache status. When
 * CacheHelper.cacheAvailability returns 2, it posts requestType 101 to mobileapi/6 and writes any
 * reply that is non-empty and not "NO". No JSON is sent to the handler, so receivers only learn
 * the type. Type 1 arrives with the same what value as PostSuccess.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.CacheHelper;
import com.dm.llbx.info.SysHostUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetFindMainInfoThread extends BaseHttpThread {
	private Context c;

	public GetFindMainInfoThread(Handler handler, Map<String, String> maps,
			Context c) {
		super(handler, maps);
		// Added to the shared map so the post includes it.
		maps.put("requestType", "101");
		this.c = c;
	}

	@Override
	public void run() {
		super.run();

		String url = SysHostUtil.getMainUrl() + "mobileapi/6";
		File cacheFile = new File(c.getFilesDir(), "mainfind.info");
		// The only input to the decision is mainfind.info plus two zero arguments.
		int type = CacheHelper.cacheAvailability(cacheFile, c, 0,0);
		String json = null;
		// only type 2 refreshes the cache; the handler just gets the type
		switch (type) {
		case 2:
			// A "NO" or empty reply is neither stored nor reported as failure; the handler still
			// receives type 2.
			json = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
			if (TextUtil.notNull(json) && !json.equals("NO")) {

				try {
					FileUtil.writeDataFile("mainfind.info",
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
			// The raw type becomes Message.what, for example 2 after a fetch whether or not the
			// fetch worked.
			handler.sendEmptyMessage(type);
		}

	}

}
