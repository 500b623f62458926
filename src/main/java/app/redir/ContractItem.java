/*
 * Holds one contract entry read from a JSON object: an item code, a value, and a description for
 * each, all exposed through getters and defaulting to empty strings.
 */
package app.redir;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractItem {
    private String item = "";
    private String val = "";
    private String itemDesc = "";
    private String valDesc = "";

    /**
     * A missing key stops the copying at that key and only prints the error. For example, if
     * "itemdesc" is absent, item and val are set but itemDesc and valDesc stay empty.
     */
    public ContractItem(JSONObject p) {
        try {
            item = p.getString("item");
            val = p.getString("val");
            itemDesc = p.getString("itemdesc");
            valDesc = p.getString("valdesc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getItem() {
        return item;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public String getVal() {
        return val;
    }

    public String getValDesc() {
        return valDesc;
    }
}
