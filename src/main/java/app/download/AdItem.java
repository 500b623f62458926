package app.download;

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

}
