/*
 * Checks the news detail screen and the AsyncImageLoader it uses. The screen is reached either
 * through home and a preview or built directly from an intent with NEWS_ extras. The reading test
 * follows the path from the inland cell and checks the title, the source line, the content without
 * HTML markup, the image and three buttons. The link test covers null, empty and non-http links
 * and an offline device. The image test uses native graphics so real PNG bytes decode, and covers
 * a failed fetch, a later success and a cache file that does not decode.
 */
package com.galberel.zealer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberel.zealer.helper.AsyncImageLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsDetailTest extends AppTestBase {

	/**
	 * Raw link of the first inland item; visiting the source must open exactly this.
	 */
	private static final String LINK = "http://www.newsportal.example/share/raw/1.html";

	@Test
	public void readsANewsItemFromPreview() throws Exception {
		ChannelCategory home = startHome();
		NewsDetail detail = openFirstInlandNews(home).get();
		// Clears any started intents so the checks below see only those the buttons start.
		shadowOf(detail).clearNextStartedActivities();
		assertEquals("多地迎来今冬首场降雪", text(detail, R.id.contentNewTitle));
		// The source and a relative time, joined by two spaces.
		assertEquals("新华网  6分钟前", text(detail, R.id.contentNewsSite));
		assertTrue(text(detail, R.id.theNewsContent).startsWith("受冷空气影响，北方多地今晨迎来今冬首场降雪。"));
		assertFalse(text(detail, R.id.theNewsContent).contains("<p>"));
		ImageView image = (ImageView) detail.findViewById(R.id.theNewsImage);
		// The image arrives from another thread, so it is awaited.
		waitFor(() -> image.getDrawable() != null);

		detail.findViewById(R.id.imgbtn_visit_source).performClick();
		Intent visit = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals(LINK, visit.getDataString());
		detail.findViewById(R.id.imgbtn_detail_back_preview).performClick();
		assertTrue(detail.isFinishing());
		// Back to preview only finishes and starts nothing.
		assertNull(shadowOf(detail).getNextStartedActivity());
		detail.findViewById(R.id.imgbtn_detail_back_category).performClick();
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChannelCategory.class.getName(), back.getComponent().getClassName());
		// Back to home starts ChannelCategory with CLEAR_TOP, so the activities above it on the
		// stack are dropped.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void visitSourceNeedsAnHttpLinkAndTheNetwork() throws Exception {
		// Null, empty and a non-http scheme all give the same toast and no intent.
		for (String link : new String[] { null, "", "ftp://www.newsportal.example/share/raw/1.html" }) {
			NewsDetail detail = detail(link);
			// Reset so each pass reads only its own toast.
			ShadowToast.reset();
			detail.findViewById(R.id.imgbtn_visit_source).performClick();
			assertEquals("新闻源出处暂时无法访问,源出处网址丢失!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(detail).getNextStartedActivity());
		}
		takeNetworkDown();
		NewsDetail offline = detail(LINK);
		offline.findViewById(R.id.imgbtn_visit_source).performClick();
		// With a valid link but no network, an alert shows instead.
		assertEquals("提示", shownAlertTitle());
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imagesAreLoadedAgainAfterAFailedLoadOrAnUnreadableCacheFile() throws Exception {
		// Reports external storage as mounted for the cache paths under /sdcard.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AsyncImageLoader loader = new AsyncImageLoader();
		AsyncImageLoader.ImageCallback show = (drawable, view, url) -> view.setImageDrawable(drawable);
		Path picture = Paths.get("stubs/newsportal/pic/p01.png");
		// a picture the portal does not have leaves the view's own picture
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setImageResource(R.drawable.channal_default_img);
		Drawable own = view.getDrawable();
		Path card = Paths.get("/sdcard/zealer/test/p00.png");
		loader.loadDrawable("http://www.newsportal.example/share/pic/p00.png", view, false, card.toString(), show);
		// A fixed pause rather than waitFor, because a failed load leaves no change to wait for.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(own, view.getDrawable());
		// once the picture is there, the same loader loads it
		Files.createDirectories(card.getParent());
		Files.copy(picture, card);
		loader.loadDrawable("http://www.newsportal.example/share/pic/p00.png", view, false, card.toString(), show);
		waitFor(() -> view.getDrawable() != own);
		// a cache file that does not decode is fetched again and replaced
		Path broken = Paths.get("/sdcard/zealer/test/p01.png");
		Files.write(broken, "not a picture".getBytes());
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		loader.loadDrawable("http://www.newsportal.example/share/pic/p01.png", other, false, broken.toString(), show);
		waitFor(() -> other.getDrawable() != null);
		// The broken file now holds the fetched picture's bytes.
		assertArrayEquals(Files.readAllBytes(picture), Files.readAllBytes(broken));
	}

	private static NewsDetail detail(String link) {
		// Builds NewsDetail straight from its extras with the given raw link, bypassing home and
		// preview.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class)
				.putExtra("NEWS_TITLE", "标题").putExtra("NEWS_SOURCE", "新华网").putExtra("NEWS_CONTENT", "<p>内容</p>")
				.putExtra("NEWS_IMG", "").putExtra("NEWS_RAW_LINK", link);
		return Robolectric.buildActivity(NewsDetail.class, intent).setup().get();
	}

	private static String text(NewsDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
