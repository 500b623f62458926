/*
 * Holds one pay button's content, colours, text, action and type, and converts it to and from a
 * flat JSON string with the same camelCase keys. LoadServiceTask builds instances from server
 * fields and stores their toString output. The String constructor reads such a string back, using
 * an empty string for each missing key.
 */
package cashpay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayButton {
    public String content;
    public String btTextColor;
    public String btBgColor;
    public String btText;
    public String action;
    public String type;

    /**
     * Malformed JSON leaves every field null rather than empty, because the exception is only
     * printed.
     */
    public PayButton(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            content = jsonObject.optString("content", "");
            btTextColor = jsonObject.optString("btTextColor", "");
            btBgColor = jsonObject.optString("btBgColor", "");
            btText = jsonObject.optString("btText", "");
            action = jsonObject.optString("action", "");
            type = jsonObject.optString("type", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("btTextColor", btTextColor);
            jsonObject.put("btBgColor", btBgColor);
            jsonObject.put("btText", btText);
            jsonObject.put("action", action);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Package-private and used by LoadServiceTask; values are stored exactly as given.
     */
    PayButton(
            String content,
            String btTextColor,
            String btBgColor,
            String btText,
            String action,
            String type
    ) {
        this.content = content;
        this.btTextColor = btTextColor;
        this.btBgColor = btBgColor;
        this.btText = btText;
        this.action = action;
        this.type = type;
    }

}
