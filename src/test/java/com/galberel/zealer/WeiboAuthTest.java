/*
 * Checks both Sina sign-in paths and what they store: WeiboAuthWeb, which drives the sign-in page
 * inside the app's WebView, and WeiboAuth, which hands the authorise URL to a browser and then
 * reads the callback intent. Each path checks which screen opens next and counts the user's rows
 * in the user_weibo_token table, read directly. A further test covers getPin, the PIN extraction
 * WeiboAuthWeb uses, and the failure dialog when a page has no PIN.
 */
package com.galberel.zealer;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.sinaweibo.WeiboHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeiboAuthTest extends SinaWeiboTestBase {

	@Test
	public void sinaCellWithoutTokenSignsInOnThePageAndOpensTimeline() throws Exception {
		ChannelCategory home = startHome();
		// Without a stored token the Sina cell first shows the not-authorised dialog; confirming
		// it opens WeiboAuthWeb.
		cell(home, "SINA_WEIBO").performClick();
		assertEquals(home.getString(R.string.dialog_title_didnot_auth), shownAlertTitle());
		confirmDialog();
		WeiboAuthWeb web = follow(home, WeiboAuthWeb.class);
		signInOnPage(web, "1750000001");
		waitFor(web::isFinishing);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(WeiboHome.class.getName(), next.getComponent().getClassName());
		assertEquals("1750000001", next.getStringExtra("USER_ID"));
		// Exactly one row is stored, holding the token handed to WeiboHome.
		assertEquals(Collections.singletonList(next.getStringExtra("USER_TOKEN")), storedTokens("1750000001"));
	}

	@Test
	public void callbackSignInStoresTokenAndReturnsToNewsAndFinishesEitherWay() throws Exception {
		ActivityController<WeiboAuth> auth = startWeiboAuth("NEWS_POST");
		Intent browser = shadowOf(auth.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The Location header of the form post carries the callback with the app's myapp scheme.
		Intent callback = callbackAfterBrowser(browser, "1750000002");
		assertTrue(callback.getDataString().startsWith("myapp://WeiboAuth?oauth_token="));
		auth.newIntent(callback);
		// For NEWS_POST the callback stores the token, finishes WeiboAuth and returns to
		// NewsDetail with FINISH_AUTH set.
		assertTrue(auth.get().isFinishing());
		Intent next = shadowOf(auth.get()).getNextStartedActivity();
		assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FINISH_AUTH", false));
		assertEquals(1, storedTokens("1750000002").size());

		ActivityController<WeiboAuth> refused = startWeiboAuth("WEIBO_HOME");
		// Drains the browser intent so the check below sees only what the callback starts.
		shadowOf(refused.get()).getNextStartedActivity();
		// A callback with a made-up token and verifier still finishes the screen but opens nothing
		// and leaves the earlier user's row count unchanged.
		refused.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://WeiboAuth?oauth_token=x&oauth_verifier=123456")));
		assertTrue(refused.get().isFinishing());
		assertNull(shadowOf(refused.get()).getNextStartedActivity());
		assertEquals(1, storedTokens("1750000002").size());
	}

	@Test
	public void signingInAgainUpdatesTheUsersRowInsteadOfAddingOne() throws Exception {
		// a store whose database is not open knows no user
		assertFalse(new ZealerUserWeiboTokenAdapter(RuntimeEnvironment.getApplication()).isUserAuthed("SINA", "1750000004"));
		WeiboAuthWeb web = startWeiboAuthWeb();
		signInOnPage(web, "1750000004");
		waitFor(web::isFinishing);
		ActivityController<WeiboAuth> auth = startWeiboAuth("WEIBO_HOME");
		// The same user signed in again by the browser path still has a single row.
		auth.newIntent(callbackAfterBrowser(shadowOf(auth.get()).getNextStartedActivity(), "1750000004"));
		assertEquals(1, storedTokens("1750000004").size());
		SQLiteDatabase db = openTokenDB();
		Cursor row = db.rawQuery("select user_name from user_weibo_token where user_id = ?", new String[] { "1750000004" });
		row.moveToFirst();
		// The updated row carries the user name the service reports for this user.
		assertEquals("TechLover", row.getString(0));
		db.close();
	}

	@Test
	public void pinIsTheFirstSixDigitsAndAPageWithoutOneFailsTheSignIn() throws Exception {
		WeiboAuthWeb web = startWeiboAuthWeb();
		// getPin takes the first run of at least six digits, cut to six: 2012 has only four, so
		// 6543210 gives 654321; a page whose longest run is 12345 gives the empty string.
		assertEquals("654321", web.getPin("<p>2012年</p><p>授权码：<b>6543210</b></p>"));
		assertEquals("", web.getPin("<p>12345 授权失败</p>"));
		// An unknown user gets a page without a PIN, so the auth-fail dialog shows and confirming
		// it closes the screen without starting anything.
		signInOnPage(web, "nobody");
		assertEquals(web.getString(R.string.dialog_title_auth_fail), shownAlertTitle());
		confirmDialog();
		assertTrue(web.isFinishing());
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	private static WeiboAuthWeb startWeiboAuthWeb() {
		return Robolectric.buildActivity(WeiboAuthWeb.class,
				new Intent().putExtra("AUTH_FOR_WHAT", "WEIBO_HOME")).setup().get();
	}

	private static ActivityController<WeiboAuth> startWeiboAuth(String authForWhat) {
		return Robolectric.buildActivity(WeiboAuth.class, new Intent().putExtra("AUTH_FOR_WHAT", authForWhat)).setup();
	}

	/**
	 * Opens the app's token database file read-only, outside the app's own adapter.
	 */
	private static SQLiteDatabase openTokenDB() {
		return SQLiteDatabase.openDatabase("/data/data/com.galberel.zealer/databases/zealer_user_token.db3", null,
				SQLiteDatabase.OPEN_READONLY);
	}

	/** The tokens stored for the Sina user, a row each. */
	private static List<String> storedTokens(String userId) {
		SQLiteDatabase db = openTokenDB();
		// Only SINA rows for this user id are counted, one token per row.
		Cursor rows = db.rawQuery("select user_token from user_weibo_token where weibo_type = 'SINA' and user_id = ?",
				new String[] { userId });
		List<String> tokens = new ArrayList<String>();
		while (rows.moveToNext()) {
			tokens.add(rows.getString(0));
		}
		rows.close();
		db.close();
		return tokens;
	}
}
