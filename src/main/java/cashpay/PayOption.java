/*
 * Holds one payment option's content, type, action, position and enable mode, and round-trips
 * through a JSON string. LoadServiceTask stores the toString form with an already zero-based
 * position. The String constructor reads it back, using 0 and empty strings for missing keys.
 */
package cashpay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOption {
    public String content;
    public String type;
    public String action;
    public int position;
    public String enableMode;

    /**
     * Invalid JSON is only printed, so the fields stay at Java defaults: null strings and position
     * 0.
     */
    public PayOption(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            content = jsonObject.optString("content", "");
            type = jsonObject.optString("type", "");
            action = jsonObject.optString("action", "");
            position = jsonObject.optInt("position", 0);
            enableMode = jsonObject.optString("enable_mode", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("type", type);
            jsonObject.put("action", action);
            jsonObject.put("position", position);
            jsonObject.put("enable_mode", enableMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    PayOption (
            String content,
            String type,
            String action,
            int position,
            String enableMode
    ) {
        this.content = content;
        this.type = type;
        this.action = action;
        this.position = position;
        this.enableMode = enableMode;
    }

}
