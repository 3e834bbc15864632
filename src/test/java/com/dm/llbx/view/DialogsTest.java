package com.dm.llbx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.dm.codelib.download.DownLService;
import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;
import com.dm.llbx.common.App;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.listen.ChooseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends SdkTest {
	private final List<String> chosen = new ArrayList<String>();

	private final ChooseListener listener = new ChooseListener() {
		@Override
		public void ok() {
			chosen.add("ok");
		}

		@Override
		public void cancel() {
			chosen.add("cancel");
		}
	};

	@After
	public void restoreShowTime() {
		AppStartDialog.SHOWTIME = 4000;
	}

	private static View view(Dialog d, String id) {
		return d.findViewById(App.getIdByName(d.getContext(), "id", id));
	}

	@Test
	public void startPageShowsItsAdAndClosesItselfOrOnRequest() {
		Activity activity = activity();
		AppStartDialog.SHOWTIME = 300;
		DmLbx.showAppStartView(activity, 0, true);
		Dialog start = ShadowDialog.getLatestDialog();
		assertTrue(start.isShowing());
		waitForRecord("requestType", "2", "pageId", "1", "showAdId", "10301");
		waitFor(() -> !start.isShowing());

		DmLbx.showAppStartView(activity, 0, false);
		Dialog kept = ShadowDialog.getLatestDialog();
		DmLbx.closeAppStartView(activity);
		assertFalse(kept.isShowing());
	}

	@Test
	public void hintDialogReachesTheListenerAndACheckedBoxOpensTheAd() {
		Activity activity = activity();
		DmLbx.showHintDialog(activity, "t", "c", "ok", "cancel", listener, true);
		Dialog first = ShadowDialog.getLatestDialog();
		view(first, "dm_closedialog_tv_cancel").performClick();
		assertEquals("[cancel]", chosen.toString());
		assertFalse(first.isShowing());

		DmLbx.showHintDialog(activity, "t", "c", "ok", "cancel", listener, true);
		Dialog second = ShadowDialog.getLatestDialog();
		waitFor(() -> view(second, "dm_closedialog_lin_choice").getVisibility() == View.VISIBLE);
		((CheckBox) view(second, "dm_closedialog_checkbox")).setChecked(true);
		view(second, "dm_closedialog_tv_ok").performClick();
		assertEquals("[cancel, ok]", chosen.toString());
		deliver();
		assertEquals(DownLService.class.getName(), otherServices.get(0).getComponent().getClassName());
		waitForRecord("requestType", "3", "showAdId", "10501");
	}

	@Test
	public void loadingDialogShowsItsAd() {
		Dialog loading = DmLbx.getLoadingDialog(activity(), "con", "big", "small");
		loading.show();
		waitForRecord("requestType", "2", "pageId", "14");
	}

	@Test
	public void bottomBannerShowsItsAd() {
		DmLbx.showBomBanner(activity());
		waitForRecord("requestType", "2", "pageId", "11", "showAdId", "10701");
		PopupWindow banner = shadowOf(app).getLatestPopupWindow();
		assertTrue(banner.isShowing());
	}

	@Test
	public void shortBannerTurnsToTheNextAdAfterItsDelay() {
		MNTCacheFileUtil.putLong("SHORT_BANNER_TIMER_DELAY", 100, app);
		Activity activity = activity();
		DmLbx.showShortBanner(activity);
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
		runFor(300);
		// Showing it again sends the shows of the rotation so far, the next ad first.
		DmLbx.showShortBanner(activity);
		waitFor(() -> {
			for (Map<String, String> r : records("requestType", "2", "pageId", "12")) {
				if (r.get("showAdId").startsWith("10602#")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void bannerViewShowsItsAd() {
		BannerView banner = new BannerView(activity());
		View main = banner.findViewById(App.getIdByName(app, "id", "dm_banner_bom_re_main"));
		waitFor(() -> main.getVisibility() == View.VISIBLE);
		waitForRecord("requestType", "2", "pageId", "10", "showAdId", "10801");
	}
}
