/*
 * Holds a notice's title and content read from a JSON object; optString gives an empty string for
 * a missing key.
 */
package app.common;

import org.json.JSONObject;

public class NoticeItem {

    private String title;
    private String content;

    public NoticeItem(JSONObject json) {
        this.title = json.optString("title");
        this.content = json.optString("content");
    }

    public String getContent() {
        return this.content;
    }

    public String getTitle() {
        return this.title;
    }
}
