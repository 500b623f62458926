/*
 * Holds a fare-check reply: the alert_msg text, the raw JSON, and a status code mapped from
 * fare_status (ERR1 gives 1, ERR2 gives 2, anything else gives 0).
 */
package app.fare2;

import org.json.JSONObject;

public class MeterFareResult {
    private String alertMsg;

    public String getAlertMsg() {
        return alertMsg;
    }

    public int getStatus() {
        return status;
    }

    private int status;

    public JSONObject getJson() {
        return json;
    }

    private JSONObject json;

    public MeterFareResult(JSONObject json) {
        // optString gives an empty string when fare_status is missing, which lands in the default
        // branch.
        String fareStatus = json.optString("fare_status");
        alertMsg = json.optString("alert_msg");
        // 依 fare_status 對應狀態碼
        switch (fareStatus) {
            case "ERR1":
                status = 1;
                break;
            case "ERR2":
                status = 2;
                break;
            default:
                status = 0;
                break;
        }
        this.json = json;
    }
}
