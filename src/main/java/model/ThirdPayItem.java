/*
 * Parses a "third_pay" entry that holds only an id, an icon URL and a name, all required.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPayItem extends ServiceItem {
    private final String iconUrl;
    private final String name;

    /**
     * iconUrl and name are final, so they are fixed once this constructor returns.
     */
    public ThirdPayItem(JSONObject o) throws JSONException {
        type = "third_pay";
        id = o.getString("Id");
        iconUrl = o.getString("IconUrl");
        name = o.getString("Name");
    }


    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
