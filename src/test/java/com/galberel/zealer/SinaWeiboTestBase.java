package com.galberel.zealer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galberel.zealer.db.ZealerUserWeiboTokenAdapter;
import com.galberel.zealer.oauth.OAuthUtils;
import com.galberel.zealer.oauth.WeiboUser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Sina tests' base: the tests do the browser's part of the sign-in at the Sina Weibo stand-in. */
abstract class SinaWeiboTestBase extends AppTestBase {

	static final String AUTHORIZE_URL = "http://api.t.sina.com.cn/oauth/authorize";

	/** The browser: opens the authorise URL (the login form), posts the form for userId without following a redirect; gives the answer's page and its Location. */
	private static String[] browse(String authUrl, String userId) throws Exception {
		// The login form must post to AUTHORIZE_URL and carry a hidden oauth_token field.
		String form = read((HttpURLConnection) new URL(authUrl).openConnection());
		assertTrue(form, form.contains("action=\"" + AUTHORIZE_URL + "\""));
		Matcher token = Pattern.compile("name=\"oauth_token\" value=\"(\\w+)\"").matcher(form);
		assertTrue(token.find());
		HttpURLConnection post = (HttpURLConnection) new URL(AUTHORIZE_URL).openConnection();
		// Not following the redirect keeps its Location, the callback URL, readable.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(("oauth_token=" + token.group(1) + "&userId="
				+ URLEncoder.encode(userId, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		return new String[] { read(post), post.getHeaderField("Location") };
	}

	private static String read(HttpURLConnection connection) throws Exception {
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Signs userId in on WeiboAuthWeb: both pages go to its WebViewClient, the authorise page's HTML to its prompt handler. */
	static void signInOnPage(WeiboAuthWeb web, String userId) throws Exception {
		final WebView view = (WebView) web.findViewById(R.id.web_weibo_auth);
		waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
		String authUrl = shadowOf(view).getLastLoadedUrl();
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The page events come in the order a WebView gives them: the login page first, then the
		// authorise page after the form is posted.
		client.onPageStarted(view, authUrl, null);
		client.onPageFinished(view, authUrl);
		String page = browse(authUrl, userId)[0];
		client.onPageStarted(view, AUTHORIZE_URL, null);
		client.onPageFinished(view, AUTHORIZE_URL);
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The HTML is wrapped in a head element, as the page's getHTML prompt hands it over. The
		// handler must report that it took the prompt.
		assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, AUTHORIZE_URL, "Methods.getHTML",
				"<head>" + page + "</head>", result));
	}

	/** The callback intent that the browser delivers after userId authorised the URL of the browser intent. */
	static Intent callbackAfterBrowser(Intent browser, String userId) throws Exception {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(browse(browser.getDataString(), userId)[1]));
	}

	/** A user signed in at the stand-in through the app's OAuthUtils and stored as the sign-in screens store one. */
	static WeiboUser storeSignedInUser(String userId) throws Exception {
		OAuthUtils oauth = new OAuthUtils();
		String page = browse(oauth.getAuthenticationURL(), userId)[0];
		// The PIN is the six digits in bold on the answer page. Without such digits the whole page
		// is passed on.
		WeiboUser user = oauth.getAccessToken(page.replaceAll("(?s).*<b>(\\d{6})</b>.*", "$1"));
		ZealerUserWeiboTokenAdapter adapter = new ZealerUserWeiboTokenAdapter(RuntimeEnvironment.getApplication());
		adapter.openUserTokenDB();
		adapter.saveUserInfo("SINA", user);
		adapter.closeUserTokenDB();
		return user;
	}

	/** The newest statuses of the stand-in's friends timeline, newest first. */
	static JSONArray timeline(String token, String secret, int count) throws Exception {
		// This is a signed request for count statuses, parsed from the UTF-8 body.
		return new JSONArray(EntityUtils.toString(new OAuthUtils().signRequest(token, secret,
				"http://api.t.sina.com.cn/statuses/friends_timeline.json",
				Collections.<NameValuePair>singletonList(new BasicNameValuePair("count", "" + count))).getEntity(), "UTF-8"));
	}

	static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the button and gives the text of the toast it led to. */
	static String toastAfter(Activity activity, int button) throws Exception {
		// The count is taken before the click, so the wait ends only on a toast that the click
		// itself led to.
		final int shown = ShadowToast.shownToastCount();
		activity.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
