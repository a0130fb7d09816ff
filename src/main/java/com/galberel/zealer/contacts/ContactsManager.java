/*
 * Loads contacts into an in-memory list of "name<number>" strings, one per phone number, and
 * searches that list by name. ReadContactsInThread fills the list under the manager's lock. The
 * synchronized search methods take the same lock and return positions in the list, which callers
 * look up through getContactsList. simplifySearch applies one prefix test to spellings, while
 * complexSearch branches on the filter's first character and ranks exact matches ahead of prefix
 * matches.
 */
package com.galberel.zealer.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.util.ArrayList;

public class ContactsManager {

	private ContentResolver contentResolver;
	
	/**
	 * Searches take the name as the text before the first '<', and their results are indexes into
	 * this list.
	 */
	private ArrayList<String> contactsList;
	
	private ChineseSpelling pinyinConvertor;
	
	
	/**
	 * Loading starts on a background thread, so contactsList may still be filling when callers
	 * read or search it; results reflect only the entries added so far. Adding and searching hold
	 * this manager's lock, so a search never runs while an entry is added.
	 */
	public ContactsManager(ContentResolver contentResolver, int phoneVersion) {
		contactsList = new ArrayList<String>();
		this.contentResolver = contentResolver;
		pinyinConvertor = ChineseSpelling.getInstance();
		new ReadContactsInThread().start();
	}
	
	class ReadContactsInThread  extends Thread {
		
		@Override
		public void run() {
			// Sorting by name puts entries in name order; each person then gets its own phones
			// query, filtered by its _ID.
			Cursor peopleCursor = contentResolver.query(People.CONTENT_URI, null, null, null, People.NAME + " ASC");
			while (peopleCursor.moveToNext()) {
				String personId = peopleCursor.getString(peopleCursor.getColumnIndex(People._ID));
				String name = peopleCursor.getString(peopleCursor.getColumnIndex(People.NAME));

				Cursor phonesCursor = contentResolver.query(Phones.CONTENT_URI,
						new String[] { Phones.PERSON_ID, Phones.NUMBER }, Phones.PERSON_ID + "=" + personId, null, null);

				while (phonesCursor.moveToNext()) {
					String phoneNo = phonesCursor.getString(phonesCursor.getColumnIndex(Phones.NUMBER));
					// The lock covers one add at a time, so a search can run between adds and see
					// a partly filled list. A person with no numbers adds nothing, and one with
					// two numbers adds two entries.
					synchronized (ContactsManager.this) {
						contactsList.add(name + "<" + phoneNo + ">");
					}
				}

				phonesCursor.close();

			}
			peopleCursor.close();
		}
	}
	
	public ArrayList<String> getContactsList() {
		return contactsList;
	}
	
	/**
	 * get candidate list by a very simple algorithm
	 * @param src The filter string
	 * @return indexes of the matching contacts
	 */
	public synchronized ArrayList<Integer> simplifySearch(String src) {
		ArrayList<Integer> candidateList = new ArrayList<Integer>();
		
		for(int i = 0; i < contactsList.size(); i++) {
			String contactInfo = contactsList.get(i);
			// For "Li Lei<123>" the name is "Li Lei", which is trimmed before conversion.
			String userName = contactInfo.substring(0, contactInfo.indexOf("<"));
			String userNameSpelling = pinyinConvertor.getSpelling(userName.trim());
			String filterSpelling = pinyinConvertor.getSpelling(src.trim());
			
			// A filter spelled "li" keeps every name whose spelling starts with "li", and matches
			// stay in list order.
			if(userNameSpelling.startsWith(filterSpelling)) {
				candidateList.add(new Integer(i));
			}
		}
		
		return candidateList;
	}
	
	/**
	 * get candidate list by a complex algorithm
	 * @param src The filter string
	 * @return indexes of the matching contacts, exact matches first
	 */
	public synchronized ArrayList<Integer> complexSearch(String src) {
		ArrayList<Integer> exactMatches = new ArrayList<Integer>();
		ArrayList<Integer> prefixMatches = new ArrayList<Integer>();
		ArrayList<Integer> candidateList = new ArrayList<Integer>();
		// src must be non-empty, because substring(0,1) throws on an empty string; only its first
		// character picks the branch.
		String firstChar = src.substring(0,1);
		if(isChinese(firstChar)) {
			String filterSpelling = pinyinConvertor.getSpelling(src.trim());
			for(int i = 0; i < contactsList.size(); i++) {
				String contactInfo = contactsList.get(i);
				String userName = contactInfo.substring(0, contactInfo.indexOf("<"));
				String userNameSpelling = pinyinConvertor.getSpelling(userName.trim());
				
				// The else-if puts each contact in at most one group.
				if(userNameSpelling.equals(filterSpelling)) {
					exactMatches.add(new Integer(i));
				} else if(userNameSpelling.startsWith(filterSpelling)) {
					prefixMatches.add(new Integer(i));
				}
			}
		}
		else {
			// Each contact is tested first against the lowercased capital-letter spelling, then
			// against the full spelling with spaces removed, and the first hit decides the group.
			// A capital-letter spelling "lm" with filter "l" fails the equality test and lands in
			// prefixMatches.
			String filterSpelling = src.trim().toLowerCase();
			for(int i = 0; i < contactsList.size(); i++) {
				String contactInfo = contactsList.get(i);
				String userName = contactInfo.substring(0, contactInfo.indexOf("<"));
				String userNameSpelling = pinyinConvertor.getSpelling(userName)
						.toLowerCase().replace(" ", "");
				String userNameFirstUpperLetterSpelling = pinyinConvertor.getNameCapitalLetterSpelling
						(userName.trim()).toLowerCase();
				Integer index = new Integer(i);
				if(userNameFirstUpperLetterSpelling.equals(filterSpelling)) {
					if(!exactMatches.contains(contactInfo)) {
						exactMatches.add(index);
					}
				} else if(userNameFirstUpperLetterSpelling.startsWith(filterSpelling)) {
					if(!prefixMatches.contains(contactInfo)) {
						prefixMatches.add(index);
					}
				} else if(userNameSpelling.equals(filterSpelling)) {
					if(!exactMatches.contains(contactInfo)) {
						exactMatches.add(index);
					}
				} else if(userNameSpelling.startsWith(filterSpelling)) {
					if(!prefixMatches.contains(contactInfo)) {
						prefixMatches.add(index);
					}
				}
			}
		}
		// Within each group, indexes stay in list order.
		if(exactMatches.size() > 0) {
			candidateList.addAll(exactMatches);
		}
		if(prefixMatches.size() > 0) {
			candidateList.addAll(prefixMatches);
		}
		return candidateList;
	}
	
	// true if any character encodes to a two-byte GB2312-range sequence
	private boolean isChinese(String str) {
		boolean result = false;
		char[] charactersArray = str.toCharArray();
		for(int i = 0; i < charactersArray.length; i++) {
			String currStr = "" + charactersArray[i];
			// Encoded as GB2312 whatever the platform default charset is.
			byte[] charByte = currStr.getBytes(java.nio.charset.Charset.forName("GB2312"));
			// As unsigned values, the first byte must lie in 129..254 and the second in 64..254;
			// the loop stops at the first such character.
			if(charByte.length == 2) {
				int[] unsignedBytes = new int[2];
				unsignedBytes[0] = charByte[0] & 0xFF;
				unsignedBytes[1] = charByte[1] & 0xFF;
				
				if(unsignedBytes[0]>= 129 && unsignedBytes[0] <= 254 &&
						unsignedBytes[1] >= 64 && unsignedBytes[1] <= 254) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
