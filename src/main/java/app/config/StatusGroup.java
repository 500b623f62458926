package app.config;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A status group parsed from one JSON entry. seq and statusKey default to 0 and "" when absent.
 */
public class StatusGroup implements Serializable {

    int seq;
    ArrayList buttons;
    String statusKey;

    StatusGroup(JSONObject json) {
        this.seq = json.optInt("seq");
        this.statusKey = json.optString("status_key");
        this.buttons = new ArrayList();
        JSONArray arr = json.optJSONArray("btn");
        // A missing "btn" array gives an empty button list. A non-object element makes
        // optJSONObject return null and the next line throw.
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                String v  = obj.optString("value");
                String k  = obj.optString("key");
                String n  = obj.optString("name");
                String cs = obj.optString("cmdstr");
                // The constructor takes key, name, value, cmdstr, which is not the order the
                // fields are read above.
                this.buttons.add(new StatusButton(k, n, v, cs));
            }
        }
    }

    public int getSeq() {
        return this.seq;
    }

    public ArrayList<StatusButton> getButtons() {
        return this.buttons;
    }

    public String getStatusKey() {
        return this.statusKey;
    }

    /**
     * An inner, non-static class, so each button holds a reference to its group. Serializing a
     * button therefore also serializes the group.
     */
    public class StatusButton implements Serializable {

        private String key;
        private String name;
        private String value;
        private String cmdStr;

        public StatusButton(String key, String name, String value, String cmdStr) {
            this.key = key;
            this.name = name;
            this.value = value;
            this.cmdStr = cmdStr;
        }

        public String getCmdStr() {
            return this.cmdStr;
        }

        public String getKey() {
            return this.key;
        }

        public String getName() {
            return this.name;
        }
    }
}
