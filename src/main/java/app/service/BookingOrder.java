package app.service;

import org.json.JSONObject;

/**
 * One order of a reservation list page. The list answer names its format and svcId once for all
 * its orders, so both are handed in. Missing keys read as "".
 */
public class BookingOrder {

    private String svcId = "";

    private String wid = "";
    private String stId = "";
    private String stName = "";
    private String colorId = "";
    private String type = "";
    private String addr = "";
    private String time = "";
    private String shortContent = "";
    private String status = "";

    public BookingOrder(JSONObject jOrder, String format, String svcId) {
        // The format only picks the detail screen's layout; list rows read the same keys.
        this.svcId = svcId;

        wid = jOrder.optString("wid");
        // stId keys the order's state in BookingCategory.getStIds(), which holds its list actions.
        stId = jOrder.optString("stId");
        stName = jOrder.optString("stName");
        colorId = jOrder.optString("colorId");
        type = jOrder.optString("type");
        addr = jOrder.optString("addr");
        time = jOrder.optString("time");
        shortContent = jOrder.optString("short_content");
        status = jOrder.optString("status");
    }

    public String getAddress() {
        return addr;
    }

    /**
     * The row colour code, "1" to "5"; any other value keeps the default colours.
     */
    public String getColorCode() {
        return colorId;
    }

    public String getGroupKey() {
        return stId;
    }

    public String getShortDescribe() {
        return shortContent;
    }

    public String getState() {
        return stName;
    }

    public String getStatus() {
        return status;
    }

    public String getSvcId() {
        return svcId;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getWid() {
        return wid;
    }
}
