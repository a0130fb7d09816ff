/*
 * Shows the timeline of followed accounts as horizontally scrolled pages of three messages each.
 * Messages come from a local cache database in batches of twelve, and the remote friends timeline
 * is fetched when the cache has no rows for the next batch. batCount is the shared position:
 * readWeiboMsgFromDB reads rows from offset batCount*12, loadConcernMsgList asks for remote page
 * batCount+1, and divideWeiboMsgList2Page appends the pages and then advances batCount. Remote
 * loads run in an AsyncTask; its background step downloads, parses and caches the JSON, and its
 * UI-thread step rereads the cache and builds the pages. Reaching the second-to-last page loads
 * the next batch until 16 pages exist, and tapping a message block opens a detail screen filled
 * from the block's view texts and tags.
 */
package com.galberel.zealer.sinaweibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberel.zealer.R;
import com.galberel.zealer.db.ZealerDatabaseAdapter;
import com.galberel.zealer.db.ZealerNewsCacheDatabaseAdapter;
import com.galberel.zealer.helper.AsyncImageLoader;
import com.galberel.zealer.helper.EnvCheck;
import com.galberel.zealer.helper.WeiboUtils;
import com.galberel.zealer.oauth.OAuthUtils;
import com.galberel.zealer.scorller.PageControlView;
import com.galberel.zealer.scorller.ScrollLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboHome extends Activity implements
		PageControlView.CurrentPageIndexChangedCallback {

	/**
	 * Log tag used for every Log.v call in this activity.
	 */
	private final String TAG = "===Zealer===";
	private ScrollLayout scrollLayout;
	private PageControlView pageControl;
	private ImageView prevPageImgBtn;
	private ImageView nextPageImgBtn;
	private TextView previewTitle;
	private OAuthUtils oauth;
	private String userId;
	private String userToken;
	private String userTokenSecret;
	private ZealerNewsCacheDatabaseAdapter newsCacheAdapter;
	/**
	 * Used only by loadConcernMsgList, on the AsyncTask's background thread, to rewrite each
	 * message's created_at value into this pattern before it is cached.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Remote timeline endpoint; each request to it is signed with the user's token and token
	 * secret through OAuthUtils.signRequest.
	 */
	private String CONCERN_FRIENDS_INTERFACE = "http://api.t.sina.com.cn/statuses/friends_timeline.json";
	/**
	 * callback stops asking for more batches once scrollLayout has this many children. With full
	 * batches of 4 pages, loading is triggered at 4, 8 and 12 pages, and stops at 16 pages, which
	 * hold 48 messages.
	 */
	private final int CHANNEL_NEWS_MAX_PAGE = 16;
	/**
	 * Matches the three message blocks (01, 02, 03) in the page template;
	 * fillTemplateWithWeiboMsgs only fills positions 0 to 2.
	 */
	private final int MSG_PER_PAGE = 3;
	/**
	 * A full batch fills exactly four pages of MSG_PER_PAGE messages; a short one ends on a page
	 * that is only partly filled.
	 */
	private final int BAT_WEIBO_MSG_COUNT = MSG_PER_PAGE * 4;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private final int LOADING_WAIT_DIALOG = 1;
	private final int NETWORK_UNAVAILABLE_DIALOG = 2;
	/**
	 * Number of batches already laid out as pages. It sets the cache read offset (batCount*12) and
	 * the remote page number (batCount+1), and only onPostExecute resets it to 0, after a
	 * successful refresh.
	 */
	private int batCount = 0;
	/**
	 * Set by the refresh button and cleared in onPostExecute. While it is set, loadConcernMsgList
	 * requests remote page 1 whatever batCount is.
	 */
	private boolean isRefresh = false;
	/**
	 * Assigned in onCreateDialog the first time LOADING_WAIT_DIALOG is shown. Later showDialog
	 * calls reuse the same dialog, so onPostExecute dismisses the one on screen.
	 */
	private Dialog progressLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_preview);
		newsCacheAdapter = new ZealerNewsCacheDatabaseAdapter(WeiboHome.this);
		this.oauth = new OAuthUtils();
		Intent intent = getIntent();
		// Intent.getStringExtra returns null for an absent extra. These three values are passed to
		// every signed request and forwarded to the detail screen.
		userId = intent.getStringExtra("USER_ID");
		userToken = intent.getStringExtra("USER_TOKEN");
		userTokenSecret = intent.getStringExtra("USER_TOKEN_SECRET");

		previewTitle = (TextView) findViewById(R.id.txt_preview_topic);
		previewTitle.setText("新浪微博");
		previewTitle.getPaint().setFakeBoldText(true);

		pageControl = (PageControlView) findViewById(R.id.newsPreviewPageControl);
		// The page control writes its page-position text into this TextView.
		pageControl.setPageControlTextView((TextView) findViewById(R.id.txt_news_preview_page_info));

		scrollLayout = (ScrollLayout) findViewById(R.id.newsPreviewScroller);

		// The first batch is laid out before the page callbacks below are registered. If it has to
		// come from the network, its pages are added later in onPostExecute.
		fillWeiboConcernMsgs2PreviewScroll2();

		scrollLayout.setScrollToScreenCallback(pageControl);
		pageControl.setCurrentPageIndexChangedCallback(this);

		prevPageImgBtn = (ImageView) findViewById(R.id.imgbtn_news_preview_perv_page);
		nextPageImgBtn = (ImageView) findViewById(R.id.imgbtn_news_previrew_next_page);

		prevPageImgBtn.setOnClickListener(prevPageClickListener);
		nextPageImgBtn.setOnClickListener(nextPageClickListener);

		findViewById(R.id.imgbtn_preview_back_category).setOnClickListener(
				backChannelCategoryClickListener);

		findViewById(R.id.imgbtn_preview_refresh).setOnClickListener(
				refreshPreviewPagesClickListener);
	}

	/**
	 * Loads the next batch at the current batCount. Cached rows are turned into pages at once,
	 * which advances batCount. With no rows, it starts a remote load only when the network is
	 * available; otherwise nothing changes and batCount stays. Called from onCreate and from
	 * callback.
	 */
	public void fillWeiboConcernMsgs2PreviewScroll2() {
		List<WeiboMsgVO> weiboMsgList = readWeiboMsgFromDB();
		if (weiboMsgList.size() > 0) {
			divideWeiboMsgList2Page(weiboMsgList);
		} else {
			if (EnvCheck.isNetworkAvailable(WeiboHome.this)) {
				// The flag travels as a string and is parsed back in doInBackground. "false" means
				// the visit time is not recorded after caching.
				new LoadWeiboMsgsFromRemote().execute(String.valueOf(false));
			}
		}
	}

	/**
	 * With isNeedCheckTime, reads the channel's last visit time and lets WeiboUtils decide whether
	 * a sync is due. A due sync, or an empty cache, fetches remotely and records the visit time.
	 * Without the check it uses the cache first and fetches without recording the time. No network
	 * check is made on any path here.
	 */
	public void fillWeiboConcernMsgs2PreviewScroll(boolean isNeedCheckTime) {
		if (isNeedCheckTime) {
			newsCacheAdapter.openNewsCacheDB();
			String lastTime = newsCacheAdapter
					.getLastVisitTime(ZealerDatabaseAdapter.CHANNEL_CODE_WEIBO_SINA);
			// The database is closed before any network work starts; each helper opens and closes
			// the cache itself.
			newsCacheAdapter.closeNewsCacheDB();
			boolean isNeedSync = WeiboUtils.isNeedSyncWeiboMsgs(lastTime);
			Log.v(TAG, "~WeiboHome~ Is Need Sync Weibo ::: "
					+ String.valueOf(isNeedSync));
			if (isNeedSync) {
				new LoadWeiboMsgsFromRemote().execute(String.valueOf(true));
			} else {
				List<WeiboMsgVO> weiboMsgList = readWeiboMsgFromDB();
				if (weiboMsgList.size() > 0) {
					divideWeiboMsgList2Page(weiboMsgList);
				} else {
					new LoadWeiboMsgsFromRemote().execute(String.valueOf(true));
				}
			}
		} else {
			List<WeiboMsgVO> weiboMsgList = readWeiboMsgFromDB();
			if (weiboMsgList.size() > 0) {
				divideWeiboMsgList2Page(weiboMsgList);
			} else {
				new LoadWeiboMsgsFromRemote().execute(String.valueOf(false));
			}
		}
	}

	/**
	 * The network download, JSON parsing and cache writes run in doInBackground. Page building,
	 * which touches views, runs in onPostExecute on the UI thread.
	 */
	class LoadWeiboMsgsFromRemote extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first call creates progressLoadingDialog through onCreateDialog, so the field is
			// set before onPostExecute dismisses it.
			showDialog(LOADING_WAIT_DIALOG);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is "true" or "false". "true" makes loadConcernMsgList save the channel's
			// visit time after caching.
			return loadConcernMsgList(Boolean.parseBoolean(params[0]));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// On a refresh, the counter and pages are reset only after a successful load. If
				// the load fails, the old pages and batCount stay, and the refresh stays pending
				// for the next successful load.
				if (isRefresh) {
					batCount = 0;
					scrollLayout.snapToScreen(0);
					scrollLayout.removeAllViews();
					isRefresh = false;
				}
				// The pages are built from a fresh cache read at offset batCount*12, not from the
				// parsed response. After a refresh batCount is 0, so this reads the first twelve
				// cached rows.
				List<WeiboMsgVO> weiboMsgList = readWeiboMsgFromDB();
				divideWeiboMsgList2Page(weiboMsgList);
			}
			// Dismissed whether the load succeeded or not.
			progressLoadingDialog.dismiss();
		}
	}

	/**
	 * 微博消息块Click监听器
	 */
	View.OnClickListener msgBlockClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's id picks which of the three blocks to read. Name, relative time
			// and text come from the TextViews' text. The message id, icon URL and image URL come
			// from the tags set in fillTemplateWithWeiboMsgs, on the content, name and time views
			// respectively.
			int blockId = v.getId();

			// Fields are read from the page at the current screen index, not from the clicked
			// view's own parent.
			View currpage = scrollLayout.getChildAt(scrollLayout
					.getCurrScreen());
			String msgId = "";
			String userIconUrl = "";
			String userName = "";
			String timeDistance = "";
			String msgText = "";
			String msgImgUrl = "";

			// For an id that matches none of the cases, every field stays an empty string.
			switch (blockId) {
			case R.id.weibo_block01:
				userName = ((TextView) currpage
						.findViewById(R.id.weibo_list_user_name01)).getText()
						.toString();
				timeDistance = ((TextView) currpage
						.findViewById(R.id.weibo_list_msg_time01)).getText()
						.toString();
				msgText = ((TextView) currpage.findViewById(R.id.weibo_msg_info01))
						.getText().toString();
				msgId = currpage.findViewById(R.id.weibo_msg_info01)
						.getTag().toString();
				userIconUrl = currpage
						.findViewById(R.id.weibo_list_user_name01).getTag()
						.toString();
				msgImgUrl = currpage
						.findViewById(R.id.weibo_list_msg_time01).getTag()
						.toString();
				break;

			case R.id.weibo_block02:
				userName = ((TextView) currpage
						.findViewById(R.id.weibo_list_user_name02)).getText()
						.toString();
				timeDistance = ((TextView) currpage
						.findViewById(R.id.weibo_list_msg_time02)).getText()
						.toString();
				msgText = ((TextView) currpage.findViewById(R.id.weibo_msg_info02))
						.getText().toString();
				msgId = currpage.findViewById(R.id.weibo_msg_info02)
						.getTag().toString();
				userIconUrl = currpage
						.findViewById(R.id.weibo_list_user_name02).getTag()
						.toString();
				msgImgUrl = currpage
						.findViewById(R.id.weibo_list_msg_time02).getTag()
						.toString();
				break;

			case R.id.weibo_block03:
				userName = ((TextView) currpage
						.findViewById(R.id.weibo_list_user_name03)).getText()
						.toString();
				timeDistance = ((TextView) currpage
						.findViewById(R.id.weibo_list_msg_time03)).getText()
						.toString();
				msgText = ((TextView) currpage.findViewById(R.id.weibo_msg_info03))
						.getText().toString();
				msgId = currpage.findViewById(R.id.weibo_msg_info03)
						.getTag().toString();
				userIconUrl = currpage
						.findViewById(R.id.weibo_list_user_name03).getTag()
						.toString();
				msgImgUrl = currpage
						.findViewById(R.id.weibo_list_msg_time03).getTag()
						.toString();
				break;
			}

			// The bundle carries the message fields plus the three credential values, under the
			// same keys as the extras read in onCreate.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("MSG_ID", msgId);
			bundle.putString("USER_ICON_URL", userIconUrl);
			bundle.putString("USER_NAME", userName);
			bundle.putString("MSG_TIME_DISTANCE", timeDistance);
			bundle.putString("MSG_TEXT", msgText);
			bundle.putString("MSG_IMG_URL", msgImgUrl);
			bundle.putString("USER_ID", userId);
			bundle.putString("USER_TOKEN", userToken);
			bundle.putString("USER_TOKEN_SECRET", userTokenSecret);
			intent.putExtras(bundle);
			intent.setClass(WeiboHome.this, WeiboDetail.class);
			startActivity(intent);
		}
	};

	/**
	 * 咨询频道主题返回Click监听器
	 */
	View.OnClickListener backChannelCategoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ends this activity without touching the cache or any running load.
			WeiboHome.this.finish();
		}
	};

	/**
	 * 刷新Click监听器
	 */
	View.OnClickListener refreshPreviewPagesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets the refresh flag, so the request fetches the first remote page. batCount and
			// the old pages are only reset in onPostExecute, after a successful load.
			if (EnvCheck.isNetworkAvailable(WeiboHome.this)) {
				isRefresh = true;
				new LoadWeiboMsgsFromRemote().execute(String.valueOf(true));
			} else {
				showDialog(NETWORK_UNAVAILABLE_DIALOG);
			}
		}
	};

	/**
	 * 上一页Click监听器
	 */
	View.OnClickListener prevPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only index arithmetic: this passes -1 on the first page, and the next-page button
			// passes the child count on the last page. ScrollLayout decides how such values are
			// handled.
			scrollLayout.snapToScreen(scrollLayout.getCurrScreen() - 1);
		}
	};

	/**
	 * 下一页Click监听器
	 */
	View.OnClickListener nextPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			scrollLayout.snapToScreen(scrollLayout.getCurrScreen() + 1);
		}
	};

	/**
	 * 当前页面索引有改变的回调
	 */
	@Override
	public void callback(int currentIndex) {
		// Loads the next batch once the user reaches the second-to-last page, while fewer than
		// CHANNEL_NEWS_MAX_PAGE pages exist. For example, with 8 pages, reaching index 6 appends
		// batch three, giving 12 pages. If nothing is added, reaching that index again triggers
		// another attempt.
		if (scrollLayout.getChildCount() < CHANNEL_NEWS_MAX_PAGE
				&& scrollLayout.getChildCount() - 2 == currentIndex) {
			fillWeiboConcernMsgs2PreviewScroll2();
		}
	}

	/**
	 * Runs on the background thread. It requests up to twelve messages for one remote page, reads
	 * the whole body, and parses each status and any retweeted status into value objects. It
	 * writes both lists to the cache and optionally saves the visit time. It returns true only
	 * when the status is 200 and every step after it completes without an exception.
	 */
	public boolean loadConcernMsgList(Boolean isNeedRecTime) {
		boolean requestResult = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("source", oauth.getSinaAppKey()));
		params.add(new BasicNameValuePair("count", String
				.valueOf(BAT_WEIBO_MSG_COUNT)));
		// The remote page number is one-based while batCount is zero-based. With batCount 0 the
		// first page is requested, so the remote page stays in step with the local batch offset;
		// a refresh asks for the first page too, as batCount is reset only after it.
		params.add(new BasicNameValuePair("page", String.valueOf(isRefresh ? 1 : batCount + 1)));
		// The response is used directly; its status line decides whether the body is read at all.
		HttpResponse response = oauth.signRequest(userToken, userTokenSecret,
				CONCERN_FRIENDS_INTERFACE, params);
		final int statusCode = response.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK == statusCode) {
			Log.v(TAG, "~WeiboHome ~ Load WEIBO MSG Response 200 ::: Success!");
			try {
				InputStream is = response.getEntity().getContent();
				Reader reader = new BufferedReader(new InputStreamReader(is),
						4000);
				// getContentLength returns -1 when the length is unknown (a chunked answer); the
				// buffer then starts empty and grows as it is read.
				StringBuilder buffer = new StringBuilder((int) Math.max(response
						.getEntity().getContentLength(), 0));
				try {
					char[] tmp = new char[1024];
					int l;
					// Reads in 1024-char chunks until end of stream, so the body's length is not
					// needed to collect it.
					while ((l = reader.read(tmp)) != -1) {
						buffer.append(tmp, 0, l);
					}
				} finally {
					reader.close();
				}
				String result = buffer.toString();
				// Releases the entity's remaining content once the text has been copied out.
				response.getEntity().consumeContent();
				// The body must be a top-level JSON array. Anything else throws JSONException,
				// which is caught below and makes the method return false.
				JSONArray data = new JSONArray(result);

				List<WeiboMsgVO> weiboMsgList = new ArrayList<WeiboMsgVO>();
				List<WeiboMsgRetweetedVO> weiboMsgRetweetedList = new ArrayList<WeiboMsgRetweetedVO>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject d = data.getJSONObject(i);
					if (d != null) {
						// Required fields are read with getJSONObject and getString, which throw
						// when a key is missing. One malformed status therefore abandons the whole
						// batch before anything is cached.
						JSONObject user = d.getJSONObject("user");
						String id = d.getString("id");
						String userId = user.getString("id");
						String userName = user.getString("screen_name");
						String userIcon = user.getString("profile_image_url");
						String time = d.getString("created_at");
						String text = d.getString("text");
						// Defaults to an empty string when there is no picture; the image loaders
						// skip blank URLs.
						String msgImg = "";
						if (d.has("bmiddle_pic")) {
							msgImg = d.getString("bmiddle_pic");
						}

						// Parses created_at with Date(String) and reformats it to dateFormat's
						// pattern. A value Date cannot parse throws IllegalArgumentException,
						// which is caught below like any other failure.
						time = dateFormat.format(new Date(time));

						// weibo msg may be a retweeted one
						if (d.has("retweeted_status")) {
							JSONObject retweeted = d
									.getJSONObject("retweeted_status");
							JSONObject r_user = retweeted.getJSONObject("user");
							String r_id = retweeted.getString("id");
							String r_userId = r_user.getString("id");
							String r_userName = r_user.getString("screen_name");
							String r_text = retweeted.getString("text");
							String r_time = retweeted.getString("created_at");
							String r_msgImg = "";
							if (retweeted.has("bmiddle_pic")) {
								r_msgImg = retweeted.getString("bmiddle_pic");
							}

							// The retweet record is linked to the outer message through
							// setWeiboMsgId(id). Its r_time is stored as received, without the
							// reformatting applied to the outer time.
							WeiboMsgRetweetedVO weiboMsgRetweeted = new WeiboMsgRetweetedVO();
							weiboMsgRetweeted.setWeiboType(ZealerDatabaseAdapter.WEIBO_TYPE_SINA);
							weiboMsgRetweeted.setWeiboMsgId(id);
							weiboMsgRetweeted.setrMsgId(r_id);
							weiboMsgRetweeted.setrUserID(r_userId);
							weiboMsgRetweeted.setrUserName(r_userName);
							weiboMsgRetweeted.setrMsgContent(r_text);
							weiboMsgRetweeted.setrMsgTime(r_time);
							weiboMsgRetweeted.setrMsgImgUrl(r_msgImg);

							weiboMsgRetweetedList.add(weiboMsgRetweeted);
						}

						WeiboMsgVO weiboMsg = new WeiboMsgVO();
						weiboMsg.setWeiboType(ZealerDatabaseAdapter.WEIBO_TYPE_SINA);
						weiboMsg.setId(id);
						weiboMsg.setUserId(userId);
						weiboMsg.setUserName(userName);
						weiboMsg.setUserIcon(userIcon);
						weiboMsg.setTime(time);
						weiboMsg.setText(text);
						weiboMsg.setMsgImg(msgImg);

						weiboMsgList.add(weiboMsg);
					}
				}

				// Both lists are written in one call, and the visit time is saved only when
				// isNeedRecTime is true.
				newsCacheAdapter.openNewsCacheDB();
				newsCacheAdapter.cacheWeiboMsgs(ZealerDatabaseAdapter.WEIBO_TYPE_SINA,
						weiboMsgList, weiboMsgRetweetedList);
				if (isNeedRecTime) {
					newsCacheAdapter
							.saveOrUpdateVisitTime(ZealerDatabaseAdapter.CHANNEL_CODE_WEIBO_SINA);
				}
				newsCacheAdapter.closeNewsCacheDB();

				// Set only after the cache write has completed, so a true result means the rows
				// are readable by readWeiboMsgFromDB.
				requestResult = true;

			} catch (Exception e) {
				// Any I/O, JSON, date or database error ends here with requestResult still false.
				// onPostExecute then leaves the existing pages unchanged.
				e.printStackTrace();
			}
		} else {
			Log.v(TAG, "~WeiboHome~loadConcernMsgList ::: statusCode:"
					+ statusCode);
		}
		return requestResult;
	}

	/**
	 * Queries at most twelve cached rows starting at batCount*12; for example, batCount 2 reads
	 * rows 24 to 35. Each row is mapped to a WeiboMsgVO. It returns an empty list for a null or
	 * empty cursor, and the cursor and database are closed before returning.
	 */
	public List<WeiboMsgVO> readWeiboMsgFromDB() {
		List<WeiboMsgVO> weiboMsgList = new ArrayList<WeiboMsgVO>();

		newsCacheAdapter.openNewsCacheDB();
		Cursor cursor = newsCacheAdapter.getCacheWeiboNews(ZealerDatabaseAdapter.WEIBO_TYPE_SINA,
				BAT_WEIBO_MSG_COUNT, batCount * BAT_WEIBO_MSG_COUNT);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String weiboType = cursor.getString(cursor
						.getColumnIndex("weibo_type"));
				String msgId = cursor.getString(cursor
						.getColumnIndex("msg_id"));
				String userId = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String userName = cursor.getString(cursor
						.getColumnIndex("user_name"));
				String userIconUrl = cursor.getString(cursor
						.getColumnIndex("user_icon_url"));
				String msgTime = cursor.getString(cursor
						.getColumnIndex("msg_time"));
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msg_content"));
				String msgImg = cursor.getString(cursor
						.getColumnIndex("msg_img_url"));

				// The relative-time text is computed at read time from the stored formatted time,
				// so it reflects when the page is built rather than when the message was fetched.
				String timeDistance = WeiboUtils.computeTimeDistance(msgTime);

				WeiboMsgVO weiboMsg = new WeiboMsgVO(weiboType, msgId, userId,
						userName, userIconUrl, msgTime, msgContent, msgImg,
						timeDistance);
				weiboMsgList.add(weiboMsg);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		newsCacheAdapter.closeNewsCacheDB();

		return weiboMsgList;
	}

	/**
	 * Appends pages to scrollLayout and never removes existing ones. Clearing for a refresh
	 * happens only in onPostExecute.
	 */
	public void divideWeiboMsgList2Page(List<WeiboMsgVO> weiboMsgList) {
		LayoutInflater inflater = LayoutInflater.from(WeiboHome.this);
		View weiboTemplateView;
		// Rounded up, so a trailing partial page is kept. With 11 messages and MSG_PER_PAGE 3,
		// divCnt is 4, and the last page holds the last 2 messages.
		final int divCnt = (weiboMsgList.size() + MSG_PER_PAGE - 1) / MSG_PER_PAGE;
		for (int i = 0; i < divCnt; i++) {
			// Each page is a fresh copy of weibo_template, inflated with no parent and then added
			// as a new child of scrollLayout.
			weiboTemplateView = inflater.inflate(R.layout.weibo_template, null);
			// subList returns a view over weiboMsgList, and the min bound keeps the last slice
			// inside the list. For 11 messages, the last slice is i=3, covering indexes 9 to 11.
			fillTemplateWithWeiboMsgs(
					weiboMsgList.subList(i * MSG_PER_PAGE, Math.min((i + 1) * MSG_PER_PAGE, weiboMsgList.size())),
					weiboTemplateView);
			scrollLayout.addView(weiboTemplateView);
		}
		// Advances once per call, whatever the list size, so the next cache read and remote
		// request move to the next batch.
		batCount++;
		// The total is the child count after appending, so it includes pages from every earlier
		// batch.
		pageControl.setTotalPages(scrollLayout.getChildCount());// 设置总页数
		pageControl.updatePageControl(scrollLayout.getCurrScreen());// 显示当前页
	}

	/**
	 * Fills up to three message blocks of one page, choosing block 01, 02 or 03 by the message's
	 * position in the list. For each block it starts async loads of the user icon and message
	 * image, stores the icon URL, image URL and message id as tags for msgBlockClickListener, sets
	 * the texts, and attaches the click listener. Blocks left over on a partial page keep the
	 * template's content.
	 */
	public void fillTemplateWithWeiboMsgs(List<WeiboMsgVO> subWeiboMsgList,
			View page) {
		TextView userName = null;
		TextView msgTimeDistance = null;
		TextView msgContent = null;
		View msgBlockView = null;

		for (int i = 0; i < subWeiboMsgList.size(); i++) {
			WeiboMsgVO weiboMsg = subWeiboMsgList.get(i);
			if (i == 0) {
				msgBlockView = page.findViewById(R.id.weibo_block01);
				ImageView userIcon = (ImageView) page
						.findViewById(R.id.weibo_list_user_icon01);
				if (userIcon != null) {
					if (userIcon.getVisibility() == View.VISIBLE) {
						// A blank icon URL skips the load and leaves the template's image in
						// place. The load only starts when the view exists and is visible.
						if (!"".equals(weiboMsg.getUserIcon().trim())) {
							// A new loader is created for each image. Its callback puts the
							// drawable onto the ImageView it is handed back.
							AsyncImageLoader iconImageLoader = new AsyncImageLoader();
							iconImageLoader
									.loadDrawable(
											weiboMsg.getUserIcon(),
											userIcon,
											false,
											WeiboUtils
													.generateSinaWbIconCachePath(weiboMsg
															.getUserIcon()),
											new AsyncImageLoader.ImageCallback() {

												@Override
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													imageView
															.setImageDrawable(imageDrawable);
												}
											});
						}
					}
				}

				userName = (TextView) page
						.findViewById(R.id.weibo_list_user_name01);
				msgTimeDistance = (TextView) page
						.findViewById(R.id.weibo_list_msg_time01);
				msgContent = (TextView) page
						.findViewById(R.id.weibo_msg_info01);

				ImageView msgImg = (ImageView) page
						.findViewById(R.id.weibo_msg_img01);

				// Null URLs are stored as empty strings. msgBlockClickListener calls toString on
				// these tags, and "" is what it passes on when there is no URL.
				userName.setTag(weiboMsg.getUserIcon() == null ? "" : weiboMsg
						.getUserIcon());
				msgTimeDistance.setTag(weiboMsg.getMsgImg() == null ? ""
						: weiboMsg.getMsgImg());
				msgContent.setTag(weiboMsg.getId());

				if (msgImg != null) {
					if (msgImg.getVisibility() == View.VISIBLE) {
						if (!"".equals(weiboMsg.getMsgImg().trim())) {
							AsyncImageLoader imgImageLoader = new AsyncImageLoader();
							imgImageLoader
									.loadDrawable(
											weiboMsg.getMsgImg(),
											msgImg,
											false,
											WeiboUtils
													.generateSinaWbImgCachePath(weiboMsg
															.getMsgImg()),
											new AsyncImageLoader.ImageCallback() {

												@Override
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													imageView
															.setImageDrawable(imageDrawable);
												}
											});
						}
					}
				}

			} else if (i == 1) {
				// Same steps as block 01, using the 02 view ids for the second message on the
				// page.
				msgBlockView = page.findViewById(R.id.weibo_block02);

				ImageView userIcon = (ImageView) page
						.findViewById(R.id.weibo_list_user_icon02);
				if (userIcon != null) {
					if (userIcon.getVisibility() == View.VISIBLE) {
						if (!"".equals(weiboMsg.getUserIcon().trim())) {
							AsyncImageLoader iconImageLoader = new AsyncImageLoader();
							iconImageLoader
									.loadDrawable(
											weiboMsg.getUserIcon(),
											userIcon,
											false,
											WeiboUtils
													.generateSinaWbIconCachePath(weiboMsg
															.getUserIcon()),
											new AsyncImageLoader.ImageCallback() {

												@Override
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													imageView
															.setImageDrawable(imageDrawable);
												}
											});
						}
					}
				}

				userName = (TextView) page
						.findViewById(R.id.weibo_list_user_name02);
				msgTimeDistance = (TextView) page
						.findViewById(R.id.weibo_list_msg_time02);
				msgContent = (TextView) page
						.findViewById(R.id.weibo_msg_info02);

				ImageView msgImg = (ImageView) page
						.findViewById(R.id.weibo_msg_img02);

				userName.setTag(weiboMsg.getUserIcon() == null ? "" : weiboMsg
						.getUserIcon());
				msgTimeDistance.setTag(weiboMsg.getMsgImg() == null ? ""
						: weiboMsg.getMsgImg());
				msgContent.setTag(weiboMsg.getId());

				if (msgImg != null) {
					if (msgImg.getVisibility() == View.VISIBLE) {
						if (!"".equals(weiboMsg.getMsgImg().trim())) {
							AsyncImageLoader imgImageLoader = new AsyncImageLoader();
							imgImageLoader
									.loadDrawable(
											weiboMsg.getMsgImg(),
											msgImg,
											false,
											WeiboUtils
													.generateSinaWbImgCachePath(weiboMsg
															.getMsgImg()),
											new AsyncImageLoader.ImageCallback() {

												@Override
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													imageView
															.setImageDrawable(imageDrawable);
												}
											});
						}
					}
				}

			} else if (i == 2) {
				// Same steps again with the 03 view ids, for the third and last message a page can
				// hold.
				msgBlockView = page.findViewById(R.id.weibo_block03);

				ImageView userIcon = (ImageView) page
						.findViewById(R.id.weibo_list_user_icon03);
				if (userIcon != null) {
					if (userIcon.getVisibility() == View.VISIBLE) {
						if (!"".equals(weiboMsg.getUserIcon().trim())) {
							AsyncImageLoader iconImageLoader = new AsyncImageLoader();
							iconImageLoader
									.loadDrawable(
											weiboMsg.getUserIcon(),
											userIcon,
											false,
											WeiboUtils
													.generateSinaWbIconCachePath(weiboMsg
															.getUserIcon()),
											new AsyncImageLoader.ImageCallback() {

												@Override
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													imageView
															.setImageDrawable(imageDrawable);
												}
											});
						}
					}
				}

				userName = (TextView) page
						.findViewById(R.id.weibo_list_user_name03);
				msgTimeDistance = (TextView) page
						.findViewById(R.id.weibo_list_msg_time03);
				msgContent = (TextView) page
						.findViewById(R.id.weibo_msg_info03);

				ImageView msgImg = (ImageView) page
						.findViewById(R.id.weibo_msg_img03);

				userName.setTag(weiboMsg.getUserIcon() == null ? "" : weiboMsg
						.getUserIcon());
				msgTimeDistance.setTag(weiboMsg.getMsgImg() == null ? ""
						: weiboMsg.getMsgImg());
				msgContent.setTag(weiboMsg.getId());

				if (msgImg != null) {
					if (msgImg.getVisibility() == View.VISIBLE) {
						if (!"".equals(weiboMsg.getMsgImg().trim())) {
							AsyncImageLoader imgImageLoader = new AsyncImageLoader();
							imgImageLoader
									.loadDrawable(
											weiboMsg.getMsgImg(),
											msgImg,
											false,
											WeiboUtils
													.generateSinaWbImgCachePath(weiboMsg
															.getMsgImg()),
											new AsyncImageLoader.ImageCallback() {

												@Override
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													imageView
															.setImageDrawable(imageDrawable);
												}
											});
						}
					}
				}
			}
			// The branch above has pointed these three references at the chosen block's views, so
			// the shared text-setting here fills that block.
			userName.setText(weiboMsg.getUserName());
			msgTimeDistance.setText(weiboMsg.getTimeDistance());
			msgContent.setText(weiboMsg.getText());

			// Only blocks that received a message get the click listener, so empty blocks on a
			// partial page do nothing when tapped.
			if (msgBlockView != null) {
				msgBlockView.setOnClickListener(msgBlockClickListener);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = LayoutInflater.from(WeiboHome.this);
		switch (id) {
		case LOADING_WAIT_DIALOG:
			View loadingView = inflater.inflate(R.layout.loading_layer, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			progressLoadingDialog = new Dialog(WeiboHome.this,
					R.style.loadingLayer);
			progressLoadingDialog.setContentView(loadingView, layoutParams);
			dialog = progressLoadingDialog;
			break;

		case NETWORK_UNAVAILABLE_DIALOG:
			AlertDialog.Builder networkDialog = new AlertDialog.Builder(WeiboHome.this);
			networkDialog
					.setTitle(R.string.dialog_title_network_check);
			networkDialog
					.setMessage(R.string.dialog_tip_going_setting_network);
			networkDialog.setPositiveButton(
					R.string.btn_txt_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						}
					});
			networkDialog.setNegativeButton(
					R.string.btn_txt_cancle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = networkDialog.create();
			break;

		default:
			// Unknown ids produce a null dialog.
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cache database on teardown; the helper methods also open and close it around
		// each use.
		newsCacheAdapter.closeNewsCacheDB();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}
}
