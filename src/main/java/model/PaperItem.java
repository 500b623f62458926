/*
 * Parses a "paper" service entry from JSON. Unlike GeneratorItem, most of its keys are required.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaperItem extends ServiceItem {
    public String name;
    public String code;
    public String titleEnter;
    public String descEnter;
    public String titleAlert;
    public String descAlert;
    public String titleShow;
    public String descShow;
    public String payShowRedUp;
    public String payShowRedDown;
    public String longWaitMessage;
    public int max;
    public String iconUrl;
    public String discountUrl;

    /**
     * getString and getInt throw JSONException for a missing Id, Name, TitleEnter, DescEnter,
     * TitleAlert, DescAlert, TitleShow, DescShow, Max, IconUrl or discountUrl. Only PayShowRedUp,
     * PayShowRedDown and LongWaitMsg fall back to "". code repeats Id.
     */
    public PaperItem(JSONObject o) throws JSONException {
        type = "paper";
        id = o.getString("Id");
        name = o.getString("Name");
        code = o.getString("Id");
        titleEnter = o.getString("TitleEnter");
        descEnter = o.getString("DescEnter");
        titleAlert = o.getString("TitleAlert");
        descAlert = o.getString("DescAlert");
        titleShow = o.getString("TitleShow");
        descShow = o.getString("DescShow");
        payShowRedUp = o.optString("PayShowRedUp");
        payShowRedDown = o.optString("PayShowRedDown");
        longWaitMessage = o.optString("LongWaitMsg");
        max = o.getInt("Max");
        iconUrl = o.getString("IconUrl");
        discountUrl = o.getString("discountUrl");
    }



}
