/*
 * Pairs a title with a raw list; getItems returns the stored list itself.
 */
package app.model2;

import java.util.ArrayList;

public class Section {
    String title;

    ArrayList items;

    public Section(String title, ArrayList items) {
        this.title = title;
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
