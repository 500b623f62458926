package app.download;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem {
    public static int TYPE_VIDEO = 1;
    public static int TYPE_IMAGE = 2;

    public String mid;
    public String tag;
    public String title;
    public String subtitle;
    public String link;
    public String fileName;
    public int type;
    public boolean enabled = false;

    public AdItem(String mid, String title, String subtitle, String link, boolean enabled) {
        this.mid = mid;
        this.title = title;
        this.subtitle = subtitle;
        this.link = link;
        // The file name is the text after the last slash of link, matching how DownloadTask names
        // saved files.
        this.fileName = link.substring(link.lastIndexOf("/") + 1);
        this.enabled = enabled;
        // Every item starts as a video whatever the link points to.
        this.type = TYPE_VIDEO;
    }

    /**
     * A picture page of the ad and help pagers, given only its picture link.
     */
    public AdItem(String mid, String link, String title) {
        this.mid = mid;
        this.title = title;
        this.subtitle = "";
        this.link = link;
        this.fileName = link.substring(link.lastIndexOf("/") + 1);
        this.enabled = true;
        this.type = TYPE_IMAGE;
    }

    /**
     * An entry of the ad, help and pay-help lists, which carry these fields under their own names;
     * a missing link throws.
     */
    public AdItem(JSONObject json) throws JSONException {
        this.mid = json.optString("mid");
        this.tag = json.optString("tag");
        this.title = json.optString("title");
        this.subtitle = json.optString("subtitle");
        this.link = json.getString("link");
        this.fileName = link.substring(link.lastIndexOf("/") + 1);
        this.enabled = json.optBoolean("enabled", true);
        this.type = json.optInt("type", TYPE_IMAGE);
    }

}
