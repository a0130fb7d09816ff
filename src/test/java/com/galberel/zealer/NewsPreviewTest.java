/*
 * Exercises NewsPreview, the paged channel preview, against the news cache database that
 * ZealerNewsCacheDatabaseAdapter also opens: the first load, reads from the cache, loading further
 * batches while paging forward, refresh, expiry of cached rows and the network-failure dialogs. It
 * also checks the PullNewsService parser and the 45-minute refetch rule in WeiboUtils. Helpers
 * count pages in the ScrollLayout and read titles straight from the channel_news table, so the
 * screen can be compared entry for entry with the cache; the latest dialog being up is taken to
 * mean a load is running.
 */
package com.galberel.zealer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galberel.zealer.db.ZealerNewsCacheDatabaseAdapter;
import com.galberel.zealer.helper.WeiboUtils;
import com.galberel.zealer.scorller.ScrollLayout;
import com.galberel.zealer.xml.News;
import com.galberel.zealer.xml.PullNewsService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsPreviewTest extends AppTestBase {

	/**
	 * Opened directly with SQLiteDatabase so tests can read and rewrite rows outside the app's own
	 * adapter.
	 */
	private static final String CACHE_DB = "/data/data/com.galberel.zealer/databases/zealer_news_cache.db3";
	/**
	 * The twelfth inland title, which is not in the first batch and opens page five once the
	 * second batch loads.
	 */
	private static final String INLAND_12TH = "冰雪旅游迎来客流高峰";

	@Test
	public void readsChannelNewsFromHome() throws Exception {
		ChannelCategory home = startHome();
		cell(home, "inland").performClick();
		NewsPreview preview = follow(home, NewsPreview.class);
		// The first batch of 11 titles spreads over four pages.
		waitForPages(preview, 4);
		assertEquals("国内", text(preview, R.id.txt_preview_topic));
		assertEquals("1/4", text(preview, R.id.txt_news_preview_page_info));
		assertEquals("多地迎来今冬首场降雪", title(preview, 0, R.id.title01));
		// The source line is the site and the time distance, joined by two spaces.
		assertEquals("新华网  6分钟前", ((TextView) scroller(preview).getChildAt(0).findViewById(R.id.source01)).getText().toString());
		// The pages show exactly the cached titles, in the same newest-first order.
		assertEquals(cachedTitles("inland"), shownTitles(preview));
		assertEquals(11, cachedTitles("inland").size());
		preview.findViewById(R.id.imgbtn_news_previrew_next_page).performClick();
		assertEquals("2/4", text(preview, R.id.txt_news_preview_page_info));
		preview.findViewById(R.id.imgbtn_news_preview_perv_page).performClick();
		assertEquals("1/4", text(preview, R.id.txt_news_preview_page_info));
		preview.findViewById(R.id.imgbtn_preview_back_category).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void sameChannelAgainReadsTheCacheAndTipsOnce() throws Exception {
		NewsPreview first = open("inland");
		waitForPages(first, 4);
		// The tip toast has its own view, so its text is read from pop_tip_txt.
		View tip = ShadowToast.getLatestToast().getView();
		assertEquals("点击标题,查看新闻内容.", ((TextView) tip.findViewById(R.id.pop_tip_txt)).getText().toString());
		int toasts = ShadowToast.shownToastCount();
		first.finish();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CACHE_DB, null, SQLiteDatabase.OPEN_READWRITE);
		// Rewrites every cached title with its row id, so the second open can tell a cache read
		// from a portal read.
		db.execSQL("update channel_news set news_title = 'cached ' || _id");
		db.close();
		NewsPreview again = open("inland");
		// no waiting: the pages are there as soon as the screen is
		assertEquals(4, scroller(again).getChildCount());
		assertEquals(cachedTitles("inland"), shownTitles(again));
		assertTrue(shownTitles(again).get(0).startsWith("cached "));
		// No new toast: the tip is not shown again on the second open.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void nextBatchAtSecondToLastPageUpToSixteenPages() throws Exception {
		NewsPreview preview = open("inland");
		waitForPages(preview, 4);
		View next = preview.findViewById(R.id.imgbtn_news_previrew_next_page);
		// Page two of four loads nothing; the next click, onto page three, the second-to-last,
		// loads the second batch.
		next.performClick();
		assertFalse(loading());
		next.performClick();
		waitForPages(preview, 8);
		assertEquals(INLAND_12TH, title(preview, 4, R.id.title01));
		// Screen index 14 is page 15 of 16; each click here may start a load, which is waited out
		// before the next click.
		while (scroller(preview).getCurrScreen() < 14) {
			next.performClick();
			waitFor(() -> !loading());
		}
		assertEquals(16, scroller(preview).getChildCount());
		// With 16 pages already built, reaching the last page starts no further load.
		next.performClick();
		assertFalse(loading());
		assertEquals("16/16", text(preview, R.id.txt_news_preview_page_info));
		// Four batches of 11 rows each are cached, 44 in all.
		assertEquals(44, cachedTitles("inland").size());
	}

	@Test
	public void refreshStartsAgainFromTheFirstBatch() throws Exception {
		NewsPreview preview = open("inland");
		waitForPages(preview, 4);
		// The first load leaves no visit time; the refresh below records one.
		assertNull(lastVisit("inland"));
		// Snapping to index 2, page three, loads the second batch just as the next button does.
		scroller(preview).snapToScreen(2);
		waitForPages(preview, 8);
		preview.findViewById(R.id.imgbtn_preview_refresh).performClick();
		waitForPages(preview, 4);
		assertEquals("1/4", text(preview, R.id.txt_news_preview_page_info));
		// The refresh recorded a visit time less than 45 minutes old.
		assertFalse(WeiboUtils.isNeedRequestNewsFromRemote(lastVisit("inland")));
		// the second batch is read from the cache again, at once
		scroller(preview).snapToScreen(2);
		assertEquals(8, scroller(preview).getChildCount());
		assertEquals(INLAND_12TH, title(preview, 4, R.id.title01));
		// Page one holds the first batch again, so the refresh started over rather than appending.
		assertEquals("多地迎来今冬首场降雪", title(preview, 0, R.id.title01));
	}

	@Test
	public void shortBatchEndsOnAPartlyFilledPage() throws Exception {
		NewsPreview preview = open("international");
		waitForPages(preview, 3);
		assertEquals("1/3", text(preview, R.id.txt_news_preview_page_info));
		List<String> cached = cachedTitles("international");
		// Seven titles leave one slot empty on the third page, which shownTitles reads as an empty
		// title.
		assertEquals(7, cached.size());
		cached.add("");
		assertEquals(cached, shownTitles(preview));
	}

	@Test
	public void newsWithoutAnImageUrlFillsASlotThatShowsAnImage() {
		takeNetworkDown();
		NewsPreview preview = open("inland");
		View page = LayoutInflater.from(preview).inflate(R.layout.news_template_03, null);
		// The second item has null where the first has an empty string; the fill still puts its
		// title in the second slot.
		preview.fillTemplateWithNews(Arrays.asList(new News(1, "有图", "新华网", "", "<p>1</p>", "", "1分钟前", ""),
				new News(2, "无图", "人民网", "", "<p>2</p>", null, "2分钟前", "")), page);
		assertEquals("无图", ((TextView) page.findViewById(R.id.title02)).getText().toString());
	}

	@Test
	public void expiredRowsGoOnlyWhenThePortalAnswers() throws Exception {
		NewsPreview inland = open("inland");
		waitForPages(inland, 4);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CACHE_DB, null, SQLiteDatabase.OPEN_READWRITE);
		// Ages every inland row and marks its title, so rows the portal replaces can be told
		// apart.
		db.execSQL("update channel_news set news_title = 'old ' || _id, news_cache_time = '2000-01-01 08:00:00'");
		// Copies the aged rows into the curio channel, for which the portal returns no news.
		db.execSQL("insert into channel_news (news_channel, news_title, news_site, news_time, news_img_url, news_content,"
				+ " news_time_distance, news_raw_url, news_cache_time) select 'curio', news_title, news_site, news_time,"
				+ " news_img_url, news_content, news_time_distance, news_raw_url, news_cache_time from channel_news");
		db.close();
		inland.findViewById(R.id.imgbtn_preview_refresh).performClick();
		waitFor(() -> !loading());
		// The portal answered for inland, so the aged rows gave way to fresh ones.
		assertEquals(shownTitles(inland), cachedTitles("inland"));
		assertFalse(shownTitles(inland).get(0).startsWith("old "));

		NewsPreview curio = open("curio");
		curio.findViewById(R.id.imgbtn_preview_refresh).performClick();
		waitFor(() -> "网络不给力".equals(shownAlertTitle()));
		// The curio refresh failed, so all 11 aged rows stay in the cache.
		assertEquals(11, cachedTitles("curio").size());
		clickPositive();
		// The screen has cached pages, so confirming the dialog leaves it open, unlike the empty
		// case below.
		assertFalse(curio.isFinishing());
	}

	@Test
	public void emptyAnswerWarnsAndClosesAnEmptyScreen() throws Exception {
		NewsPreview preview = open("curio");
		waitFor(() -> "网络不给力".equals(shownAlertTitle()));
		// No cache and no answer leave no pages, and confirming the dialog closes the screen.
		assertEquals(0, scroller(preview).getChildCount());
		clickPositive();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void refreshWithoutNetworkOffersTheSettings() throws Exception {
		takeNetworkDown();
		NewsPreview preview = open("inland");
		// Runs the queued main-thread work first, so any start-up load has had its chance before
		// checking that no dialog is up.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading());
		preview.findViewById(R.id.imgbtn_preview_refresh).performClick();
		// Offline, the refresh asks first, and the dialog's positive button opens the wireless
		// settings.
		assertEquals("网络检查", shownAlertTitle());
		clickPositive();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(preview).getNextStartedActivity().getAction());
	}

	@Test
	public void parserGivesAnEmptyListForABrokenStream() {
		// Cut off inside the second item: the parser drops even the complete first item and gives
		// an empty list, as it does for a null stream.
		String broken = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><newslist><news><title>a</title><site>b</site></news><news><title>c";
		assertTrue(PullNewsService.getNewsFromXML(new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8))).isEmpty());
		assertTrue(PullNewsService.getNewsFromXML(null).isEmpty());
	}

	@Test
	public void portalIsAskedAgainFortyFiveMinutesAfterTheLastVisit() {
		// Null, empty or unparsable times are all due; a parsed time is due once 45 minutes have
		// passed, so 44 minutes is not and 45 is.
		assertTrue(WeiboUtils.isNeedRequestNewsFromRemote(null));
		assertTrue(WeiboUtils.isNeedRequestNewsFromRemote(""));
		assertTrue(WeiboUtils.isNeedRequestNewsFromRemote("yesterday"));
		assertFalse(WeiboUtils.isNeedRequestNewsFromRemote(minutesAgo(44)));
		assertTrue(WeiboUtils.isNeedRequestNewsFromRemote(minutesAgo(45)));
	}

	/**
	 * Starts the preview for a channel code directly, using the code as the shown channel name
	 * too.
	 */
	private static NewsPreview open(String channel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsPreview.class)
				.putExtra("CHANNEL_CODE", channel).putExtra("CHANNEL_NAME", channel);
		return Robolectric.buildActivity(NewsPreview.class, intent).setup().get();
	}

	private static ScrollLayout scroller(NewsPreview preview) {
		return (ScrollLayout) preview.findViewById(R.id.newsPreviewScroller);
	}

	/**
	 * Waits until the scroller holds exactly count pages.
	 */
	private static void waitForPages(NewsPreview preview, int count) throws Exception {
		waitFor(() -> scroller(preview).getChildCount() == count);
	}

	/**
	 * Loading means the latest dialog is still showing; once it is dismissed this turns false.
	 */
	private static boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(NewsPreview preview, int id) {
		return ((TextView) preview.findViewById(id)).getText().toString();
	}

	private static String title(NewsPreview preview, int page, int id) {
		return ((TextView) scroller(preview).getChildAt(page).findViewById(id)).getText().toString();
	}

	/**
	 * Reads titles page by page in slot order, skipping slots a page's layout lacks, so pages
	 * built from different templates line up with the cache list.
	 */
	private static List<String> shownTitles(NewsPreview preview) {
		List<String> titles = new ArrayList<String>();
		for (int page = 0; page < scroller(preview).getChildCount(); page++) {
			for (int id : new int[] { R.id.title01, R.id.title02, R.id.title03 }) {
				if (scroller(preview).getChildAt(page).findViewById(id) != null) {
					titles.add(title(preview, page, id));
				}
			}
		}
		return titles;
	}

	private static List<String> cachedTitles(String channel) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CACHE_DB, null, SQLiteDatabase.OPEN_READONLY);
		// Newest news_time first, the order the preview shows.
		Cursor cursor = db.rawQuery("select news_title from channel_news where news_channel = ? order by news_time desc",
				new String[] { channel });
		List<String> titles = new ArrayList<String>();
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return titles;
	}

	/**
	 * Reads the channel's last visit through the app's own adapter, opening and closing it around
	 * the call.
	 */
	private static String lastVisit(String channel) {
		ZealerNewsCacheDatabaseAdapter adapter = new ZealerNewsCacheDatabaseAdapter(RuntimeEnvironment.getApplication());
		adapter.openNewsCacheDB();
		String time = adapter.getLastVisitTime(channel);
		adapter.closeNewsCacheDB();
		return time;
	}

	/**
	 * Uses the format the refetch check accepts, in the default time zone, with 60000 ms to a
	 * minute.
	 */
	private static String minutesAgo(int minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}
}
