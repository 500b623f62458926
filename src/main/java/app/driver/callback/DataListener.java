package app.driver.callback;

import app.msgstore.LogEntry;

/**
 * Receives single log entries as they arrive.
 */
public interface DataListener {
    public void onData(LogEntry entry);
}
