/*
 * Queues incoming message JSON and, on one background thread, saves each as a numbered log row
 * through MessageLogDao, then tells the listener. Writes and loadMessages both lock db and open
 * and close it around their work, so a load never runs during a save.
 */
package app.msgstore;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.driver.callback.DataListener;

public class MessageSqlWriter {
	MessageLogDao db;
	Context context;
	static MessageSqlWriter instance = null;
	Thread writerThread;
	static final ArrayList queue = new ArrayList(); 
	DataListener listener;
	
	Runnable writerTask = new Runnable () {

		@Override
		public void run() {
			do {
				try {
					if (queue.size() == 0) {
						Thread.sleep(50);
						continue;
					}
					// A JSONException from a bad head ends this pass only; that head is already
					// removed, so the loop goes on to the next message.
					writeNext();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} while(true);
		}
	};
	
	private MessageSqlWriter(Context context) {
		this.context = context;
		instance = this;
		db = new MessageLogDao(context);
		startWriterThread();
	}
	
	public static MessageSqlWriter getInstance(Context context) {
		if (instance == null) {
			instance = new MessageSqlWriter(context);
		}
		return instance;
	}
	
	public void enqueue(JSONObject msgInfo) {
		synchronized (queue) {
			queue.add(msgInfo);
		}
	}
	
	void writeNext() throws JSONException {
		synchronized (db) {
			JSONObject msgInfo; 
			synchronized (queue) {
				msgInfo = (JSONObject) queue.get(0);
			}
			String message;
			long timestamp;
			try {
				message = getMessage(msgInfo);
				timestamp = getTimestamp(msgInfo);
			} catch (JSONException e) {
				synchronized (queue) {
					queue.remove(0);
				}
				throw e;
			}
			db.open();
			int seq = db.getLastSeqNo();
			// Numbers cycle through 0 to 300: a last number of 5 gives 6, and 300 gives 0.
			if (seq >= 300) seq = 0; else seq ++;
			db.saveLog(seq, message, timestamp);
			db.close();
			
			// The listener gets the text with mark 0, on the writer thread, while the db lock is
			// held.
			if (listener != null) listener.onData(new LogEntry(message, 0));
			// The head is removed only after the save and the listener call. If reading "msg" or
			// "timestamp" throws, the message is dropped from the head and not saved.
			synchronized (queue) {
				queue.remove(0);
			}
		}
	}

	String getMessage(JSONObject msgInfo) throws JSONException {
		return msgInfo.getString("msg");
	}
	
	long getTimestamp(JSONObject msgInfo) throws JSONException {
		return msgInfo.getLong("timestamp");
	}
	
	public ArrayList loadMessages() {
		synchronized (db) {
			db.open();
			ArrayList messages = db.loadAll();
			db.close();
			return messages;
		}
	}
	
	public void setListener(DataListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Started from the constructor, so the thread runs as soon as the first getInstance call
	 * returns.
	 */
	void startWriterThread() {
		writerThread = new Thread(writerTask);
		writerThread.setName("Message-Sql-Writer-Thread");
		writerThread.start();
	}

}
