/*
 * Section header row that ItemStore.getVisibleItems inserts, with an empty id.
 */
package model;

public class TitleItem extends ServiceItem {
    public String title;
    public TitleItem(String t) {
        type = "title";
        id = "";
        title = t;
    }

}
