package app.config;

import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import app.taskitem.BaseTask;

import config.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here goes out through the same "ldph"/"ggs" channel with cmd set to "lAt".
 */
public abstract class DphRequests {

    public static void sendLat(LorriLinManager mgr, JSONObject json) {
        try {
            // A JSONException is ignored, so the payload is sent even if the cmd field could not
            // be added.
            json.put("cmd", "lAt");
        } catch (JSONException e) {
        }
        mgr.sendBaseJsonCmd("ldph", "ggs", false, json.toString());
    }

    public static void sendLatIfReady(LorriLinManager mgr, BaseTask task) {
        // A task that has already executed is skipped, so calling this again for the same task
        // sends nothing.
        if (task.isExecuted()) return;
        JSONObject json = task.buildPayload();
        try {
            json.put("cmd", "lAt");
        } catch (JSONException e) {
        }
        mgr.sendBaseJsonCmd("ldph", "ggs", false, json.toString());
    }

    public static void sendBidReport(LorriLinManager mgr, JSONObject resp, String type, boolean urgent) {
        JSONObject json = new JSONObject();
        try {
            json.put("mid", AppState.ipAddress);
            json.put("meter", AppState.isLoginMode1Or9() ? "1" : "0");
            json.put("wid", resp.optString("workid"));
            json.put("key_mins", "-1");
            json.put("bid", type);
            json.put("app_distance", -1);
            json.put("app_duration", -1);
            json.put("gpsy", AppState.getLatitude());
            json.put("gpsx", AppState.getLongitude());
            // If ext_data is missing or not valid JSON, the constructor throws. Then only ext_dat
            // is left out, and the remaining fields are still put.
            try {
                json.put("ext_dat", new JSONObject(resp.optString("ext_data")));
            } catch (JSONException e) {
            }
            json.put("mvpn", AppState.queryText);
            json.put("carno", AppState.origin);
            json.put("pin12", AppState.sourceName);
            json.put("carid", AppState.paymentType);
            json.put("autobid", "1");
            json.put("reread", urgent ? "1" : "0");
            json.put("cmd", "lAt");
        } catch (JSONException e) {
        }
        mgr.sendBaseJsonCmd("ldph", "ggs", false, json.toString());
    }

    public static void sendBidReread(LorriLinManager mgr, JSONObject resp) {
        // A reread is a report with bid type "q" and the reread flag set to "1".
        sendBidReport(mgr, resp, "q", true);
    }
}
