/*
 * Supplies the text in loadingdialog.info to a Handler, taken from that file in the app's files
 * directory or from a POST to mobileapi/6 on the main URL. CacheHelper.cacheAvailability picks the
 * source: 1 reads the file, 2 fetches and rewrites the file when the reply is usable, and any
 * other value reads nothing. The result is then reported once to the handler, if one was set.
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

public class GetLoadingDialogInfoThread extends BaseHttpThread
{
	private Context context;

	public GetLoadingDialogInfoThread(Handler handler, Map<String, String> maps, Context context)
	{
		super(handler, maps);
		// Replaces any requestType already in the caller's map.
		maps.put("requestType", "109");
		this.context = context;
	}
	
	@Override
	public void run()
	{
		super.run();
		String url = SysHostUtil.getMainUrl() + "mobileapi/6";
		String result = null;
		File file = new File(context.getFilesDir(), "loadingdialog.info");
		int fileType = CacheHelper.cacheAvailability(file, context, 0, 0);
		switch(fileType)
		{
			case 1:
                result = FileUtil.readDataFile("loadingdialog.info", this.context);
            	break;
			case 2:
				result = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
				if(TextUtil.notNull(result) && !result.equals("NO"))
				{
					try {
						// The catch only prints the trace; result is left as it is and is still
						// reported as a success below.
						FileUtil.writeDataFile("loadingdialog.info", result.getBytes("utf-8"), this.context);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
		}
		if(handler != null) {
			// On success the handler gets PostSuccess with the text as obj; every other outcome
			// sends an empty PostFail.
			if (fileType == 1 || fileType == 2) {
				if (TextUtil.notNull(result) && !result.equals("NO")) {
					Message message = new Message();
					message.what = PostSuccess;
					message.obj = result;
					handler.sendMessage(message);
				} else
					handler.sendEmptyMessage(PostFail);
			} else
				handler.sendEmptyMessage(PostFail);
		}
	}
}
