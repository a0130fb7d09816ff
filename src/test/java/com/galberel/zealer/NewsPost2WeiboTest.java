/*
 * Drives sharing a news item to Sina Weibo: the not-authorised dialog and the WeiboAuthWeb sign-in
 * when no token is stored, the NewsPost2Weibo note box and its length cap, a successful post, and
 * a repeat refused as a duplicate. A second test checks the toasts that WeiboTransmit and
 * NewsPost2Weibo show when a repost is refused or the token pair is unknown. Each post is checked
 * by reading the friends timeline back with the token pair carried in the post screen's intent.
 */
package com.galberel.zealer;

import android.content.Intent;
import android.widget.EditText;

import com.galberel.zealer.oauth.WeiboUser;
import com.galberel.zealer.sinaweibo.WeiboTransmit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsPost2WeiboTest extends SinaWeiboTestBase {

	@Test
	public void shareWithoutTokenSignsInThenPostsTheNoteOnce() throws Exception {
		ChannelCategory home = startHome();
		ActivityController<NewsDetail> detail = openFirstInlandNews(home);
		detail.get().findViewById(R.id.imgbtn_share_news).performClick();
		assertEquals(home.getString(R.string.dialog_title_didnot_auth), shownAlertTitle());
		confirmDialog();
		WeiboAuthWeb web = follow(detail.get(), WeiboAuthWeb.class);
		assertEquals("NEWS_POST", web.getIntent().getStringExtra("AUTH_FOR_WHAT"));
		signInOnPage(web, "1750000001");
		waitFor(web::isFinishing);
		// Hands the intent that WeiboAuthWeb started back to the still-open NewsDetail, which then
		// starts the post screen.
		detail.newIntent(shadowOf(web).getNextStartedActivity());

		NewsPost2Weibo post = follow(detail.get(), NewsPost2Weibo.class);
		String note = post.getIntent().getStringExtra("DEFAULT_NOTE");
		// nanoTime makes each run's text unique, so the first post is not refused as a repeat of
		// an earlier run's post.
		String words = "好文" + System.nanoTime() + " ";
		// typed is words followed by 200 copies of one character, far more than the box accepts.
		String typed = words + new String(new char[200]).replace('\0', '好');
		EditText box = (EditText) post.findViewById(R.id.news_weibo_note);
		String shown = box.getText().toString();
		box.getText().insert(0, words);
		assertEquals(words + shown, box.getText().toString());
		box.getText().insert(words.length(), typed.substring(words.length()));
		// The box holds at most 120 characters beyond the default note's share: with a
		// 30-character note, only the first 90 characters of typed stay ahead of the shown text.
		assertEquals(typed.substring(0, 120 - note.length()) + shown, box.getText().toString());
		assertEquals("已经成功发送到你的新浪微博！", toastAfter(post, R.id.imgbtn_news_post_to_weibo));
		assertTrue(post.isFinishing());
		JSONObject newest = timeline(post.getIntent().getStringExtra("USER_TOKEN"),
				post.getIntent().getStringExtra("USER_TOKEN_SECRET"), 1).getJSONObject(0);
		// The service stores the note without its edge spaces, which trim removes here as well.
		assertEquals(box.getText().toString().trim(), newest.getString("text"));
		assertEquals("1750000001", newest.getJSONObject("user").getString("id"));

		detail.get().findViewById(R.id.imgbtn_share_news).performClick();
		// A second post screen gets the same typed text; the service refuses the duplicate and the
		// screen stays open.
		NewsPost2Weibo again = follow(detail.get(), NewsPost2Weibo.class);
		((EditText) again.findViewById(R.id.news_weibo_note)).getText().insert(0, typed);
		assertEquals("新浪微博拒绝了你的转发,请勿重复提交同一消息！", toastAfter(again, R.id.imgbtn_news_post_to_weibo));
		assertFalse(again.isFinishing());
	}

	@Test
	public void refusedOrFailedPostsToastAndKeepTheScreen() throws Exception {
		// A stored user reposts message 1005 once; the second repost of the same message is
		// refused, and an unknown token pair fails in a different way, and neither failure
		// finishes the screen.
		WeiboUser user = storeSignedInUser("1750000003");
		WeiboTransmit first = transmit("1005", user.getUserToken(), user.getUserTokenSecret());
		assertEquals("转发微博成功!", toastAfter(first, R.id.imgbtn_weibo_transmit));
		WeiboTransmit again = transmit("1005", user.getUserToken(), user.getUserTokenSecret());
		assertEquals("新浪微博拒绝了你的转发,请勿重复提交同一转发!", toastAfter(again, R.id.imgbtn_weibo_transmit));
		assertFalse(again.isFinishing());
		WeiboTransmit stranger = transmit("1005", "unknown", "unknown");
		assertEquals("转发微博失败,请稍候再试!", toastAfter(stranger, R.id.imgbtn_weibo_transmit));
		assertFalse(stranger.isFinishing());

		// Built straight from an intent, without going through sign-in, with a token pair the
		// service does not accept.
		NewsPost2Weibo post = Robolectric.buildActivity(NewsPost2Weibo.class, new Intent()
				.putExtra("DEFAULT_NOTE", "新闻" + System.nanoTime())
				.putExtra("USER_TOKEN", "unknown").putExtra("USER_TOKEN_SECRET", "unknown")).setup().get();
		assertEquals("转发到新浪微博失败！请稍候再试！", toastAfter(post, R.id.imgbtn_news_post_to_weibo));
		assertFalse(post.isFinishing());
	}

	/**
	 * Starts WeiboTransmit for one message with the given token pair in its extras.
	 */
	private static WeiboTransmit transmit(String msgId, String token, String secret) {
		return Robolectric.buildActivity(WeiboTransmit.class, new Intent().putExtra("MSG_ID", msgId)
				.putExtra("USER_TOKEN", token).putExtra("USER_TOKEN_SECRET", secret)).setup().get();
	}
}
