/*
 * Posts to mobileapi/4 on the main URL through the inherited doBaseHttpPost, then logs getFullUrl
 * for it, with no cache step and no super.run call.
 */
package com.dm.llbx.thread;

import android.os.Handler;

import com.dm.codelib.utils.LogUtil;
import com.dm.llbx.info.SysHostUtil;

import java.util.Map;

public class RecodeThread extends BaseHttpThread {

	public RecodeThread(Handler handler, Map<String, String> maps) {
		super(handler, maps);
	}

	@Override
	public void run() {
		String url = SysHostUtil.getMainUrl() + "mobileapi/4";
		doBaseHttpPost(url);
		LogUtil.v(getFullUrl(url, maps));
	}

}
