/*
 * Follows recommending a news item to friends by SMS: contacts are seeded before each test, the
 * NewsDetail contacts dialog turns the ticked entries into a recipient list, and NewsSMSRecommend
 * sends the text to each number. Sends are checked through the log line written per number and the
 * SmsManager shadow's last message, so every recipient is covered but only the final text. The
 * second test first puts a long-titled batch into the news cache, to see a text of over 70
 * characters go out in parts.
 */
package com.galberel.zealer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.galberel.zealer.contacts.ContactsManager;
import com.galberel.zealer.db.ZealerNewsCacheDatabaseAdapter;
import com.galberel.zealer.xml.News;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsSMSRecommendTest extends AppTestBase {

	private static final String LONG_TITLE = "全国多地联合开展冬季安全生产大检查确保人民群众生命财产安全和社会大局持续稳定";

	@Before
	public void fillContacts() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		addContact(resolver, "李四", "13900000003", "13900000004");
		addContact(resolver, "张三", "13800000001");
		addContact(resolver, "Tom", "15000000005");
	}

	/** Home, the 国内 cell, the first title of its preview: the NewsDetail, its contacts loaded. */
	private static NewsDetail openInlandNews() throws Exception {
		NewsDetail detail = openFirstInlandNews(startHome()).get();
		// contactsManager is private in NewsDetail, so reflection reaches it to wait until all
		// four numbers have loaded.
		Field manager = NewsDetail.class.getDeclaredField("contactsManager");
		manager.setAccessible(true);
		ContactsManager contacts = (ContactsManager) manager.get(detail);
		waitFor(() -> contacts.getContactsList().size() == 4);
		// the user guide that home opened on first use
		shadowOf(detail).clearNextStartedActivities();
		return detail;
	}

	/** Opens the contacts dialog, ticks the entries at picks and presses OK. */
	private static AlertDialog recommendTo(NewsDetail detail, int... picks) {
		detail.findViewById(R.id.imgbtn_recommend_to_friends).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int pick : picks) {
			shadowOf(dialog).clickOnItem(pick);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the OK button posted, such as a toast or the next
		// screen's start.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** The numbers from the log line written for each, then the last text sent as "number:text". */
	private static List<String> sent() {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("===zealer===")) {
			// Keeps what follows the ':::' marker in each log message, the recipient's number.
			sent.add(item.msg.substring(item.msg.indexOf(":::") + 3));
		}
		// The shadow records only the last text it was asked to send.
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		sent.add(last.getDestinationAddress() + ":" + last.getText());
		return sent;
	}

	@Test
	public void recommendsANewsItemToTwoChosenFriends() throws Exception {
		NewsDetail detail = openInlandNews();
		AlertDialog dialog = recommendTo(detail);
		// The entries come in code point order, not insertion order, with one entry for each
		// number.
		assertEquals(Arrays.asList("Tom<15000000005>", "张三<13800000001>", "李四<13900000003>", "李四<13900000004>"),
				Arrays.asList(shadowOf(dialog).getItems()));
		// With nothing ticked, a toast asks for at least one friend and no screen is started.
		assertEquals("请至少选择一个要推荐的好友!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Indices 1 and 3 tick 张三 and the second number of 李四.
		recommendTo(detail, 1, 3);
		NewsSMSRecommend sms = follow(detail, NewsSMSRecommend.class);
		// Recipients travel as name<number> entries, each ended by ';', and the box shows one per
		// line.
		assertEquals("张三<13800000001>;李四<13900000004>;", sms.getIntent().getStringExtra("RECOMMEND"));
		assertEquals("张三<13800000001>;\n李四<13900000004>;\n",
				((EditText) sms.findViewById(R.id.recommend_to_who)).getText().toString());
		EditText content = (EditText) sms.findViewById(R.id.recommend_sms_content);
		String text = content.getText().toString();
		// The text opens with the first inland news title in square brackets.
		assertTrue(text, text.startsWith("【多地迎来今冬首场降雪】"));

		// Content of spaces only counts as empty, so the screen stays open.
		content.setText("  ");
		sms.findViewById(R.id.btn_send_recommend_sms).performClick();
		assertEquals("推荐短信为空,请确认！", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());

		content.setText(text);
		sms.findViewById(R.id.btn_send_recommend_sms).performClick();
		// One log line per recipient, in order, and the last text went to the last recipient in
		// full.
		assertEquals(Arrays.asList("13800000001", "13900000004", "13900000004:" + text), sent());
		assertEquals("推荐短信已发送！", ShadowToast.getTextOfLatestToast());
		assertTrue(sms.isFinishing());
	}

	@Test
	public void sendsATextOverSeventyCharactersInParts() throws Exception {
		// a long-titled batch in the news cache, which the preview shows before asking the portal
		ZealerNewsCacheDatabaseAdapter cache = new ZealerNewsCacheDatabaseAdapter(RuntimeEnvironment.getApplication());
		cache.openNewsCacheDB();
		List<News> batch = new ArrayList<News>();
		for (int i = 1; i <= 3; i++) {
			// The 2030 dates sort these rows first by news_time, so item 3 is the newest and
			// becomes the first news the preview opens.
			batch.add(new News(i, LONG_TITLE + i, "新华网", "2030-01-0" + i, "<p>内容</p>", "", "1分钟前", ""));
		}
		cache.cacheChannelNews("inland", batch);
		cache.closeNewsCacheDB();

		NewsDetail detail = openInlandNews();
		recommendTo(detail, 1, 3);
		NewsSMSRecommend sms = follow(detail, NewsSMSRecommend.class);
		String text = ((EditText) sms.findViewById(R.id.recommend_sms_content)).getText().toString();
		assertTrue(text, text.startsWith("【" + LONG_TITLE + "3】"));
		sms.findViewById(R.id.btn_send_recommend_sms).performClick();
		// Over 70 characters the text goes out in parts; the last one sent is everything after the
		// first 67 characters.
		assertEquals(Arrays.asList("13800000001", "13900000004", "13900000004:" + text.substring(67)), sent());
		assertTrue(sms.isFinishing());
	}
}
