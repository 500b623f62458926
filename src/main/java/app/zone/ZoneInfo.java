/*
 * Describes one zone row: id, name, extra key/value descriptions and two display flags. It is
 * built from server JSON, as an editable or blank placeholder, or as a highlighted name-only row.
 */
package app.zone;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneInfo {

    public String zoneName;
    public String zoneId;

    /**
     * An inner, non-static class, so it needs an enclosing ZoneInfo. That is why parseStaticDescs
     * is an instance method.
     */
    public class StaticDesc {
        public String key;
        public String value;

        public StaticDesc(JSONArray arr) throws JSONException {
            // The array needs at least two entries, or getString throws JSONException.
            key = arr.getString(0);
            value = arr.getString(1);
        }
    }

    public ArrayList staticDescs;
    public boolean highlighted = false;
    public boolean editable;

    public ZoneInfo(JSONObject result, boolean editable) throws JSONException {

        zoneId = result.getString("zoneid");
        zoneName = result.getString("zonename");
        staticDescs = parseStaticDescs(result.getJSONArray("staticdesc"));
        this.editable = editable;
    }

    public ZoneInfo(boolean editable) throws JSONException {

        // An editable placeholder gets the id "_01" and a prompt text as its name; a non-editable
        // one gets empty strings.
        if (editable) {
            zoneId = "_01";
            zoneName = "點選右方更改按鈕進行設定";
        } else {
            zoneId = "";
            zoneName = "";
        }

        staticDescs = parseStaticDescs(new JSONArray());
        this.editable = editable;
    }

    /**
     * A highlighted, non-editable row with no id and no descriptions, so ZoneInfoAdapter finds no
     * place for it unless AppState maps the empty id.
     */
    public ZoneInfo(String zoneName) {
        this.zoneName = zoneName;
        zoneId = "";
        staticDescs = new ArrayList();
        highlighted = true;
        editable = false;
    }

    public ArrayList parseStaticDescs(JSONArray arr) throws JSONException {
        ArrayList staticDescs = new ArrayList();
        // Every element must itself be a JSON array, or getJSONArray throws JSONException.
        for (int i = 0; i < arr.length(); i++) {
            JSONArray srcDesc = arr.getJSONArray(i);
            StaticDesc desc = new StaticDesc(srcDesc);
            staticDescs.add(desc);
        }
        return staticDescs;
    }
}
