/*
 * Shows a full-screen dialog with a local image right away, fetches ad info on a background thread
 * and, once a showable entry with a picture URL arrives, records a show and fades the downloaded
 * picture in. GetAppStartViewInfoThread reports back through handler_info. The auto-close timer
 * posts to handler, so the dismissal runs on the handler's thread and not on the timer's. Tapping
 * the remote picture dismisses the dialog and hands final_info to DownloadViewOm.doDownload.
 */
package com.dm.llbx.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetAppStartViewInfoThread;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen start dialog that shows a local image at once and fades in a remote ad image once
 * its info and picture arrive; tapping the remote image dismisses the dialog and starts
 * DownloadViewOm.doDownload with ADRecord.PAGEID_APPSTART.
 */
public class AppStartDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ImageView img_remote;
	private Timer timer;
	/**
	 * Delay in milliseconds before an auto-closing dialog dismisses itself; it is read each time
	 * show() runs, so a change affects later shows only.
	 */
	public static long SHOWTIME = 4000;
	private boolean autoClose;
	/**
	 * Info parsed from the server response and kept for the click handler; it is assigned even
	 * when it has no picture URL.
	 */
	AppInfo final_info;

	public AppStartDialog(Context context, int img_id, boolean autoClose) {
		super(context,
				App.getIdByName(context, "style", "dm_style_dialog_full"));
		this.context = context;
		this.autoClose = autoClose;
		View view = LayoutInflater.from(context).inflate(
				App.getIdByName(context, "layout", "dm_appstart_main"), null);
		img_remote = (ImageView) view.findViewById(App.getIdByName(context,
				"id", "dm_appstart_main_img_remote"));
		ImageView img_local = (ImageView) view.findViewById(App.getIdByName(
				context, "id", "dm_appstart_main_img_local"));
		// An id of 0 falls back to the application's own icon.
		if (img_id == 0) {
			img_local.setImageResource(context.getApplicationInfo().icon);
		} else {
			img_local.setImageResource(img_id);
		}
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		// handler_info is a field initializer, so it already exists here: instance initializers
		// run before the constructor body.
		new Thread(new GetAppStartViewInfoThread(handler_info, maps, context))
				.start();
		setContentView(view);
	}

	@Override
	public void show() {
		super.show();
		if (autoClose) {
			// Daemon timer thread, so a pending close does not keep the process alive.
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread, so it only posts message 1 and leaves the dismiss
					// to handler.
					handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(task, SHOWTIME);
		}
	}

	/**
	 * Bound to the looper of the thread that builds the dialog, so the parsing and view updates
	 * below run there. Only PostSuccess is handled; any other result leaves just the local image.
	 */
	private Handler handler_info = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				try {
					JSONArray ja = new JSONArray(json);
					JSONObject job = ADINFO.getCanShowAppInfo(context, ja);
					AppInfo info = new AppInfo();
					info = ADINFO.setAppInfo(job, info);
					final_info = info;
					if (info != null
							&& TextUtil.notNull(info.getAppPicUrl())) {
					    ADRecord.appShow(AppStartDialog.this.getContext(), info.getAppId(), info.getAD_ID()+"", ADRecord.PAGEID_APPSTART);
						ImageDownloader.imageDownload(info.getAppPicUrl(),
								context, new ImageDownloader.OnImageDownload() {
									@Override
									public void onDownloadSucc(Bitmap bitmap,
												String c_url) {
										img_remote.setImageBitmap(bitmap);
										// The listener is attached only after the picture is set,
										// so a tap before it loads does nothing.
										img_remote.setOnClickListener(AppStartDialog.this);
										AnimationSet animationSet = new AnimationSet(
												true);
										// Fades from fully transparent to opaque over 1500 ms.
										AlphaAnimation alphaAnimation = new AlphaAnimation(
												0, 1);
										alphaAnimation.setDuration(1500);
										animationSet.addAnimation(alphaAnimation);
										img_remote
												.startAnimation(animationSet);
									}
								}, 800);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Dismisses only if the owning activity still exists and the dialog is still up,
				// because the user may already have tapped the ad before SHOWTIME ran out.
				if (ActivityUtil.exists(context) && isShowing()) {
					try {
						dismiss();
					} catch (Exception e) {
						LogUtil.v("AppStartDialog. e = "+e.toString());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v==img_remote){
			dismiss();
			DownloadViewOm.doDownload(context, final_info, ADRecord.PAGEID_APPSTART, false);
		}
	}
}
