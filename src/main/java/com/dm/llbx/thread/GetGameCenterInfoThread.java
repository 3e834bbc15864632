package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.CacheHelper;
import com.dm.llbx.info.SysHostUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetGameCenterInfoThread extends BaseHttpThread {

	private Context context;

	public GetGameCenterInfoThread(Handler handler,
			Map<String, String> maps, Context context) {
		super(handler, maps);
		// The constructor writes requestType into the caller's map, so a map shared with another
		// request thread gets this value overwritten or overwrites it.
		maps.put("requestType", "112");
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		String url = SysHostUtil.getMainUrl() + "mobileapi/6";
		String result = null;
		File file = new File(context.getFilesDir(), "gamelist.info");
		// Only 1 (read the cached file) and 2 (fetch from the server) are acted on; any other
		// value skips both branches and reports PostFail.
		int fileType = CacheHelper.cacheAvailability(file, context, 0, 0);
		switch (fileType) {
		case 1:
			// Only the cached path waits here before reading the file; the network path does not.
			syncSleepThread();
			result = FileUtil.readDataFile("gamelist.info", this.context);
			break;
		case 2:
			LogUtil.v(getFullUrl(url, maps));
			result = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
			// A null or empty body, or the literal "NO", is treated as a failure and is never
			// written to the cache.
			if(TextUtil.notNull(result) && !result.equals("NO"))
			{
				try {
					// UTF-8 is always supported, so this catch is not reached in practice.
					FileUtil.writeDataFile("gamelist.info", result.getBytes("utf-8"), context);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		if(handler != null)
		{
			// The handler gets PostSuccess with the response string as obj, or an empty PostFail
			// message on any failure, including an unusable cached file.
			if(fileType == 2)
			{
				if(TextUtil.notNull(result)&& !result.equals("NO"))
				{
					Message message = new Message();
					message.what = PostSuccess;
					message.obj = result;
					handler.sendMessage(message);
				}else
				{
					handler.sendEmptyMessage(PostFail);
				}
			}else if (fileType == 1)
			{
				if(TextUtil.notNull(result)&& !result.equals("NO"))
				{
					Message message = new Message();
					message.what = PostSuccess;
					message.obj = result;
					handler.sendMessage(message);
				}else
				{
					handler.sendEmptyMessage(PostFail);
				}
			}else
				handler.sendEmptyMessage(PostFail);
		}
	}
}
