package com.dm.llbx.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FLViewTest extends SdkTest {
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
		waitForRecord("requestType", "2", "pageId", "16", "showAdId", "11601");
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
	public void aShieldedActivityHidesTheBallInMode0NotInModeAll() {
		DmLbx.setFlViewMode(app, DmLbx.FL_MODE_SINGLE);
		DmLbx.showFlView(app);
		deliver();
		waitFor(() -> FLView.getInstance().isChatBallAddWindow);
		DmLbx.addShieldActivity(HOST_ACTIVITY);
		idleFor(1000);
		assertFalse(FLView.getInstance().isChatBallAddWindow);
		DmLbx.setFlViewMode(app, DmLbx.FL_MODE_ALL);
		idleFor(1000);
		assertTrue(FLView.getInstance().isChatBallAddWindow);
	}

	@Test
	public void withNoTaskOfTheAppTheBallHidesInMode0() {
		DmLbx.setFlViewMode(app, DmLbx.FL_MODE_SINGLE);
		DmLbx.showFlView(app);
		deliver();
		waitFor(() -> FLView.getInstance().isChatBallAddWindow);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		idleFor(1000);
		assertFalse(FLView.getInstance().isChatBallAddWindow);
	}
}
