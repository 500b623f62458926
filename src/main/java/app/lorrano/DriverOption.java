/*
 * Holds one driver option read from a JSON object: skill, desc and on are required and throw
 * JSONException if missing, while a missing "enable" key leaves enabled true.
 */
package app.lorrano;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverOption {
    public String desc;
    public String skill;
    public boolean on;
    public boolean enabled;

    public DriverOption(JSONObject jsonObject) throws JSONException {
        skill = jsonObject.getString("skill");
        desc = jsonObject.getString("desc");
        on = jsonObject.getBoolean("on");
        enabled = jsonObject.optBoolean("enable", true);
    }

}
