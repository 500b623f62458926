/*
 * Queues post-log messages and saves them per service into PostLogDb from one background thread,
 * then reports each saved entry to the listener keyed by its service id. The database is opened
 * and closed around every save and load under the db lock.
 */
package app.msgstore;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

import app.driver.callback.KeyedListener;

public class PostLogSqlWriter {
	private Context context;
	private PostLogDb db;
	static PostLogSqlWriter instance = null;
	private Thread writerThread;
	private static final ArrayList queue = new ArrayList(); 
	private KeyedListener listener;
	
	Runnable writerTask = new Runnable () {

		@Override
		public void run() {
			do {
				try {
					if (queue.size() == 0) {
						Thread.sleep(50);
						continue;
					}
					writeNext();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} while(true);
		}
	};
	
	private PostLogSqlWriter(Context context) {
		this.context = context;
		instance = this;
		this.db = new PostLogDb(context);
		startWriterThread();
	}
	
	public static PostLogSqlWriter getInstance(Context context) {
		if (instance == null) {
			instance = new PostLogSqlWriter(context);
		}
		return instance;
	}

	private void startWriterThread() {
		writerThread = new Thread(writerTask);
		writerThread.setName("Post-Log-Sql-Writer-Thread");
		writerThread.start();
	}

	public void enqueue(JSONObject msgInfo) {
		synchronized (queue) {
			queue.add(msgInfo);
		}
	}
	
	private void writeNext() {
		JSONObject msgInfo; 
		synchronized (queue) {
			msgInfo = (JSONObject) queue.get(0);
			// The head is removed before it is saved, so it leaves the queue even if the save
			// fails.
			queue.remove(0);
		}
		String svcId = msgInfo.optString("svcId", "");
		synchronized (db) {
			// Messages without "svcId" are dropped with no save or notice; a missing "msg" saves
			// empty text and a missing "isMark" saves 0.
			if (!svcId.equals("")) {
				String message = msgInfo.optString("msg", "");
				int isMark = msgInfo.optInt("isMark", 0);
				db.open();
				db.saveMessage(svcId, message, isMark);
				db.close();
				if (this.listener != null) {
					listener.onKeyedData(svcId, new LogEntry(message, isMark));
				}
			}
		}
	}

	public ArrayList loadMessages(String svcId) {
		synchronized (db) {
			db.open();
			ArrayList messages = db.loadMessages(svcId);
			db.close();
			return messages;
		}
	}

	public void setListener(KeyedListener listener) {
		this.listener = listener;
	}

}
