/*
 * Stores log lines in one SQLite table, with their mark, mask mode, wid, page and JSON parameters,
 * and master JSON snapshots in another. Callers open the DAO, run saves, reads or updates, then
 * close it; each of these uses the db field that open sets. Log rows are written by SeqNo and
 * snapshots by timestamp, each updating a matching row or else inserting. A new file gets both
 * tables, and upgrading any older file adds whichever MsgLog columns it lacks.
 */
package app.msgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class MsgLogDao {
	private MsgLogDbHelper helper;
	private SQLiteDatabase db;
	private Context context;

	public MsgLogDao(Context context) {
		this.context = context;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Shared by onCreate and callable again; "if not exists" makes repeating it harmless.
	 */
	public void createTables(SQLiteDatabase db) {
		db.execSQL("create table if not exists MsgLog ( SeqNo INTEGER,MSG TEXT,Timestamp INTEGER,IsMark INTEGER,MaskMode INTEGER,Wid TEXT,Page TEXT,Param TEXT );");
		db.execSQL("create table if not exists MasterJson ( Timestamp INTEGER,MasterJson TEXT );");

	}

	public void saveLog(int seqNo, String msg, long timestamp, int isMark,
			int maskMode, String wid, String page, JSONObject param) {
		try {
			ContentValues values = new ContentValues();
			values.put("SeqNo", seqNo);
			values.put("MSG", msg);
			values.put("Timestamp", timestamp);
			values.put("IsMark", isMark);
			values.put("MaskMode", maskMode);
			values.put("Wid", wid);
			values.put("Page", page);
			// Param is stored as JSON text and parsed back in loadAll.
			values.put("Param", param.toString());

			if (db.update("MsgLog", values, "SeqNo = " + seqNo, null) == 0) {
				db.insert("MsgLog", null, values);
			}

		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	public void saveMasterJson(String masterJson, long timestamp) {
		try {
			ContentValues values = new ContentValues();
			values.put("Timestamp", timestamp);
			values.put("MasterJson", masterJson);

			// Two snapshots with the same timestamp replace each other rather than adding a row.
			if (db.update("MasterJson", values, "Timestamp = " + timestamp,
					null) == 0) {
				db.insert("MasterJson", null, values);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	public synchronized MsgLogDao open() {
		helper = new MsgLogDbHelper(context);
		try {
			db = helper.getWritableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return this;
	}

	public ArrayList loadAll() {
		ArrayList list = new ArrayList();
		try {
			Cursor curs = db.query("MsgLog", new String[] { "SeqNo", "MSG",
					"Timestamp", "IsMark", "MaskMode", "Wid", "Page", "Param" },
					null, null, null, null, "Timestamp");
			if (curs.getCount() > 0) {
				while (curs.moveToNext()) {
					LogEntry logEntry = new LogEntry();
					logEntry.setMsg(curs.getString(1));
					logEntry.setIsMark(curs.getInt(3));
					logEntry.setMaskMode(curs.getInt(4));
					logEntry.setWid(curs.getString(5));
					logEntry.setPage(curs.getString(6));
					// new JSONObject throws on text that is not a JSON object; the catch below
					// then ends the loop and the list holds only the rows read before it.
					logEntry.setParam(new JSONObject(curs.getString(7)));
					list.add(logEntry);
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}

		return list;
	}

	public int getLastSeqNo() {
		try {
			// The query sorts by Timestamp ascending and moves to the last row, so the SeqNo of
			// the newest line is returned; an empty table or a failure returns 0.
			Cursor curs = db.query("MsgLog", new String[] { "SeqNo", "MSG",
					"Timestamp" }, null, null, null, null, "Timestamp");
			if (curs.getCount() > 0) {
				curs.moveToLast();
				return curs.getInt(0);
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		return 0;
	}

	public void updateMaskMode(String wid, int maskMode) {
		ContentValues values = new ContentValues();
		values.put("MaskMode", maskMode);
		db.update("MsgLog", values, "Wid = ?", new String[] { wid });
	}

	private class MsgLogDbHelper extends SQLiteOpenHelper {
		public MsgLogDbHelper(Context context) {
			super(context, "msglog.db", null, 6);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 files have no MasterJson table, so it is created for them.
			if (newVersion >= 1) {
				if (oldVersion == 1) {
					db
							.execSQL("create table if not exists MasterJson ( Timestamp INTEGER,MasterJson TEXT );");
				}
			}
			String rowName;
			// 检查 MsgLog 已有的列，补上缺少的列
			Cursor c = db.rawQuery("PRAGMA table_info(MsgLog);", null);
			int rowCount = c.getCount();
			boolean hasMaskModeColumn = false;
			boolean hasIsMarkColumn = false;
			boolean hasWidColumn = false;
			boolean hasPageColumn = false;
			boolean hasParamColumn = false;
			boolean hasParmaColumn = false;
			if (rowCount > 0) {
				while (c.moveToNext()) {
					rowName = c.getString(1);
					if (rowName.equals("IsMark"))
						hasIsMarkColumn = true;
					if (rowName.equals("MaskMode"))
						hasMaskModeColumn = true;
					if (rowName.equals("Wid"))
						hasWidColumn = true;
					if (rowName.equals("Page"))
						hasPageColumn = true;
					if (rowName.equals("Param"))
						hasParamColumn = true;
					if (rowName.equals("Parma"))
						hasParmaColumn = true;
				}
			}
			if (!hasIsMarkColumn) {
				db
						.execSQL("ALTER TABLE MsgLog ADD COLUMN IsMark INTEGER default 0");
			}

			if (!hasMaskModeColumn) {
				db
						.execSQL("ALTER TABLE MsgLog ADD COLUMN MaskMode INTEGER default 0");
			}
			if (!hasWidColumn) {
				db
						.execSQL("ALTER TABLE MsgLog ADD COLUMN Wid TEXT default 0");
			}

			if (!hasPageColumn) {
				db
						.execSQL("ALTER TABLE MsgLog ADD COLUMN Page TEXT default ''");
			}

			// A table that has the column under the name Parma gets it renamed so the stored
			// values stay; otherwise Param is added with default '{}', which loadAll can parse.
			if (!hasParamColumn && hasParmaColumn) {
				db.execSQL("ALTER TABLE MsgLog RENAME COLUMN Parma TO Param");
			} else if (!hasParamColumn) {
				db
						.execSQL("ALTER TABLE MsgLog ADD COLUMN Param TEXT default '{}'");
			}

			c.close();
		}

	}

}
