/*
 * Queues JSON write commands and applies them to MsgLogDao on one background thread, which the
 * instance starts in its constructor. enqueue appends to a shared static list; the worker polls it
 * every 50 ms, removes the head and routes it by its "db" field to the log or master-JSON handler,
 * ignoring other values. Registered listeners hear about each saved log line and each mask-mode
 * change, on the worker thread. Each DAO use is wrapped in open and close while holding the lock
 * on logDao, so getLogs on another thread does not interleave with the worker.
 */
package app.msgstore;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.driver.callback.ReportListener;

public class LogWriter {
	Context context;
	static LogWriter instance;
	MsgLogDao logDao;
	Runnable workerTask = new Runnable() {

		@Override
		public void run() {
			// A JSONException from a missing or mistyped key lands here after the message was
			// already removed, so that command is dropped and polling continues.
			while (true) {
				try {
					while (queue.size() == 0) {
						Thread.sleep(50);
					}
					processNext();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

	};
	Thread worker;
	final static ArrayList queue = new ArrayList();
	ArrayList listeners = new ArrayList();

	private LogWriter(Context context) {
		super();
		this.context = context;
		instance = this;
		logDao = new MsgLogDao(context);
		startWorker();
	}

	public static LogWriter getInstance(Context context) {
		if (instance == null) {
			return new LogWriter(context);
		}
		return instance;
	}

	/**
	 * The identity check keeps one listener object from being registered twice.
	 */
	public void addListener(ReportListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i) == listener) {
				return;
			}
		}
		listeners.add(listener);
	}

	public void enqueue(JSONObject message) {
		synchronized (queue) {
			queue.add(message);
		}
	}

	void processNext() throws JSONException {
		JSONObject message;
		synchronized (queue) {
			message = (JSONObject) queue.remove(0);
		}
		String table = message.getString("db");
		if ("log".equals(table)) {
			handleLog(message);
		} else if ("masterJson".equals(table)) {
			handleMasterJson(message);
		}
	}

	void handleLog(JSONObject msgjson) throws JSONException {
		synchronized (logDao) {
			if ("add".equals(msgjson.getString("action"))) {
				logDao.open();
				String msg = msgjson.getString("msg");
				int isMark = msgjson.getInt("isMark");
				long timestamp = msgjson.getLong("timestamp");
				int maskMode = msgjson.getInt("maskMode");
				String wid = msgjson.getString("wid");
				String page = msgjson.getString("page");
				JSONObject param = msgjson.getJSONObject("param");

				// 序号到 200 后从 0 重新开始
				int seqNo = logDao.getLastSeqNo() + 1;
				if (200 <= seqNo) {
					seqNo = 0;
				}
				// saveLog updates any row already holding this SeqNo, so new lines cycle through
				// SeqNo 0 to 199: last 199 gives 200, reset to 0, which overwrites the row with
				// SeqNo 0. An empty table reports 0, so the first line gets 1.
				logDao.saveLog(seqNo, msg, timestamp, isMark, maskMode, wid,
						page, param);
				for (int i = 0; i < listeners.size(); i++) {
					ReportListener reportListener = (ReportListener) listeners
							.get(i);
					reportListener.onData(new LogEntry(msg, isMark, maskMode,
							wid, page, param));
				}
				logDao.close();
			} else if ("updateMaskMode".equals(msgjson.getString("action"))) {
				int maskMode = msgjson.getInt("maskMode");
				String wid = msgjson.getString("wid");
				logDao.open();
				logDao.updateMaskMode(wid, maskMode);
				logDao.close();
				for (int i = 0; i < listeners.size(); i++) {
					ReportListener reportListener = (ReportListener) listeners
							.get(i);
					reportListener.onReport(wid, maskMode);
				}
			}
		}
	}

	void handleMasterJson(JSONObject msgjson) throws JSONException {
		synchronized (logDao) {
			logDao.open();
			String masterJson = msgjson.getString("msg");
			long timestamp = msgjson.getLong("timestamp");
			logDao.saveMasterJson(masterJson, timestamp);
			logDao.close();
		}
	}

	public ArrayList getLogs() {
		synchronized (logDao) {
			logDao.open();
			ArrayList logs = logDao.loadAll();
			logDao.close();
			return logs;
		}
	}

	public void removeListener(ReportListener listener) {
		listeners.remove(listener);
	}

	void startWorker() {
		worker = new Thread(workerTask);
		worker.setName("Dph-Log-Sql-Writer-Thread");
		worker.start();
	}

}
