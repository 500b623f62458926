/*
 * Holds the four strings shown in one ZoneListAdapter row. The no-argument constructor fills them
 * with fixed label text.
 */
package app.zone;

public class SortColumn {
    String label;
    String key;
    String hint;
    String order;

    public SortColumn(String label, String key, String hint, String order) {
        this.label = label;
        this.key = key;
        this.hint = hint;
        this.order = order;
    }

    public SortColumn() {
        this.label = "時間";
        this.key = "隊編";
        this.hint = "用插班卡";
        this.order = "排序";
    }
}
