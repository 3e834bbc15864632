package com.dm.llbx.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetPushNotificationThread;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push ad in the notification bar; nothing is fetched or shown until show() is called. A tap
 * broadcasts getACTION_PUSHCLICK with extras "info" (the AppInfo) and "type" (the page id), which
 * ResidentService's receiver runs.
 */
public class PushNotifiView {
	/**
	 * One fixed id, so each push replaces the previous one in the bar instead of stacking.
	 */
	public static final int PUSH_ID = 420946993;
	private Context context;
	private NotificationManager manager;

	public static String getACTION_PUSHCLICK(Context con) {
		return con.getPackageName() + "PushNotifiViewClick";
	}

	/** 在有 Looper 的线程（主线程）上创建，推送在该线程上显示 */
	public PushNotifiView(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void show() {
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		// The fetch runs on its own thread; its answer comes back through handler_info on the
		// thread that made this object.
		new Thread(new GetPushNotificationThread(handler_info, maps, context)).start();
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's; on a thread without one,
	 * construction throws.
	 */
	private Handler handler_info = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				try {
					// Bad JSON or any other failure ends in the catch below, and nothing is shown.
					JSONArray ja = new JSONArray(json);
					JSONObject job = ADINFO.getCanShowAppInfo(context, ja);
					AppInfo info = new AppInfo();
					info = ADINFO.setAppInfo(job, info);
					// A null from setAppInfo means there is no ad to push.
					if (info != null) {
						// 有大图为图文推送，否则为静默推送
						final int pageid = TextUtil.notNull(info.getAppPicUrl()) ? ADRecord.PAGEID_PICCPUSH
								: ADRecord.PAGEID_BASICPUSH;
						// Records one show per push; the picture update below does not record
						// again.
						ADRecord.appShow(context, info.getAppId(), info.getAD_ID() + "", pageid);
						// Shown at once without the picture, so a slow or failed download still
						// leaves a push.
						notifyPush(info, pageid, null);
						if (pageid == ADRecord.PAGEID_PICCPUSH) {
							// 大图下载完后更新同一条通知
							final AppInfo info_to = info;
							ImageDownloader.imageDownload(info.getAppPicUrl(), context,
									new ImageDownloader.OnImageDownload() {
										@Override
										public void onDownloadSucc(Bitmap bitmap, String c_url) {
											if (bitmap != null) {
												// Same PUSH_ID, so this replaces the text-only
												// notification rather than adding a second one.
												notifyPush(info_to, pageid, bitmap);
											}
										}
									}, 600);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void notifyPush(AppInfo info, int pageid, Bitmap picture) {
		LogUtil.v(context.getPackageName() + " push " + info.getAppName());
		Intent intent = new Intent(getACTION_PUSHCLICK(context));
		intent.putExtra("info", info);
		intent.putExtra("type", pageid);
		// Request code 0 and FLAG_UPDATE_CURRENT, as in MainNotifiView: the newest push's extras win
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		int icon = App.getIdByName(context, "drawable", "dm_icon_find_huojian");
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(icon);
		builder.setContentTitle(info.getAppName());
		builder.setContentText(info.getAppMs());
		builder.setContentIntent(pi);
		builder.setAutoCancel(true);
		// BigPictureStyle exists from API 16; below that the picture is dropped and the plain text
		// stays.
		if (picture != null && Build.VERSION.SDK_INT >= 16) {
			builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture)
					.setSummaryText(info.getAppMs()));
		}
		// getNotification works on every API level, where build() only starts at 16.
		manager.notify(PUSH_ID, builder.getNotification());
	}
}
