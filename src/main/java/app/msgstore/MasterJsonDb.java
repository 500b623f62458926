/*
 * Keeps JSON payloads in a SQLite file with two tables of the same shape, MasterJson and PostJson,
 * each row holding a TimeStamp, a LastUpdate text and the Json. Callers must call open() before
 * the other methods and close() after; open() builds a new helper and handle each time. Saves act
 * as upserts keyed on LastUpdate, and readers sort and take the last row. The save, read and reset
 * methods catch and drop errors, so a failed read returns "".
 */
package app.msgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MasterJsonDb {
	private Context context;
	private MasterJsonOpenHelper helper;
	private SQLiteDatabase db;
	
	public MasterJsonDb(Context context) {
		this.context = context;
	}

	private class MasterJsonOpenHelper extends SQLiteOpenHelper {

		public MasterJsonOpenHelper(Context context) {
			super(context, "masterJson.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			
			String sql = "create table if not exists MasterJson ( " 
					+ "TimeStamp INT,"
					+ "LastUpdate TEXT,"
					+ "Json TEXT"
					+ " );";
			database.execSQL(sql);
			sql = "create table if not exists PostJson ( " 
					+ "TimeStamp INT,"
					+ "LastUpdate TEXT,"
					+ "Json TEXT"
					+ " );";
			database.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
			// Moving from version 1 to 2 empties MasterJson but keeps PostJson rows.
			if (newVersion == 2 && oldVersion == 1) {
				db.execSQL("DELETE FROM MasterJson;");
			}
		}
	}

	public void close() {
		helper.close();
	}
	
	public void saveMaster(String msg, String lastUpdate) {
		try {
			long timestamp = System.currentTimeMillis();
		
	    	ContentValues values = new ContentValues();
	    	values.put("TimeStamp", timestamp);
	    	values.put("LastUpdate", lastUpdate);
	    	values.put("Json", msg);

	    	// Rows whose LastUpdate equals the given value get the new Json and time; a row is
	    	// inserted only when none match, so saving "A" twice leaves one row holding the second
	    	// Json.
	    	int n = db.update("MasterJson", values, "LastUpdate = ?", new String[]{lastUpdate});
	    	if(n==0) {
	    		db.insert("MasterJson", null, values);
	    	}
		}catch(Exception ex) {
			ex.fillInStackTrace();
		}
	}
	
	public void savePost(String msg, String lastUpdate) {
		try {
			long timestamp = System.currentTimeMillis();
		
	    	ContentValues values = new ContentValues();
	    	values.put("TimeStamp", timestamp);
	    	values.put("LastUpdate", lastUpdate);
	    	values.put("Json", msg);

	    	int n = db.update("PostJson", values, "LastUpdate = ?", new String[]{lastUpdate});
	    	if(n==0) {
	    		db.insert("PostJson", null, values);
	    	}
		}catch(Exception ex) {
			ex.fillInStackTrace();
		}
	}

	public synchronized MasterJsonDb open() {
		helper = new MasterJsonOpenHelper(context);
		try {
			this.db = helper.getWritableDatabase();
		} catch (Exception ex) {
			ex.getMessage();
		}
		return this;
	}

	public String getMasterJson() {
		String out = "";
		try {
			// Sorted by LastUpdate as text, so the last row has the greatest LastUpdate string,
			// not the newest write; an empty table gives "".
			Cursor  query = db.query("MasterJson", new String[] {"Json"}, null, null, null, null, "LastUpdate");
	    	if (query.getCount() > 0) {
	    		query.moveToLast();
	    		out = query.getString(0);
	    	}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return out;
	}

	public String getMasterLastUpdate() {
		String out = "";
		try {
			// Sorted by write time, so this returns the LastUpdate of the row saved most recently.
			Cursor  query = db.query("MasterJson", new String[] {"LastUpdate"}, null, null, null, null, "Timestamp");
	    	if (query.getCount() > 0) {
	    		query.moveToLast();
	    		out = query.getString(0);
	    	}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return out;
	}
	
	public String getPostJson() {
		String out = "";
		try {
			Cursor  query = db.query("PostJson", new String[] {"Json"}, null, null, null, null, "LastUpdate");
	    	if (query.getCount() > 0) {
	    		query.moveToLast();
	    		out = query.getString(0);
	    	}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return out;
	}

	public void resetMasterLastUpdate() {
		try {
			// Takes the row getMasterJson would return and rewrites it with an empty LastUpdate,
			// keeping Json and TimeStamp; any other row with that TimeStamp gets the same values.
			Cursor  query = db.query("MasterJson", new String[] {"Json", "TimeStamp"}, null, null, null, null, "LastUpdate");
	    	if (query.getCount() > 0) {
	    		query.moveToLast();
	    		String json = query.getString(0);
	    		long ts = query.getLong(1);
	    		ContentValues values = new ContentValues();
	    		values.put("TimeStamp", ts);
	    		values.put("LastUpdate", "");
	    		values.put("Json", json);
	    		db.update("MasterJson", values, "TimeStamp = " + ts, null);
	    	}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
	}
}
