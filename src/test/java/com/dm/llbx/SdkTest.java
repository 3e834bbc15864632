package com.dm.llbx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dm.llbx.fl.FLView;
import com.dm.llbx.info.SysHostUtil;
import com.dm.llbx.service.ResidentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import adserver.AdServer;

/**
 * Runs each test against the stand-in ad server, started once on a free port of 127.0.0.1, with
 * SysHostUtil.DM_AD_HOST pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	/**
	 * Class name of the top activity that pointAtStandIn puts in place.
	 */
	protected static final String HOST_ACTIVITY = "com.example.HostActivity";
	protected static AdServer server;
	protected Application app;
	private int recordsBefore;
	private ServiceController<ResidentService> resident;
	/** The services other than ResidentService that were started, in order. */
	protected List<Intent> otherServices = new ArrayList<Intent>();

	@Before
	public void pointAtStandIn() throws Exception {
		// Static, so one server serves every test in the JVM and its records pile up;
		// recordsBefore marks where this test's records start.
		if (server == null) {
			server = AdServer.start(0);
		}
		// Set before every test, since a test may point the SDK at a host of its own.
		SysHostUtil.DM_AD_HOST = server.baseUrl();
		recordsBefore = server.records().size();
		app = RuntimeEnvironment.getApplication();
		// The SDK fetches only with a connection; this host is on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		// The host's own activity is on top, where the floating ball may show.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), HOST_ACTIVITY);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@After
	public void destroyResidentService() {
		if (resident != null) {
			resident.destroy();
			resident = null;
		}
		// FLView is one instance for the whole run, so its ball and shield list are cleared here
		// and do not carry into the next test.
		FLView.getInstance().closeWindows();
		FLView.mShieldActivityList.clear();
	}

	/**
	 * Hands ResidentService the commands that it was started with since the last call, as the
	 * system would, creating it on the first; other started services go to otherServices.
	 */
	protected ResidentService deliver() {
		if (resident == null) {
			// Created once per test and destroyed in destroyResidentService.
			resident = Robolectric.buildService(ResidentService.class).create();
		}
		Intent in;
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			if (ResidentService.class.getName().equals(in.getComponent().getClassName())) {
				// Start flags 0 and start id 1 for every command.
				resident.withIntent(in).startCommand(0, 1);
			} else {
				otherServices.add(in);
			}
		}
		return resident.get();
	}

	/** Runs the main looper until the worker threads' answers make cond true. */
	protected static void waitFor(BooleanSupplier cond) {
		// Fails after 15 s of real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the main-thread tasks that worker threads have posted, such as their handler
			// messages.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// Gives worker threads real time to go on between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for ms of real time, while worker threads go on. */
	protected static void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static void idleFor(long ms) {
		// Moves the looper's clock and runs the delayed tasks that fall due, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The records that reached the server in this test with these fields. */
	protected List<Map<String, String>> records(String... keyValues) {
		List<Map<String, String>> all_records = server.records();
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// Only records past recordsBefore, the ones this test sent.
		for (Map<String, String> r : all_records.subList(recordsBefore, all_records.size())) {
			boolean all = true;
			// keyValues are key, value pairs. An odd count throws, and no pairs match every
			// record.
			for (int i = 0; i < keyValues.length; i += 2) {
				// A missing key gives null, which never equals a value, so that record does not
				// match.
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
			// Adding each at the front reverses the order in which they are taken.
			intents.add(0, in);
		}
		return intents;
	}
}
