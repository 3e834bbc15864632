package com.dm.llbx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.info.SDKString;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PagesTest extends SdkTest {
	/**
	 * The column callbacks that ran, in order.
	 */
	private final List<String> clicks = new ArrayList<String>();

	/**
	 * These DmLbx flags are static, so they are set back to false and the next test starts from
	 * that state.
	 */
	@After
	public void clearColumns() {
		DmLbx.STATE_Find_ColumnOne = false;
		DmLbx.STATE_Full_ColumnOne = false;
	}

	/** Opens the page that the last call asked for, as the system would. */
	private EntranceActivity open() {
		// Fails unless the last start was EntranceActivity; builds it with that very intent.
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
		// The server's find center has three ads.
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("发现精彩", text(a, "dm_find_tv_title"));
		assertEquals("天气通", ((TextView) rows.getChildAt(0).findViewById(
				App.getIdByName(a, "id", "dm_applist_txt_name"))).getText().toString());
		// showAdId lists the shown ads' ids, each followed by '#'.
		waitForRecord("requestType", "2", "pageId", "2", "showAdId", "10101#10102#10103#");

		assertEquals("Mine", text(a, "dm_find_tv_columnone_title"));
		view(a, "dm_find_lin_columnone").performClick();
		assertEquals("[column]", clicks.toString());
		view(a, "dm_find_tv_gamecenter").performClick();
		// The game center entry starts EntranceActivity again, on the game center page.
		assertEquals(EntranceActivity.FRAGMENT_GAMECENTER, shadowOf(app)
				.getNextStartedActivity().getIntExtra(EntranceActivity.FRAGMENT_TYPE, 0));
	}

	@Test
	public void findCenterColumnOneSpeedsUpByDefault() {
		DmLbx.showFindCenter(app);
		EntranceActivity a = open();
		assertEquals(SDKString.FIND_CENTER_COLUMN_ONE, text(a, "dm_find_tv_columnone_title"));
		view(a, "dm_find_lin_columnone").performClick();
		// The speed-up goes through ResidentService, which starts another service; deliver moves
		// that one into otherServices.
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

	/** The page shows its rows; then its view is made anew and the cached reply has none. */
	private void newReplyWithNoRows(String cacheFile, String reply, String listId) throws Exception {
		EntranceActivity a = open();
		// The cache is changed only after the first rows are shown.
		waitFor(() -> ((ListView) view(a, listId)).getCount() == 3);
		FileUtil.writeDataFile(cacheFile, reply.getBytes("utf-8"), app);
		Fragment page = a.getSupportFragmentManager().findFragmentById(
				App.getIdByName(a, "id", "dm_entrance_framelayout"));
		// Detaching and attaching rebuilds the page's view, which reads the cache again.
		a.getSupportFragmentManager().beginTransaction().detach(page).attach(page).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) view(a, listId);
		// Waits for the adapter to have no rows, then checks that the list shows none.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, list.getCount());
	}

	@Test
	public void aCenterWhoseNewReplyHasNoRowsEmptiesItsList() throws Exception {
		OmAction.showAppCenter(app);
		// App and game centers keep their rows under "bottom", the read center under "list".
		newReplyWithNoRows("applist.info", "{\"bottom\": []}", "dm_appcenter_listview");
		OmAction.showGameCenter(app);
		newReplyWithNoRows("gamelist.info", "{\"bottom\": []}", "dm_appcenter_listview");
		OmAction.showReadCenter(app);
		newReplyWithNoRows("readcenter.info", "{\"list\": []}", "dm_readcenter_listview");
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
	public void aBookRowReusedBeforeItsIconCameKeepsItsNewIcon() throws Exception {
		// The first book's icon comes from a host that answers only when the test lets it.
		byte[] png = new URL(server.baseUrl() + "img/slow.png").openStream().readAllBytes();
		CountDownLatch letGo = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try {
				// Each request waits here until letGo is counted down.
				letGo.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		slow.start();
		String first = "http://127.0.0.1:" + slow.getAddress().getPort() + "/first.png";
		String second = server.baseUrl() + "img/second.png";
		Bitmap[] icons = new Bitmap[2];
		// The second icon is loaded first; the row is expected to get this same Bitmap.
		ImageDownloader.imageDownload(second, app, (b, url) -> icons[1] = b, 300);
		waitFor(() -> icons[1] != null);
		FileUtil.writeDataFile("readcenter.info", ("{\"list\": [{\"appid\": \"b1\", \"apkname\": \"one\","
				+ " \"showform\": \"3\", \"icon\": \"" + first + "\"}, {\"appid\": \"b2\", \"apkname\": \"two\","
				+ " \"showform\": \"3\", \"icon\": \"" + second + "\"}]}").getBytes("utf-8"), app);
		try {
			OmAction.showReadCenter(app);
			EntranceActivity a = open();
			ListView list = (ListView) view(a, "dm_readcenter_listview");
			// Both book rows are laid out before one is reused.
			waitFor(() -> list.getChildCount() == 2);
			// The first row is reused for the second book while the first book's icon is on its way.
			View row = list.getChildAt(0);
			// Passing row as the view to reuse rebinds it to the second book.
			list.getAdapter().getView(1, row, list);
			// A download of its own tells when the first icon has come through.
			ImageDownloader.imageDownload(first, app, (b, url) -> icons[0] = b, 300);
			// Only now does the slow host answer.
			letGo.countDown();
			waitFor(() -> icons[0] != null);
			ImageView pic = (ImageView) row.findViewById(App.getIdByName(a, "id", "dm_readlist_img_pic"));
			// The late first icon must not replace the second book's icon in the reused row.
			assertSame(icons[1], ((BitmapDrawable) pic.getDrawable()).getBitmap());
		} finally {
			// Stops the slow host at once, even if an assertion failed.
			slow.stop(0);
		}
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
		// The first back goes back in the page, is handled, and leaves the activity open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(a.isFinishing());
		// The second back has no page to go back to and closes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void trafficPageSendsTheOperatorsSmsAndReadsEachReply() {
		OmAction.showLiuLiang(app);
		EntranceActivity a = open();
		view(a, "dm_liu_liang_text_check").performClick();
		// Without a Unicom SIM, the query goes to 10086.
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
		// Used and left are read from each reply: "1GB200MB" is 1024 + 200 = 1224.0M. A reply from
		// 10000 is not read, returns false and leaves the text as it was.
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
		// Four rows, one of each kind.
		waitFor(() -> rows.getChildCount() == 4);
		assertEquals("title", text(a, "dm_endview_tv_title"));
		assertEquals("T", text(a, "dm_endview_tv_appone_title"));
		view(a, "dm_endview_tv_appone_go").performClick();
		assertEquals("[go]", clicks.toString());
	}

	@Test
	public void endPageRowsFollowEachOtherPastARowOfUnknownKind() throws Exception {
		// showType "9" is of no known kind; only the book row that follows it shows.
		FileUtil.writeDataFile("endview.info", ("[{\"appid\": \"a1\", \"apkname\": \"odd\", \"showform\": \"0\","
				+ " \"showType\": \"9\"}, {\"appid\": \"a2\", \"apkname\": \"book\", \"showform\": \"0\","
				+ " \"showType\": \"1\"}]").getBytes("utf-8"), app);
		DmLbx.showFullView(app, 0, "title", "con", false);
		EntranceActivity a = open();
		LinearLayout rows = (LinearLayout) view(a, "dm_endview_list");
		waitFor(() -> rows.getChildCount() == 1);
	}

	@Test
	public void anEndPageThatTheSystemMakesAnewKeepsItsTitleAndStaysOnePage() {
		DmLbx.showFullView(app, 0, "title", "con", false);
		ActivityController<EntranceActivity> page = Robolectric.buildActivity(EntranceActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// recreate destroys the activity and builds it again from its saved state.
		page.recreate();
		EntranceActivity a = page.get();
		assertEquals("title", text(a, "dm_endview_tv_title"));
		// One back stack entry: the end page is not added a second time on recreate.
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void untitledEndPageHidesItsTopRow() {
		DmLbx.showNoTitleFullView(app);
		EntranceActivity a = open();
		assertEquals(View.GONE, view(a, "dm_endview_lin_top").getVisibility());
	}
}
