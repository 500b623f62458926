/*
 * Appends chat messages, serialized to JSON with Gson, to a SQLite table named message, together
 * with their topic, timestamp and a scrolling flag. open must be called before insert because it
 * sets db, and close releases the helper afterwards.
 */
package app.msgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.chat.ChatMessage;
import com.google.gson.Gson;

public class DispatchDao {
	private DispatchDbHelper helper;
	protected SQLiteDatabase db;
	private static final String[] columns = { "sn", "raw", "topic",
			"time", "isScrolling" };
	private Context context;

	public DispatchDao(Context context) {
		this.context = context;
	}

	public void close() {
		helper.close();
	}

	public boolean insert(String topic, ChatMessage logEntry) {
		ContentValues values = new ContentValues();
		Gson codec = new Gson();
		values.put("raw", codec.toJson(logEntry));
		values.put("topic", topic);
		values.put("time", logEntry.getTimestamp());
		// 类型 3 为滚动消息
		values.put("isScrolling", logEntry.getType() == 3?1:0);
		// SQLiteDatabase.insert returns -1 on failure and the autoincrement key starts at 1, so a
		// positive row id means the row was stored.
		long l = db.insert("message", null, values);
		return l > 0;		
	}

	public synchronized DispatchDao open() {
		helper = new DispatchDbHelper(context);
		try {
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	private static class DispatchDbHelper extends SQLiteOpenHelper {

		public DispatchDbHelper(Context context) {
			// Version 1 with an empty onUpgrade, so a schema change here is not applied to an
			// existing file.
			super(context, "178dispatch.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists message("
					+ "sn INTEGER primary key autoincrement,"
					+ "raw TEXT not null," 
					+ "topic TEXT not null,"
					+ "time INTEGER not null,"					
					+ "isScrolling INTEGER default 0 not null);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
