package com.dm.codelib.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dm.codelib.utils.CacheFileUtil;
import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADRecord;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

/**
 * Downloads one file per start on its own thread, to dir + appName + ".apk". When it is done:
 * the download record, the broadcast getBROADCAST_DOWNLOAD_OK and, for fileType "1", the
 * installer, and an APK's package name is kept with its ids for the install and uninstall records.
 * Stops itself when the latest start's download is done.
 */
public class DownLService extends Service {
	private static final int NOTIFY_ID = 420947000;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private NotificationManager manager;

	public static String getBROADCAST_DOWNLOAD_OK(Context con) {
		return con.getPackageName() + "DownLServiceDownloadOk";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appId = intent.getStringExtra("appId");
		final String appName = intent.getStringExtra("appName");
		final String url = intent.getStringExtra("url");
		final String fileType = intent.getStringExtra("fileType");
		final String dir = intent.getStringExtra("dir");
		final int adId = intent.getIntExtra("adId", 0);
		final int pageId = intent.getIntExtra("pageId", 0);
		final long crc32 = intent.getLongExtra("crc32", 0);
		final String notifyText = intent.getStringExtra("notifyText");
		final String pkgName = intent.getStringExtra("pkgName");
		final File file = new File(dir + appName + ".apk");
		final int notifyId = NOTIFY_ID + startId;
		showNotification(notifyId, notifyText, appName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = downloadFile(url, file, crc32);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						manager.cancel(notifyId);
						if (ok) {
							downloadOk(file, fileType, appId, adId, pageId, pkgName);
						}
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Downloads to a temporary name first, so a half file is never taken as done; a file whose
	 * CRC32 differs from a non-zero crc32 is deleted.
	 */
	private boolean downloadFile(String url, File file, long crc32) {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			// HttpConnent.download creates the folder and writes the file only on success
			if (!HttpConnent.download(url, tmp)) {
				LogUtil.v("download fail " + url);
				tmp.delete();
				return false;
			}
			if (crc32 != 0 && getCrc32(tmp) != crc32) {
				LogUtil.v("download crc32 wrong " + url);
				tmp.delete();
				return false;
			}
			file.delete();
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		}
	}

	private static long getCrc32(File file) throws Exception {
		CRC32 crc = new CRC32();
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				crc.update(buf, 0, len);
			}
		} finally {
			in.close();
		}
		return crc.getValue();
	}

	// 主线程：记录下载，通知页面刷新，APK 则记下包名（安装、卸载记录用）并打开安装界面
	private void downloadOk(File file, String fileType, String appId, int adId, int pageId,
			String pkgName) {
		ADRecord.appDownload(this, adId, appId, pageId);
		sendBroadcast(new Intent(getBROADCAST_DOWNLOAD_OK(this)));
		if ("1".equals(fileType)) {
			CacheFileUtil.putString("install_appid_" + pkgName, appId, this);
			CacheFileUtil.putInt("install_adid_" + pkgName, adId, this);
			CacheFileUtil.putInt("install_pageid_" + pkgName, pageId, this);
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showNotification(int notifyId, String notifyText, String appName) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setContentTitle(notifyText);
		builder.setContentText(appName);
		builder.setOngoing(true);
		manager.notify(notifyId, builder.getNotification());
	}
}
