/*
 * Shows one news channel as horizontally swiped pages built from four fixed layout templates, with
 * news arriving in batches of 11 items. Each batch is read from a local cache database at an
 * offset set by batCount. If that read is empty and the network is up, a background task fetches
 * the batch from the server, caches it and then lays it out. Each batch becomes up to four pages
 * appended to the ScrollLayout. Reaching the second-to-last page loads the next batch, a tapped
 * title opens NewsDetail from values kept in view tags, and refresh replaces every page with a
 * fresh first server page.
 */
package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberel.zealer.db.ZealerNewsCacheDatabaseAdapter;
import com.galberel.zealer.db.ZealerUserStatusPref;
import com.galberel.zealer.helper.AsyncImageLoader;
import com.galberel.zealer.helper.EnvCheck;
import com.galberel.zealer.helper.WeiboUtils;
import com.galberel.zealer.network.NewsNetworkRequest;
import com.galberel.zealer.scorller.PageControlView;
import com.galberel.zealer.scorller.ScrollLayout;
import com.galberel.zealer.xml.News;
import com.galberel.zealer.xml.PullNewsService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives page changes from PageControlView through callback(int), which drives the automatic
 * loading of further batches.
 */
public class NewsPreview extends Activity implements PageControlView.CurrentPageIndexChangedCallback {
	private final String TAG = "===Zealer===";

	private final int TEMPLATE_1_CAPACITY = 3;
	private final int TEMPLATE_2_CAPACITY = 3;
	private final int TEMPLATE_3_CAPACITY = 2;
	private final int TEMPLATE_4_CAPACITY = 3;
	/**
	 * Batch size 3 + 3 + 2 + 3 = 11, so one batch fills the four templates exactly; it is both the
	 * row limit and the stride of cache reads.
	 */
	private final int BAT_NEWS_COUNT = TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY + TEMPLATE_3_CAPACITY + TEMPLATE_4_CAPACITY;
	/**
	 * Checked only before a batch loads, and one batch can add up to four pages, so a load that
	 * starts at 15 pages can end above this count.
	 */
	private final int CHANNEL_NEWS_MAX_PAGE = 16;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they only need to be distinct.
	 */
	private final int LOADING_WAIT_DIALOG = 1;
	private final int NETWORK_UNAVAILABLE_DIALOG = 2;
	private final int NETWORK_STATUS_WORSE = 3;
	
	private ScrollLayout scrollLayout;
	private PageControlView pageControl;
	private ImageView prevPageImgBtn;
	private ImageView nextPageImgBtn;
	private TextView previewTitle;

	private String currChannel;

	private ZealerNewsCacheDatabaseAdapter newsCacheAdapter;
	private SharedPreferences userPref;

	/**
	 * Count of batches shown so far, zero-based; it sets the cache offset and the server page
	 * number, and a successful refresh resets it to 0.
	 */
	private int batCount = 0;

	private String versionName;
	private String IMEI;
	private String mobileModel;
	
	private Dialog progressLoadingDialog;
	
	/**
	 * Set by the refresh button and cleared only in onPostExecute when the refresh returns data;
	 * while set, server requests ask for page 1.
	 */
	private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_preview);

		// These three values go with every server request in requestFromNewsServer.
		IMEI = EnvCheck.getDeviceUniqueID(this);
		mobileModel = EnvCheck.getMobileModel();
		versionName = EnvCheck.getAppVersionName(this);

		newsCacheAdapter = new ZealerNewsCacheDatabaseAdapter(this);

		// The channel code is the key for both cache reads and server requests throughout the
		// activity.
		currChannel = getIntent().getStringExtra("CHANNEL_CODE");
		String channelName = getIntent().getStringExtra("CHANNEL_NAME");

		previewTitle = (TextView) findViewById(R.id.txt_preview_topic);
		previewTitle.setText(channelName);
		previewTitle.getPaint().setFakeBoldText(true);

		pageControl = (PageControlView) findViewById(R.id.newsPreviewPageControl);
		pageControl.setPageControlTextView((TextView) findViewById(R.id.txt_news_preview_page_info));

		scrollLayout = (ScrollLayout) findViewById(R.id.newsPreviewScroller);
		
		// On a cache hit the first pages are added synchronously here; on a miss they arrive later
		// from the task's onPostExecute.
		fillPagesNews2PreviewScroll2(currChannel);
		
		// Links the chain ScrollLayout, then PageControlView, then this activity's callback, which
		// updates the page indicator and triggers batch loading.
		scrollLayout.setScrollToScreenCallback(pageControl);
		pageControl.setCurrentPageIndexChangedCallback(this);

		prevPageImgBtn = (ImageView) findViewById(R.id.imgbtn_news_preview_perv_page);
		nextPageImgBtn = (ImageView) findViewById(R.id.imgbtn_news_previrew_next_page);

		prevPageImgBtn.setOnClickListener(prevPageClickListener);
		nextPageImgBtn.setOnClickListener(nextPageClickListener);

		View backChanBtn = findViewById(R.id.imgbtn_preview_back_category);
		backChanBtn.setOnClickListener(backChannelCategoryClickListener);
		
		View refreshBtn = findViewById(R.id.imgbtn_preview_refresh);
		refreshBtn.setOnClickListener(refreshPreviewPagesClickListener);

	}
	
	
	/**
	 * Shows a long toast with a custom layout near the top of the screen, then clears the
	 * first-read preference so the hint appears once per install.
	 */
	public void showGuideToast() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View toastContent = inflater.inflate(R.layout.pop_tip, null);
		View mainToastContent = toastContent.findViewById(R.id.pop_main);
		mainToastContent.setBackgroundResource(R.drawable.popwin_tip_left);
		TextView tipTxt = (TextView) toastContent.findViewById(R.id.pop_tip_txt);
		tipTxt.setText("点击标题,查看新闻内容.");

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 10, 120);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastContent);
		toast.show();

		ZealerUserStatusPref.editFirstReadNews(NewsPreview.this, false);

	}
	
	/**
	 * Loads the next batch, cache first; if the cache is empty and there is no network, nothing is
	 * added and no dialog appears. Passing false means no visit time is recorded.
	 */
	public void fillPagesNews2PreviewScroll2(String channelCode){
		List<News> newsList = readFromNewsCacheDB();
		if(newsList.size() > 0){
			divideNewsList2Page(newsList);
		}
		else{//缓存为空,请求服务器的新闻
			if(EnvCheck.isNetworkAvailable(NewsPreview.this)){
				new LoadChannelNewsFromServer().execute(channelCode,String.valueOf(false));
			}
		}
	}

	/**
	 * With isNeedCheckTime, the last visit time of the channel decides whether to go to the server
	 * directly (recording a new visit time) or try the cache first. Without it, this reads the
	 * cache and falls back to the server without checking the network.
	 */
	public void fillPagesNews2PreviewScroll(String channelCode, boolean isNeedCheckTime) {
		if (isNeedCheckTime) {
			newsCacheAdapter.openNewsCacheDB();
			String lastTime = newsCacheAdapter.getLastVisitTime(currChannel);
			newsCacheAdapter.closeNewsCacheDB();
			boolean isNeedRemote = WeiboUtils.isNeedRequestNewsFromRemote(lastTime);
			if (isNeedRemote) {
				new LoadChannelNewsFromServer().execute(channelCode, String.valueOf(true));
			}
			else{
				List<News> newsList = readFromNewsCacheDB();
				if(newsList.size() > 0){
					divideNewsList2Page(newsList);
				}
				else
					new LoadChannelNewsFromServer().execute(channelCode, String.valueOf(true));
			}
		} 
		else {
			List<News> newsList = readFromNewsCacheDB();
			if(newsList.size() > 0){
				divideNewsList2Page(newsList);
			}
			else
				new LoadChannelNewsFromServer().execute(channelCode,String.valueOf(false));
		}
	}

	/**
	 * Returns an empty list, never null, when the cursor is null or has no rows. The database is
	 * opened and closed within the call.
	 */
	public List<News> readFromNewsCacheDB() {
		List<News> newsList = new ArrayList<News>();
		newsCacheAdapter.openNewsCacheDB();
		// Limit 11, offset batCount times 11; for example, with batCount 2 this asks for up to 11
		// rows starting at row 22.
		Cursor cursor = newsCacheAdapter.getCacheNews(currChannel, BAT_NEWS_COUNT, batCount * BAT_NEWS_COUNT);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int newsId = cursor.getInt(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("news_title"));
				String time = cursor.getString(cursor.getColumnIndex("news_time"));
				String site = cursor.getString(cursor.getColumnIndex("news_site"));
				String content = cursor.getString(cursor.getColumnIndex("news_content"));
				String imgUrl = cursor.getString(cursor.getColumnIndex("news_img_url"));
				String distance = cursor.getString(cursor.getColumnIndex("news_time_distance"));
				String rawlink = cursor.getString(cursor.getColumnIndex("news_raw_url"));
				News news = new News(newsId, title, site, time, content, imgUrl, distance,rawlink);
				newsList.add(news);
			}
		}
		if (cursor != null)
			cursor.close();
		newsCacheAdapter.closeNewsCacheDB();
		return newsList;
	}

	/**
	 * Runs on the worker thread from doInBackground. An empty parse result leaves the cache
	 * untouched. A non-empty one first clears the channel's expired entries, then writes the new
	 * batch, and saves the visit time only when asked.
	 */
	public List<News> requestFromNewsServer(String channelCode, Boolean isNeedRecTime) {
		// The server page number is 1-based, while batCount is 0-based. The first request, with
		// batCount 0, asks for page 1, and so does a refresh, whose batCount is reset only after it.
		InputStream is = NewsNetworkRequest.loadPagesNews(IMEI, mobileModel, versionName, channelCode, isRefresh ? 1 : batCount + 1);
		List<News> newsList = PullNewsService.getNewsFromXML(is);
		if(newsList.size() > 0){
			newsCacheAdapter.openNewsCacheDB();
			newsCacheAdapter.clearExpireCacheNewsByChannel(currChannel);
			newsCacheAdapter.cacheChannelNews(currChannel, newsList);
			if (isNeedRecTime)
				newsCacheAdapter.saveOrUpdateVisitTime(channelCode);
			newsCacheAdapter.closeNewsCacheDB();
		}
		return newsList;
	}

	/**
	 * This splits one batch across four fixed templates that hold 3, 3, 2 and 3 items. A page is
	 * added as soon as the batch reaches that template, so a short batch ends on a page that is
	 * only partly filled. For example, 7 items produce pages 1 and 2 and a third page holding the
	 * 7th item.
	 */
	private void divideNewsList2Page(List<News> newsList) {
		int size = newsList.size();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		if (size > 0) {
			View page1 = inflater.inflate(R.layout.news_template_01, null);
			// Math.min keeps subList inside the list; a batch of 2 items gives subList(0, 2) and
			// leaves the third slot of page 1 empty.
			fillTemplateWithNews(newsList.subList(0, Math.min(size, TEMPLATE_1_CAPACITY)), page1);
			scrollLayout.addView(page1);
		}

		if (size > TEMPLATE_1_CAPACITY) {
			View page2 = inflater.inflate(R.layout.news_template_02, null);
			fillTemplateWithNews(newsList.subList(TEMPLATE_1_CAPACITY, Math.min(size, TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY)), page2);
			scrollLayout.addView(page2);
		}

		if (size > (TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY)) {
			View page3 = inflater.inflate(R.layout.news_template_03, null);
			// With 7 items this is subList(6, 7), so page 3 shows only its first slot.
			fillTemplateWithNews(newsList.subList((TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY), Math.min(size, (TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY)
					+ TEMPLATE_3_CAPACITY)), page3);
			scrollLayout.addView(page3);
		}

		if (size > ((TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY) + TEMPLATE_3_CAPACITY)) {
			View page4 = inflater.inflate(R.layout.news_template_04, null);
			fillTemplateWithNews(newsList.subList((TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY) + TEMPLATE_3_CAPACITY, Math.min(size, (TEMPLATE_1_CAPACITY + TEMPLATE_2_CAPACITY)
					+ TEMPLATE_3_CAPACITY + TEMPLATE_4_CAPACITY)), page4);
			scrollLayout.addView(page4);
		}
		// batCount advances with every batch placed on screen, moving the cache offset used by the
		// next read.
		batCount++;
		// The guide hint is considered only after the first batch; after a refresh batCount is
		// back at 1, but the preference is already cleared by then.
		if(batCount == 1){
			boolean isFirstRead = ZealerUserStatusPref.isFirstReadNews(this);
			if(isFirstRead){
				showGuideToast();
			}
		}
		
		// Pages from every batch stay in scrollLayout, so the total grows with each batch while
		// the current screen is kept.
		pageControl.setTotalPages(scrollLayout.getChildCount());
		pageControl.updatePageControl(scrollLayout.getCurrScreen());
	}

	/**
	 * Binds up to three items to the slots numbered 01 to 03 of one page; the template capacities
	 * keep each sublist at three items or fewer. Each title holds the image URL as its tag, each
	 * source holds the raw link, and each info view holds the raw content, so
	 * newsBlockClickListener can rebuild the item from the page alone.
	 */
	public void fillTemplateWithNews(List<News> subNewsList, View page) {
		TextView title = null;
		TextView source = null;
		TextView newsInfo = null;
		for (int i = 0; i < subNewsList.size(); i++) {
			News news = subNewsList.get(i);
			if (i == 0) {
				title = (TextView) page.findViewById(R.id.title01);
				source = (TextView) page.findViewById(R.id.source01);
				newsInfo = (TextView) page.findViewById(R.id.news_info01);
				title.setTag(news.getImgUrl() == null ? "" : news.getImgUrl());
				source.setTag(news.getRawLink() == null ? "" : news.getRawLink());
				newsInfo.setTag(news.getContent());
				// Not every template has an image in each slot, so a missing or hidden ImageView
				// simply skips the image load.
				ImageView newsImg = (ImageView)page.findViewById(R.id.news_img01);
				if(newsImg != null){
					if(newsImg.getVisibility() == ImageView.VISIBLE){
						// A news item may have no image URL at all, as the tag line above allows.
						if(news.getImgUrl() != null && !"".equals(news.getImgUrl().trim())){
							AsyncImageLoader asyncLoader = new AsyncImageLoader();
							// The loader calls back with the same ImageView, and the drawable is
							// set on it when the image arrives.
							asyncLoader.loadDrawable(news.getImgUrl(), newsImg, true, null, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
								}
							});
						}
					}
				}
			} 
			else if (i == 1) {
				title = (TextView) page.findViewById(R.id.title02);
				source = (TextView) page.findViewById(R.id.source02);
				newsInfo = (TextView) page.findViewById(R.id.news_info02);
				title.setTag(news.getImgUrl() == null ? "" : news.getImgUrl());
				source.setTag(news.getRawLink() == null ? "" : news.getRawLink());
				newsInfo.setTag(news.getContent());
				ImageView newsImg = (ImageView)page.findViewById(R.id.news_img02);
				if(newsImg != null){
					if(newsImg.getVisibility() == ImageView.VISIBLE){
						if(news.getImgUrl() != null && !"".equals(news.getImgUrl().trim())){
							AsyncImageLoader asyncLoader = new AsyncImageLoader();
							asyncLoader.loadDrawable(news.getImgUrl(), newsImg, true, null, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
								}
							});
						}
					}
				}
			} 
			else if (i == 2) {
				title = (TextView) page.findViewById(R.id.title03);
				source = (TextView) page.findViewById(R.id.source03);
				newsInfo = (TextView) page.findViewById(R.id.news_info03);
				title.setTag(news.getImgUrl() == null ? "" : news.getImgUrl());
				source.setTag(news.getRawLink() == null ? "" : news.getRawLink());
				newsInfo.setTag(news.getContent());
				ImageView newsImg = (ImageView)page.findViewById(R.id.news_img03);
				if(newsImg != null){
					if(newsImg.getVisibility() == ImageView.VISIBLE){
						if(news.getImgUrl() != null && !"".equals(news.getImgUrl().trim())){
							AsyncImageLoader asyncLoader = new AsyncImageLoader();
							asyncLoader.loadDrawable(news.getImgUrl(), newsImg, true, null, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
								}
							});
						}
					}
				}
			}
			title.setText(news.getTitle());
			// The source line joins site and time distance with two spaces. The info text is
			// rendered as HTML, while its tag keeps the original string.
			source.setText(news.getSite() + "  " + news.getDistance());
			newsInfo.setText(Html.fromHtml(news.getContent()));
		
			if(title != null){
				// Only titles react to taps; the listener tells slots apart by the view id.
				title.setOnClickListener(newsBlockClickListener);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each database reader closes the database after use; this is a final close when the
		// activity ends.
		newsCacheAdapter.closeNewsCacheDB();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back finishes the activity directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Load Next page News when scrolling
	 */
	@Override
	public void callback(int currentIndex) {
		// With 4 pages, reaching index 2 loads the next batch; with 8 pages, index 6 does. A cache
		// miss makes this load asynchronous.
		if (scrollLayout.getChildCount() < CHANNEL_NEWS_MAX_PAGE) {
			/** 显示倒数第二页时,自动加载下一批新闻 **/
			if ((scrollLayout.getChildCount() - 2) == currentIndex) {
				Log.v(TAG, "~ NewsPreview ~ Loading Next Bat Page News ");
				fillPagesNews2PreviewScroll2(currChannel);
			}
		}
	}

	/**
	 * Rebuilds the tapped item from the page now on screen and opens NewsDetail with five string
	 * extras.
	 */
	View.OnClickListener newsBlockClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int titleId = v.getId();
			// The page is looked up by the current screen, relying on a tapped title always
			// sitting on the visible page.
			View currpage = scrollLayout.getChildAt(scrollLayout.getCurrScreen());
			String title = "";
			String source = "";
			String content = "";
			String imgurl = "";
			String newsRawlink = "";
			switch (titleId) {
			case R.id.title01:
				TextView titleTxtView = (TextView) currpage.findViewById(R.id.title01);
				TextView sourceTxtView = (TextView) currpage.findViewById(R.id.source01);
				TextView contentTxtView = (TextView) currpage.findViewById(R.id.news_info01);
				title = titleTxtView.getText().toString();
				source = sourceTxtView.getText().toString();
				// Content comes from the tag, not the displayed text, so NewsDetail receives the
				// HTML source rather than the rendered text.
				content = contentTxtView.getTag().toString();
				// Tags were set to "" when absent in fillTemplateWithNews, and the null check also
				// covers slots that were never filled.
				Object objTlt1 = titleTxtView.getTag();
				if(objTlt1 != null)
					imgurl = objTlt1.toString();
				else
					imgurl = "";
				
				Object objRaw1 = sourceTxtView.getTag();
				if(objRaw1 != null)
					newsRawlink = objRaw1.toString();
				else
					newsRawlink = "";
				break;
			case R.id.title02:
				TextView titleTxtView2 = (TextView) currpage.findViewById(R.id.title02);
				TextView sourceTxtView2 = (TextView) currpage.findViewById(R.id.source02);
				TextView contentTxtView2 = (TextView) currpage.findViewById(R.id.news_info02);
				title = titleTxtView2.getText().toString();
				source = sourceTxtView2.getText().toString();
				content = contentTxtView2.getTag().toString();
				
				Object objTlt2 = titleTxtView2.getTag();
				if(objTlt2 != null)
					imgurl = objTlt2.toString();
				else
					imgurl = "";
				
				Object objRaw2 = sourceTxtView2.getTag();
				if(objRaw2 != null)
					newsRawlink = objRaw2.toString();
				else
					newsRawlink = "";
				break;
			case R.id.title03:
				TextView titleTxtView3 = (TextView) currpage.findViewById(R.id.title03);
				TextView sourceTxtView3 = (TextView) currpage.findViewById(R.id.source03);
				TextView contentTxtView3 = (TextView) currpage.findViewById(R.id.news_info03);
				title = titleTxtView3.getText().toString();
				source = sourceTxtView3.getText().toString();
				content = contentTxtView3.getTag().toString();
				
				Object objTlt3 = titleTxtView3.getTag();
				if(objTlt3 != null)
					imgurl = objTlt3.toString();
				else
					imgurl = "";
				
				Object objRaw3 = sourceTxtView3.getTag();
				if(objRaw3 != null)
					newsRawlink = objRaw3.toString();
				else
					newsRawlink = "";
				break;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("NEWS_TITLE", title);
			bundle.putString("NEWS_SOURCE", source);
			bundle.putString("NEWS_CONTENT", content);
			bundle.putString("NEWS_IMG", imgurl);
			bundle.putString("NEWS_RAW_LINK", newsRawlink);
			intent.putExtras(bundle);
			intent.setClass(NewsPreview.this, NewsDetail.class);
			// Extras are keyed NEWS_TITLE, NEWS_SOURCE, NEWS_CONTENT, NEWS_IMG and NEWS_RAW_LINK;
			// the title and source are the displayed strings, the latter including the time
			// distance.
			startActivity(intent);
		}
	};
	
	View.OnClickListener prevPageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Page moves rely on ScrollLayout.snapToScreen for any bounds handling.
			scrollLayout.snapToScreen(scrollLayout.getCurrScreen() - 1);
		}
	};

	View.OnClickListener nextPageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			scrollLayout.snapToScreen(scrollLayout.getCurrScreen() + 1);
		}
	};
	
	View.OnClickListener backChannelCategoryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener refreshPreviewPagesClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// isRefresh is set before the task starts so that requestFromNewsServer asks for
			// server page 1; true records a new visit time.
			if(EnvCheck.isNetworkAvailable(NewsPreview.this)){
				isRefresh = true;
				new LoadChannelNewsFromServer().execute(currChannel,String.valueOf(true));
			}
			else{
				showDialog(NETWORK_UNAVAILABLE_DIALOG);
			}
		}
	};
	
	/**
	 * params[0] is the channel code and params[1] is "true" or "false", parsed into the flag that
	 * records the visit time. A loading dialog covers the whole run.
	 */
	class LoadChannelNewsFromServer extends AsyncTask<String, Integer, List<News>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(LOADING_WAIT_DIALOG);
		}

		@Override
		protected List<News> doInBackground(String... params) {
			// Runs off the UI thread while reading the isRefresh and batCount fields, which the UI
			// thread also sets.
			return requestFromNewsServer(params[0], Boolean.parseBoolean(params[1]));
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			/** 如果有数据才渲染 **/
			if (result.size() > 0) {
				// Old pages are removed only when the refresh returned data, so a failed refresh
				// keeps the current pages. Snapping to screen 0 before removing children keeps the
				// current index valid, and divideNewsList2Page then rebuilds from batch 1.
				if(isRefresh){
					batCount = 0;	
					scrollLayout.snapToScreen(0);
					scrollLayout.removeAllViews();
					isRefresh = false;
				}
				divideNewsList2Page(result);
				// progressLoadingDialog is assigned in onCreateDialog when onPreExecute first
				// shows LOADING_WAIT_DIALOG, so it exists by this point.
				progressLoadingDialog.dismiss();
			} 
			else {
				progressLoadingDialog.dismiss();
				// An empty result covers both a failed request and a server reply with no items.
				showDialog(NETWORK_STATUS_WORSE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retDialog = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		
		switch(id){
		case LOADING_WAIT_DIALOG:
			View loadingView = inflater.inflate(R.layout.loading_layer, null);
			// The loading layer is sized to fill the dialog and uses the loadingLayer style.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			progressLoadingDialog = new Dialog(this,R.style.loadingLayer);
			progressLoadingDialog.setContentView(loadingView, p);
			retDialog = progressLoadingDialog;
			break;
		case NETWORK_UNAVAILABLE_DIALOG:
			AlertDialog.Builder networkDialog = new AlertDialog.Builder(this);
			networkDialog.setTitle(R.string.dialog_title_network_check);
			networkDialog.setMessage(R.string.dialog_tip_going_setting_network);
			networkDialog.setPositiveButton(R.string.btn_txt_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system wireless settings so the user can turn on a connection.
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			});
			networkDialog.setNegativeButton(R.string.btn_txt_cancle,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			retDialog = networkDialog.create();
			break;
		case NETWORK_STATUS_WORSE:
			AlertDialog.Builder networkBadDialog = new AlertDialog.Builder(this);
			networkBadDialog.setTitle(R.string.dialog_title_network_status_bad);
			networkBadDialog.setMessage(R.string.dialog_tip_network_status_bad_get_not_data);
			networkBadDialog.setPositiveButton(R.string.btn_txt_sure,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// If no page was ever shown, for example because the first fetch failed, the
					// activity closes; otherwise the user stays on the pages already loaded.
					int pageCount = scrollLayout.getChildCount();
					if (pageCount <= 0){
						finish();
					}
				}
			});
			retDialog = networkBadDialog.create();
			break;
		}
		return retDialog;
	}
}
