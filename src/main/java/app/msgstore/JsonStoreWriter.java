/*
 * Queues JSON messages and writes them to a MasterJsonDb from one background thread, while the
 * getters read the same database. Each queued object carries "type", "msg" and "lastUpdate". Every
 * read and write locks db and wraps its work in open() and close(), so a read never overlaps a
 * write.
 */
package app.msgstore;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStoreWriter {
	static MasterJsonDb db;
	Context context;
	static JsonStoreWriter instance = null;
	Thread writerThread;
	/**
	 * Pending JSONObject messages in arrival order; adding and removing lock on the list itself.
	 */
	static final ArrayList queue = new ArrayList(); 
	
	Runnable writerTask = new Runnable () {

		@Override
		public void run() {
			do {
				try {
					// An empty queue is polled every 50 ms rather than waited on.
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
	
	private JsonStoreWriter(Context context) {
		this.context = context;
		instance = this;
		db = new MasterJsonDb(context);
		startWriterThread();
	}
	
	public static JsonStoreWriter getInstance(Context context) {
		if (instance == null) {
			instance = new JsonStoreWriter(context);
		}
		return instance;
	}
	
	public void enqueue(JSONObject msgObj) {
		synchronized (queue) {
			queue.add(msgObj);
		}
	}
	
	void writeNext() {
		synchronized (db) {
			JSONObject msgObj; 
			synchronized (queue) {
				// The head is only read here and stays queued until the write below ends, so an
				// enqueue meanwhile just appends behind it.
				msgObj = (JSONObject) queue.get(0);
			}
			db.open();
			try {
				String svcType = msgObj.getString("type");
				String message = msgObj.getString("msg");
				String lastUpdate = msgObj.getString("lastUpdate");
				// A missing key throws before writeByType, so nothing is saved, but the head is
				// still removed below.
				writeByType(svcType, message, lastUpdate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			db.close();
			synchronized (queue) {
				queue.remove(0);
			}
		}
	}

	/**
	 * Only "master" and "post" are stored; any other type is ignored.
	 */
	private void writeByType(String svcType, String message, String lastUpdate) {
		if ("master".equals(svcType)) {
			db.saveMaster(message, lastUpdate);
		} else if ("post".equals(svcType)) {
			db.savePost(message, lastUpdate);
		}
	}

	public String getMasterLastUpdate() {
		synchronized (db) {
			db.open();
			String lastUpdate = db.getMasterLastUpdate();
			db.close();
			return lastUpdate;
		}
	}

	public String getMasterJson() {
		synchronized (db) {
			db.open();
			String lastJson = db.getMasterJson();
			db.close();
			return lastJson;
		}
	}

	public String getPostJson() {
		synchronized (db) {
			db.open();
			String lastJson = db.getPostJson();
			db.close();
			return lastJson;
		}
	}

	void startWriterThread() {
		if (writerThread == null) {
			writerThread = new Thread(writerTask);
			writerThread.setName("SvcJson-Sql-Writer-Thread");
			writerThread.start();
		}
	}

	public void resetMasterLastUpdate() {
		synchronized (db) {
			db.open();
			db.resetMasterLastUpdate();
			db.close();
		}
	}
}
