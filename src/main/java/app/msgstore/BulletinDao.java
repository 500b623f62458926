/*
 * Stores driver bulletin messages in a local SQLite table and reads them back as list items or as
 * answer objects. Every public operation except getUnreadCount locks the single shared instance.
 * Every operation opens a fresh helper and writable database, runs its statement, and closes the
 * helper again, so no connection stays open between calls. Rows are addressed by Sn: save updates
 * the row with that Sn or inserts a new one, and saveAnswer and markRead later fill in the answer
 * and read columns of that row.
 */
package app.msgstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import tortevio.AnswerFactory;
import tortevio.BulletinListItem;
import tortevio.DrvAnswer;
import tortevio.DrvMessage;
import tortevio.JsonDrvMessage;

public class BulletinDao {
	/**
	 * Both helper and db are replaced on each openDb call and are only valid until the matching
	 * closeDb.
	 */
	private BulletinDbHelper helper;
	private SQLiteDatabase db;
	private static BulletinDao instance;
	private Context context;

	private BulletinDao(Context context) {
		super();
		this.context = context;
	}

	private void closeDb() {
		helper.close();
	}

	private void deleteBySn(String Sn) {

		synchronized (instance) {
			openDb();

			db.execSQL("delete from BulletinMessageTable where Sn=?", new Object[] { Sn });

			closeDb();
		}
	}

	/**
	 * Returns the shared instance, created with the context of the first caller; contexts passed
	 * later are not stored.
	 */
	public static BulletinDao getInstance(Context context) {
		if (instance == null) {
			synchronized (BulletinDao.class) {
				instance = new BulletinDao(context);
			}
		}

		return instance;
	}

	/**
	 * Builds a new helper each time; the helper creates or upgrades the table when the writable
	 * database is first requested.
	 */
	private BulletinDao openDb() {
		helper = new BulletinDbHelper(context);

		try {
			db = helper.getWritableDatabase();
		} catch (Exception ex) {
			ex.getMessage();
		}
		return this;
	}

	public void deleteExpired() {

		// SQLite's datetime() with no argument gives the current UTC time, so a row goes once its
		// DeleteTime has passed; a DeleteTime that datetime() cannot parse yields null, the
		// comparison is not true, and the row is kept.
		synchronized (instance) {
			openDb();
			// 删除过期的
			db.execSQL("delete from BulletinMessageTable where datetime(DeleteTime) < datetime()");
			closeDb();
		}
	}

	/**
	 * Each Sn is deleted under its own lock and its own open/close cycle.
	 */
	public void deleteBySns(ArrayList<String> Sns) {
		for (int i = 0; i < Sns.size(); i++) {
			deleteBySn(Sns.get(i));
		}
	}

	public void saveAll(ArrayList<JsonDrvMessage> message) {
		// Holding the lock across the loop keeps the batch together; save takes the same monitor
		// again, which Java allows because monitors are reentrant.
		synchronized (instance) {
			for (int i = 0; i < message.size(); i++) {
				save(message.get(i));
			}
		}
	}

	public void save(JsonDrvMessage drvMessage) {
		synchronized (instance) {
			openDb();
			ContentValues values = new ContentValues();
			values.put("Sn", drvMessage.getSn());
			values.put("Msg", drvMessage.getMsg());
			values.put("MsgType", drvMessage.getMsgTypeSn());
			values.put("MsgTypeName", drvMessage.getMsgTypeName());
			values.put("CDT", drvMessage.getCdt());
			values.put("DeleteTime", drvMessage.getDeleteTime());
			values.put("SendMsgToDrvSn", drvMessage.getSendMsgToDrvSn());
			// ResponseData holds the response JSON as text; getBySn hands it back to AnswerFactory
			// together with ResponseType.
			values.put("ResponseData", drvMessage.getResponseJson().toString());
			values.put("ResponseType", drvMessage.getReturnTypeSn());

			// update returns the number of rows changed, so 0 means no row had this Sn yet and a
			// new one is inserted.
			if (db.update("BulletinMessageTable", values,
					"Sn = ?", new String[] { String.valueOf(drvMessage.getSn()) }) == 0) {
				db.insert("BulletinMessageTable", null, values);
			}
			closeDb();
		}
	}

	public ArrayList loadAll() {
		synchronized (instance) {
		openDb();
		ArrayList list = new ArrayList();
		Cursor curs;
		// Casting Sn to REAL sorts numerically, so "10" comes before "9" in this descending list,
		// where a plain text sort would put "9" first.
		curs = db.query("BulletinMessageTable", new String[] { "Sn", "Msg",
				"MsgType", "MsgTypeName", "CDT", "SendMsgToDrvSn",
				"DeleteTime", "IsRead" }, null, null, null, null,
				"CAST(Sn as REAL) DESC");
		if (curs.getCount() > 0) {
			while (curs.moveToNext()) {
				// IsRead stays null until markRead sets it to 1; only the value 1 becomes true.
				BulletinListItem bulletinListItem = new BulletinListItem(curs
						.getString(0), curs.getString(1), curs.getInt(2), curs
						.getString(3), curs.getString(4), curs.getString(5),
						curs.getString(6), curs.getInt(7) == 1 ? true : false);
				list.add(bulletinListItem);
			}

		}
		closeDb();
		return list;
		}
	}

	public DrvAnswer getBySn(String Sn) {
		synchronized (instance) {
		openDb();

		Cursor curs = db.query("BulletinMessageTable", new String[] { "Sn",
				"Msg", "MsgType", "MsgTypeName", "CDT", "SendMsgToDrvSn",
				"DeleteTime", "ResponseData", "ResponseType", "IsAnswer",
				"DriverAnswer" }, "Sn=?", new String[] { Sn }, null, null, null);

		DrvMessage message = new DrvMessage();
		// Stays null when no row matches, so callers get null for an unknown Sn.
		DrvAnswer answer = null;
		if (curs.getCount() > 0) {

			// If several rows share this Sn, the last row the query returns is used.
			curs.moveToLast();
			message.setSn(curs.getString(0));
			message.setMsg(curs.getString(1));
			message.setMsgTypeSn(curs.getInt(2));
			message.setMsgTypeName(curs.getString(3));
			message.setCdt(curs.getString(4));
			message.setSendMsgToDrvSn(curs.getString(5));
			message.setDeleteTime(curs.getString(6));

			String responseData = curs.getString(7);
			int responseType = curs.getInt(8);
			boolean isAnswer = (curs.getInt(9) == 1);
			String answerText = curs.getString(10);

			answer = AnswerFactory.create(message, responseType, responseData,
					isAnswer, answerText);

		}
		closeDb();
		return answer;
		}
	}

	public int getUnreadCount() {
		openDb();
		// Rows never passed to markRead keep IsRead null and are counted here.
		int count = db.query("BulletinMessageTable", new String[] { "Sn" },
				"IsRead is null", null, null, null, null).getCount();
		closeDb();
		return count;
	}

	public void saveAnswer(String Sn, String text) {
		synchronized (instance) {
			openDb();
			ContentValues values = new ContentValues();
			values.put("IsAnswer", 1);
			values.put("DriverAnswer", text);
			db.update("BulletinMessageTable", values, "Sn = ?", new String[] { Sn });
			closeDb();
		}

	}

	public void markRead(String Sn) {
		synchronized (instance) {
			openDb();
			ContentValues values = new ContentValues();
			values.put("IsRead", 1);
			db.update("BulletinMessageTable", values, "Sn = ?", new String[] { Sn });
			closeDb();
		}

	}

	private class BulletinDbHelper extends SQLiteOpenHelper {
		public BulletinDbHelper(Context context) {
			// At version 3, opening an older file runs onUpgrade, which drops and recreates the
			// table, so bulletins stored there are lost.
			super(context, "bulletin_message.db", null, 3);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db
					.execSQL("create table if not exists BulletinMessageTable ( Sn TEXT,Msg TEXT,MsgType INTEGER,MsgTypeName TEXT,CDT TEXT,DeleteTime TEXT,SendMsgToDrvSn TEXT,ResponseData TEXT,ResponseType INTEGER,ResponseTypeName TEXT,IsAnswer INTEGER,DriverAnswer TEXT,IsRead INTEGER );");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 删除旧表后重新创建
			db.execSQL("DROP TABLE IF EXISTS BulletinMessageTable;");
			db
					.execSQL("create table if not exists BulletinMessageTable ( Sn TEXT,Msg TEXT,MsgType INTEGER,MsgTypeName TEXT,CDT TEXT,DeleteTime TEXT,SendMsgToDrvSn TEXT,ResponseData TEXT,ResponseType INTEGER,ResponseTypeName TEXT,IsAnswer INTEGER,DriverAnswer TEXT,IsRead INTEGER );");
		}
	}

}
