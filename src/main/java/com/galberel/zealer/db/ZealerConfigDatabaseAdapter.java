/*
 * Keeps the channel configuration in a SQLite file that is copied from a raw resource on first
 * use, then reads and updates which channels the user has chosen. openChannelConfigDB must run
 * first: until it succeeds, configDB is null, queries return null and updates do nothing. SQL is
 * built as text, and every channel code goes through escapeSql before it is quoted.
 */
package com.galberel.zealer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galberel.zealer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ZealerConfigDatabaseAdapter implements ZealerDatabaseAdapter{

	private Context context = null;
	private SQLiteDatabase configDB = null;
	
	public ZealerConfigDatabaseAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void openChannelConfigDB() {
		try {
			String dbpath = ZealerDatabaseAdapter.DB_DIR + ZealerDatabaseAdapter.DB_CHANNEL_CONFIG;
			
			File f = new File(ZealerDatabaseAdapter.DB_DIR);
			if(!f.exists()) f.mkdirs();
			f = null;
			
			f = new File(dbpath);
			// The copy happens only when the file is absent, so an existing database keeps earlier
			// choices; the read loop ends when read returns -1 at end of stream.
			if(!f.exists()) {
				InputStream is = this.context.getResources().openRawResource(R.raw.zealer_channel_config);
				FileOutputStream fos = new FileOutputStream(dbpath);
				byte[] buffer = new byte[8192];
				int count = 0;
				while((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			
			//transfer to state of open
			configDB = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			
		} catch(Exception e) {
			// Any failure is only logged, which leaves configDB null, so the other methods take
			// their null branches.
			Log.d("===ZEALER===", ">>>>>Some Exception came out when open DB<<<<<");
			e.printStackTrace();
		}
	}
	
	/**
	 * The cursor is returned open, so the caller closes it; the result is null when the database
	 * is not open.
	 */
	public Cursor getUserCustomizeChannels() {
		Cursor userChosenCursor = null;
		
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_CONFIG);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_USER_CHOSEN).append(" = ");
		sql.append(ZealerDatabaseAdapter.CHANNEL_STATUS_CHOSEN);
		// Rows come out with the earliest chosen_time first; the list overload of
		// changeCustomizeChannelStatus stamps that time.
		sql.append(" order by ").append(ZealerDatabaseAdapter.COL_CHOSEN_TIME).append(" asc  ");
		if(configDB != null) {
			userChosenCursor = configDB.rawQuery(sql.toString(), null);
		}
		return userChosenCursor;
	}
	
	public Cursor getCandidateChannels() {
		Cursor candidateCursor = null;
		
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_CONFIG);
		if(configDB != null) {
			candidateCursor = configDB.rawQuery(sql.toString(), null);
		}
		return candidateCursor;
	}
	
	/**
	 * Returns rows for the given codes that are still idle (user_chosen 0). For ["A", "B'C"] the
	 * list becomes 'A','B''C'.
	 */
	public Cursor getChosenChannels(ArrayList<String> channels) {
		Cursor chosenCursor = null;
		
		StringBuffer channelsStrBuffer = new StringBuffer("");
		for(int i = 0; i < channels.size(); i++) {
			channelsStrBuffer.append("'").append(escapeSql(channels.get(i))).append("'");
			if(i < channels.size() - 1) {
				channelsStrBuffer.append(",");
			}
		}
		
		StringBuffer sql = new StringBuffer("");
		sql.append(" select * from ").append(ZealerDatabaseAdapter.TBL_CONFIG);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_CHANNEL_CODE);
		sql.append(" in (").append(channelsStrBuffer).append(" )");
		sql.append(" and ");
		sql.append(ZealerDatabaseAdapter.COL_USER_CHOSEN).append(" = ");
		sql.append(ZealerDatabaseAdapter.CHANNEL_STATUS_IDLE);
		if(configDB != null) {
			chosenCursor = configDB.rawQuery(sql.toString(), null);
		}
		
		return chosenCursor;
	}
	
	public void changeCustomizeChannelStatus(ArrayList<String> channels, int status) {
		StringBuffer channelsStrBuffer = new StringBuffer("");
		for(int i = 0; i < channels.size(); i++) {
			channelsStrBuffer.append("'").append(escapeSql(channels.get(i))).append("'");
			if(i < channels.size() - 1) {
				channelsStrBuffer.append(",");
			}
		}
		StringBuffer sql = new StringBuffer("");
		sql.append(" update ").append(ZealerDatabaseAdapter.TBL_CONFIG);
		sql.append(" set ").append(ZealerDatabaseAdapter.COL_USER_CHOSEN).append(" = ");
		sql.append(status).append(", ");
		// Unlike the single-code overload, this also stamps chosen_time with the local current
		// time, which getUserCustomizeChannels orders by.
		sql.append(ZealerDatabaseAdapter.COL_CHOSEN_TIME).append(" = (datetime('now','localtime')) ");
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_CHANNEL_CODE).append(" in (").append(channelsStrBuffer).append(")");
		
		if(configDB != null) {
			configDB.execSQL(sql.toString());
		}
	}
	
	/**
	 * Sets only user_chosen, so chosen_time keeps its previous value.
	 */
	public void changeCustomizeChannelStatus(String channelCode, int status) {
		StringBuffer sql = new StringBuffer("");
		sql.append(" update ").append(ZealerDatabaseAdapter.TBL_CONFIG);
		sql.append(" set ").append(ZealerDatabaseAdapter.COL_USER_CHOSEN);
		sql.append(" = ").append(status);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_CHANNEL_CODE);
		sql.append(" = '").append(escapeSql(channelCode)).append("' ");
		
		if(configDB != null) {
			configDB.execSQL(sql.toString());
		}
	}
	
	public String getChannelNameByCode(String channelCode) {
		String channelName = "";
		
		StringBuffer sql = new StringBuffer("");
		sql.append(" select ").append(ZealerDatabaseAdapter.COL_CHANNEL_NAME);
		sql.append(" from ").append(ZealerDatabaseAdapter.TBL_CONFIG);
		sql.append(" where ").append(ZealerDatabaseAdapter.COL_CHANNEL_CODE);
		sql.append(" = '").append(escapeSql(channelCode)).append("' ");
		
		if(configDB != null) {
			Cursor cursor = configDB.rawQuery(sql.toString(), null);
			if(cursor != null) {
				// Returns "" when no row matches or the database is not open; if several rows
				// match, the last one read wins.
				while(cursor.moveToNext()) {
					channelName = cursor.getString(cursor.getColumnIndex(ZealerDatabaseAdapter.COL_CHANNEL_NAME)); 
				}
			}
			cursor.close();
		}
		
		return channelName;
	}
	
	public void closeChannelConfigDB() {
		// Does nothing if the database was never opened or is already closed; configDB keeps its
		// reference afterwards.
		if(configDB != null && configDB.isOpen()) {
			configDB.close();
		}
	}
	
	// doubles single quotes so the value is safe inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf turns a null into the text "null", and "O'Brien" becomes "O''Brien".
		return String.valueOf(value).replace("'", "''");
	}
	
}
