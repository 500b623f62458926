/*
 * Holds one heat level from JSON: a colour string and the minute bound that ZoneInfo compares
 * against.
 */
package valnetro;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneColorLevel {
    String color;
    int level;

    public ZoneColorLevel(JSONObject object) throws JSONException {
        color = object.getString("color");
        level = object.getInt("level");
    }
}
