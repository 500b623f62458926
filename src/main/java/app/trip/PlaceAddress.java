/*
 * Models one route stop with display and address parts, string coordinates, and optional lock and
 * start groups, each a date plus coordinates. The JSON constructor and toJson use the same keys,
 * so a parsed point can be written back. RoutePoints builds these from an array, passing each
 * point's list position as seq and the visible count before it, from which the visible-order index
 * is set.
 */
package app.trip;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAddress {

    public String addr;
    public String gpsX;
    public String gpsY;
    public String displayName;
    public String cityArea;
    public String street;
    public String houseNumber;
    public String addrMark;
    public String city;
    public String fullAddress;
    public String postalCode;
    public boolean visible;
    public int seq;
    /**
     * Zero-based position among visible points only, or -1 for a hidden point, as set by the JSON
     * constructor.
     */
    public int index;
    private String placeId = "";
    private String property = "";
    private String precise = "";

    public String lockGpsX;
    public String lockGpsY;
    public String lockDt;
    public String startGpsX;
    public String startGpsY;
    public String startDt;

    /**
     * Navigation mode; a missing or empty JSON value is stored as "address", which isNaviAddress
     * checks for.
     */
    public String navi = "address";

    public PlaceAddress() {}
    public String getAddr() {
        return this.addr;
    }

    // gpsY holds the latitude, gpsX the longitude.
    public LatLng toLatLng() {
        // An empty coordinate becomes 0.0; a non-numeric string makes parseDouble throw
        // NumberFormatException.
        return new LatLng(this.gpsY.isEmpty() ? 0.0D : Double.parseDouble(this.gpsY), this.gpsX.isEmpty() ? 0.0D : Double.parseDouble(this.gpsX));
    }

    public String getPlaceId() {
        return this.placeId;
    }

    public String getProperty() {
        return this.property;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getPrecise() {
        return this.precise;
    }

    public void setPrecise(String precise) {
        this.precise = precise;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("gpsx", this.gpsX);
        obj.put("gpsy", this.gpsY);
        obj.put("addr", this.addr);
        // Optional text fields are written as empty strings when null, so those keys are always
        // present in the output.
        obj.put("display", this.displayName != null ? this.displayName : "");
        obj.put("City", this.city != null ? this.city : "");
        obj.put("CityArea", this.cityArea != null ? this.cityArea : "");
        obj.put("Street", this.street != null ? this.street : "");
        obj.put("number", this.houseNumber != null ? this.houseNumber : "");
        obj.put("postalCode", this.postalCode != null ? this.postalCode : "");
        obj.put("addr_mark", this.addrMark != null ? this.addrMark : "");
        obj.put("Full", this.fullAddress != null ? this.fullAddress : "");
        obj.put("Precise", this.precise);
        obj.put("visible", "1");
        obj.put("PlaceId", this.placeId != null ? this.placeId : "");
        obj.put("Property", this.property != null ? this.property : "");

        // Each lock or start group is written only when its date is set, matching the JSON
        // constructor, which reads a group only when its date key exists.
        if (this.lockDt != null) {
            obj.put("lock_dt", this.lockDt);
            obj.put("lock_gpsX", this.lockGpsX);
            obj.put("lock_gpsY", this.lockGpsY);
        }
        if (this.startDt != null) {
            obj.put("start_dt", this.startDt);
            obj.put("start_gpsX", this.startGpsX);
            obj.put("start_gpsY", this.startGpsY);
        }
        return obj;
    }

    public boolean isNaviAddress() {
        return this.navi.equals("address");
    }

    /**
     * Builds a point from display text alone: that text also serves as addr, city is empty, and
     * placeId, property and precise keep their empty defaults.
     */
    public PlaceAddress(String display, String gpsX, String gpsY, boolean visible) {
        this.displayName = display;
        this.city = "";
        this.addr = display;
        this.gpsX = gpsX;
        this.gpsY = gpsY;
        this.visible = visible;
    }

    public PlaceAddress(JSONObject json, int seq, int prevVisibleIndex) throws JSONException {
        // addr, gpsx and gpsy are required: getString throws JSONException when any is missing,
        // while the other keys fall back to empty strings.
        this.addr = json.getString("addr");
        this.gpsX = json.getString("gpsx");
        this.gpsY = json.getString("gpsy");
        this.placeId = json.optString("PlaceId");
        this.property = json.optString("Property");
        this.precise = json.optString("Precise", "");
        this.displayName = json.optString("display");
        this.city = json.optString("City");
        this.cityArea = json.optString("CityArea");
        this.street = json.optString("Street");
        this.houseNumber = json.optString("number");
        this.addrMark = json.optString("addr_mark");
        this.postalCode = json.optString("postalCode");
        this.visible = "1".equals(json.optString("visible", "0"));
        this.seq = seq;
        // A missing or empty display falls back to addr, so displayName is empty only when addr
        // is.
        if (this.displayName.length() == 0) {
            this.displayName = this.addr;
        }

        String naviValue = json.optString("navi", "address");
        if (naviValue.equals("")) {
            this.navi = "address";
        } else {
            this.navi = naviValue;
        }

        // Once lock_dt exists, lock_gpsX and lock_gpsY must exist too, or getString throws; the
        // start group follows the same rule.
        if (json.has("lock_dt")) {
            this.lockDt = json.getString("lock_dt");
            this.lockGpsX = json.getString("lock_gpsX");
            this.lockGpsY = json.getString("lock_gpsY");
        }
        if (json.has("start_dt")) {
            this.startDt = json.getString("start_dt");
            this.startGpsX = json.getString("start_gpsX");
            this.startGpsY = json.getString("start_gpsY");
        }
        // Hidden points get no index among the visible stops.
        if (this.visible) {
            // Example: with two visible points before this one the caller passes 1, giving index
            // 2.
            this.index = prevVisibleIndex+1;
        } else {
            this.index = -1;
        }
    }
}
