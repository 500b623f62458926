/*
 * Parses one group of driver options from JSON and writes their on/off state back out as JSON. The
 * constructor needs "dphtype", "desc" and an "options" array. An option element that fails to
 * parse is logged and skipped, so the rest of the group still loads. toJson sorts skills into "on"
 * and "off" arrays by each option's on flag.
 */
package app.lorrano;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorraNoGroup {
    public String type;
    public String description;
    public ArrayList<DriverOption> options = new ArrayList<>();

    public LorraNoGroup(JSONObject jsonObject) throws JSONException {
        type = jsonObject.getString("dphtype");
        description = jsonObject.getString("desc");

        JSONArray optionsArray = jsonObject.getJSONArray("options");
        for (int i = 0; i < optionsArray.length(); i++) {
            try {
                JSONObject optionJson = optionsArray.getJSONObject(i);
                DriverOption driverOption = new DriverOption(optionJson);
                options.add(driverOption);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject toJson() {
        JSONObject display = new JSONObject();
        try {
            JSONArray onArray = new JSONArray();
            JSONArray offArray = new JSONArray();
            for(int i =0; i < options.size(); i++) {
                DriverOption option = options.get(i);
                // List order is kept within each array. The enabled flag is not checked here, so
                // options that are not enabled still appear.
                if(option.on) onArray.put(option.skill);
                else offArray.put(option.skill);
            }
            display.put("on", onArray);
            display.put("off", offArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return display;
    }
}
