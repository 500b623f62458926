package app.driver.callback;

import app.msgstore.LogEntry;

/**
 * Receives log entries together with a report result and its status code.
 */
public interface ReportListener {
    public void onData(LogEntry entry);

    public void onReport(String result, int status);
}
