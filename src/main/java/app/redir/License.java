/*
 * Models a license reply as a memo string plus a list of LicenseDetail rows built from the detail
 * array.
 */
package app.redir;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class License {
    private String memo;
    private ArrayList details = new ArrayList<LicenseDetail>();

    /**
     * Unlike ContractItem, a missing key or a bad row throws JSONException to the caller instead
     * of leaving defaults.
     */
    public License(JSONObject license) throws JSONException {
        memo = license.getString("page_memo_20240829");
        JSONArray as = license.getJSONArray("detail");
        for (int i = 0; i < as.length(); i++) {
            JSONObject dt = as.getJSONObject(i);
            details.add(new LicenseDetail(dt));
        }
    }

    public ArrayList getDetails() {
        return details;
    }

    public String getMemo() {
        return memo;
    }
}
