/*
 * Holds one command as a root JSON object with nested info and data objects; setSvcId writes into
 * info and setCmd writes into data.
 */
package protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest {
    public JSONObject root = new JSONObject();
    public JSONObject data = new JSONObject();
    public JSONObject info = new JSONObject();

    {
        // Runs after the field initializers, so info and data already exist. root stores these
        // same objects, so later puts into them appear in getRoot's output.
        try {
            root.put("info", info);
            root.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getRoot(){
        return root;
    }

    public void setCmd(String cmd) throws JSONException {
        data.put("cmd", cmd);
    }

    public void setSvcId(String svcid) throws JSONException {
        info.put("svcid", svcid);
    }


}
