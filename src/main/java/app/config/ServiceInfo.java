package app.config;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service description parsed from JSON. enabled and paused start false and are set only through
 * the setters.
 */
public class ServiceInfo implements Serializable {

    boolean enabled = false;
    boolean paused = false;
    ArrayList statusGroups;
    String cmdWork0;
    String cmdWork1;
    String nameWork0;
    String nameWork1;
    String svcId;
    String svcName;

    public ServiceInfo(JSONObject json) {
        this.svcId   = json.optString("svcId", "");
        this.svcName = json.optString("svcName", "");
        // The work/rest commands must be parsed before the status groups. A service without a
        // "workrest" array has no work/rest commands.
        parseWorkRest(json.optJSONArray("workrest"));
        this.statusGroups = parseGroups(json.optJSONArray("listKey"));
    }

    private ArrayList parseGroups(JSONArray arr) {
        ArrayList out = new ArrayList();
        // A missing "listKey" array makes arr null, and this line throws.
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = arr.optJSONObject(i);
            out.add(new StatusGroup(obj));
        }
        return out;
    }

    private void parseWorkRest(JSONArray workrest) {
        if (workrest == null) return;
        try {
            for (int i = 0; i < workrest.length(); i++) {
                // On the first malformed entry the loop stops, leaving the fields that entry would
                // have set null. Entries parsed before it keep their values.
                JSONObject restObj = workrest.getJSONObject(i);
                // Only work values 0 and 1 are recognised. For a duplicate value, the last entry
                // wins.
                if (restObj.getInt("work") == 0) {
                    this.cmdWork0 = restObj.getString("cmdstr");
                    this.nameWork0 = restObj.getString("name");
                } else if (restObj.getInt("work") == 1) {
                    this.cmdWork1 = restObj.getString("cmdstr");
                    this.nameWork1 = restObj.getString("name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList getStatusGroups() {
        return this.statusGroups;
    }

    /**
     * Returns 1 only when svcId is exactly "POST", which is case-sensitive, and 0 otherwise,
     * including for the "" default.
     */
    public int getMethodType() {
        if (!this.svcId.equals("POST")) {
            return 0;
        }
        return 1;
    }

    public String getCmdWork0() {
        return this.cmdWork0;
    }

    public String getNameWork0() {
        return this.nameWork0;
    }

    public String getSvcId() {
        return this.svcId;
    }

    public String getSvcName() {
        return this.svcName;
    }

    public String getCmdWork1() {
        return this.cmdWork1;
    }

    public String getNameWork1() {
        return this.nameWork1;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
