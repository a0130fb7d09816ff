/*
 * Fills the content resolver with five contacts holding six phone numbers, builds ContactsManager
 * over it and waits until its list has six entries. The tests then check the list order and search
 * results, which are indices into that list, plus Utils.parseContactPhone.
 */
package com.galberel.zealer.contacts;

import android.content.ContentResolver;

import com.galberel.zealer.AppTestBase;
import com.galberel.zealer.helper.Utils;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ContactsManagerTest extends AppTestBase {

	private ContactsManager contactsManager;

	@Before
	public void loadContacts() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		addContact(resolver, "李四", "13900000003", "13900000004");
		addContact(resolver, "Tom", "15000000005");
		addContact(resolver, "黎", "13700000006");
		addContact(resolver, "张三丰", "13800000002");
		addContact(resolver, "张三", "13800000001");
		contactsManager = new ContactsManager(resolver, 35);
		// One entry per phone number, so 李四 with two numbers yields two of the six.
		waitFor(() -> contactsManager.getContactsList().size() == 6);
	}

	@Test
	public void searchesContactsLoadedFromTheDevice() {
		// Entries read "name<number>" in plain string order: Tom, then 张 (U+5F20), 李 (U+674E), 黎
		// (U+9ECE). Indices run 0 Tom, 1 张三, 2 张三丰, 3 and 4 李四, 5 黎.
		assertEquals(Arrays.asList("Tom<15000000005>", "张三<13800000001>", "张三丰<13800000002>",
				"李四<13900000003>", "李四<13900000004>", "黎<13700000006>"), contactsManager.getContactsList());
		// "章" finds 张三 and 张三丰, so names match by pronunciation rather than by character.
		assertEquals(Arrays.asList(1, 2), contactsManager.simplifySearch("章"));
		assertEquals(Arrays.asList(1, 2), contactsManager.complexSearch("zs"));
		assertEquals(Collections.emptyList(), contactsManager.complexSearch("wang"));
	}

	@Test
	public void complexSearchListsExactHitsBeforePrefixHits() {
		// 黎 (index 5), whose whole name matches "li", comes before 李四 (3, 4), whose name only
		// begins with it. Initials such as "ZSF" match regardless of case.
		assertEquals(Arrays.asList(5, 3, 4), contactsManager.complexSearch("李"));
		assertEquals(Arrays.asList(5, 3, 4), contactsManager.complexSearch("li"));
		assertEquals(Arrays.asList(2), contactsManager.complexSearch("ZSF"));
		assertEquals(Arrays.asList(1, 2), contactsManager.complexSearch("zhangsan"));
		assertEquals(Arrays.asList(0), contactsManager.complexSearch("tom"));
	}

	@Test
	public void parseContactPhoneKeepsTheNumbersOnly() {
		// Numbers inside angle brackets and bare numbers are kept in order, and the trailing empty
		// item is dropped; a blank string gives an empty list.
		assertEquals(Arrays.asList("13800000001", "13900000009", "13900000004"),
				Utils.parseContactPhone("张三<13800000001>;13900000009;李四<13900000004>;"));
		assertEquals(Collections.emptyList(), Utils.parseContactPhone(" "));
	}
}
