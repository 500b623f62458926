/*
 * A wake task whose fields come from the top level of the JSON, not from data. It has no popup
 * text or countdown. Its payload reports the answer, the route result, the device location and the
 * AppState identity fields for the task's wid.
 */
package app.taskitem;

import android.content.Context;

import config.AppState;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

// =========================================================
// 喚醒任務
// =========================================================
public class WakeTask extends BaseTask {

    private final String wid;
    private final double lat, lng;

    public WakeTask(JSONObject json) {
        super(json);

        // Overrides whatever cmd BaseTask read from the JSON.
        cmd = "lwid_wake";
        // optDouble without a fallback yields NaN when y or x is missing.
        lat = json.optDouble("y");
        lng = json.optDouble("x");

        wid = json.optString("wid");
        // Replaces any short text read from data with the top-level value, which is empty when
        // absent.
        shortText = json.optString("short");
    }

    @Override
    public JSONObject buildPayload() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mid", AppState.ipAddress);
            obj.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            obj.put("wid", wid);
            obj.put("key_mins", "-1");
            obj.put("bid", answer);
            obj.put("reread", reread ? "1" : "");
            obj.put("app_distance", appDistance);
            obj.put("app_duration", appDuration);
            // gpsy gets the latitude and gpsx gets the longitude, as in the other tasks.
            obj.put("gpsy", AppState.getLatitude());
            obj.put("gpsx", AppState.getLongitude());
            obj.put("ext_dat", getExtJson());
            obj.put("mvpn", AppState.queryText);
            obj.put("carno", AppState.origin);
            obj.put("autobid", isAutoBid() ? "1" : "0");
            obj.put("reread", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public CharSequence buildMessage(Context context) {
        // No popup text: callers get null here and from getMessageText, and a countdown of 0.
        return null;
    }

    @Override
    public int getCountdown() {
        return 0;
    }

    @Override
    public String getMessageText() {
        return null;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public String getWid() {
        return wid;
    }

}
