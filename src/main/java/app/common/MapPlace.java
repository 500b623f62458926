/*
 * Holds one map place: title, subtitle, code, a list of items and a LatLng position, all as public
 * fields.
 */
package app.common;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapPlace {
    public String title;
    public String subtitle;
    public String code;

    public ArrayList items;

    public com.google.android.gms.maps.model.LatLng location;

    public MapPlace(String title, String subtitle, String code, ArrayList items, LatLng location) {
        this.title = title;
        this.subtitle = subtitle;
        this.code = code;
        // Items are copied into a new list, so later changes to the caller's list do not show
        // here; a null items argument makes addAll throw.
        this.items = new ArrayList();
        this.items.addAll(items);
        this.location = location;
    }
}
