package com.dm.llbx.thread;

import android.os.Handler;

import com.dm.codelib.utils.LogUtil;
import com.dm.llbx.info.SysHostUtil;

import java.util.Map;

/**
 * Sends the start record (request type "1") once the SDK is initialised.
 */
public class InitSdkThread extends BaseHttpThread {

	public InitSdkThread(Handler handler, Map<String, String> maps) {
		super(handler, maps);
		// Set after super, so this post always goes as request type "1", the start record.
		this.maps.put("requestType", "1");
	}

	@Override
	public void run() {
		String url = SysHostUtil.getMainUrl() + "mobileapi/4";
		doBaseHttpPost(url);
		LogUtil.v(getFullUrl(url, maps));
	}

}
