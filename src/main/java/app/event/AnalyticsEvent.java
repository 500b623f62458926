package app.event;

/**
 * Posted on the EventBus when a queued download ends: the URL, the file name it was saved under,
 * and whether it succeeded.
 */
public class AnalyticsEvent {
    public String url;
    public String fileName;
    public boolean success;

    public AnalyticsEvent(String url, String fileName, boolean success) {
        this.url = url;
        this.fileName = fileName;
        this.success = success;
    }
}
