/*
 * Builds and maintains an ongoing custom notification with three app entries plus clean and close
 * buttons, and uses a shared record file so that only one package posts it at a time. The
 * constructor stores the context and NotificationManager in static fields. showView builds the
 * static notification that changeIcon, changeIconBitmap and changeSpeedIcon later modify, so those
 * methods need a prior showView with at least three entries. Every update goes through
 * nowshowView, which reads the record file to decide whether to post through goshowView or to
 * broadcast to the recorded owner. closeView cancels the notification only when this package is
 * the recorded owner.
 */
package com.dm.llbx.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.ProcessUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.App;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.ConFigFile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

public class MainNotifiView  {
	/**
	 * A fixed notification id, so each notify replaces the notification already shown instead of
	 * adding another.
	 */
	public static final int MV_ID = 420946992;
	public static final int ACTION_OPENMNF = 1;
	public static final int ACTION_CLOSEMNF = 2;
	private static final String MainNotifiViewShow = "MainNotifiViewShow";
	
	/**
	 * Each action prefixes the package name, so broadcasts from different packages using this
	 * class do not collide.
	 */
	public static String getACTION_SEARCH(Context con) {
		return con.getPackageName()+"MainNotifiViewSearch";
	}
	public static String getACTION_TIAN_QI(Context con) {
		return con.getPackageName()+"MainNotifiViewTianQi";
	}
	public static String getACTION_LIU_LIANG(Context con) {
		return con.getPackageName()+"MainNotifiViewLiuLiang";
	}
	public static String getACTION_SPEED(Context con) {
		return con.getPackageName()+"MainNotifiViewSpeed";
	}
	public static String getACTION_ANY(Context con) {
		return con.getPackageName()+"MainNotifiViewAny";
	}
	public static String getACTION_CLOSE(Context con) {
		return con.getPackageName()+"MainNotifiViewOne";
	}
	/**
	 * nowshowView builds another package's show action the same way, from the recorded package
	 * name plus MainNotifiViewShow.
	 */
	public static String getACTION_SHOW(Context con) {
		return con.getPackageName()+MainNotifiViewShow;
	}
	/**
	 * These fields are static and shared by every instance and static method; constructing another
	 * MainNotifiView replaces c and manager.
	 */
	private static Context c;
	private static NotificationManager manager;
	private static Notification notification;
	
	public MainNotifiView(Context c) {
		MainNotifiView.c = c;
		manager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);		
	}
	/**
	 * percentFrom falls in 85..94 and percentTo in 3..9, so the counter drops by default; toRed
	 * swaps them so it climbs instead. The animation runs on its own thread.
	 */
	public static void changeSpeedIcon(boolean toRed) {
		Random rand = new Random();
		int percentFrom = 85 + rand.nextInt(10);
		int percentTo = 3 + rand.nextInt(7);
		if(toRed) {
			int tmp = percentFrom;
			percentFrom = percentTo;
			percentTo = tmp;
		}
		new Thread(new SpeedRunnable(percentFrom,percentTo)).start();
	}
	
	private static class SpeedRunnable implements Runnable{
		private final int timeAll = 1000;
		private final int timeDt = 20;
		private int percentCurr;
		private int percentTo;
		private int changeTimes;
		public SpeedRunnable(int percentFrom,int percentTo){
			this.percentCurr = percentFrom;
			this.percentTo = percentTo;
			// 1000 / 20 gives 50 steps, about one second at one step per 20 ms sleep.
			this.changeTimes = timeAll/timeDt;
		}
		private boolean changeOnce() {
			if(changeTimes > 0) {
				// Each step covers the remaining gap divided by the steps left, using integer
				// division. For example, going from 90 to 5, the first step gives 90 - 85/50 = 89.
				// When changeTimes is 1 the whole remaining gap is taken, so the value always ends
				// exactly at percentTo.
				percentCurr = percentCurr - (percentCurr - percentTo) / changeTimes;
				changeTimes --;
				notification.contentView.setTextViewText(App.getIdByName(c, "id", "dm_mnfv_img_clean_text"),percentCurr+"%");
				nowshowView();
				return true;
			}else {
				// After the last step the final value picks the icon: above 50, which is the toRed
				// case, shows the clean icon, and otherwise the clean_ok icon is shown.
				if(percentCurr > 50) {
					notification.contentView.setImageViewResource(App.getIdByName(c, "id", "dm_mnfv_img_clean"), App.getIdByName(c, "drawable", "dm_icon_mnfv_clean"));
				}else {
					notification.contentView.setImageViewResource(App.getIdByName(c, "id", "dm_mnfv_img_clean"), App.getIdByName(c, "drawable", "dm_icon_mnfv_clean_ok"));
				}
				nowshowView();
				return false;
			}
		}
		@Override
		public void run() {
			while(changeOnce()) {
				try {
					Thread.sleep(timeDt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void changeIcon(int pos,int newSrc) {
		// pos 3, the clean slot, is skipped here, because its image is only set by SpeedRunnable;
		// a pos outside 0..3 throws ArrayIndexOutOfBoundsException.
		if(pos != 3) {
			int[] changeDst = new int[] {
					App.getIdByName(c, "id", "dm_mnfv_img_search"),
					App.getIdByName(c, "id", "dm_mnfv_img_tianqi"),
					App.getIdByName(c, "id", "dm_mnfv_img_ll"),
					App.getIdByName(c, "id", "dm_mnfv_img_clean")
			}; 
			notification.contentView.setImageViewResource(changeDst[pos], newSrc);
			nowshowView();
		}
	}
	
	public static void changeIconBitmap(int pos,Bitmap mBitmap) {
		if(pos != 3) {
			int[] changeDst = new int[] {
					App.getIdByName(c, "id", "dm_mnfv_img_search"),
					App.getIdByName(c, "id", "dm_mnfv_img_tianqi"),
					App.getIdByName(c, "id", "dm_mnfv_img_ll"),
					App.getIdByName(c, "id", "dm_mnfv_img_clean")
			}; 
			notification.contentView.setImageViewBitmap(changeDst[pos], mBitmap);
			nowshowView();
		}
	}
	
	public void showView(ArrayList<AppInfo> infos) {
		LogUtil.v("showView size = "+infos.size());
		// With fewer than three entries nothing is built or posted, and any entries after the
		// third are ignored.
		if(infos.size() >= 3) {
			notification = new Notification();
			RemoteViews mRemoteViews= new RemoteViews(c.getPackageName(), App.getIdByName(c, "layout", "dm_mainnotifiview"));
			notification.contentView = mRemoteViews;
			Intent intent1 = new Intent(getACTION_SEARCH(c));
			intent1.putExtra("info", infos.get(0));
			// All five PendingIntents use request code 0 but have distinct actions, so they stay
			// separate; FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same
			// action.
			PendingIntent pi1 = PendingIntent.getBroadcast(c, 0, intent1,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView.setOnClickPendingIntent(App.getIdByName(c, "id", "dm_mnfv_lin_search"), pi1);
			Intent intent2 = new Intent(getACTION_TIAN_QI(c));
			intent2.putExtra("info", infos.get(1));
			PendingIntent pi2 = PendingIntent.getBroadcast(c, 0, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView.setOnClickPendingIntent(App.getIdByName(c, "id", "dm_mnfv_lin_tianqi"), pi2);
			Intent intent3 = new Intent(getACTION_LIU_LIANG(c));
			intent3.putExtra("info", infos.get(2));
			PendingIntent pi3 = PendingIntent.getBroadcast(c, 0, intent3,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView.setOnClickPendingIntent(App.getIdByName(c, "id", "dm_mnfv_lin_ll"), pi3);
			Intent intent4 = new Intent(getACTION_SPEED(c));
			// The speed and close buttons carry no AppInfo extra.
			PendingIntent pi4 = PendingIntent.getBroadcast(c, 0, intent4,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView.setOnClickPendingIntent(App.getIdByName(c, "id", "dm_mnfv_lin_clean"), pi4);
			Intent intent5 = new Intent(getACTION_CLOSE(c));
			PendingIntent pi5 = PendingIntent.getBroadcast(c, 0, intent5,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView.setOnClickPendingIntent(App.getIdByName(c, "id", "dm_mnfv_lin_close"), pi5);

			notification.icon = App.getIdByName(c, "drawable", "dm_icon_find_huojian");
			// FLAG_ONGOING_EVENT stops the user from swiping the notification away, which leaves
			// the close button and closeView as the ways to remove it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			
			AppInfo info_search = infos.get(0);
			notification.contentView.setTextViewText(App.getIdByName(c, "id", "dm_mnfv_tv_search"), info_search.getAppName());
			if(TextUtil.notNull(info_search.getAppIconUrl())) {
				// Icons load asynchronously, and each loaded bitmap goes through changeIconBitmap,
				// which posts the notification again.
				ImageDownloader.imageDownload(info_search.getAppIconUrl(), c, new ImageDownloader.OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if(bitmap != null){			
							changeIconBitmap(0, bitmap);
						}
					}
				},200);
			}
			AppInfo info_tq = infos.get(1);
			notification.contentView.setTextViewText(App.getIdByName(c, "id", "dm_mnfv_tv_tianqi"), info_tq.getAppName());
			if(TextUtil.notNull(info_tq.getAppIconUrl())) {
				ImageDownloader.imageDownload(info_tq.getAppIconUrl(), c, new ImageDownloader.OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if(bitmap != null){
							changeIconBitmap(1, bitmap);
						}
					}
				},200);
			}
			AppInfo info_ll = infos.get(2);
			notification.contentView.setTextViewText(App.getIdByName(c, "id", "dm_mnfv_tv_ll"), info_ll.getAppName());
			if(TextUtil.notNull(info_ll.getAppIconUrl())) {
				ImageDownloader.imageDownload(info_ll.getAppIconUrl(), c, new ImageDownloader.OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if(bitmap != null){
							changeIconBitmap(2, bitmap);
						}
					}
				},200);
			}
			
			// On API 14 and newer only the per-button intents are used; older versions also get a
			// whole-notification contentIntent that carries the first entry.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  
			    nowshowView();
			}else{
				Intent intent0 = new Intent(getACTION_ANY(c));
				intent0.putExtra("info", infos.get(0));
				PendingIntent pi0 = PendingIntent.getBroadcast(c, 0,intent0,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi0;
				nowshowView();
			}
		}
	}
	// The record file names the package that currently owns the notification
	private static void nowshowView() {
		// This package posts when the record is empty, when it names this package, or when it
		// names another package whose ":nk_v1" process is not running; otherwise it broadcasts
		// that package's show action so the owner posts its own notification. Any exception is
		// only printed.
		LogUtil.v(c.getPackageName() + " nowshowView");
		try {
			String show_pkname = FileUtil.readSDCardFile(ConFigFile.getFile_MainNTFRecord(c));
			if(TextUtil.notNull(show_pkname)) {
				if(show_pkname.equals(c.getPackageName())) {
					LogUtil.v(c.getPackageName() + " nowshowView is self");
					goshowView();
				}else {
					if(ProcessUtil.processIsRunning(c, show_pkname + ":nk_v1")) {
						LogUtil.v(c.getPackageName() + " nowshowView other is running");
						c.sendBroadcast(new Intent(show_pkname+MainNotifiViewShow));
					}else {
						LogUtil.v(c.getPackageName() + " nowshowView other is not running");
						goshowView();
					}
				}
			}else {
				LogUtil.v(c.getPackageName() + " nowshowView is null");
				goshowView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void goshowView() {
		try {
			// This package's name is written to the record before notify, which claims ownership
			// for later nowshowView checks from any package.
			FileUtil.writeSDCardFile(ConFigFile.getFile_MainNTFRecord(c), c.getPackageName().getBytes("utf-8"), false);
			manager.notify(MV_ID, notification);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	public void closeView() {
		try {
			String show_pkname = FileUtil.readSDCardFile(ConFigFile.getFile_MainNTFRecord(c));
			if(c.getPackageName().equals(show_pkname)) {
				// Writing the literal "null" means a later nowshowView in any package posts by
				// itself, either because notNull rejects the value or because no "null:nk_v1"
				// process is found.
				FileUtil.writeSDCardFile(ConFigFile.getFile_MainNTFRecord(c), "null".getBytes("utf-8"), false);
				manager.cancel(MV_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
