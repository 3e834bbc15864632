/*
 * Starts screens and services. Most methods start EntranceActivity with a FRAGMENT_TYPE extra that
 * picks the page to show, plus page-specific extras. The others start an activity in another
 * package or send a command to ResidentService. Every activity intent sets FLAG_ACTIVITY_NEW_TASK,
 * so a context that is not an Activity can start it.
 */
package com.dm.llbx.common;

import android.content.Context;
import android.content.Intent;

import com.dm.llbx.activity.EntranceActivity;
import com.dm.llbx.info.SDKString;
import com.dm.llbx.service.ResidentService;

public class OmAction {

	/**
	 * DownloadViewOm.doJiaSu checks that this package is installed before calling startYJJS.
	 */
	public static final String JSDSAPPNAME = "cn.com.opda.android.clearmaster";

	/** 链接猎豹的Activity方法 */
	public static void startYJJS(Context context) {

		// Uses an explicit component plus an action. If the package is absent, startActivity
		// throws ActivityNotFoundException.
		Intent it = new Intent();
		it.setClassName(JSDSAPPNAME, "cn.com.opda.android.clearmaster.ClearShortcutActivity");
		it.setAction("action.clearmaster.quickclean");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);

	}

	/** 发现页面入口（发现页面入口整体调用） */
	public static void showFindCenter(Context context) {
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_FINDCENTER);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}

	/** 应用中心入口（应用中心入口整体调用） */
	public static void showAppCenter(Context context) {
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_APPCENTER);
		context.startActivity(in);
	}

	/** 游戏中心入口（游戏中心入口整体调用） */
	public static void showGameCenter(Context context) {
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_GAMECENTER);
		context.startActivity(in);
	}

	/** 阅读中心入口（阅读中心入口整体调用） */
	public static void showReadCenter(Context context) {
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_READCENTER);
		context.startActivity(in);
	}

	/**购物中心（购物中心单独启动一个网页）*/
	public static void showShopCenter(Context context) {
		// The title comes from a string resource looked up by name through App.getIdByName. The
		// URL is the stored URL_SHOPCENTER value, with SDKString.URL_SHOPCENTER as the fallback.
		// It opens in the web view page instead of an entrance fragment.
		showBaseWebView(
				context,
				context.getString(App.getIdByName(context, "string",
						"dm_shopcenter_title")),
				MNTCacheFileUtil.getString("URL_SHOPCENTER", SDKString.URL_SHOPCENTER, context)
				);
	}

	/** 流量入口（流量入口整体调用） */
	public static void showLiuLiang(Context context) {
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_LIULIANGVIEW);
		context.startActivity(in);

	}

	/**
	 * 启动后台服务
	 * 
	 * @param context
	 */
	public static void initResidentService(Context context) {
		Intent service = new Intent(context, ResidentService.class);
		// initResidentService and checkResidentService send the same intent and differ only in
		// this command value.
		service.putExtra("command", ResidentService.ACTION_INIT);// 启动服务命令
		context.startService(service);
	}

	/**
	 * 启动后台服务检测
	 * 
	 * @param context
	 */
	public static void checkResidentService(Context context) {
		Intent service = new Intent(context, ResidentService.class);
		service.putExtra("command", ResidentService.ACTION_CHECK);// 检测服务命令
		context.startService(service);
	}

	/**
	 * 用WebView显示page(网络请求操作)
	 * 
	 * @param context
	 */
	public static void showBaseWebView(Context context, String title,
			String url) {
		// The extras "title" and "url" use string literals, so their names must match what the web
		// view page reads.
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_BASEWEBVIEW);
		in.putExtra("title", title);
		in.putExtra("url", url);

		context.startActivity(in);

	}

	/**
	 * 显示结果页面
	 * 
	 * @param context
	 */
	public static void showEndView(Context context, int iconid, String title,
			String con, int type,boolean hideSpeed) {
		// iconid travels as an int extra, together with title, con, type and hideSpeed.
		Intent in = new Intent();
		in.setClass(context, EntranceActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(EntranceActivity.FRAGMENT_TYPE, EntranceActivity.FRAGMENT_ENDVIEW);
		in.putExtra("title", title);
		in.putExtra("iconid", iconid);
		in.putExtra("con", con);
		in.putExtra("type", type);
		in.putExtra("hideSpeed", hideSpeed);

		context.startActivity(in);
	}



}
