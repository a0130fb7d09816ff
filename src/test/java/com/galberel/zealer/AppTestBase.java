package com.galberel.zealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.view.View;

import com.galberel.zealer.db.ZealerUserStatusPref;
import com.galberel.zealer.scorller.ScrollLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContactsProvider;
import standin.NewsPortal;
import standin.SinaWeibo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base that the tests share: the stand-ins of stubs/ up, the app's absolute data folders and its
 * first-use state cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void setUpHost() throws Exception {
		NewsPortal.start();
		SinaWeibo.start();
		// Registered under the authority "contacts", the one the People and Phones URIs used below
		// point to.
		Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
		// Removes the files earlier tests wrote, so each test starts with empty app and card
		// folders.
		delete(new File("/data/data/com.galberel.zealer"));
		delete(new File("/sdcard/zealer"));
		// ZealerUserStatusPref keeps the preferences of the first context it saw
		Field pref = ZealerUserStatusPref.class.getDeclaredField("userPref");
		pref.setAccessible(true);
		// Setting with a null target only works on a static field. Clearing it makes the next use
		// bind to this test's application.
		pref.set(null, null);
	}

	/** The launcher activity, started as the launcher starts it. */
	protected static ChannelCategory startHome() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(ChannelCategory.class, launcher).setup().get();
	}

	/** Starts the activity of the given type that {@code from} started last of that type (others started before it are passed over). */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next;
		do {
			// Each call takes an intent off the queue, so intents of other types met on the way
			// are lost to later calls.
			next = shadowOf(from).getNextStartedActivity();
			assertNotNull("no " + type.getSimpleName() + " started", next);
		} while (!type.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The cell of that channel on home. */
	protected static View cell(ChannelCategory home, String channelCode) {
		// Cells are found by a tag equal to the channel code; null when that channel is not on
		// home.
		return home.findViewById(R.id.categoryScroller).findViewWithTag(channelCode);
	}

	/** The first news item of home's 国内 (inland) channel, opened as the app opens it: the cell, then the first title of its preview. */
	protected static ActivityController<NewsDetail> openFirstInlandNews(ChannelCategory home) throws Exception {
		cell(home, "inland").performClick();
		NewsPreview preview = follow(home, NewsPreview.class);
		final ScrollLayout pages = (ScrollLayout) preview.findViewById(R.id.newsPreviewScroller);
		// The preview pages are added only after background work, so they are waited for.
		waitFor(() -> pages.getChildCount() > 0);
		pages.getChildAt(0).findViewById(R.id.title01).performClick();
		// Returns the controller, not the activity, so a test can drive its later lifecycle steps.
		return Robolectric.buildActivity(NewsDetail.class, shadowOf(preview).getNextStartedActivity()).setup();
	}

	/** A person with its numbers in the device's contacts (the stand-in). */
	protected static void addContact(ContentResolver resolver, String name, String... numbers) {
		ContentValues person = new ContentValues();
		person.put(People.NAME, name);
		Uri uri = resolver.insert(People.CONTENT_URI, person);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			// Ties each number to the person by the id at the end of the inserted person's URI.
			phone.put(Phones.PERSON_ID, ContentUris.parseId(uri));
			phone.put(Phones.NUMBER, number);
			resolver.insert(Phones.CONTENT_URI, phone);
		}
	}

	/** Runs the main looper until the condition holds (AsyncTasks and image loads run on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen-second deadline. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what other threads posted to the main thread, such as AsyncTask results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Gives the background threads time to progress between checks.
			Thread.sleep(20);
		}
	}

	/** The network is up unless a test takes it down. */
	protected static void takeNetworkDown() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The title of the alert dialog shown last, or null. */
	protected static String shownAlertTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog already dismissed counts as none, so one left from an earlier step is not read
		// again.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path. Children go first, because a
		// folder that still holds files is not deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
