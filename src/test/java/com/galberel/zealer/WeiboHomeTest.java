/*
 * Drives the Sina Weibo timeline screen under Robolectric and checks the screen against what the
 * Weibo server returns for the same signed-in user. Most tests store a user, open the timeline
 * from the home screen's SINA_WEIBO cell and wait for four pages of three message blocks. From
 * there they follow clicks into the detail and repost screens and compare texts, ids and
 * visibility with timeline JSON fetched directly with the user's token and secret. The last tests
 * write message lists straight into the news cache database, or call the WeiboUtils time helpers
 * with times produced by ago().
 */
package com.galberel.zealer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberel.zealer.db.ZealerNewsCacheDatabaseAdapter;
import com.galberel.zealer.helper.WeiboUtils;
import com.galberel.zealer.oauth.WeiboUser;
import com.galberel.zealer.scorller.ScrollLayout;
import com.galberel.zealer.sinaweibo.WeiboDetail;
import com.galberel.zealer.sinaweibo.WeiboHome;
import com.galberel.zealer.sinaweibo.WeiboMsgRetweetedVO;
import com.galberel.zealer.sinaweibo.WeiboMsgVO;
import com.galberel.zealer.sinaweibo.WeiboTransmit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeiboHomeTest extends SinaWeiboTestBase {

	/**
	 * Parallel to TEXTS: index b names the clickable block of the b-th message on a page, and
	 * TEXTS[b] names that message's text view, whose tag holds the message id.
	 */
	private static final int[] BLOCKS = { R.id.weibo_block01, R.id.weibo_block02, R.id.weibo_block03 };
	private static final int[] TEXTS = { R.id.weibo_msg_info01, R.id.weibo_msg_info02, R.id.weibo_msg_info03 };
	/**
	 * One minute in milliseconds, the unit the tests use to build past times with ago().
	 */
	private static final long MINUTE = 60 * 1000;

	@Test
	public void sinaCellWithTokenShowsTimelineInPagesOfThree() throws Exception {
		WeiboUser user = storeSignedInUser("1750000003");
		WeiboHome weibo = openTimeline();
		ScrollLayout pages = (ScrollLayout) weibo.findViewById(R.id.newsPreviewScroller);
		// Reads the three message texts from each of the first four pages, giving twelve texts,
		// the count the timeline is expected to show when it first opens.
		List<String> shown = new ArrayList<String>();
		for (int p = 0; p < 4; p++) {
			for (int text : TEXTS) {
				shown.add(((TextView) pages.getChildAt(p).findViewById(text)).getText().toString());
			}
		}
		// The twelve newest statuses fetched directly with the same token and secret; both lists
		// are sorted before comparing, so only the set of texts must match, not their order on the
		// pages.
		JSONArray newest = timeline(user.getUserToken(), user.getUserTokenSecret(), 12);
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < newest.length(); i++) {
			expected.add(newest.getJSONObject(i).getString("text"));
		}
		Collections.sort(shown);
		Collections.sort(expected);
		assertEquals(expected, shown);

		TextView pageInfo = (TextView) weibo.findViewById(R.id.txt_news_preview_page_info);
		View next = weibo.findViewById(R.id.imgbtn_news_previrew_next_page);
		// The page label reads "current/total", so one click forward from the first of four pages
		// gives "2/4" and one click back gives "1/4" again.
		next.performClick();
		assertEquals("2/4", pageInfo.getText().toString());
		weibo.findViewById(R.id.imgbtn_news_preview_perv_page).performClick();
		assertEquals("1/4", pageInfo.getText().toString());
		// Two further clicks reach the third of four pages, and the test then waits until the
		// layout holds more than four pages, so more messages have been added behind the last
		// page.
		next.performClick();
		next.performClick();
		waitFor(() -> pages.getChildCount() > 4);
		// Refresh must drop the extra pages again and go back to the first of four.
		weibo.findViewById(R.id.imgbtn_preview_refresh).performClick();
		waitFor(() -> pages.getChildCount() == 4);
		assertEquals("1/4", pageInfo.getText().toString());
	}

	@Test
	public void messageOpensDetailThatSharesAndGoesHome() throws Exception {
		WeiboUser user = storeSignedInUser("1750000001");
		WeiboHome weibo = openTimeline();
		View page = ((ScrollLayout) weibo.findViewById(R.id.newsPreviewScroller)).getChildAt(0);
		TextView text = (TextView) page.findViewById(R.id.weibo_msg_info01);
		// The first block of the first page opens WeiboDetail, which must show the same message
		// text and user name as the block.
		page.findViewById(R.id.weibo_block01).performClick();
		WeiboDetail detail = follow(weibo, WeiboDetail.class);
		assertEquals(text.getText().toString(), textOf(detail, R.id.weibo_detail_msg_text));
		assertEquals(((TextView) page.findViewById(R.id.weibo_list_user_name01)).getText().toString(),
				textOf(detail, R.id.weibo_detail_user_name));
		// The text view's tag carries the message id, the id the detail and repost screens work
		// with.
		String msgId = text.getTag().toString();
		// visitWeiboMsgPage gives true for the id of a shown message and false for an id the
		// timeline does not hold.
		assertTrue(detail.visitWeiboMsgPage(user.getUserId(), msgId));
		assertFalse(detail.visitWeiboMsgPage(user.getUserId(), "99999999"));

		// The share button must start WeiboTransmit and pass the message id in the MSG_ID extra.
		detail.findViewById(R.id.imgbtn_weibo_share_to_mine).performClick();
		Intent transmit = shadowOf(detail).getNextStartedActivity();
		assertEquals(WeiboTransmit.class.getName(), transmit.getComponent().getClassName());
		assertEquals(msgId, transmit.getStringExtra("MSG_ID"));
		// The back button must start ChannelCategory with FLAG_ACTIVITY_CLEAR_TOP and finish the
		// detail screen.
		detail.findViewById(R.id.imgbtn_weibo_back_category).performClick();
		Intent home = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChannelCategory.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void repostFromDetailLandsOnTheTimeline() throws Exception {
		WeiboUser user = storeSignedInUser("1750000004");
		WeiboHome weibo = openTimeline();
		View page = ((ScrollLayout) weibo.findViewById(R.id.newsPreviewScroller)).getChildAt(0);
		String msgId = page.findViewById(R.id.weibo_msg_info02).getTag().toString();
		page.findViewById(R.id.weibo_block02).performClick();
		WeiboDetail detail = follow(weibo, WeiboDetail.class);
		detail.findViewById(R.id.imgbtn_weibo_share_to_mine).performClick();
		WeiboTransmit transmit = follow(detail, WeiboTransmit.class);
		// The typed text is "转发 a+b ", the current nanoTime and sixty copies of 转, so it is longer
		// than sixty characters. The "+" is present because the server side decodes form values
		// with URLDecoder, where an unencoded "+" would arrive as a space and fail the final text
		// check.
		String typed = "转发 a+b " + System.nanoTime() + new String(new char[60]).replace('\0', '转');
		((EditText) transmit.findViewById(R.id.weibo_comment_note)).getText().insert(0, typed);
		// Sending the repost must show the toast "转发微博成功!" and close the repost screen.
		assertEquals("转发微博成功!", toastAfter(transmit, R.id.imgbtn_weibo_transmit));
		assertTrue(transmit.isFinishing());
		// The newest status on the timeline must now be this user's repost of msgId. Its text must
		// be the first sixty typed characters followed by ten newlines, so the app shortens and
		// pads what was typed.
		JSONObject newest = timeline(user.getUserToken(), user.getUserTokenSecret(), 1).getJSONObject(0);
		assertEquals(user.getUserId(), newest.getJSONObject("user").getString("id"));
		assertEquals(msgId, newest.getJSONObject("retweeted_status").getString("id"));
		assertEquals(typed.substring(0, 60) + "\n\n\n\n\n\n\n\n\n\n", newest.getString("text"));
	}

	@Test
	public void retweetBlockIsShownOnlyForReposts() throws Exception {
		WeiboUser user = storeSignedInUser("1750000002");
		// The timeline is fetched before the screen is opened, so each block's id can be looked up
		// among these twelve statuses.
		JSONArray newest = timeline(user.getUserToken(), user.getUserTokenSecret(), 12);
		WeiboHome weibo = openTimeline();
		ScrollLayout pages = (ScrollLayout) weibo.findViewById(R.id.newsPreviewScroller);
		int reposts = 0;
		for (int p = 0; p < 4; p++) {
			// Each page is scrolled into view before its three blocks are clicked in turn.
			pages.snapToScreen(p);
			for (int b = 0; b < 3; b++) {
				pages.getChildAt(p).findViewById(BLOCKS[b]).performClick();
				WeiboDetail detail = follow(weibo, WeiboDetail.class);
				JSONObject retweeted = null;
				// Finds the JSON status whose id equals the clicked text view's tag; retweeted
				// stays null when that status has no retweeted_status.
				for (int i = 0; i < newest.length(); i++) {
					if (newest.getJSONObject(i).getString("id").equals(pages.getChildAt(p).findViewById(TEXTS[b]).getTag())) {
						retweeted = newest.getJSONObject(i).optJSONObject("retweeted_status");
					}
				}
				View block = detail.findViewById(R.id.weibo_retweeted_block);
				// The retweeted block must be VISIBLE exactly when the status reposts another, and
				// GONE otherwise; its text is "@screen_name:" followed by a newline and the
				// reposted text.
				assertEquals(retweeted != null ? View.VISIBLE : View.GONE, block.getVisibility());
				if (retweeted != null) {
					reposts++;
					assertEquals("@" + retweeted.getJSONObject("user").getString("screen_name") + ":\n"
							+ retweeted.getString("text"), textOf(detail, R.id.weibo_retweeted_msg_text));
				}
			}
		}
		// Among the twelve newest statuses there must be both reposts and plain messages, so both
		// branches above were checked.
		assertTrue(reposts > 0 && reposts < 12);
		waitFor(() -> pages.getChildCount() > 4);
	}

	@Test
	public void shortCachedBatchEndsOnAPartlyFilledPage() throws Exception {
		List<WeiboMsgVO> messages = new ArrayList<WeiboMsgVO>();
		// Four cached messages, s1 to s4, posted 1 to 4 minutes ago, so s1 is the newest and s4
		// the oldest.
		for (int i = 1; i <= 4; i++) {
			messages.add(new WeiboMsgVO("SINA", "s" + i, "1750000001", "张小明", "", ago(i * MINUTE), "消息" + i, "", ""));
		}
		ZealerNewsCacheDatabaseAdapter cache = new ZealerNewsCacheDatabaseAdapter(RuntimeEnvironment.getApplication());
		cache.openNewsCacheDB();
		cache.cacheWeiboMsgs("SINA", messages, Collections.<WeiboMsgRetweetedVO>emptyList());
		cache.closeNewsCacheDB();
		// WeiboHome is started directly with the user id, token and secret extras, without going
		// through the home screen.
		WeiboHome weibo = Robolectric.buildActivity(WeiboHome.class, new Intent().putExtra("USER_ID", "1750000001")
				.putExtra("USER_TOKEN", "token1").putExtra("USER_TOKEN_SECRET", "secret1")).setup().get();
		ScrollLayout pages = (ScrollLayout) weibo.findViewById(R.id.newsPreviewScroller);
		// Four messages at three per page make two pages: s1 to s3 on the first and s4 alone on
		// the second. So "消息4" opens the second page, and the newest messages come first.
		assertEquals(2, pages.getChildCount());
		assertEquals("1/2", textOf(weibo, R.id.txt_news_preview_page_info));
		assertEquals("消息4", ((TextView) pages.getChildAt(1).findViewById(R.id.weibo_msg_info01)).getText().toString());
	}

	@Test
	public void timeDistanceAndSyncInterval() {
		// Whole units are truncated: 2 days 3 hours gives "2天前", 3 hours 10 minutes gives "3小时前",
		// and 5 minutes 30 seconds gives "5分钟前".
		assertEquals("2天前", WeiboUtils.computeTimeDistance(ago(2 * 24 * 60 * MINUTE + 3 * 60 * MINUTE)));
		assertEquals("3小时前", WeiboUtils.computeTimeDistance(ago(3 * 60 * MINUTE + 10 * MINUTE)));
		assertEquals("5分钟前", WeiboUtils.computeTimeDistance(ago(5 * MINUTE + 30 * 1000)));
		// ago() keeps only whole seconds, which can add up to a second, so 30 seconds ago may read
		// as 30 or 31 seconds.
		assertTrue(WeiboUtils.computeTimeDistance(ago(30 * 1000)).matches("3[01]秒前"));
		// No last sync time (null) means a sync is needed; 16 minutes ago needs one and 14 minutes
		// ago does not, so the limit lies between those two.
		assertTrue(WeiboUtils.isNeedSyncWeiboMsgs(null));
		assertTrue(WeiboUtils.isNeedSyncWeiboMsgs(ago(16 * MINUTE)));
		assertFalse(WeiboUtils.isNeedSyncWeiboMsgs(ago(14 * MINUTE)));
	}

	@Test
	public void cacheKeepsTheSixtyNewestMessagesAndTheirRetweets() {
		List<WeiboMsgVO> messages = new ArrayList<WeiboMsgVO>();
		// Seventy messages where m_i was posted (70 - i) minutes ago, so m70 is the newest and m1
		// the oldest.
		for (int i = 1; i <= 70; i++) {
			messages.add(new WeiboMsgVO("SINA", "m" + i, "1750000001", "张小明", "", ago((70 - i) * MINUTE),
					"消息" + i, "", ""));
		}
		ZealerNewsCacheDatabaseAdapter cache = new ZealerNewsCacheDatabaseAdapter(RuntimeEnvironment.getApplication());
		cache.openNewsCacheDB();
		// A first batch of m1 to m40 with a retweet of m1, then all seventy with a retweet of m70.
		cache.cacheWeiboMsgs("SINA", messages.subList(0, 40), Collections.singletonList(retweetOf("m1")));
		cache.cacheWeiboMsgs("SINA", messages, Collections.singletonList(retweetOf("m70")));
		Cursor cached = cache.getCacheWeiboNews("SINA", 100, 0);
		// Only the sixty newest are kept, m70 down to m11. The retweet attached to the dropped m1
		// goes with it, while m70's retweet stays.
		assertEquals(60, cached.getCount());
		cached.moveToFirst();
		assertEquals("m70", cached.getString(cached.getColumnIndex("msg_id")));
		cached.moveToLast();
		assertEquals("m11", cached.getString(cached.getColumnIndex("msg_id")));
		assertEquals(0, cache.getCacheWeiboMsgRetweeted("SINA", "m1").getCount());
		assertEquals(1, cache.getCacheWeiboMsgRetweeted("SINA", "m70").getCount());
		cache.closeNewsCacheDB();
	}

	private static WeiboHome openTimeline() throws Exception {
		ChannelCategory home = startHome();
		cell(home, "SINA_WEIBO").performClick();
		WeiboHome weibo = follow(home, WeiboHome.class);
		// Opening counts as done once the layout holds four pages, twelve messages at three per
		// page.
		waitFor(() -> ((ScrollLayout) weibo.findViewById(R.id.newsPreviewScroller)).getChildCount() == 4);
		return weibo;
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The time millis before now, as "yyyy-MM-dd HH:mm:ss" in the default time zone, so
	 * milliseconds are dropped.
	 */
	private static String ago(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - millis));
	}

	/**
	 * A retweet record tying message msgId to a retweeted message "r" + msgId by user 1750000002.
	 */
	private static WeiboMsgRetweetedVO retweetOf(String msgId) {
		WeiboMsgRetweetedVO retweet = new WeiboMsgRetweetedVO();
		retweet.setWeiboType("SINA");
		retweet.setWeiboMsgId(msgId);
		retweet.setrMsgId("r" + msgId);
		retweet.setrUserID("1750000002");
		return retweet;
	}
}
