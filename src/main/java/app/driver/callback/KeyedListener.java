package app.driver.callback;

import app.msgstore.LogEntry;

/**
 * Receives log entries tagged with the key they belong to.
 */
public interface KeyedListener {
    public void onKeyedData(String key, LogEntry entry);
}
