/*
 * Parses a "web" entry. ToUrl, IconUrl, Name and Id are all required, so a missing one throws
 * JSONException.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class WebItem extends ServiceItem {
    public String toUrl;
    public String iconUrl;
    public String name;

    public WebItem(JSONObject o) throws JSONException {
        type = "web";
        toUrl = o.getString("ToUrl");
        iconUrl = o.getString("IconUrl");
        name = o.getString("Name");
        id = o.getString("Id");
    }

}
