/*
 * Holds one license row: its item code and the descriptions of the item and its value. Each is
 * read with getString, so a missing key throws.
 */
package app.redir;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDetail {
    private String item;
    private String itemDesc;
    private String valDesc;

    public LicenseDetail(JSONObject license) throws JSONException {
        item = license.getString("item");
        itemDesc = license.getString("itemdesc");
        valDesc = license.getString("valdesc");
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getValDesc() {
        return valDesc;
    }
}
