/*
 * Runs as a long-lived background service that drives two ad surfaces: a floating window (FLView)
 * and a notification view (MainNotifiView). onStartCommand takes a "command" extra, or after a
 * restart with a null intent the last cached one, caches it by range, and then starts a fetch
 * thread or closes or moves a view. The fetch threads report back through two Handlers, which
 * build the views from the returned JSON and start the repeating heartRunnable and startRunnable.
 * THREAD_STATE_FL and THREAD_STATE_MNF keep a second fetch from starting while one is pending. One
 * receiver handles the notification's button broadcasts, the push alarm, and package installs and
 * removals, which it matches against cached ad records.
 */
package com.dm.llbx.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.CacheFileUtil;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.ProcessUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.DmLbx;
import com.dm.llbx.activity.EntranceActivity;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.fl.FLView;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.SDKString;
import com.dm.llbx.push.PushAlarmCom;
import com.dm.llbx.push.PushNotifiView;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetFlViewInfoThread;
import com.dm.llbx.thread.GetMNFViewInfoThread;
import com.dm.llbx.view.MainNotifiView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ResidentService extends Service
{
	/**
	 * Default when an intent has no "command" extra; being above 1000 it is cached as the
	 * floating-window command, but it matches no switch case.
	 */
	public static final int ACTION_INIT = 25725058;
	public static final int ACTION_CHECK = 100;
	private int command;
	private ActivityManager mActivityManager;
	private NotifiBroadcast nfb;
	private MainNotifiView mnv;
	private Handler mHandler_heart = new Handler();
	private Handler mHandler_start = new Handler();
	/**
	 * True when no floating-window fetch is pending; set false before a GetFlViewInfoThread starts
	 * and true again when handler_flinfo gets any message.
	 */
	private boolean THREAD_STATE_FL = true;
	private boolean THREAD_STATE_MNF = true;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		LogUtil.v(getPackageName() + "onCreate");
		super.onCreate();
		// 服务启动时
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Shielding EntranceActivity makes isContainForSingle return false while it is on top, so
		// the heart loop pauses the floating window there.
		FLView.mShieldActivityList.add(EntranceActivity.class.getName());
		FLView.getInstance().init(getApplicationContext());
		nfb = new NotifiBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MainNotifiView.getACTION_SEARCH(this));
		filter.addAction(MainNotifiView.getACTION_TIAN_QI(this));
		filter.addAction(MainNotifiView.getACTION_LIU_LIANG(this));
		filter.addAction(MainNotifiView.getACTION_SPEED(this));
		filter.addAction(MainNotifiView.getACTION_CLOSE(this));
		filter.addAction(MainNotifiView.getACTION_ANY(this));
		filter.addAction(MainNotifiView.getACTION_SHOW(this));
		filter.addAction(PushAlarmCom.getPUSH_ALARM_ACTION(this));

		filter.addAction(PushNotifiView.getACTION_PUSHCLICK(this));

		// 这些广播只由本应用发出：Android 13 起不接收其他应用发来的
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(nfb, filter, RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(nfb, filter);
		}
		// 广告带来的应用安装、卸载时记录
		IntentFilter pkgFilter = new IntentFilter();
		pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so the filter needs this scheme or it would
		// match none of them.
		pkgFilter.addDataScheme("package");
		// Registered without RECEIVER_NOT_EXPORTED because these broadcasts come from the system;
		// unregisterReceiver in onDestroy drops both registrations of nfb.
		registerReceiver(nfb, pkgFilter);

		mnv = new MainNotifiView(this);
	}

	/**
	 * return START_NOT_STICKY - 使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统不会自动重启该服务。
	 * return START_STICKY - 使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统会自动重启该服务。
	 * return START_REDELIVER_INTENT - 使用这个返回值时，如果在执行完onStartCommand后，服务被异常kill掉，系统会自动重启该服务，并将Intent的值传入。
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system restarts a sticky service with a null intent, so the last floating-window
		// command is reloaded and the window comes back.
		if (intent == null)
		{
			command = CacheFileUtil.getInt("fl_command", this);
		}
		else
		{
			command = intent.getIntExtra("command", ACTION_INIT);
			// Commands are sorted by range: above 1000 they are cached under "fl_command", 100 is
			// ACTION_CHECK, and below 10 they are cached under "mnv_command"; other values are
			// acted on but not cached.
			if (command > 1000)
			{
				CacheFileUtil.putInt("fl_command", command, this);
			}
			else
			{
				// ACTION_CHECK replays both caches: a non-zero fl_command replaces command for the
				// switch, and a cached ACTION_OPENMNF starts a notification fetch here.
				if (command == ACTION_CHECK)
				{
					int fl_action = CacheFileUtil.getInt("fl_command", this);
					if (fl_action != 0)
					{
						command = fl_action;
					}
					int mnv_action = CacheFileUtil.getInt("mnv_command", this);
					if (mnv_action != 0)
					{
						if (mnv_action == MainNotifiView.ACTION_OPENMNF)
						{
							// 加载主界面
							if (THREAD_STATE_MNF)
							{
								// Clearing the flag before the thread starts means a later check
								// or open arriving while this fetch is pending starts no second
								// one.
								THREAD_STATE_MNF = false;
								Map<String, String> maps = App
										.getUserBaseDeviceInfo(this);
								new Thread(new GetMNFViewInfoThread(
										handler_mnfinfo, maps, this)).start();
							}
						}
					}

				}
				else if (command < 10)
				{
					CacheFileUtil.putInt("mnv_command", command, this);
				}

			}
		}

		switch (command)
		{
		case MainNotifiView.ACTION_OPENMNF:
			LogUtil.v("THREAD_STATE_MNF = " + THREAD_STATE_MNF);
			if (THREAD_STATE_MNF)
			{
				THREAD_STATE_MNF = false;
				Map<String, String> maps = App.getUserBaseDeviceInfo(this);
				new Thread(new GetMNFViewInfoThread(handler_mnfinfo, maps, this))
						.start();
			}
			break;
		case MainNotifiView.ACTION_CLOSEMNF:
			mnv.closeView();
			break;
		// 360079649 and 360079652 start the same fetch; they differ only in what handler_flinfo
		// does with the result, which reads the command field at that later time.
		case 360079649:
			if (THREAD_STATE_FL)
			{
				THREAD_STATE_FL = false;
				Map<String, String> maps = App.getUserBaseDeviceInfo(this);
				new Thread(new GetFlViewInfoThread(handler_flinfo, maps, this))
						.start();
			}
			break;
		case 360079650:
			// Both loops are stopped before the windows close, so neither reopens or redraws them
			// a moment later.
			mHandler_start.removeCallbacks(startRunnable);
			mHandler_heart.removeCallbacks(heartRunnable);
			FLView.getInstance().closeWindows();
			break;
		case 360079652:
			if (THREAD_STATE_FL)
			{
				THREAD_STATE_FL = false;
				Map<String, String> maps = App.getUserBaseDeviceInfo(this);
				new Thread(new GetFlViewInfoThread(handler_flinfo, maps, this))
						.start();
			}
			break;
		case 360079664:
			// Position extras exist only on a real intent; percent falls back to 83 when absent.
			if (intent != null)
			{
				boolean atLeft = intent.getBooleanExtra("atLeft", false);
				int percent = intent.getIntExtra("percent", 83);
				FLView.getInstance().setPosition(atLeft, percent);
			}
			break;
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Created on the service's main thread, so it can change the notification view; the flag
	 * resets on every message, so a failed fetch also allows a retry.
	 */
	private Handler handler_mnfinfo = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			THREAD_STATE_MNF = true;
			String json;
			JSONArray ja;
			switch (msg.what)
			{
			case BaseHttpThread.PostSuccess:
				json = (String) msg.obj;
				LogUtil.v(json);
				if (TextUtil.notNull(json))
				{
					try
					{
						ja = new JSONArray(json);

						ArrayList<AppInfo> infos = ADINFO
								.getCanShowAppInfoArray(ResidentService.this,
										ja);
						LogUtil.v(infos.size() + "size");
						// An empty filtered list shows nothing and leaves the view as it was.
						if (infos != null && infos.size() > 0)
						{
							mnv.showView(infos);
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	private Handler handler_flinfo = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			THREAD_STATE_FL = true;
			String json;
			JSONArray ja;
			switch (msg.what)
			{
			case BaseHttpThread.PostSuccess:
				json = (String) msg.obj;
				LogUtil.v(json);
				if (TextUtil.notNull(json))
				{
					try
					{
						ja = new JSONArray(json);

						ArrayList<AppInfo> infos = ADINFO
								.getCanShowAppInfoArray(ResidentService.this,
										ja);
						LogUtil.v(infos.size() + "size");
						if (infos != null && infos.size() > 0)
						{
							FLView fl = FLView.getInstance();
							fl.setInfos(infos);
							// For 360079649 the heart loop starts and the view is drawn once now;
							// for 360079652 both loops start and startRunnable does the drawing.
							// Removing each runnable before posting keeps one pending copy, so
							// repeated results do not speed the loops up.
							if (command == 360079649)
							{
								mHandler_heart.removeCallbacks(heartRunnable);
								mHandler_heart.post(heartRunnable);
								fl.updateUI(getApplicationContext(), command,
										null);
							}
							else if (command == 360079652)
							{
								mHandler_heart.removeCallbacks(heartRunnable);
								mHandler_heart.post(heartRunnable);
								mHandler_start.removeCallbacks(startRunnable);
								mHandler_start.post(startRunnable);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Decides whether the floating window may show: FL_MODE_ALL returns true without checks, and
	 * the other modes test the top task from getRunningTasks(1). E.g. in FL_MODE_SINGLE_LAUNCHER
	 * with a home app on top, isContainForLauncher gives true.
	 */
	private boolean isContain()
	{
		boolean iscontain = true;
		int nowmode = CacheFileUtil.getInt("fl_nowmode", this);
		if (nowmode != DmLbx.FL_MODE_ALL)
		{
			List<ActivityManager.RunningTaskInfo> mRunningTaskInfo = mActivityManager
					.getRunningTasks(1);
			if (mRunningTaskInfo.isEmpty())
			{
				// 本应用没有任务时不显示
				return false;
			}
			ActivityManager.RunningTaskInfo runningTaskInfo = mRunningTaskInfo.get(0);
			String topActivityName = runningTaskInfo.topActivity.getClassName();
			String packageName = runningTaskInfo.topActivity.getPackageName();
			if (!getPackageName().equals(packageName))
			{
				// From API 21 getRunningTasks reports mostly the caller's own tasks, so a foreign
				// top package is replaced by the name from ProcessUtil.getProcessName.
				if (Build.VERSION.SDK_INT >= 21)
				{
					packageName = ProcessUtil.getProcessName(this);
				}
			}

			LogUtil.v(packageName);
			if (nowmode == DmLbx.FL_MODE_SINGLE)
			{
				iscontain = isContainForSingle(packageName, topActivityName);
			}
			else
			{
				if (nowmode == DmLbx.FL_MODE_LAUNCHER)
				{
					// 后去主桌面包名
					iscontain = isContainForLauncher(packageName);
				}
				else
				{
					if (nowmode == DmLbx.FL_MODE_SINGLE_LAUNCHER)
					{
						if (isContainForSingle(packageName, topActivityName)
								|| isContainForLauncher(packageName))
						{
							iscontain = true;
						}
						else
						{
							iscontain = false;
						}
					}
					else
					{
						// Any mode value not handled above hides the window.
						iscontain = false;
					}
				}
			}

		}
		return iscontain;
	}

	private boolean isContainForSingle(String packageName, String actName)
	{
		// True only when the top package is this app and the top activity is not in the shield
		// list.
		boolean isPackage = getPackageName().equals(packageName);
		if (isPackage)
		{
			if (!FLView.mShieldActivityList.contains(actName))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isContainForLauncher(String packageName)
	{

		// Matches the package against the home apps that AppUtil.getHomeApps returns.
		ArrayList<String> infos = AppUtil.getHomeApps(this);
		return infos.contains(packageName);
	}

	private Runnable heartRunnable = new Runnable()
	{

		// Polls every second: resumes the window when allowed and not already added, pauses it
		// otherwise; it reposts itself, so it stops only through removeCallbacks in case 360079650
		// or onDestroy.
		@Override
		public void run()
		{
			// 判断处于正常模式
			if (isContain())
			{
				if (!FLView.getInstance().isChatBallAddWindow)
				{
					FLView.getInstance().onResume();
				}
			}
			else
			{
				FLView.getInstance().onPause();
			}

			mHandler_heart.postDelayed(this, 1000);
		}
	};
	private Runnable startRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (isContain())
			{

				FLView.getInstance().updateUI(getApplicationContext(),
						360079653, null);
			}
			mHandler_start.postDelayed(this, 5000);
		}
	};

	@Override
	public void onDestroy()
	{
		LogUtil.v(getPackageName() + "SonDestroy");

		// Pending runnables are removed first so none touches FLView after the service is gone.
		mHandler_heart.removeCallbacks(heartRunnable);
		mHandler_start.removeCallbacks(startRunnable);
		unregisterReceiver(nfb);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only a change in display width, as on rotation, makes FLView lay itself out again.
		if (FLView.getInstance().getScreenWidth() != FLView.getInstance()
				.getWindowManager().getDefaultDisplay().getWidth())
		{
			FLView.getInstance().onConfigurationChanged();
		}
		super.onConfigurationChanged(newConfig);
	}

	class NotifiBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Most button branches send ACTION_CLOSE_SYSTEM_DIALOGS first, which collapses the
			// notification shade before the action runs.
			String action = intent.getAction();
			if (action.equals(MainNotifiView.getACTION_CLOSE(context)))
			{
				DmLbx.closeMNTView(context);
			}
			else if (action.equals(MainNotifiView.getACTION_SHOW(context)))
			{
				LogUtil.v(context.getPackageName() + " MainNotifiViewShow");
				DmLbx.startMNTView(context);
			}
			else if (action.equals(MainNotifiView.getACTION_SEARCH(context)))
			{
				AppInfo info = (AppInfo) intent.getSerializableExtra("info");
				Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(it);
				DownloadViewOm.doDownload(context, info, ADRecord.PAGEID_MAINNOTIFICATION, true);
			}
			else if (action.equals(MainNotifiView.getACTION_TIAN_QI(context)))
			{
				AppInfo info = (AppInfo) intent.getSerializableExtra("info");
				Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(it);
				DownloadViewOm.doDownload(context, info, ADRecord.PAGEID_MAINNOTIFICATION, true);
			}
			else if (action.equals(MainNotifiView.getACTION_LIU_LIANG(context)))
			{
				AppInfo info = (AppInfo) intent.getSerializableExtra("info");
				// With a download URL this button acts like the others; without one it opens
				// OmAction.showLiuLiang instead.
				if (TextUtil.notNull(info.getAppDownloadUrl()))
				{
					Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					sendBroadcast(it);
					DownloadViewOm.doDownload(context, info, ADRecord.PAGEID_MAINNOTIFICATION, true);
				}
				else
				{
					Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
					sendBroadcast(it);
					OmAction.showLiuLiang(context);
				}
			}
			else if (action.equals(MainNotifiView.getACTION_SPEED(context)))
			{
				Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(it);
				DownloadViewOm.doJiaSu(context, ADRecord.PAGEID_MAINNOTIFICATION);
				MainNotifiView.changeSpeedIcon(false);
			}
			else if (action.equals(MainNotifiView.getACTION_ANY(context)))
			{
				Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(it);
				AppInfo info = (AppInfo) intent.getSerializableExtra("info");
				DownloadViewOm.doDownload(context, info, ADRecord.PAGEID_MAINNOTIFICATION, true);
			}
			else if (action.equals(PushAlarmCom.getPUSH_ALARM_ACTION(context)))
			{
				if (intent != null)
				{
					// The tolerance falls back to SDKString.ALARM_WUCHA_TIME; e.g. with 60000
					// stored and a PushAlarm_Time 90000 ms from now, the gap exceeds it and the
					// push shows.
					long wcTime = MNTCacheFileUtil.getLong("ALARM_WUCHA_TIME",
							SDKString.ALARM_WUCHA_TIME, context);
					// 当前时间与定时时间的偏差超过wcTime时才显示推送
					if (Math.abs(CacheFileUtil
							.getLong("PushAlarm_Time", context)
							- System.currentTimeMillis()) > wcTime)
					{
						PushNotifiView pnf = new PushNotifiView(context);
						pnf.show();
					}
				}
			}
			else if (action.equals(PushNotifiView.getACTION_PUSHCLICK(context)))
			{
				AppInfo info = (AppInfo) intent.getSerializableExtra("info");
				// The page id defaults to PAGEID_BASICPUSH; a click without an info extra does
				// nothing.
				int type = intent.getIntExtra("type", ADRecord.PAGEID_BASICPUSH);
				if (info != null)
				{
					DownloadViewOm.doDownload(context, info, type, true);
				}
			}
			else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED))
			{
				// The package name is the scheme-specific part of the package: URI; an event is
				// reported only when an app id was cached for it, with the cached ad and page ids,
				// and the entries are left in place.
				String pkgName = intent.getData().getSchemeSpecificPart();
				String appid = CacheFileUtil.getString("install_appid_" + pkgName, context);
				if (appid != null)
				{
					int adid = CacheFileUtil.getInt("install_adid_" + pkgName, context);
					int pageid = CacheFileUtil.getInt("install_pageid_" + pkgName, context);
					if (action.equals(Intent.ACTION_PACKAGE_ADDED))
					{
						ADRecord.appInstall(context, adid, appid, pageid);
					}
					else
					{
						ADRecord.appUninstall(context, adid, appid, pageid);
					}
				}
			}

		}
	}

}
