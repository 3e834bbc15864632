package com.dm.codelib.download;

import android.content.Context;
import android.content.Intent;

/**
 * Starts DownLService with everything it needs as intent extras.
 */
public class DownloadFileUtil {

	/**
	 * The file goes to dir + appName + ".apk", so dir ends with "/". fileType "1" is an APK that
	 * is installed when done; a crc32 of 0 skips the check.
	 */
	public static void goToDownloadApk(Context c, String appId, String appName, String url,
			String fileType, String dir, String appSize, String iconUrl, int adId, String pkgName,
			String notifyType, String notifyText, int pageId, long crc32) {
		Intent intent = new Intent(c, DownLService.class);
		intent.putExtra("appId", appId);
		intent.putExtra("appName", appName);
		intent.putExtra("url", url);
		intent.putExtra("fileType", fileType);
		intent.putExtra("dir", dir);
		intent.putExtra("appSize", appSize);
		intent.putExtra("iconUrl", iconUrl);
		intent.putExtra("adId", adId);
		intent.putExtra("pkgName", pkgName);
		intent.putExtra("notifyType", notifyType);
		intent.putExtra("notifyText", notifyText);
		intent.putExtra("pageId", pageId);
		intent.putExtra("crc32", crc32);
		c.startService(intent);
	}
}
