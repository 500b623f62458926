/*
 * Holds one zone from the fetch reply: its id, debug text, predicted minutes and a colour chosen
 * from the heat levels. The zone field is not set here; ZoneManager fills it when the id matches a
 * cached MapPlace title.
 */
package valnetro;

import java.util.ArrayList;

import app.common.MapPlace;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneInfo {
    public MapPlace zone;
    public String zoneId;
    public String debugMessage;
    public int predictMinutes;
    public String color;

    public ZoneInfo(JSONObject object, ArrayList colors) throws JSONException {
        this.zoneId = object.getString("zoneid");
        this.debugMessage = object.getString("debug_msg");
        this.predictMinutes = object.getInt("predict_callcar_min");
        // The levels must already be parsed, because the colour is fixed once at construction.
        this.color = findColor(predictMinutes, colors);
    }

    /**
     * Find the color of the first level that covers the predict minutes,
     * or a transparent color when none does.
     */
    private String findColor(int predictMinutes, ArrayList levels) {
        // The first level whose bound is at least the prediction wins. With levels 5, 10 and 15, a
        // prediction of 12 takes the third colour, while 20 matches none and keeps this
        // transparent default; an unsorted list can match a wider level early.
        String color = "#00FFFFFF";
        for (int i = 0; i < levels.size(); i++) {
            if (predictMinutes <= ((ZoneColorLevel) levels.get(i)).level) {
                color = ((ZoneColorLevel) levels.get(i)).color;
                break;
            }
        }
        return color;
    }
}
