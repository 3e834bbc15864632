package com.dm.llbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dm.codelib.utils.FileUtil;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.info.SysHostUtil;
import com.dm.llbx.other.JDSdk;
import com.dm.llbx.service.ResidentService;
import com.dm.llbx.view.BomBannerView;
import com.dm.llbx.view.ShortBannerView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;

public class InitTest extends SdkTest {

	/**
	 * Counts the launcher shortcut requests sent so far in this test.
	 */
	private int shortcutBroadcasts() {
		int n = 0;
		for (Intent in : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(in.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void initCachesTheConfigRecordsTheStartAndSetsEverythingUp() throws Exception {
		Activity activity = activity();
		DmLbx.init(activity);
		// Both the cached config and the start record come from worker threads, so the test waits
		// for them.
		waitFor(() -> FileUtil.readDataFile("mnfview.info", app) != null
				&& !records("requestType", "1").isEmpty());

		// Each config section, and the data file it is cached in.
		String[][] files = { { "applicationCenter", "applist.info" }, { "gameCenter", "gamelist.info" },
				{ "readCenter", "readcenter.info" }, { "findCenter", "mainfind.info" },
				{ "generalBanner", "banner.info" }, { "footBanner", "bombanner.info" },
				{ "mixPage", "endview.info" }, { "confirmationBox", "hintdialog.info" },
				{ "speedUpMaster", "jsds.info" }, { "loadingTipBox", "loadingdialog.info" },
				{ "pushNotificationBar", "push.info" }, { "smallBar", "shortbanner.info" },
				{ "suspendedBall", "flview.info" }, { "permanentTaskbar", "mnfview.info" } };
		for (String[] f : files) {
			// Both sides go through parse, so spacing and layout of the JSON do not matter.
			assertEquals(f[1], parse(server.section(f[0])), parse(FileUtil.readDataFile(f[1], app)));
		}
		assertEquals(new JSONObject(server.section("globalParameter")).getString("URL_SHOPCENTER"),
				MNTCacheFileUtil.getString("URL_SHOPCENTER", "", app));

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ResidentService.class.getName(), service.getComponent().getClassName());
		assertEquals(ResidentService.ACTION_INIT, service.getIntExtra("command", 0));
		// Two shortcuts from one init.
		assertEquals(2, shortcutBroadcasts());

		// The config's answer sets the push alarms, the JD ads and, after their waittime, the
		// banners: smallBar waits 2 s, footBanner 3 s.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Three daily push alarms from the config's push times.
		waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 3);
		assertEquals(2, JDSdk.INFOS_JD.size());
		// Nothing pops up before the banners' wait has passed.
		assertNull(shadowOf(app).getLatestPopupWindow());
		// idleFor moves the looper clock without real waiting: 2 s reaches smallBar, 1 s more
		// reaches footBanner.
		idleFor(2000);
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof ShortBannerView);
		idleFor(1000);
		waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof BomBannerView);
		waitForRecord("requestType", "2", "pageId", "11");
	}

	@Test
	public void aSecondInitMakesNoShortcuts() {
		DmLbx.init(activity());
		DmLbx.init(activity());
		// Still two, the first init's; the second adds none.
		assertEquals(2, shortcutBroadcasts());
	}

	@Test
	public void aBannerWaittimeThatIsNoNumberShowsNoBanner() throws Exception {
		// Neither waittime parses as a number.
		byte[] config = ("{\"smallBar\": [{\"showform\": \"0\", \"waittime\": \"x\"}],"
				+ " \"footBanner\": [{\"showform\": \"0\", \"waittime\": \"y\"}]}").getBytes("utf-8");
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", ex -> {
			ex.sendResponseHeaders(200, config.length);
			ex.getResponseBody().write(config);
			ex.close();
		});
		host.start();
		try {
			// Only this test uses this host; pointAtStandIn sets the host back before the next
			// test.
			SysHostUtil.DM_AD_HOST = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
			DmLbx.init(activity());
			// Once the config is cached, a further second passes and no banner has popped up.
			waitFor(() -> FileUtil.readDataFile("bombanner.info", app) != null);
			idleFor(1000);
			assertNull(shadowOf(app).getLatestPopupWindow());
		} finally {
			host.stop(0);
		}
	}

	private static String parse(String json) throws Exception {
		assertNotNull(json);
		// The config holds both arrays and objects.
		return json.trim().startsWith("[") ? new org.json.JSONArray(json).toString()
				: new JSONObject(json).toString();
	}
}
