/*
 * Holds a card-count outcome: the message constructor leaves status "ERR" and count -1, while the
 * JSON constructor reads "status", "nums" and "msg" with "ERR" and -1 as fallbacks.
 */
package app.cardcount;

import org.json.JSONObject;

public class CardCountResult {
    private int count = -1;
    private String message;
    private String status = "ERR";

    public CardCountResult(String str) {
        this.message = str;
    }

    public String getStatus() {
        return this.status;
    }

    public int getCount() {
        return this.count;
    }

    public String getMessage() {
        return this.message;
    }

    public CardCountResult(JSONObject jSONObject) {
        this.status = jSONObject.optString("status", "ERR");
        this.count = jSONObject.optInt("nums", -1);
        this.message = jSONObject.optString("msg");
    }
}
