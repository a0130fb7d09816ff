/*
 * Drives the home activity through Robolectric and checks several flows: the channel grid of nine
 * cells a page, paging by buttons and by swipe, and adding channels through CandidateChannelList.
 * It also covers removing channels in delete mode, the guide gallery, the about dialog, the exit
 * prompt, the SINA_WEIBO cell's auth flow and the version check that downloads an APK for the
 * installer. The @Before sets NewsPortal's advertised version number to 1 so no update dialog
 * shows unless a test raises it, and the @After puts it back. Helpers read the grid by walking
 * scroller pages, rows and cells, and work the candidate list through its adapter.
 */
package com.galberel.zealer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberel.zealer.customize.GalleryFlow;
import com.galberel.zealer.db.ZealerUserStatusPref;
import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.network.NewsNetworkRequest;
import com.galberel.zealer.oauth.WeiboUser;
import com.galberel.zealer.scorller.ScrollLayout;
import com.galberel.zealer.sinaweibo.WeiboHome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.NewsPortal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen ChannelCategory and the rules its parts rest on.
 */
public class ChannelCategoryTest extends AppTestBase {

	/**
	 * Labels of the first page, in order, on a first start. Several tests compare pages against
	 * it, so a change to the starting channels or their order must be made here too.
	 */
	private static final List<String> FIRST_PAGE = asList("国内", "国际", "财经", "新浪微博", "体育", "科技", "娱乐", "军事", "汽车");

	private String portalVersion;

	@Before
	public void portalHasNoNewerVersion() {
		portalVersion = NewsPortal.VERSION.getProperty("number");
		// With 1 the update check shows no dialog, as updateCheckShowsNothingWhenNotNewerOrOffline
		// checks, so ShadowDialog's latest dialog belongs to the test.
		NewsPortal.VERSION.setProperty("number", "1");
	}

	@After
	public void restorePortalVersion() {
		NewsPortal.VERSION.setProperty("number", portalVersion);
	}

	@Test
	public void homeShowsChosenChannelsInPagesOfNine() {
		ChannelCategory home = startHome();
		ScrollLayout scroller = (ScrollLayout) home.findViewById(R.id.categoryScroller);
		// Ten chosen channels fill a first page of nine and leave the tenth alone on a second.
		assertEquals(asList(FIRST_PAGE, asList("电影")), labels(home));
		// The first page's nine cells sit in three rows.
		assertEquals(3, ((ViewGroup) scroller.getChildAt(0)).getChildCount());
		ImageView icon = (ImageView) cell(home, "inland").findViewById(R.id.cell_icon);
		assertEquals(R.drawable.channel_img_inland, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("1/2", pageInfo(home));
		// Pressing next twice from the first of two pages stops on the last, so paging clamps
		// rather than wraps.
		home.findViewById(R.id.imgbtn_channel_category_next_page).performClick();
		home.findViewById(R.id.imgbtn_channel_category_next_page).performClick();
		assertEquals("2/2", pageInfo(home));
		home.findViewById(R.id.imgbtn_channel_category_perv_page).performClick();
		assertEquals("1/2", pageInfo(home));
		// A 200-pixel drag to the left, which must exceed a quarter of the scroller's width for
		// ScrollLayout to move on a page.
		swipe(scroller, 250, 50);
		assertEquals(1, scroller.getCurrScreen());
		assertEquals("2/2", pageInfo(home));
	}

	@Test
	public void tappingACellOpensItsNewsPreview() {
		ChannelCategory home = startHome();
		cell(home, "finance").performClick();
		NewsPreview preview = follow(home, NewsPreview.class);
		// The cell passes its channel code as CHANNEL_CODE, and the preview shows the matching
		// label as its topic.
		assertEquals("finance", preview.getIntent().getStringExtra("CHANNEL_CODE"));
		assertEquals("财经", ((TextView) preview.findViewById(R.id.txt_preview_topic)).getText().toString());
	}

	@Test
	public void addedChannelJoinsHome() {
		ChannelCategory home = startHome();
		choose(home, openCandidates(home), "收藏");
		// A new channel goes after the existing ones, here on the second page after 电影.
		assertEquals(asList(FIRST_PAGE, asList("电影", "收藏")), labels(home));
	}

	@Test
	public void deleteModeShowsDeleteButtonsThatDropTheirCell() {
		ChannelCategory home = startHome();
		View deleteMode = home.findViewById(R.id.imgbtn_to_del_channel);
		assertEquals(View.GONE, deleteButton(home, "tech").getVisibility());
		deleteMode.performClick();
		assertEquals(View.VISIBLE, deleteButton(home, "tech").getVisibility());
		// Deleting drops the cell at once without leaving delete mode.
		deleteButton(home, "tech").performClick();
		assertNull(cell(home, "tech"));
		// A second press leaves delete mode and hides the buttons on the remaining cells.
		deleteMode.performClick();
		assertEquals(View.GONE, deleteButton(home, "star").getVisibility());
		// A fresh home also lacks the channel, so the deletion is stored, not just shown.
		assertFalse(labels(startHome()).get(0).contains("科技"));
	}

	@Test
	public void guideButtonOpensTheGuideGallery() {
		// First use is marked done, so the guide found below comes only from the guide button.
		ChannelCategory home = startLaterHome();
		home.findViewById(R.id.imgbtn_user_guide).performClick();
		UserGuideGallery guide = follow(home, UserGuideGallery.class);
		GalleryFlow gallery = (GalleryFlow) guide.findViewById(R.id.picture_guide_gallery);
		TextView caption = (TextView) guide.findViewById(R.id.title_guide_tgallery);
		// Ten pictures; the last one, at position 9, is checked for its size.
		assertEquals(10, gallery.getCount());
		Bitmap picture = ((BitmapDrawable) ((ImageView) gallery.getAdapter().getView(9, null, gallery)).getDrawable()).getBitmap();
		// a 200x300 picture (320-pixel screen) with its reflection, half as high, beneath
		assertEquals(200, picture.getWidth());
		assertEquals(450, picture.getHeight());
		assertEquals("添加新闻频道", caption.getText().toString());
		gallery.setSelection(3);
		// Idled before reading the caption so that work queued by the selection has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("快速切换新闻频道页", caption.getText().toString());
		gallery.performItemClick(gallery.getSelectedView(), 3, 3);
		// Clicking an item shows its caption as a toast.
		assertEquals("快速切换新闻频道页", ShadowToast.getTextOfLatestToast());
		// Back finishes the guide at once, with no confirm dialog.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aboutShowsTheAboutViewUntilItsBackButton() {
		ChannelCategory home = startHome();
		home.findViewById(R.id.imgbtn_about_zealer).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		about.getWindow().getDecorView().findViewsWithText(found, home.getString(R.string.txt_intro_zealer), View.FIND_VIEWS_WITH_TEXT);
		about.getWindow().getDecorView().findViewsWithText(found, home.getString(R.string.txt_zealer_qa), View.FIND_VIEWS_WITH_TEXT);
		// Both strings must be found in the dialog's view tree.
		assertEquals(2, found.size());
		about.findViewById(R.id.imgbtn_about_back).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// 2 is newer than the app, so starting home brings up the check dialog.
		NewsPortal.VERSION.setProperty("number", "2");
		final ChannelCategory home = startHome();
		// The check runs off the main thread, so the test polls until the alert with that title
		// shows.
		waitFor(() -> home.getString(R.string.dialog_title_version_check).equals(shownAlertTitle()));
		clickYes();
		// peek leaves the intent in place so the next line can take it.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction()));
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file", install.getData().getScheme());
		File apk = new File(install.getData().getPath());
		// The APK is saved under /sdcard/zealer/version, and its bytes must equal NewsPortal's
		// file named by the apk property.
		assertEquals("/sdcard/zealer/version", apk.getParent());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/newsportal/app_version", NewsPortal.VERSION.getProperty("apk"))),
				Files.readAllBytes(apk.toPath()));
		AlertDialog downloading = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.dialog_title_downloading), shadowOf(downloading).getTitle().toString());
		// The downloading dialog was the last dialog shown and is closed by the time the installer
		// intent is started.
		assertFalse(downloading.isShowing());
	}

	@Test
	public void secondDownloadOnTheSameDayReplacesTheApk() throws Exception {
		String apk = NewsPortal.VERSION.getProperty("apk");
		NewsNetworkRequest.downloadAPKFile(apk);
		// Two downloads of the same name must leave exactly NewsPortal's bytes at the returned
		// path.
		String path = NewsNetworkRequest.downloadAPKFile(apk);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/newsportal/app_version", apk)), Files.readAllBytes(Paths.get(path)));
	}

	@Test
	public void secondDownloadMethodFetchesTheLatestVersionsApk() throws Exception {
		// downloadAPKFile2 takes no name, so it has to find the latest version's apk by itself.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/newsportal/app_version", NewsPortal.VERSION.getProperty("apk"))),
				Files.readAllBytes(Paths.get(NewsNetworkRequest.downloadAPKFile2())));
	}

	@Test
	public void backAsksBeforeExit() {
		ChannelCategory home = startHome();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(home.getString(R.string.dialog_title_exit), shownAlertTitle());
		// The back key alone does not finish; only the exit dialog's positive button does.
		assertFalse(home.isFinishing());
		clickYes();
		assertTrue(home.isFinishing());
	}

	@Test
	public void gridFollowsDeletesAndAdds() {
		ChannelCategory home = startHome();
		home.findViewById(R.id.imgbtn_channel_category_next_page).performClick();
		home.findViewById(R.id.imgbtn_to_del_channel).performClick();
		// 电影 is the only cell on the second page, so deleting it removes that page.
		deleteButton(home, "movie").performClick();
		// the page it stood on is gone, delete mode stays
		assertEquals(asList(FIRST_PAGE), labels(home));
		assertEquals("1/1", pageInfo(home));
		assertEquals(View.VISIBLE, deleteButton(home, "car").getVisibility());
		CandidateChannelList candidates = openCandidates(home);
		// Rows of channels already on home are disabled, while a deleted channel's row is enabled
		// again.
		assertTrue(row(candidates, "电影").isEnabled());
		assertFalse(row(candidates, "国际").isEnabled());
		// tap goes through performItemClick, which calls the item listener whatever the row's
		// enabled state, so 国际 is chosen even though its row is disabled.
		choose(home, candidates, "国际", "电影");
		// an owned channel chosen again keeps its place
		assertEquals(asList(FIRST_PAGE, asList("电影")), labels(home));
		candidates = openCandidates(home);
		tap(candidates, "家庭");
		candidates.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Picking 家庭 and then leaving by back adds nothing, so the grid is unchanged.
		returnResult(home, candidates);
		assertEquals(asList(FIRST_PAGE, asList("电影")), labels(home));
	}

	@Test
	public void ownedChannelsRowTakesNoTap() {
		CandidateChannelList candidates = openCandidates(startHome());
		// 体育 is on home, so its disabled row ignores the touch. 收藏 is not, and ends up the only
		// choice, reported by its code curio.
		touch(candidates, "体育");
		touch(candidates, "收藏");
		candidates.findViewById(R.id.imgbtn_finish_choose).performClick();
		assertEquals(asList("curio"), shadowOf(candidates).getResultIntent().getStringArrayListExtra("CANDIDATE_CHOSED"));
	}

	@Test
	public void sinaCellAsksForAuthUnlessATokenIsStored() {
		ChannelCategory home = startLaterHome();
		// With no stored token the cell asks for auth first.
		cell(home, "SINA_WEIBO").performClick();
		assertEquals(home.getString(R.string.dialog_title_didnot_auth), shownAlertTitle());
		clickYes();
		Intent auth = shadowOf(home).getNextStartedActivity();
		assertEquals(WeiboAuthWeb.class.getName(), auth.getComponent().getClassName());
		assertEquals("WEIBO_HOME", auth.getStringExtra("AUTH_FOR_WHAT"));
		takeNetworkDown();
		cell(home, "SINA_WEIBO").performClick();
		clickYes();
		assertEquals(home.getString(R.string.dialog_tip_weibo_auth_need_network),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(home).getNextStartedActivity());
		ZealerUserWeiboTokenAdapter tokens = new ZealerUserWeiboTokenAdapter(home);
		tokens.openUserTokenDB();
		tokens.saveUserInfo("SINA", new WeiboUser("1750000001", "阿明", "token1", "secret1"));
		tokens.closeUserTokenDB();
		// With a token stored under SINA, the tap goes straight to WeiboHome and passes the user
		// id, token and secret as extras.
		cell(home, "SINA_WEIBO").performClick();
		Intent weibo = shadowOf(home).getNextStartedActivity();
		assertEquals(WeiboHome.class.getName(), weibo.getComponent().getClassName());
		assertEquals("1750000001", weibo.getStringExtra("USER_ID"));
		assertEquals("token1", weibo.getStringExtra("USER_TOKEN"));
		assertEquals("secret1", weibo.getStringExtra("USER_TOKEN_SECRET"));
	}

	@Test
	public void updateCheckShowsNothingWhenNotNewerOrOffline() throws Exception {
		startHome();
		// Lets the update check finish before asserting that no dialog appeared.
		settleBackground();
		assertNull(ShadowDialog.getLatestDialog());
		NewsPortal.VERSION.setProperty("number", "2");
		// Offline, even a newer version shows no dialog.
		takeNetworkDown();
		startHome();
		settleBackground();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void onlyTheFirstStartOpensTheGuideByItself() {
		Intent guide = shadowOf(startHome()).getNextStartedActivity();
		assertEquals(UserGuideGallery.class.getName(), guide.getComponent().getClassName());
		// First use is stored by the first start, so a second home starts nothing by itself.
		assertNull(shadowOf(startHome()).getNextStartedActivity());
	}

	private static ChannelCategory startLaterHome() {
		ZealerUserStatusPref.editFirstUseApp(RuntimeEnvironment.getApplication(), false);
		return startHome();
	}

	/** The cell labels, page by page. */
	private static List<List<String>> labels(ChannelCategory home) {
		List<List<String>> pages = new ArrayList<List<String>>();
		ViewGroup scroller = (ViewGroup) home.findViewById(R.id.categoryScroller);
		// Walks pages, then rows, then cells, reading each cell_label, so each list is in reading
		// order.
		for (int p = 0; p < scroller.getChildCount(); p++) {
			List<String> labels = new ArrayList<String>();
			ViewGroup page = (ViewGroup) scroller.getChildAt(p);
			for (int r = 0; r < page.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) page.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					labels.add(((TextView) row.getChildAt(c).findViewById(R.id.cell_label)).getText().toString());
				}
			}
			pages.add(labels);
		}
		return pages;
	}

	private static View deleteButton(ChannelCategory home, String code) {
		// Needs a cell with that code; after a delete the tests check cell for null instead.
		return cell(home, code).findViewById(R.id.imgbtn_del_channel);
	}

	private static String pageInfo(ChannelCategory home) {
		return ((TextView) home.findViewById(R.id.txt_channel_category_page_info)).getText().toString();
	}

	private static CandidateChannelList openCandidates(ChannelCategory home) {
		home.findViewById(R.id.imgbtn_to_add_channel).performClick();
		// Presses add and builds the candidate list from the intent home just started.
		return follow(home, CandidateChannelList.class);
	}

	private static void choose(ChannelCategory home, CandidateChannelList candidates, String... names) {
		// Taps each name, presses finish, then hands the list's result back to home.
		for (String name : names) {
			tap(candidates, name);
		}
		candidates.findViewById(R.id.imgbtn_finish_choose).performClick();
		returnResult(home, candidates);
	}

	private static void returnResult(ChannelCategory home, CandidateChannelList candidates) {
		// Passes the candidate list's result code and intent to home with receiveResult, keyed by
		// the intent that started the list.
		shadowOf(home).receiveResult(candidates.getIntent(), shadowOf(candidates).getResultCode(),
				shadowOf(candidates).getResultIntent());
	}

	private static int position(CandidateChannelList candidates, String name) {
		Adapter adapter = ((ListView) candidates.findViewById(R.id.channelsListView)).getAdapter();
		int position = 0;
		// Linear search of the adapter's maps by itemTitle; there is no bound check, so the name
		// must be in the list.
		while (!name.equals(((Map<?, ?>) adapter.getItem(position)).get("itemTitle"))) {
			position++;
		}
		return position;
	}

	private static View row(CandidateChannelList candidates, String name) {
		ListView list = (ListView) candidates.findViewById(R.id.channelsListView);
		// Builds a fresh row from the adapter rather than the one on screen, so it reflects the
		// adapter's state with no layout needed.
		return list.getAdapter().getView(position(candidates, name), null, list);
	}

	private static void tap(CandidateChannelList candidates, String name) {
		ListView list = (ListView) candidates.findViewById(R.id.channelsListView);
		int position = position(candidates, name);
		// Calls the item listener directly, whether the row is enabled or not.
		list.performItemClick(row(candidates, name), position, position);
	}

	/** A finger's tap on the row, which the list takes only on a row its adapter enables. */
	private static void touch(CandidateChannelList candidates, String name) {
		ListView list = (ListView) candidates.findViewById(R.id.channelsListView);
		int position = position(candidates, name);
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// The row is scrolled into view and laid out first; its child index is its position less
		// the first visible one.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getWidth() / 2f, y, 0));
		// Idles a second so the list's delayed tap handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// The midpoint move gives onInterceptTouchEvent its chance to claim the drag before the
		// last move scrolls.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static void clickYes() {
		// Presses the latest alert's positive button and runs what it queued on the main looper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the AsyncTasks started so far (the update check) have posted and run their results. */
	private static void settleBackground() throws Exception {
		final AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks one at a time in order, so this marker runs only after
		// the tasks queued before it. The last idle then runs their posted results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
