package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.codelib.utils.FileUtil;
import com.dm.llbx.activity.EntranceActivity;
import com.dm.llbx.common.App;
import com.dm.llbx.info.SysHostUtil;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import adserver.AdServer;

/**
 * Runs HostActivity under Robolectric against the stand-in ad server and prints what came up: the
 * sections that init cached and the find center's title and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	private static final String[] FILES = { "applist.info", "gamelist.info", "readcenter.info",
			"mainfind.info", "banner.info", "bombanner.info", "endview.info", "hintdialog.info",
			"jsds.info", "loadingdialog.info", "push.info", "shortbanner.info", "flview.info",
			"mnfview.info" };

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start(0);
		SysHostUtil.DM_AD_HOST = server.baseUrl();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		Robolectric.buildActivity(HostActivity.class).setup();
		waitFor(() -> FileUtil.readDataFile("mnfview.info", app) != null);
		for (String file : FILES) {
			String text = FileUtil.readDataFile(file, app);
			System.out.println("cached " + file + ": " + (text == null ? "-" : text.length() + " chars"));
		}

		Intent find = shadowOf(app).getNextStartedActivity();
		EntranceActivity page = Robolectric.buildActivity(EntranceActivity.class, find).setup().get();
		LinearLayout rows = (LinearLayout) page.findViewById(App.getIdByName(page, "id", "dm_find_lin_list"));
		waitFor(() -> rows.getChildCount() > 0);
		System.out.println("find center: " + text(page.findViewById(App.getIdByName(page, "id", "dm_find_tv_title"))));
		for (int i = 0; i < rows.getChildCount(); i++) {
			System.out.println("  row: " + text(rows.getChildAt(i).findViewById(
					App.getIdByName(page, "id", "dm_applist_txt_name"))) + " [" + text(rows.getChildAt(i)
					.findViewById(App.getIdByName(page, "id", "dm_applist_txt_download"))) + "]");
		}
		server.stop();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
