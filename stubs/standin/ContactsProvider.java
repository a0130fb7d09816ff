// Stand-in for the device's contacts provider (authority "contacts", legacy android.provider.Contacts
// People and Phones URIs): tests and the start register it with Robolectric.setupContentProvider and fill it.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * people (_id, name) and phones (person, number) in an in-memory database; the last path segment
 * of the URI ("people" or "phones") names the table.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase contactsDB;

	@Override
	public boolean onCreate() {
		contactsDB = SQLiteDatabase.create(null);
		contactsDB.execSQL("create table people (_id integer primary key, name text)");
		contactsDB.execSQL("create table phones (person integer, number text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return contactsDB.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, contactsDB.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * In this stub, updates and deletes change nothing and report 0 rows, unlike the device's
	 * contacts provider.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
