/*
 * Holds one key-list entry read from JSON, with the same fields as ActionInfo. parse returns early
 * for entries whose name is empty and drops JSONException without reporting it. The string fields
 * default to empty strings and menu to null until parse assigns them.
 */
package app.service;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingAction implements Serializable {
  private    String view = new String();
    private String stGroup = new String();
    private String update = new String();
    private String colorId = new String();
    private String cfmtext = new String();
    private String sktCmd = new String();
    private String name = new String();
    private JSONObject menu = null;

        public void parse(JSONObject jKey) {
            try {
                // name is read first. If it is missing, JSONException ends parsing before any
                // field changes, so every default remains.
                String keyName= jKey.getString("name");

                // keys without a name keep their empty defaults
                if (keyName.equals("")) {
                    return;
                }

                // post fields are read in a different order from ActionInfo, with the same result
                // when all keys exist. If a key is missing partway through, the earlier fields
                // stay set and the later ones keep their defaults, and the empty catch leaves no
                // record of this.
                view = jKey.getJSONObject("post").getString("view");
                stGroup = jKey.getJSONObject("post").getString("stGroup");
                update = jKey.getJSONObject("post").getString("update");
                colorId = jKey.getString("colorId");
                cfmtext = jKey.getString("cfmtext");
                sktCmd = jKey.getString("sktCmd");
                name = jKey.getString("name");
                // Absent or non-object menu yields null.
                menu = jKey.optJSONObject("menu");
            } catch (JSONException e) {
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
