package com.dm.llbx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.info.SDKString;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesTest extends SdkTest {
	private final List<String> clicks = new ArrayList<String>();

	@After
	public void clearColumns() {
		DmLbx.STATE_Find_ColumnOne = false;
		DmLbx.STATE_Full_ColumnOne = false;
	}

	/** Opens the page that the last call asked for, as the system would. */
	private EntranceActivity open() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EntranceActivity.class, intent).setup().get();
	}

	private static View view(EntranceActivity a, String id) {
		return a.findViewById(App.getIdByName(a, "id", id));
	}

	private static String text(EntranceActivity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	@Test
	public void findCenterShowsItsAdsColumnOneAndEntries() {
		DmLbx.setFindCenterColumnOne(0, "Mine", (v, c) -> clicks.add("column"));
		DmLbx.showFindCenter(app);
		EntranceActivity a = open();
		LinearLayout rows = (LinearLayout) view(a, "dm_find_lin_list");
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("发现精彩", text(a, "dm_find_tv_title"));
		assertEquals("天气通", ((TextView) rows.getChildAt(0).findViewById(
				App.getIdByName(a, "id", "dm_applist_txt_name"))).getText().toString());
		waitForRecord("requestType", "2", "pageId", "2", "showAdId", "10101#10102#10103#");

		assertEquals("Mine", text(a, "dm_find_tv_columnone_title"));
		view(a, "dm_find_lin_columnone").performClick();
		assertEquals("[column]", clicks.toString());
		view(a, "dm_find_tv_gamecenter").performClick();
		assertEquals(EntranceActivity.FRAGMENT_GAMECENTER, shadowOf(app)
				.getNextStartedActivity().getIntExtra(EntranceActivity.FRAGMNETTYPE, 0));
	}

	@Test
	public void findCenterColumnOneSpeedsUpByDefault() {
		DmLbx.showFindCenter(app);
		EntranceActivity a = open();
		assertEquals(SDKString.FIND_CENTER_COLUMN_ONE, text(a, "dm_find_tv_columnone_title"));
		view(a, "dm_find_lin_columnone").performClick();
		waitFor(() -> {
			deliver();
			return !otherServices.isEmpty();
		});
		assertEquals("加速大师", otherServices.get(0).getStringExtra("appName"));
	}

	private void center(String titleId, String title, String listId) {
		EntranceActivity a = open();
		ListView list = (ListView) view(a, listId);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(title, text(a, titleId));
	}

	@Test
	public void appCenterShowsItsAds() {
		OmAction.showAppCenter(app);
		center("dm_appcenter_tv_title", "找应用", "dm_appcenter_listview");
		waitForRecord("requestType", "2", "pageId", "4");
	}

	@Test
	public void gameCenterShowsItsAds() {
		OmAction.showGameCenter(app);
		center("dm_appcenter_tv_title", "找游戏", "dm_appcenter_listview");
	}

	@Test
	public void readCenterShowsItsBooks() {
		OmAction.showReadCenter(app);
		center("dm_readcenter_tv_title", "读好书", "dm_readcenter_listview");
	}

	@Test
	public void shopCenterOpensItsWebPage() {
		OmAction.showShopCenter(app);
		EntranceActivity a = open();
		assertEquals("寻好物", text(a, "dm_basewebview_tv_title"));
		assertEquals(SDKString.URL_SHOPCENTER,
				shadowOf((WebView) view(a, "dm_basewebview_webview")).getLastLoadedUrl());
	}

	@Test
	public void backGoesBackInTheWebPageFirstThenClosesTheLastPage() {
		OmAction.showBaseWebView(app, "t", server.baseUrl() + "web/1.html");
		EntranceActivity a = open();
		WebView web = (WebView) view(a, "dm_basewebview_webview");
		// The user followed a link inside the page.
		shadowOf(web).pushEntryToHistory(server.baseUrl() + "web/1.html");
		shadowOf(web).pushEntryToHistory(server.baseUrl() + "web/2.html");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void trafficPageSendsTheOperatorsSmsAndReadsEachReply() {
		OmAction.showLiuLiang(app);
		EntranceActivity a = open();
		view(a, "dm_liu_liang_text_check").performClick();
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		// On a China Unicom SIM it asks Unicom's number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator("46001");
		view(a, "dm_liu_liang_text_check").performClick();
		assertEquals("1071", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getText());

		LiuLiangViewFragment page = (LiuLiangViewFragment) a.getSupportFragmentManager()
				.findFragmentById(App.getIdByName(a, "id", "dm_entrance_framelayout"));
		assertTrue(page.processSms("10010", "本月已使用流量（不含免费流量）12.5MB，套餐内剩余流量300.0MB"));
		assertEquals("已用流量：12.5M", text(a, "dm_liu_liang_text_use"));
		assertTrue(page.processSms("10086", "本月已使用1GB200MB，剩余可用300MB。"));
		assertEquals("已用流量：1224.0M", text(a, "dm_liu_liang_text_use"));
		assertTrue(page.processSms("10001", "已使用50MB，剩余100MB"));
		assertEquals("剩余流量：100.0M", text(a, "dm_liu_liang_text_left"));
		assertFalse(page.processSms("10000", "已使用1MB，剩余2MB"));
		assertEquals("剩余流量：100.0M", text(a, "dm_liu_liang_text_left"));
	}

	@Test
	public void endPageShowsEveryRowKindAndItsColumnOne() {
		DmLbx.setFullViewColumnOne(0, "T", "C", "Go", (v, c) -> clicks.add("go"));
		DmLbx.showFullView(app, 0, "title", "con", false);
		EntranceActivity a = open();
		LinearLayout rows = (LinearLayout) view(a, "dm_endview_list");
		waitFor(() -> rows.getChildCount() == 4);
		assertEquals("title", text(a, "dm_endview_tv_title"));
		assertEquals("T", text(a, "dm_endview_tv_appone_title"));
		view(a, "dm_endview_tv_appone_go").performClick();
		assertEquals("[go]", clicks.toString());
	}

	@Test
	public void untitledEndPageHidesItsTopRow() {
		DmLbx.showNoTitleFullView(app);
		EntranceActivity a = open();
		assertEquals(View.GONE, view(a, "dm_endview_lin_top").getVisibility());
	}
}
