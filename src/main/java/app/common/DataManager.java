package app.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last payment notice from dispatch (pid, pin, ext_data, workid), which the meter
 * payment sends back with its amount. The raw notice is kept in the dph preferences so that it
 * survives a restart.
 */
public class DataManager {
    private static final String KEY = "dph_notify_data";

    private String pid = "";
    private String pin = "";
    private Object extData = "";
    private String workId = "";

    public static void save(Context context, String data) {
        PrefStore.putString(context, PrefStore.dphPrefs, KEY, data);
    }

    public void update(JSONObject data) {
        pid = data.optString("pid");
        pin = data.optString("pin");
        // Kept as sent, a JSON object or a text.
        extData = data.opt("ext_data") != null ? data.opt("ext_data") : "";
        workId = data.optString("workid");
    }

    /**
     * Reloads the saved notice; with none saved, or one that does not parse, the fields are
     * empty.
     */
    public void load(Context context) {
        String raw = PrefStore.getString2(context, PrefStore.dphPrefs, KEY, "");
        try {
            update(raw.length() == 0 ? new JSONObject() : new JSONObject(raw));
        } catch (JSONException e) {
            e.printStackTrace();
            update(new JSONObject());
        }
    }

    public void init(Context context) {
        load(context);
    }

    public String getPid() {
        return pid;
    }

    public String getPin() {
        return pin;
    }

    public Object getExtData() {
        return extData;
    }

    public String getWorkId() {
        return workId;
    }
}
