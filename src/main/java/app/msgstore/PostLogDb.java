/*
 * Stores posted messages per service in a SQLite table MsgLog, each row holding a service id, a
 * sequence number, the text, a save time and a mark flag. Callers call open() before and close()
 * after each use; open() creates a new helper each time. saveMessage takes the next number from
 * nextSeqNo and writes over any row of that service with that number, so numbers are reused in a
 * ring. loadMessages returns a service's rows oldest first as LogEntry objects.
 */
package app.msgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import crashlog.Logger;

public class PostLogDb {
	private Context context;
	private PostLogOpenHelper helper;
	private SQLiteDatabase db;
	
	public PostLogDb(Context context) {
		this.context = context;
	}

	private class PostLogOpenHelper extends SQLiteOpenHelper {

		public PostLogOpenHelper(Context context) {
			super(context, "postLog.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			
			String sql = "create table if not exists MsgLog ( " 
					+ "SvcId TEXT NOT NULL," 
					+ "SeqNo INTEGER," 
					+ "MSG TEXT," 
					+ "Timestamp INTEGER,"
					+ "IsMark INTEGER"
					+ " );";
			database.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	}
	
	// Once the next number would reach 199, the number of the oldest entry is reused instead
	private int nextSeqNo(String svcId) {
		int seqNo = 0;
		Cursor query = null;
		try {
			// Finds the highest number this service uses; a service with no rows starts at 0.
			query = db.query("MsgLog", new String[] {"SeqNo"}, "SvcId=?", new String[]{svcId}, null, null, "SeqNo desc", "1");
			if (query.getCount() > 0 && query.moveToFirst()) {
				seqNo = query.getInt(0) + 1;
				// Example: a highest number of 198 gives 199, so the oldest row by Timestamp is
				// looked up instead; if its number is 4, 4 is returned and saveMessage overwrites
				// that row.
				if (seqNo == 199) {
					query = db.query("MsgLog", new String[] {"SeqNo"}, "SvcId=?", new String[]{svcId}, null, null, "Timestamp asc, SeqNo desc", "1");
					if (query.getCount() > 0 && query.moveToFirst()) {
						int oldestSeqNo = query.getInt(0);
						if (oldestSeqNo == 199) return 0;
						else return oldestSeqNo;
					}
				}
				return seqNo;
			} else {
				return 0;
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
		// Reached only after an exception, returning the number computed so far, or 0.
		return seqNo;
	}

	public void close() {
		helper.close();
	}
	
	public void saveMessage(String svcId, String msg, int isMark) {
		try {
			int seq = nextSeqNo(svcId);
			long timestamp = System.currentTimeMillis();
		
	    	ContentValues values = new ContentValues();
	    	values.put("SvcId", svcId);
	    	values.put("SeqNo", seq);
	    	values.put("MSG", msg);
	    	values.put("Timestamp", timestamp);
	    	values.put("IsMark", isMark);
			Log.d("PostDb", "seq = " + seq);

	    	// The update matches on SvcId and SeqNo. A new row is inserted only when this service
	    	// has no row with this number.
	    	int n = db.update("MsgLog", values, "SvcId=? AND SeqNo = " + seq, new String[]{svcId});
	    	if(n==0) {
	    		db.insert("MsgLog", null, values);
	    	}
		}catch(Exception ex) {
			ex.fillInStackTrace();
		}
	}

	public synchronized PostLogDb open() {
		helper = new PostLogOpenHelper(context);
		try {
			this.db = helper.getWritableDatabase();
		} catch (Exception ex) {
			ex.getMessage();
		}
		return this;
	}

	public ArrayList loadMessages(String svcId) {
		ArrayList out = new ArrayList();
		Cursor query = null;
		try {
			query = db.query("MsgLog", 
					new String[]{"MSG", "IsMark"}, "SvcId=?", new String[]{svcId},
					null, null, "Timestamp asc, SeqNo desc");
			if (query.getCount() > 0 && query.moveToFirst()) {
				do {
					out.add(new LogEntry(query.getString(0), query.getInt(1)));
				} while(query.moveToNext());
			}
		} catch (Exception ex) {
			Logger.d(ex);
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return out;
	}
}
