/*
 * Holds four identifying strings, built either from a JSON object plus a separate vpnId or from
 * current AppState fields. fillPlaceholders substitutes them into templates.
 */
package app.model2;

import config.AppState;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Credentials implements Serializable {
    private String vpnId;
    private String mid;
    private String pin10;
    private String pin12;

    public Credentials(String vpnId, JSONObject jsonObject) throws JSONException {
        this.vpnId = vpnId;
        // getString throws JSONException if any of the three keys is missing.
        mid = jsonObject.getString("Mid");
        pin10 = jsonObject.getString("Pin10");
        pin12 = jsonObject.getString("Pin12");
    }

    public String getMid() {
        return mid;
    }

    public String getVpnId() {
        return vpnId;
    }

    public String getPin10() {
        return pin10;
    }

    public String getPin12() {
        return pin12;
    }

    public String fillPlaceholders(String text) {
        String newText = text;
        // Replaces every occurrence of each token. replaceAll reads '$' and '\' in a value as
        // replacement syntax, and a null value throws.
        newText = newText.replaceAll("%%pin10%%", pin10);
        newText = newText.replaceAll("%%pin12%%", pin12);
        newText = newText.replaceAll("%%mid%%", mid);
        newText = newText.replaceAll("%%mvpn%%", vpnId);

        return newText;
    }

    /**
     * Copies the AppState fields once; later changes to AppState are not seen.
     */
    public Credentials() {
        this.vpnId = AppState.queryText;
        this.mid = AppState.ipAddress;
        this.pin10 = AppState.region;
        this.pin12 = AppState.sourceName;
    }

}
