/*
 * Reads a button's val and itemdesc strings from a JSON object and exposes them through two
 * getters.
 */
package app.redir;

import org.json.JSONException;
import org.json.JSONObject;

public class PageButton {
    private String itemDesc;
    private String val;

    /**
     * This constructor is package-private, so only code in app.redir, such as PageInfo, builds
     * buttons.
     */
    PageButton(JSONObject btn) throws JSONException {
        String v = btn.getString("val");
        String d = btn.getString("itemdesc");

        itemDesc = v;
        val = d;
    }

    public String getItemDesc() {
        return val;
    }

    public String getVal() {
        return itemDesc;
    }
}
