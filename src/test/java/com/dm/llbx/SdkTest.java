package com.dm.llbx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dm.llbx.info.SysHostUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import adserver.AdServer;

/**
 * Runs each test against the stand-in ad server, started once on a free port of 127.0.0.1, with
 * SysHostUtil.DM_AD_HOST pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	protected static AdServer server;
	protected Application app;
	private int recordsBefore;

	@Before
	public void pointAtStandIn() throws Exception {
		if (server == null) {
			server = AdServer.start(0);
		}
		SysHostUtil.DM_AD_HOST = server.baseUrl();
		recordsBefore = server.records().size();
		app = RuntimeEnvironment.getApplication();
		// The SDK fetches only with a connection; this host is on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the worker threads' answers make cond true. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The records that reached the server in this test with these fields. */
	protected List<Map<String, String>> records(String... keyValues) {
		List<Map<String, String>> all_records = server.records();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : all_records.subList(recordsBefore, all_records.size())) {
			boolean all = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				all &= keyValues[i + 1].equals(r.get(keyValues[i]));
			}
			if (all) {
				found.add(r);
			}
		}
		return found;
	}

	protected void waitForRecord(String... keyValues) {
		waitFor(() -> !records(keyValues).isEmpty());
	}

	/** The activities started since the last call, newest last. */
	protected List<Intent> startedActivities() {
		List<Intent> intents = new ArrayList<Intent>();
		Intent in;
		while ((in = shadowOf(app).getNextStartedActivity()) != null) {
			intents.add(0, in);
		}
		return intents;
	}
}
