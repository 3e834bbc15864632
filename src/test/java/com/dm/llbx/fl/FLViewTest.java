package com.dm.llbx.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;
import com.dm.llbx.service.ResidentService;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FLViewTest extends SdkTest {
	private static final String HOST_ACTIVITY = "com.example.HostActivity";
	private ServiceController<ResidentService> service;

	@Before
	public void hostActivityOnTop() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), HOST_ACTIVITY);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
		service = Robolectric.buildService(ResidentService.class).create();
	}

	@After
	public void stopService() {
		service.destroy();
		FLView.getInstance().closeWindows();
		FLView.mShieldActivityList.clear();
	}

	/** Hands the service the commands that DmLbx started it with, as the system would. */
	private void deliver() {
		Intent in;
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(in).startCommand(0, 1);
		}
	}

	private List<View> windowViews() {
		return ((ShadowWindowManagerImpl) shadowOf(FLView.getInstance().getWindowManager()))
				.getViews();
	}

	private WindowManager.LayoutParams ballParams() {
		return (WindowManager.LayoutParams) windowViews().get(0).getLayoutParams();
	}

	@Test
	public void startPutsTheBallOnTheWindowAndRecordsItsAd() {
		DmLbx.startFLView(app);
		deliver();
		waitFor(() -> FLView.getInstance().isChatBallAddWindow);
		assertEquals(1, windowViews().size());
		waitForRecord("requestType", "2", "pageId", "16", "showAdId", "app11601");
	}

	@Test
	public void showShowsItAtOnceAndCloseTakesItOff() {
		DmLbx.showFlView(app);
		deliver();
		waitFor(() -> FLView.getInstance().isChatBallAddWindow);
		DmLbx.closeFLView(app);
		deliver();
		assertFalse(FLView.getInstance().isChatBallAddWindow);
		assertTrue(windowViews().isEmpty());
	}

	@Test
	public void positionMovesTheBallToTheSideAndHeight() {
		DmLbx.showFlView(app);
		deliver();
		waitFor(() -> FLView.getInstance().isChatBallAddWindow);
		int width = FLView.getInstance().getScreenWidth();
		assertEquals(width - ballParams().width, ballParams().x);

		DmLbx.setFlViewPosition(app, true, 50);
		deliver();
		int height = FLView.getInstance().getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(0, ballParams().x);
		assertEquals(height / 2, ballParams().y);
	}

	@Test
	public void modeIsKeptAndAShieldedActivityHidesTheBallInMode0() {
		DmLbx.setFlViewMode(app, DmLbx.FL_MODE_ALL);
		assertEquals(DmLbx.FL_MODE_ALL, DmLbx.getNowFLViewMode(app));
		DmLbx.setFlViewMode(app, DmLbx.FL_MODE_SINGLE);
		assertEquals(DmLbx.FL_MODE_SINGLE, DmLbx.getNowFLViewMode(app));

		DmLbx.showFlView(app);
		deliver();
		waitFor(() -> FLView.getInstance().isChatBallAddWindow);
		DmLbx.addShieldActivity(HOST_ACTIVITY);
		idleFor(1000);
		assertFalse(FLView.getInstance().isChatBallAddWindow);
	}
}
