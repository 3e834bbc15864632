package com.dm.llbx.fl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dm.codelib.utils.DensityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.info.AppInfo;

import java.util.ArrayList;

/**
 * 悬浮球: one ball on the WindowManager showing an ad of flview.info; each updateUI shows the next
 * ad, and a tap runs that ad's action.
 */
public class FLView {
	/** Activities (class names) over which the ball is hidden in DmLbx.FL_MODE_SINGLE. */
	public static ArrayList<String> mShieldActivityList = new ArrayList<String>();

	/**
	 * One shared instance, made on first use under the class lock; a ball built by init stays in
	 * it across service restarts.
	 */
	private static FLView instance;

	/**
	 * True only while ballView is added to windowManager; onResume and onPause check it so that
	 * addView and removeView are each called once.
	 */
	public boolean isChatBallAddWindow = false;

	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private View ballView;
	private ImageView img_icon;
	private ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
	/**
	 * Counts shown ads and is taken modulo the list size, so showing wraps round to the first ad.
	 */
	private int index = 0;
	private AppInfo nowInfo;
	private int screenWidth;
	private boolean atLeft = false;
	/**
	 * Top of the ball as a percentage of screen height; 83 unless setPosition changes it.
	 */
	private int percent = 83;

	public static synchronized FLView getInstance() {
		if (instance == null) {
			instance = new FLView();
		}
		return instance;
	}

	public void init(Context c) {
		// A service created again builds a new ball, so the old one leaves the window first.
		if (ballView != null) {
			onPause();
		}
		context = c;
		windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		ballView = LayoutInflater.from(c).inflate(
				App.getIdByName(c, "layout", "dm_flview"), null);
		img_icon = (ImageView) ballView.findViewById(App.getIdByName(c, "id",
				"dm_flview_img_icon"));
		ballView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowInfo != null) {
					DownloadViewOm.doDownload(context, nowInfo,
							ADRecord.PAGEID_FLVIEW, false);
				}
			}
		});
		params = new WindowManager.LayoutParams();
		// From API 26 an app's own overlay must use TYPE_APPLICATION_OVERLAY; older systems take
		// TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input keeps going to the window beneath the ball.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = DensityUtil.dip2px(c, 48);
		params.height = params.width;
		// Last, because it reads windowManager and params, which are set just above.
		onConfigurationChanged();
	}

	public void setInfos(ArrayList<AppInfo> infos) {
		// Starts the rotation again at the first ad. A null or empty list makes updateUI with no
		// info return without showing.
		this.infos = infos;
		index = 0;
	}

	/**
	 * Shows the given ad, or the next one of the list when info is null, and puts the ball on the
	 * window if it is not there.
	 */
	public void updateUI(Context c, int command, AppInfo info) {
		if (info == null) {
			if (infos == null || infos.size() == 0) {
				return;
			}
			// E.g. with 3 ads and index 4, this shows infos.get(1).
			info = infos.get(index % infos.size());
			index++;
		}
		nowInfo = info;
		ADRecord.appShow(c, info.getAppId(), info.getAD_ID() + "",
				ADRecord.PAGEID_FLVIEW);
		ImageDownloader.imageDownload(info.getAppIconUrl(), c,
				new ImageDownloader.OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if (bitmap != null) {
							img_icon.setImageBitmap(bitmap);
						}
					}
				}, 200);
		// Adds the ball only if it is not on the window already, so repeated updates just swap the
		// ad.
		onResume();
	}

	/** Puts the ball back on the window once an ad has been shown. */
	public void onResume() {
		if (!isChatBallAddWindow && nowInfo != null) {
			windowManager.addView(ballView, params);
			isChatBallAddWindow = true;
		}
	}

	/** Takes the ball off the window; the ad stays for the next onResume. */
	public void onPause() {
		if (isChatBallAddWindow) {
			windowManager.removeView(ballView);
			isChatBallAddWindow = false;
		}
	}

	public void closeWindows() {
		onPause();
		// With no ad, onResume leaves the ball off until updateUI shows one again.
		nowInfo = null;
	}

	/**
	 * @param atLeft 是否在屏幕的左侧
	 * @param percent 相对于屏幕高度的位置（百分比）
	 */
	public void setPosition(boolean atLeft, int percent) {
		this.atLeft = atLeft;
		this.percent = percent;
		onConfigurationChanged();
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	/** Places the ball again for the screen's size now. */
	public void onConfigurationChanged() {
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Right edge: with a 1080 px screen and a 144 px ball, x is 936.
		params.x = atLeft ? 0 : screenWidth - params.width;
		// Integer division: 1920 * 83 / 100 gives 1593.
		params.y = screenHeight * percent / 100;
		// updateViewLayout throws for a view that is not on the window, so only an added ball is
		// moved.
		if (isChatBallAddWindow) {
			windowManager.updateViewLayout(ballView, params);
		}
	}
}
