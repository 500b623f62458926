/*
 * Holds one key-detail entry read from JSON: update, stGroup and view from the nested post object,
 * plus colorId, cfmtext, sktCmd, name and an optional menu object. The string fields start empty
 * and menu starts null, and parse overwrites them in sequence.
 */
package app.service;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionInfo implements Serializable{
    private String update = new String();
    private String stGroup = new String();
    private String view = new String();

    private String colorId = new String();
    private String cfmtext = new String();
    private String sktCmd = new String();
    private String name = new String();
    private JSONObject menu = null;

        public void parse(JSONObject jKey) {
            // Fields are assigned one at a time. If a required key is missing, JSONException
            // interrupts parsing, leaving the earlier fields set and the later ones at their
            // defaults. The exception is printed rather than rethrown.
            try {
               update = jKey.getJSONObject("post").getString("update");
                stGroup = jKey.getJSONObject("post").getString("stGroup");
                view = jKey.getJSONObject("post").getString("view");
                colorId = jKey.getString("colorId");
                cfmtext = jKey.getString("cfmtext");
                sktCmd = jKey.getString("sktCmd");
                name = jKey.getString("name");
                // optJSONObject gives null when menu is absent or not an object, so getMenu can
                // return null.
                menu = jKey.optJSONObject("menu");
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    public String getCfmtext() {
        return cfmtext;
    }

    public String getColorId() {
        return colorId;
    }

    public JSONObject getMenu() {
        return menu;
    }

    public String getName() {
        return name;
    }

    public String getStGroup() {
        return stGroup;
    }

    public String getUpdate() {
        return update;
    }

    public String getView() {
        return view;
    }
}
