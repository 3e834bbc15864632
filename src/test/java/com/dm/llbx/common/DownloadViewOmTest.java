package com.dm.llbx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.codelib.download.DownLService;
import com.dm.codelib.download.DownloadFileUtil;
import com.dm.llbx.SdkTest;
import com.dm.llbx.activity.EntranceActivity;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.ConFigFile;
import com.dm.llbx.info.SDKString;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class DownloadViewOmTest extends SdkTest {

	/** Runs the download service with the intent that it was started with, to its end. */
	private void runDownload(Intent start) {
		ServiceController<DownLService> down = Robolectric.buildService(DownLService.class, start)
				.create().startCommand(0, 1);
		waitFor(() -> shadowOf(down.get()).isStoppedBySelf());
	}

	private ListView openAppCenter() {
		OmAction.showAppCenter(app);
		EntranceActivity a = Robolectric.buildActivity(EntranceActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(App.getIdByName(a, "id", "dm_appcenter_listview"));
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	private View row(ListView list, int i, String id) {
		View row = list.getAdapter().getView(i, null, list);
		return row.findViewById(App.getIdByName(app, "id", id));
	}

	private static AppInfo ad(String showform, String url) {
		AppInfo info = new AppInfo();
		info.setAppId("app1");
		info.setAD_ID(1);
		info.setAppName("ad");
		info.setAppDoType(showform);
		info.setAppDownloadUrl(url);
		return info;
	}

	@Test
	public void aDownloadAdDownloadsRecordsAndInstallsThenSaysInstall() {
		ListView list = openAppCenter();
		TextView button = (TextView) row(list, 0, "dm_applist_txt_download");
		assertEquals("下载", button.getText().toString());
		button.performClick();
		waitForRecord("requestType", "3", "showAdId", "11331");
		deliver();
		Intent start = otherServices.get(0);
		assertEquals(DownLService.class.getName(), start.getComponent().getClassName());

		runDownload(start);
		waitForRecord("requestType", "4", "showAdId", "11331");
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				in -> DownLService.getBROADCAST_DOWNLOAD_OK(app).equals(in.getAction())));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).isFile());
		assertEquals("安装", ((TextView) row(list, 0, "dm_applist_txt_download")).getText().toString());
	}

	@Test
	public void anAdAskingTwiceShowsTheDialogAndCancelDownloadsNothing() {
		ListView list = openAppCenter();
		row(list, 1, "dm_applist_content").performClick();
		Dialog two = ShadowDialog.getLatestDialog();
		assertTrue(two.isShowing());
		two.findViewById(App.getIdByName(app, "id", "dm_two_dialog_tv_cancel")).performClick();
		deliver();
		assertTrue(otherServices.isEmpty());
	}

	@Test
	public void aWrongCrc32LeavesNoFile() {
		String dir = ConFigFile.getSD_APKPath(app) + "/";
		DownloadFileUtil.goToDownloadApk(app, "app1", "wrong", server.baseUrl() + "apk/1.apk", "1",
				dir, "1", "", 1, "com.example.wrong", "2", "", 13, 12345L);
		deliver();
		runDownload(otherServices.get(0));
		assertFalse(new File(dir + "wrong.apk").exists());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theInstallAndUninstallOfADownloadedAdAreRecorded() {
		DownloadFileUtil.goToDownloadApk(app, "app7", "seven", server.baseUrl() + "apk/7.apk", "1",
				ConFigFile.getSD_APKPath(app) + "/", "1", "", 7, "com.example.seven", "2", "", 13, 0L);
		deliver();
		runDownload(otherServices.get(0));
		for (String action : new String[] { Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED }) {
			app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.other")));
			app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.seven")));
		}
		waitForRecord("requestType", "5", "showProductId", "app7", "showAdId", "7");
		waitForRecord("requestType", "6", "showProductId", "app7", "showAdId", "7");
		assertEquals(2, records("requestType", "5").size() + records("requestType", "6").size());
	}

	@Test
	public void webAdsOpenTheirPageAndInnerLinksTheirCenter() {
		for (String showform : new String[] { "0", "2", "3" }) {
			DownloadViewOm.doDownload(app, ad(showform, "http://127.0.0.1/ad"), 13, true);
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(EntranceActivity.FRAGMENT_BASEWEBVIEW,
					page.getIntExtra(EntranceActivity.FRAGMENT_TYPE, 0));
			assertEquals("http://127.0.0.1/ad", page.getStringExtra("url"));
		}
		int[] pages = { EntranceActivity.FRAGMENT_GAMECENTER, EntranceActivity.FRAGMENT_APPCENTER,
				EntranceActivity.FRAGMENT_READCENTER, EntranceActivity.FRAGMENT_BASEWEBVIEW,
				EntranceActivity.FRAGMENT_FINDCENTER, EntranceActivity.FRAGMENT_ENDVIEW };
		for (int innerlink = 0; innerlink < pages.length; innerlink++) {
			AppInfo inner = ad("4", null);
			inner.setInnerlink(innerlink);
			DownloadViewOm.doDownload(app, inner, 13, true);
			assertEquals(pages[innerlink], shadowOf(app).getNextStartedActivity()
					.getIntExtra(EntranceActivity.FRAGMENT_TYPE, 0));
		}
	}

	@Test
	public void anInstalledAppIsLaunched() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = installed.packageName;
		launcher.activityInfo.name = "com.example.installed.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), launcher);
		AppInfo info = ad("1", server.baseUrl() + "apk/1.apk");
		info.setAppPackageName(installed.packageName);
		DownloadViewOm.doDownload(app, info, 13, false);
		assertEquals(new ComponentName(installed.packageName, "com.example.installed.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());

		// An installed package with no launcher activity has nothing to start.
		PackageInfo noLauncher = new PackageInfo();
		noLauncher.packageName = "com.example.nolauncher";
		shadowOf(app.getPackageManager()).installPackage(noLauncher);
		info.setAppPackageName(noLauncher.packageName);
		DownloadViewOm.doDownload(app, info, 13, false);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void speedUpFetchesItsAdAndDownloadsIt() {
		DownloadViewOm.doJiaSu(app, 13);
		waitFor(() -> {
			deliver();
			return !otherServices.isEmpty();
		});
		assertEquals("加速大师", otherServices.get(0).getStringExtra("appName"));
	}
}
