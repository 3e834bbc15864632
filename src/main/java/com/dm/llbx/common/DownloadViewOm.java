/*
 * Binds AppInfo entries to views. It labels a button by what a click will do and sends clicks to
 * the matching action. The action comes from the appDoType code: "1" opens an installed app or
 * starts its download, and "0", "2", "3" or an empty code open the download URL in the in-app web
 * view. "4" jumps to an internal page chosen by innerlink. The codes "5" and "101"–"103" get
 * labels, but a click on them does nothing after recording the click. doJiaSu either launches the
 * package OmAction.JSDSAPPNAME or fetches an AppInfo on a background thread, and a Handler then
 * feeds that AppInfo into doDownload.
 */
package com.dm.llbx.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.codelib.download.DownloadFileUtil;
import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.DmLbx;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.ConFigFile;
import com.dm.llbx.listen.ChooseListener;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetJSDSInfoThread;
import com.dm.llbx.view.TwoDialog;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadViewOm {

	/** 设置按钮行为和文本 */
	public static void setTextView(final Context context, TextView textview, final AppInfo info, final int pageid) {
		setTextViewText(context, textview, info);
		setTextViewDo(context, textview, info, pageid);
	}

	/** 为 TextView 设置点击事件 */
	public static void setTextViewDo(final Context context, TextView textview, final AppInfo info, final int pageid) {
		// Button clicks pass isCheckDownload true, which skips the confirmation dialog in
		// checkTisDownload.
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDownload(context, info, pageid, true);
			}
		});
	}

	/** 为自定义View设置按钮文字 */
	public static void setTextViewText(Context context, TextView textview, AppInfo info) {
		// The codes here must match those handled in doDownload.
		String appDoType = info.getAppDoType();
		// A non-empty code not listed below leaves the TextView's current text unchanged.
		if (TextUtil.notNull(appDoType)) {// 不为空执行具体判读
			if (appDoType.equals("1")) {// 应用下载

				// For an app, the label becomes 打开 if the package is installed, else 安装 if the APK
				// file exists, else 下载.
				if (AppUtil.checkApkExist(context, info.getAppPackageName())) {// 已安装的应用显示打开！
					textview.setText("打开");

				} else {
					// The APK is looked for as <APK dir>/<app name>.apk, so an app named "Foo"
					// maps to "<APK dir>/Foo.apk".
					File file = new File(ConFigFile.getSD_APKPath(context) + "/" + info.getAppName() + ".apk");
					if (file.exists()) {
						textview.setText("安装");

					} else {
						textview.setText("下载");

					}
				}
			} else if (appDoType.equals("0")) {// 外部链接
				textview.setText("打开");

			} else if (appDoType.equals("2")) {// 系列音乐
				textview.setText("播放");

			} else if (appDoType.equals("3")) {// 阅读
				textview.setText("阅读");

			} else if (appDoType.equals("4")) {// 页面跳转
				textview.setText("打开");

			}

			else if (appDoType.equals("5")) {// 素材下载
				textview.setText("下载");

			}

			else if (appDoType.equals("101") || appDoType.equals("102")) {// 素材下载(表情、字体)
				textview.setText("下载");

			}

			else if (appDoType.equals("103")) {// 素材下载(系统设置)
				textview.setText("打开");

			}

		} else {// 空则按应用处理

			// The label follows the app rules here, while doDownload opens the download URL in the
			// web view for an empty code.
			if (AppUtil.checkApkExist(context, info.getAppPackageName())) {// 已安装的应用显示打开！
				textview.setText("打开");

			} else {
				File file = new File(ConFigFile.getSD_APKPath(context) + "/" + info.getAppName() + ".apk");
				if (file.exists()) {
					textview.setText("安装");
				} else {
					textview.setText("下载");
				}
			}

		}
	}

	/**
	 * Shows a TwoDialog only when getIsTwoConfigmation() is 0 and the caller did not ask to skip
	 * it. Otherwise it starts the download at once. Both paths call goToDownloadApk with the same
	 * arguments, including the APK directory with a trailing slash and the pageid.
	 */
	private static void checkTisDownload(final Context context, final AppInfo info, boolean isCheckDownload,
			final int pageid) {
		if (info.getIsTwoConfigmation() == 0 && !isCheckDownload) {// 需要二次提示
			TwoDialog cd = new TwoDialog(context, new ChooseListener() {

				@Override
				public void ok() {
					DownloadFileUtil
							.goToDownloadApk(
									context,
									info.getAppId(),
									info.getAppName(),
									info.getAppDownloadUrl(),
									"1",
									ConFigFile.getSD_APKPath(context) + "/",
									info.getAppSize(), info.getAppIconUrl(), info.getAD_ID(),
									info.getAppPackageName(), "2", "系统有更新!", pageid, info.getCrc32());

				}

				// Cancelling only closes the dialog, and no download starts.
				@Override
				public void cancel() {
				}
			}, info.getAppName(), info.getDownloadNums());
			cd.setCancelable(true);// 允许按空白处或返回键关闭提示窗口
			cd.show();
		} else {
			DownloadFileUtil.goToDownloadApk(context, info.getAppId(), info.getAppName(), info.getAppDownloadUrl(),
					"1", ConFigFile.getSD_APKPath(context) + "/", info.getAppSize(),
					info.getAppIconUrl(), info.getAD_ID(), info.getAppPackageName(), "2", "系统有更新!", pageid,
					info.getCrc32());

		}

	}

	/** 设置整个View点击事件的 */
	public static void setBaseView(final Context context, View view, final AppInfo info, final int pageid) {
		// Clicks on the whole row pass false, so apps that need confirmation show the dialog.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				doDownload(context, info, pageid, false);
			}
		});
	}

	/** 这个记得在OnClick里面写，传入参数 很重要 */
	public static void doDownload(final Context context, final AppInfo info, final int pageid, boolean isCheckDownload) {
		// The click is recorded before dispatch, so it counts even for the codes that do nothing
		// else.
		ADRecord.appOnclick(context, info.getAD_ID(), info.getAppId(), pageid);
		String appDoType = info.getAppDoType();
		LogUtil.v(info.getAppDownloadUrl() + "getAppDownloadUrl");
		if (TextUtil.notNull(appDoType)) {// 不为空执行具体判读
			if (appDoType.equals("1")) {// 应用下载

				// 已经安装则直接启动
				if (AppUtil.checkApkExist(context, info.getAppPackageName())) {
					PackageManager packageManager = context.getPackageManager();
					// getLaunchIntentForPackage returns null for a package with no launcher
					// activity, which then is not started.
					Intent intent = packageManager.getLaunchIntentForPackage(info.getAppPackageName());
					if (intent != null) {
						context.startActivity(intent);
					}
				} else {// else 进入下载流程 提示是否需要下载

					// No check for an already downloaded APK is made here, even when the label
					// reads 安装.
					checkTisDownload(context, info, isCheckDownload, pageid);
				}

			} else if (appDoType.equals("0")) {// 外部链接
				// The codes "0", "2" and "3" all open the download URL in the web view, titled
				// with the app name.
				OmAction.showBaseWebView(context, info.getAppName(), info.getAppDownloadUrl());

			} else if (appDoType.equals("2")) {// 系列音乐 （去h5页面播放）
				OmAction.showBaseWebView(context, info.getAppName(), info.getAppDownloadUrl());

			} else if (appDoType.equals("3")) {// 阅读 去h5页面
				OmAction.showBaseWebView(context, info.getAppName(), info.getAppDownloadUrl());

			} else if (appDoType.equals("4")) {// 页面跳转
				// Values of innerlink outside 0–5 fall back to the find page, the same as case 4.
				int page_type = info.getInnerlink();

				switch (page_type) {
				case 0:// 游戏中心
					OmAction.showGameCenter(context);
					break;
				case 1:// 应用中心
					OmAction.showAppCenter(context);
					break;
				case 2:// 阅读中心
					OmAction.showReadCenter(context);
					break;
				case 3:// 购物
					OmAction.showShopCenter(context);
					break;
				case 4:// 发现
					OmAction.showFindCenter(context);
					break;
				case 5:// 流量（模拟直接弹出一个全屏广告）
					DmLbx.showNoTitleFullView(context);
					break;
				default:
					OmAction.showFindCenter(context);
					break;
				}

			}

			else if (appDoType.equals("5")) {// 素材下载

			}

			else if (appDoType.equals("101")) {// 素材下载(表情)

			} else if (appDoType.equals("102")) {// 素材下载(字体)

			} else if (appDoType.equals("103")) {// 素材下载(系统设置)

			}
		} else {// 空则直接外链打开
			// Reached for a null or empty code.
			OmAction.showBaseWebView(context, info.getAppName(), info.getAppDownloadUrl());

		}

	}

	/** 执行加速操作 */
	public static void doJiaSu(final Context context, final int pageid) {
		// When the package is installed it is launched directly. Otherwise its AppInfo is
		// requested from the server.
		if (AppUtil.checkApkExist(context, OmAction.JSDSAPPNAME)) {// 猎豹已安装就直接启动
			OmAction.startYJJS(context);
		} else {// 否则去后台获取数据进行下载

			// new Handler() binds to the calling thread's Looper, so doJiaSu must run on a Looper
			// thread. handleMessage, and its Toasts, then run on that thread.
			final Handler mhander = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// PostSuccess carries the JSON response in obj. Any other value is shown as a
					// network error.
					case BaseHttpThread.PostSuccess:// 获取正常
						// An empty response falls through with no action and no Toast.
						String res = (String) msg.obj;
						if (TextUtil.notNull(res)) {

							try {
								JSONObject job = new JSONObject(res);
								AppInfo javainfo = new AppInfo();
								// Only a parsed entry with a non-empty download URL reaches
								// doDownload.
								ADINFO.setAppInfo(job, javainfo);
								if (javainfo != null) {
									if (TextUtil.notNull(javainfo.getAppDownloadUrl())) {

										// Passing true skips the confirmation dialog, and
										// doDownload also records an ad click with this entry's
										// IDs.
										doDownload(context, javainfo, pageid, true);

									}
								}

							} catch (JSONException e) {
								Toast.makeText(context, "后台数据异常!", Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
						break;

					default:
						// Any message other than PostSuccess is reported as a network error.
						Toast.makeText(context, "网络异常!", Toast.LENGTH_LONG).show();
						break;
					}
				}
			};

			// The device info map goes with the request, and the thread reports back through
			// mhander.
			Map<String, String> baseMap = App.getUserBaseDeviceInfo(context);
			GetJSDSInfoThread gJSDSInfoThread = new GetJSDSInfoThread(mhander, baseMap, context);
			new Thread(gJSDSInfoThread).start();

		}

	}

}
