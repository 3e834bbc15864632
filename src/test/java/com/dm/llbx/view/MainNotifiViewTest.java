package com.dm.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.codelib.download.DownLService;
import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;
import com.dm.llbx.activity.EntranceActivity;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.fl.FLView;

import org.junit.Test;

public class MainNotifiViewTest extends SdkTest {

	private Notification bar() {
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(MainNotifiView.MV_ID);
	}

	private View drawBar() {
		return bar().contentView.apply(app, new FrameLayout(app));
	}

	/**
	 * The notification bar as the status bar draws it, a second after it came up: each ad's icon
	 * that arrives posts the bar again.
	 */
	private View showBar() {
		DmLbx.startMNTView(app);
		deliver();
		waitFor(() -> bar() != null);
		runFor(1000);
		return drawBar();
	}

	private void tap(View bar, String id) {
		bar.findViewById(App.getIdByName(app, "id", id)).performClick();
		waitFor(() -> true);
	}

	private int startedPage() {
		return shadowOf(app).getNextStartedActivity().getIntExtra(EntranceActivity.FRAGMENT_TYPE, 0);
	}

	@Test
	public void startShowsTheFirstThreeAdsAndCloseCancelsIt() {
		View bar = showBar();
		assertEquals("搜索", ((TextView) bar.findViewById(App.getIdByName(app, "id",
				"dm_mnfv_tv_search"))).getText().toString());
		assertEquals("天气", ((TextView) bar.findViewById(App.getIdByName(app, "id",
				"dm_mnfv_tv_tianqi"))).getText().toString());
		assertEquals("流量", ((TextView) bar.findViewById(App.getIdByName(app, "id",
				"dm_mnfv_tv_ll"))).getText().toString());
		DmLbx.closeMNTView(app);
		deliver();
		assertNull(bar());
	}

	@Test
	public void itsButtonsRunTheirAdsTheTrafficPageTheSpeedUpAndClose() {
		View bar = showBar();
		tap(bar, "dm_mnfv_lin_search");
		waitForRecord("requestType", "3", "showAdId", "11701");
		assertEquals(EntranceActivity.FRAGMENT_BASEWEBVIEW, startedPage());
		tap(bar, "dm_mnfv_lin_tianqi");
		assertEquals(EntranceActivity.FRAGMENT_BASEWEBVIEW, startedPage());
		tap(bar, "dm_mnfv_lin_ll");
		assertEquals(EntranceActivity.FRAGMENT_LIULIANGVIEW, startedPage());
		tap(bar, "dm_mnfv_lin_close");
		deliver();
		assertNull(bar());
		tap(bar, "dm_mnfv_lin_clean");
		waitFor(() -> {
			deliver();
			return !otherServices.isEmpty();
		});
		assertEquals(DownLService.class.getName(), otherServices.get(0).getComponent().getClassName());
	}

	@Test
	public void checkBringsBackWhatWasOn() {
		DmLbx.startMNTView(app);
		DmLbx.startFLView(app);
		deliver();
		waitFor(() -> bar() != null && FLView.getInstance().isChatBallAddWindow);
		// The service's process dies, and the bar and the ball with it.
		destroyResidentService();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		OmAction.checkResidentService(app);
		deliver();
		waitFor(() -> bar() != null && FLView.getInstance().isChatBallAddWindow);
	}
}
